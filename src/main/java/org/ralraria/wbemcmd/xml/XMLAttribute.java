package org.ralraria.wbemcmd.xml;

/**
 * One attribute of a parsed element: its name and value.
 */
public class XMLAttribute {
    /**
     * Both are set once in the constructor; there are no setters.
     */
    private String name;
    private String value;

    public XMLAttribute(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}
