package org.ralraria.wbemcmd.xml;

import org.ralraria.wbemcmd.cimom.CIMOMEscape;

/**
 * Shared CIM-XML helpers.
 */
public class XMLCIM {
    /**
     * The escaper for text written into and read out of CIM-XML.
     */
    public static CIMOMEscape xmlCIMEscape = new CIMOMEscape();
}
