// Stands in for the host product's class ArrayCopy, which cannot be had here.
package com.hp.vse.util;

/**
 * Array copies.
 */
public class ArrayCopy {

    /**
     * @param src array to copy, may be null
     * @return a copy of src, or null when src is null
     */
    public static String[] string(final String[] src) {
        return (src == null) ? null : src.clone();
    }
}
