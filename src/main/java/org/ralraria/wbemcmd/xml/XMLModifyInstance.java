/*
 * Serves ModifyInstance. execute reads IncludeQualifiers and the property list and checks the
 * parameter name. From the VALUE.NAMEDINSTANCE it takes the instance name into path and the
 * element after it as the instance, then calls hdl.modifyInstance. The static modifyInstance
 * writes the request body straight to output between intrinsicMethodHeader and
 * intrinsicMethodTail, which share the message id.
 */
package org.ralraria.wbemcmd.xml;

import java.net.MalformedURLException;

import org.ralraria.wbem.cim.CIMException;
import org.ralraria.wbem.cim.CIMInstance;
import org.ralraria.wbem.cim.CIMObjectPath;
import org.ralraria.wbem.client.CIMOMHandle;

public class XMLModifyInstance extends XMLClass {
	// Command name - constant
	static String commandName = "ModifyInstance";
	/**
	 * The same name is used both when reading a request and when writing one.
	 */
	static String XMLP_MODIFIED_INSTANCE= "ModifiedInstance";

/***************************************************************************/
public void execute(HTTPWriter pw, XMLNode node, CIMObjectPath path, CIMOMHandle hdl) throws CIMException, MalformedURLException
{
	// Get data values
	String[] propertyList = node.extractParameterStringArray(XMLP_PROPERTYLIST);
	boolean includeQualifiers = node.extractParameterValue(XMLP_QUAL, true);
	String name = node.getAttribute(paramName);
	if(name == null || !name.equalsIgnoreCase(XMLP_MODIFIED_INSTANCE))
		throw(new CIMException("CIM_ERR_INVALID_PARAMETER", "Parameter name was " + name));
	node = node.mustChildElementChild(XMLNode.XML_ELEMENT_VALUE_NAMEDINSTANCE);

	// Next +<INSTANCENAME> contains name
	getInstanceName(node, path);
	// The element following the instance name is taken as the modified instance.
	node = node.getNext();
	CIMInstance cimInstance = new CIMInstance(node);
	hdl.modifyInstance(path, cimInstance, includeQualifiers, propertyList);
}	// execute



/******************************************************************************/


public static void modifyInstance(HTTPOutput output, CIMObjectPath path,  CIMInstance cimInstance)
						throws CIMException
{
	// Short form: qualifiers are included and no property list is sent.
	modifyInstance(output, path, cimInstance, true, null);
}	// modifyInstance - short form 

public static void modifyInstance(HTTPOutput output, CIMObjectPath path,  CIMInstance modifiedInstance,
							boolean includeQualifiers, String[] propertyList)
						throws CIMException
{
	path.getNameSpace();
	path.getObjectName();
	output.setMethod(commandName);
	try {
		// The message id from the header must be passed to intrinsicMethodTail, and every line
		// printed in between forms the request body.
		String msgid = intrinsicMethodHeader(output, path, commandName);
		output.println("<IPARAMVALUE NAME=\"" + XMLP_MODIFIED_INSTANCE + "\">");
		output.println("<VALUE.NAMEDINSTANCE>");
		// The path's XML is written before the instance, the same order execute reads them in.
		output.println(path.toXml());
		output.println(modifiedInstance.toXml(null));
		output.println("</VALUE.NAMEDINSTANCE>");
		output.println("</IPARAMVALUE>");

		// Param supplies the argument name and the text form of the boolean flag.
		Param p = new Param(XMLP_QUAL, includeQualifiers);
		output.println("<IPARAMVALUE NAME=\"" + p.getArgName() + "\">"
			+ p.getArgValue() + "</IPARAMVALUE>");
		// A null list sends no PropertyList parameter, while an empty array sends an empty
		// VALUE.ARRAY.
		if(propertyList != null) {
			output.println("<IPARAMVALUE NAME=\"" + XMLP_PROPERTYLIST + "\"><VALUE.ARRAY>");
			for(int i = 0; i < propertyList.length; i++) {
				output.println("<VALUE>" + propertyList[i] + "</VALUE>");
			}
			output.println("</VALUE.ARRAY></IPARAMVALUE>");
		}
		intrinsicMethodTail(output, commandName, msgid);
	} catch (MalformedURLException mue) {
		throw new CIMException("CIM_ERR_FAILED");
	}

}	// modifyInstance




}	// XMLModifyInstance
