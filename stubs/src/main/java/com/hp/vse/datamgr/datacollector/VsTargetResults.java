// Stands in for the host product's class VsTargetResults, which cannot be had here.
package com.hp.vse.datamgr.datacollector;

/**
 * What a task left on one target: its standard output and error lines and its exit code.
 */
public class VsTargetResults {

    private final String[] stdout;
    private final String[] stderr;
    private final int exitCode;

    public VsTargetResults(final String[] stdout, final String[] stderr, final int exitCode) {
        this.stdout = stdout;
        this.stderr = stderr;
        this.exitCode = exitCode;
    }

    public int getExitCode() {
        return exitCode;
    }

    public String[] getStderr() {
        return stderr;
    }

    public String[] getStdout() {
        return stdout;
    }
}
