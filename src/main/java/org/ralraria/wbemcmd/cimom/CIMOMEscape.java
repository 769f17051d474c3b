package org.ralraria.wbemcmd.cimom;

/**
 * XML escaping of text for CIM-XML element content and attribute values. escape and XMLEscape
 * replace the five XML special characters by their entities; xmlCIMUnescape turns those entities
 * back into characters.
 */
public class CIMOMEscape {
    /**
     * chars and entities must keep the same order, because index j in one selects the match in the
     * other.
     */
    private static final String chars = "&<>\"'";
    private static final String[] entities = { "&amp;", "&lt;", "&gt;", "&quot;", "&apos;" };

    /**
     * Null is returned as null.
     */
    public static String escape(String s) {
        if (s == null) return null;
        StringBuffer sb = new StringBuffer(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            int j = chars.indexOf(c);
            if (j == -1) sb.append(c);
            else sb.append(entities[j]);
        }
        return sb.toString();
    }

    public String XMLEscape(String s) {
        return escape(s);
    }

    /**
     * An '&amp;' that starts none of the five entities is kept as it is.
     */
    public String xmlCIMUnescape(String s) {
        // Without any '&' there can be no entity, so the string comes back as the same object.
        if ((s == null) || (s.indexOf('&') == -1)) return s;
        StringBuffer sb = new StringBuffer(s.length());
        int i = 0;
        while (i < s.length()) {
            int j = 0;
            while ((j < entities.length) && !s.startsWith(entities[j], i)) j++;
            if (j < entities.length) {
                sb.append(chars.charAt(j));
                i += entities[j].length();
            } else {
                // A lone '&', or one that starts no known entity, is copied as it is.
                sb.append(s.charAt(i));
                i++;
            }
        }
        return sb.toString();
    }
}
