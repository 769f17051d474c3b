package org.ralraria.wbemcmd.xml;

/**
 * The limit on HTTP transactions shared by all HTTPReaders (ten times
 * GlobalConfig.maxThreadCounter). HTTPReader only creates it; nothing counts against it yet.
 */
public class HTTPCounter {

    private int max;

    /**
     * @param max the most transactions allowed at once
     */
    public HTTPCounter(int max) {
        // Only stored, e.g. 100 with the default maxThreadCounter of 10.
        this.max = max;
    }
}
