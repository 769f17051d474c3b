/*
 * Holds shared names as public static fields that are not final: the element tokens are copied
 * from XMLNode when this class is initialized, and the strings are attribute names used in CIM-XML
 * markup.
 */
package org.ralraria.wbemcmd.xml;

/**
 * Names of the CIM-XML attributes and parameters shared by the model and the operations, and the
 * element tokens the operations use unqualified (copies of the XMLNode values).
 */
public class XMLParameters {
    /**
     * Each copy keeps the XMLNode value read at class initialization, so a later assignment to
     * either field is not seen by the other.
     */
    public static int XML_ELEMENT_CIM = XMLNode.XML_ELEMENT_CIM;
    public static int XML_ELEMENT_ERROR = XMLNode.XML_ELEMENT_ERROR;
    public static int XML_ELEMENT_IMETHODRESPONSE = XMLNode.XML_ELEMENT_IMETHODRESPONSE;
    public static int XML_ELEMENT_IRETURNVALUE = XMLNode.XML_ELEMENT_IRETURNVALUE;
    public static int XML_ELEMENT_MESSAGE = XMLNode.XML_ELEMENT_MESSAGE;
    public static int XML_ELEMENT_METHODRESPONSE = XMLNode.XML_ELEMENT_METHODRESPONSE;
    public static int XML_ELEMENT_RETURNVALUE = XMLNode.XML_ELEMENT_RETURNVALUE;
    public static int XML_ELEMENT_SCOPE = XMLNode.XML_ELEMENT_SCOPE;
    public static int XML_ELEMENT_SIMPLERSP = XMLNode.XML_ELEMENT_SIMPLERSP;
    public static int XML_ELEMENT_VALUE = XMLNode.XML_ELEMENT_VALUE;
    public static int XML_ELEMENT_VALUE_ARRAY = XMLNode.XML_ELEMENT_VALUE_ARRAY;

    /**
     * These are attribute names as written in the markup, e.g. paramName is the NAME attribute
     * that XMLDeleteClass and XMLAssociators read from CLASSNAME elements.
     */
    public static String classParamName = "CLASSNAME";
    public static String paramClassOrigin = "CLASSORIGIN";
    public static String paramName = "NAME";
    public static String paramOverridable = "OVERRIDABLE";
    public static String paramPropagated = "PROPAGATED";
    public static String paramToSubClass = "TOSUBCLASS";
    public static String paramTranslatable = "TRANSLATABLE";
    public static String paramTypeAssign = "TYPE";

    public XMLParameters() {
    }
}
