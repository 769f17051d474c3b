package org.ralraria.wbemcmd.xml;

import java.io.IOException;

import javax.net.ssl.SSLContext;

import org.ralraria.wbem.cim.CIMException;

/**
 * The transport a client operation writes its CIM-XML request to. Lines given to makeHeader and
 * println are gathered into one message, which sendRequest sends; the parsed reply comes back as
 * an XMLNode tree.
 */
public interface HTTPOutput {

	/**
	 * Set the host name and port information
	 */
	void setHostAndPort(String hostName, int port);

	/**
	 * Set protocol ("http" or "https"), host name and port of the server
	 */
	void setHostURL(String protocol, String hostName, int port);

	/**
	 * Set the SSL context used to connect; transports without sockets may refuse it
	 */
	void setSSLContext(SSLContext sslCtx) throws IOException, CannotCreateSocketException;

	/**
	 * Set the operation timeout in milliseconds
	 */
	void setTimeout(int timeout);

	/**
	 * In milliseconds, as setTimeout takes it.
	 */
	int getTimeout();

	/**
	 * Set the connect timeout in milliseconds
	 */
	void setConnectTimeout(int timeout) throws CIMException;

	/**
	 * In milliseconds, as setConnectTimeout takes it. Unlike getTimeout, this may throw
	 * CIMException.
	 */
	int getConnectTimeout() throws CIMException;

	/**
	 * Keep the credentials to send with the requests
	 */
	void authenticate(String userName, String password);

	/**
	 * Closes the connection, if open
	 */
	void close() throws CIMException;

	/**
	 * Set the CIM method name of the request being built
	 */
	void setMethod(String methodName) throws CIMException;

	/**
	 * Set the object path (namespace, and for extrinsic calls the object) of the request
	 */
	void setObjectPath(String objectPath) throws CIMException;

	/**
	 * Writes the CIM and MESSAGE start tags carrying the message id
	 *
	 * @param id message id
	 */
	void makeHeader(String id) throws CIMException;

	/**
	 * Adds a line to the request being built
	 */
	void println(String s) throws CIMException;

	/**
	 * Sends the request built so far, with xmlPayload added when not null, and parses the reply
	 *
	 * @return root of the reply, the CIM element
	 */
	XMLNode sendRequest(String xmlPayload) throws CIMException;

	/**
	 * Features the server reports, as "Name: value" lines (empty when none)
	 */
	String getFeatures() throws CIMException;
}
