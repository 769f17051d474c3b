package org.ralraria.wbemcmd.xml;

/**
 * Thrown when a string is not valid Base64.
 */
public class Base64FormatException extends Exception {

    public Base64FormatException(String message) {
        // Only a message is kept, with no cause.
        super(message);
    }
}
