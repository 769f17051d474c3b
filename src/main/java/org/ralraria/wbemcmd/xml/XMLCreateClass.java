package org.ralraria.wbemcmd.xml;

import java.net.MalformedURLException;
import java.util.Vector;

import org.ralraria.wbem.cim.CIMClass;
import org.ralraria.wbem.cim.CIMException;
import org.ralraria.wbem.cim.CIMObjectPath;
import org.ralraria.wbem.client.CIMOMHandle;

/**
 * Server and client sides of the CIM CreateClass operation.
 */
public class XMLCreateClass extends XMLClass {
	// Command name - constant
	static String commandName = "CreateClass";
	/**
	 * IPARAMVALUE name that holds the CLASS element, read by execute and written by createClass.
	 */
	static String XMLP_NEWCLASS = "NewClass";

/***************************************************************************/
public void execute(HTTPWriter pw, XMLNode node, CIMObjectPath path, CIMOMHandle hdl) throws CIMException, MalformedURLException
{
	// <IPARAMVALUE NAME="NewClass"><CLASS NAME=".."> ... </CLASS></IPARAMVALUE>
	XMLNode classNode = node.findElementAndParameter(XMLP_NEWCLASS);
	if(classNode == null)
		throw(new CIMException("CIM_ERR_INVALID_PARAMETER", "Could not find a parameter named " + XMLP_NEWCLASS));
	classNode = classNode.mustFindElement(XMLNode.XML_ELEMENT_CLASS);
	CIMClass cimClass = new CIMClass(classNode);
	// The target name comes from the sent class. The reply carries no return value.
	path.setObjectName(cimClass.getName());
	hdl.createClass(path, cimClass);
}	// execute


/******************************************************************************/

public static void createClass(HTTPOutput output, CIMObjectPath path, CIMClass cimClass)
						throws CIMException
{
	// setMethod is called before the request is built, as in every operation here.
	output.setMethod(commandName);
	try {
		// No plain parameters: the whole class goes as extra text inside a NewClass IPARAMVALUE.
		intrinsicMethod(output, path, commandName, new Vector(),
			"<IPARAMVALUE NAME=\"" + XMLP_NEWCLASS + "\">"
			+ cimClass.toXml(false) + "</IPARAMVALUE>");
	} catch (MalformedURLException mue) {
		// Turned into CIM_ERR_INVALID_PARAMETER so callers deal only with CIMException.
		throw new CIMException("CIM_ERR_INVALID_PARAMETER", mue);
	}
}	// createClass

}	// XMLCreateClass
