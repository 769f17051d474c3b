// Stands in for the host product's class VsSessionObjFactory, which cannot be had here.
package com.hp.vse.datamgr;

/**
 * Session objects of the host product; only the task facade is used.
 */
public class VsSessionObjFactory {

    /**
     * @return the facade that runs tasks
     */
    public VsFacade getFacade() {
        return new VsFacade();
    }
}
