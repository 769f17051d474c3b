// Stands in for the host product's class VsPlatformConfig, which cannot be had here.
package com.hp.vse.util;

/**
 * Platform facts of the host product, answered from the running JVM.
 */
public class VsPlatformConfig {

    /**
     * @return true when os.name names Windows
     */
    public static boolean isWindows() {
        return System.getProperty("os.name", "").toLowerCase().startsWith("windows");
    }

    /**
     * @return the product's Windows install folder: system property vse.win.install.dir
     */
    public static String getVseWinInstallPath() {
        return System.getProperty("vse.win.install.dir", "C:\\vse");
    }
}
