package org.ralraria.wbem.client;

import com.hp.vse.datamgr.VsSessionObjFactory;

import org.ralraria.wbem.cim.CIMException;
import org.ralraria.wbem.cim.CIMNameSpace;
import org.ralraria.wbemcmd.cimom.VsDTFWbemExecCIMOMHandle;

/**
 * This is a class which is provided to enable normal CIMClient access via DTF.
 */
public class VsDTFCIMClient extends CIMClient {

    /**
     * Instantiates class
     *
     * @param name NameSpace
     * @param username userName
     * @param env environment variables
     * @param mySessionObjs session object factory
     * @throws CIMException
     */
    public VsDTFCIMClient(final CIMNameSpace name, final String username,
            final String[] env, final VsSessionObjFactory mySessionObjs) throws CIMException {
        // Passes an empty password because the DTF handle assigned to ch below carries the user
        // and environment itself.
        super(name, username, "");
        // Replaces the handle set up by the superclass, so every request from this client runs as
        // a remote DTF task.
        ch = new VsDTFWbemExecCIMOMHandle(name, username, env, mySessionObjs);
    }
}
