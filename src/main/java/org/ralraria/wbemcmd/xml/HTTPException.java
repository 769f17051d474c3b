package org.ralraria.wbemcmd.xml;

/**
 * An HTTP level failure found while reading a message, e.g. a method that is not implemented
 * or a request that needs authentication.
 */
public class HTTPException extends Exception {

    /** Symbolic id, e.g. "HTTP_ERR_AUTHENTICATE", which tells the receiver which reply to send */
    private String id;

    /**
     * @param id       the symbolic id of the failure
     * @param httpCode the HTTP status code that matches it
     */
    public HTTPException(String id, int httpCode) {
        // For example, "HTTP_ERR_AUTHENTICATE" with 401 gives "HTTP_ERR_AUTHENTICATE (HTTP 401)".
        super(id + " (HTTP " + httpCode + ")");
        // The status code is kept only in the message; getId returns the id alone.
        this.id = id;
    }

    /**
     * @return the symbolic id of the failure
     */
    public String getId() {
        return id;
    }
}
