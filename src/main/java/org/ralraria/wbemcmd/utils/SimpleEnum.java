package org.ralraria.wbemcmd.utils;

import java.util.Enumeration;
import java.util.Vector;

/**
 * A Vector that is its own Enumeration: results are added to it and the caller then walks it once.
 */
public class SimpleEnum extends Vector implements Enumeration {
    /**
     * Index of the next element nextElement returns.
     */
    private int next = 0;

    public SimpleEnum() {
    }

    public boolean hasMoreElements() {
        // The size is read on each call, so elements added while walking are still returned.
        return next < size();
    }

    public Object nextElement() {
        // Past the end, elementAt throws ArrayIndexOutOfBoundsException.
        return elementAt(next++);
    }
}
