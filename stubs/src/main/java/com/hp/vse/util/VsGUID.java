// Stands in for the host product's class VsGUID, which cannot be had here.
package com.hp.vse.util;

import java.util.UUID;

/**
 * Globally unique ids.
 */
public class VsGUID {

    /**
     * @return a fresh unique id
     */
    public static String getGUID() {
        return UUID.randomUUID().toString();
    }
}
