package org.ralraria.wbemcmd.cimom;

import com.hp.vse.datamgr.VsSessionObjFactory;

import org.ralraria.wbem.cim.CIMNameSpace;
import org.ralraria.wbemcmd.xml.VsDTFWbemExecOutput;

/**
 * VsDTFWbemExecCIMOMHandle is a CIMOMHandle that sends its requests
 * to wbemexec on a remote host by running a DTF task.
 */
public class VsDTFWbemExecCIMOMHandle extends CIMOMHandleXML {

    public VsDTFWbemExecCIMOMHandle(final CIMNameSpace ns,
            final String username,
            final String[] env,
            final VsSessionObjFactory mySessionObjs) {
        // The port from the namespace URL is passed on but ignored by the DTF output, which uses
        // only the host name.
        super(ns);
        // The output object runs the remote task, so the user and environment go to it rather than
        // to the handle.
        output = new VsDTFWbemExecOutput(username, env, mySessionObjs);
        output.setHostURL(ns.getProtocol(), ns.getHost(), ns.getHostURL().getPort());

    }

}
