package org.ralraria.wbemcmd.cimom;

import org.ralraria.wbem.cim.CIMException;
import org.ralraria.wbem.client.CIMOMHandle;

/**
 * Interface implemented by a handle to a CIMOM.
 * 
 */
public interface CIMOMHandleSNIA extends CIMOMHandle {

    /**
     * Authenticate the user with client credentials.
     * 
     * @param username
     * @param password
     * @throws CIMException
     */
    void authenticate(String username, String password) throws CIMException;

    /**
     * Return the features supported by the CIMOM
     * 
     * @return CIMFeatures of the CIMOM
     * @throws CIMException
     */
    CIMFeatures getServerFeatures() throws CIMException;

    /**
     * Set the proxies connection timeout
     * 
     * @param timeout
     *            - connectionTimeout
     */
    void setConnectTimeout(int timeout) throws CIMException;

    /**
     * Get the proxies connection timeout
     * 
     * @throws CIMException
     * @return int - connectionTimeout
     */
    int getConnectTimeout() throws CIMException;

    /**
     * Set the operation timeout
     * 
     * @param timeout
     */
    void setTimeout(int timeout);

    /**
     * Get the operation timeout
     * 
     * @return int
     */
    int getTimeout();

}
