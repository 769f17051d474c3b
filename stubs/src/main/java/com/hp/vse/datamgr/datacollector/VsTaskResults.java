// Stands in for the host product's class VsTaskResults, which cannot be had here.
package com.hp.vse.datamgr.datacollector;

/**
 * The outcome of a task: its state and the results of each target.
 */
public class VsTaskResults {

    /** State of a task whose tool ran to its end (whatever its exit code). */
    public static final String COMPLETE = "COMPLETE";
    /** State of a task whose tool could not be run. */
    public static final String FAILED = "FAILED";

    private final String state;
    private final VsTargetResults[] targetResults;

    public VsTaskResults(final String state, final VsTargetResults[] targetResults) {
        this.state = state;
        this.targetResults = targetResults;
    }

    public VsTargetResults[] getTargetResults() {
        return targetResults;
    }

    public String getState() {
        return state;
    }
}
