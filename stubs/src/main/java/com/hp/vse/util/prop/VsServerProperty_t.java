// Stands in for the host product's class VsServerProperty_t, which cannot be had here.
package com.hp.vse.util.prop;

/**
 * Server properties of the host product. Each value is read from a system property at call time.
 */
public enum VsServerProperty_t {
    /** The WBEM install folder (holds bin/wbemexec): system property wbem.install.dir. */
    WBEM_INSTALL_DIR_NAME("wbem.install.dir", "/opt/wbem");

    private final String key;
    private final String defaultValue;

    VsServerProperty_t(final String key, final String defaultValue) {
        this.key = key;
        this.defaultValue = defaultValue;
    }

    /**
     * @return the property value, or its default when the system property is not set
     */
    public String getValue() {
        return System.getProperty(key, defaultValue);
    }
}
