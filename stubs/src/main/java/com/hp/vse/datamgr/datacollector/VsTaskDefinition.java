// Stands in for the host product's class VsTaskDefinition, which cannot be had here.
package com.hp.vse.datamgr.datacollector;

/**
 * A request to run a named tool on a host with the given parameters.
 */
public class VsTaskDefinition {

    private final String toolName;
    private final String hostName;
    private final String[] parameters;

    public VsTaskDefinition(final String toolName, final String hostName, final String[] parameters) {
        this.toolName = toolName;
        this.hostName = hostName;
        this.parameters = parameters;
    }

    public String getToolName() {
        return toolName;
    }

    public String getHostName() {
        return hostName;
    }

    public String[] getParameters() {
        return parameters;
    }
}
