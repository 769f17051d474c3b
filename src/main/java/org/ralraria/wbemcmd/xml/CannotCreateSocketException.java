package org.ralraria.wbemcmd.xml;

/**
 * Thrown by a SocketProvider that cannot create or configure a socket (e.g. a failed TLS setup).
 */
public class CannotCreateSocketException extends Exception {

    /**
     * @param id      the symbolic id of the failure, e.g. "CIMCLIENT_ERR_SSL_HANDSHAKE_FAILED"
     * @param message the description of the failure
     */
    public CannotCreateSocketException(String id, String message) {
        // The id is kept only inside the message, e.g. "CIMCLIENT_ERR_SSL_HANDSHAKE_FAILED: text".
        super(id + ": " + message);
    }
}
