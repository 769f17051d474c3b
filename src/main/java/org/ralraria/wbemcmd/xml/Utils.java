package org.ralraria.wbemcmd.xml;

import java.util.StringTokenizer;

/**
 * Small string helpers for the HTTP code.
 */
public class Utils {

    /**
     * Splits a line at runs of spaces and tabs, e.g. an HTTP start line
     * "POST /cimom HTTP/1.1" gives the three tokens method, URL and protocol.
     * @param line the line to split
     * @return the tokens, none of them empty
     */
    public static String[] splitStr(String line) {
        // Space and tab are both delimiters, so a run of them counts as one gap and no token is
        // empty; a blank line gives an empty array.
        StringTokenizer st = new StringTokenizer(line, " \t");
        String[] tokens = new String[st.countTokens()];
        for (int i = 0; i < tokens.length; i++)
            tokens[i] = st.nextToken();
        return tokens;
    }
}
