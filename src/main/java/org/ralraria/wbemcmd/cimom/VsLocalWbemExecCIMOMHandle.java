package org.ralraria.wbemcmd.cimom;

import org.ralraria.wbem.cim.CIMNameSpace;
import org.ralraria.wbemcmd.xml.VsLocalWbemExecOutput;

/**
 * VsLocalWbemExecCIMOMHandle is a CIMOMHandle that handles a connection
 * over a local host-mode connection by running the wbemexec helper program.
 */
public class VsLocalWbemExecCIMOMHandle extends CIMOMHandleXML {

    public VsLocalWbemExecCIMOMHandle(final CIMNameSpace ns,
            final String username,
            final String[] env) {
        // Protocol, host and port are passed for interface reasons only; the local output ignores
        // all of them.
        super(ns);
        output = new VsLocalWbemExecOutput(username, env);
        output.setHostURL(ns.getProtocol(), ns.getHost(), ns.getHostURL().getPort());
    }
}
