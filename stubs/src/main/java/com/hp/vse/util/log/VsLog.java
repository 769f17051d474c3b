// Stands in for the host product's class VsLog, which cannot be had here.
package com.hp.vse.util.log;

/**
 * A named logger writing to standard error. debug and log lines are printed only when the system
 * property vse.log.debug is "true"; errors are always printed.
 */
public class VsLog {

    private final String name;

    private VsLog(final String name) {
        this.name = name;
    }

    public static VsLog getInstance(final Class<?> c) {
        return new VsLog(c.getName());
    }

    public static VsLog getInstance(final String name) {
        return new VsLog(name);
    }

    public void debug(final String msg) {
        log(msg);
    }

    public void log(final String msg) {
        if (Boolean.getBoolean("vse.log.debug")) {
            System.err.println(name + ": " + msg);
        }
    }

    public void error(final String msg, final Throwable t) {
        System.err.println(name + ": " + msg);
        if (t != null) {
            t.printStackTrace();
        }
    }
}
