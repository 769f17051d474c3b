package org.ralraria.wbem.client;

import com.hp.vse.util.VsPlatformConfig;
import com.hp.vse.util.prop.VsServerProperty_t;

import java.io.File;

import org.ralraria.wbem.cim.CIMException;
import org.ralraria.wbem.cim.CIMNameSpace;
import org.ralraria.wbemcmd.cimom.VsLocalWbemExecCIMOMHandle;

/** This is a specialized VSE WBEM client class for making local WBEM
    connections using the wbemexec helper program. Users should instantiate
    CIMClient objects using one of the factory methods of that class.
 */
public class VsLocalCIMClient extends CIMClient {

    /**
     * Resolved once when the class loads, so later changes to the install directory property are
     * not seen.
     */
    private static final String WBEMEXEC_COMMAND =
        VsServerProperty_t.WBEM_INSTALL_DIR_NAME.getValue()
        + "/bin/wbemexec";
    private static final String WINDOWS_EXEC_SUFFIX = ".exe";

    /** Instantiates a local CIM client.
        @param name The name of the namespace to operate in.
        @param env Set of environment variables to let through to server
     */
    public VsLocalCIMClient(final CIMNameSpace name, final String[] env)
        throws CIMException
    {
        // Local connections carry no credentials, so both user and password are empty.
        super(name, "", "");
        // Replaces the handle set up by the superclass, so each request starts the local wbemexec
        // helper.
        ch = new VsLocalWbemExecCIMOMHandle(name, "", env);
    }

    /** Instantiates a local CIM client.
        @param name The name of the namespace to operate in.
     */
    public VsLocalCIMClient(final CIMNameSpace name)
        throws CIMException
    {
        // A null environment lets the output object build one from the current process environment
        // when it needs to.
        this(name, null);
    }

    /**
     * @brief Returns whether the wbemexec executable has been installed
     */
    public static boolean isWbemexecInstalled()
    {
        // Only Windows is checked; on other platforms the method reports true without looking at
        // the file.
        boolean isInstalled = true;
        if (VsPlatformConfig.isWindows()) {
            String executable = WBEMEXEC_COMMAND;
            // On Windows the executable name ends in .exe, so the bare command path would not
            // exist.
            executable += WINDOWS_EXEC_SUFFIX;
            File execFile = new File(executable);
            isInstalled = execFile.exists();
        }
        return isInstalled;
    }

}
