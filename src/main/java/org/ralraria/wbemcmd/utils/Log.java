package org.ralraria.wbemcmd.utils;

/**
 * Log of the library: every line goes to standard error. Transaction lines carry the number of
 * the transaction they belong to.
 */
public class Log {
    /**
     * Shared by all threads; only startTransaction changes it.
     */
    private static int transaction = 0;

    public static void println(String s) {
        System.err.println(s);
    }

    public static synchronized void startTransaction() {
        transaction++;
    }

    public static void printlnTransaction(String s) {
        // Prints the current number, e.g. "[3] text".
        System.err.println("[" + transaction + "] " + s);
    }
}
