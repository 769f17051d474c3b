// Stand-in for a CIMOM (wbemexec) that cannot be had here: the handle its request handlers use.
package org.ralraria.wbemcmd.cimom;

import java.util.Enumeration;

import org.ralraria.wbem.cim.CIMException;
import org.ralraria.wbem.cim.CIMObjectPath;

/**
 * A CIMOMHandleGeneric over the wbemexec stand-in's repository.
 */
public class WbemExecHandle extends CIMOMHandleGeneric {

    public WbemExecHandle(CIMImplementation repository) {
        implementation = repository;
    }

    /**
     * The query language comes as text ("WQL", or a number such as "1"); the repository takes
     * its number, WQL being 1.
     */
    public Enumeration execQuery(CIMObjectPath path, String query, String queryLanguage)
            throws CIMException {
        int ql;
        try {
            ql = Integer.parseInt(queryLanguage);
        } catch (NumberFormatException e) {
            ql = "WQL".equalsIgnoreCase(queryLanguage) ? 1 : 0;
        }
        return execQuery(path, query, ql);
    }

    public void setConnectTimeout(int timeout) throws CIMException {
        throw new CIMException(CIMException.CIM_ERR_NOT_SUPPORTED, "No connection to time out");
    }

    public int getConnectTimeout() throws CIMException {
        throw new CIMException(CIMException.CIM_ERR_NOT_SUPPORTED, "No connection to time out");
    }
}
