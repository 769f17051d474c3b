package org.ralraria.wbemcmd.xml;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * Decodes a Base64 string, e.g. the credentials of a Basic Authorization header.
 */
public class Base64Decoder {

    private String encoded;

    /**
     * @param encoded the Base64 text; surrounding white space is ignored
     */
    public Base64Decoder(String encoded) {
        // Kept as given; processString trims it, so it must not be null.
        this.encoded = encoded;
    }

    /**
     * @return the decoded bytes as a UTF-8 string
     * @throws Base64FormatException if the text is not valid Base64
     */
    public String processString() throws Base64FormatException {
        try {
            // Only the ends are trimmed, so the basic decoder rejects a line break inside the
            // text. Bytes that are not valid UTF-8 turn into replacement characters rather than an
            // error.
            return new String(Base64.getDecoder().decode(encoded.trim()), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            // The unchecked IllegalArgumentException becomes the checked exception that callers
            // handle.
            throw new Base64FormatException("Invalid Base64 text: " + e.getMessage());
        }
    }
}
