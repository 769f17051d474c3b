/*
 * Serves ModifyClass. execute accepts only an IPARAMVALUE whose NAME is the modified-class
 * parameter, parses its child element as a CIMClass and hands it to hdl.setClass. modifyClass
 * sends a class's XML as the ModifiedClass parameter through intrinsicMethod with no other
 * parameters.
 */
package org.ralraria.wbemcmd.xml;

import java.net.MalformedURLException;
import java.util.Vector;

import org.ralraria.wbem.cim.CIMClass;
import org.ralraria.wbem.cim.CIMException;
import org.ralraria.wbem.cim.CIMObjectPath;
import org.ralraria.wbem.client.CIMOMHandle;

public class XMLModifyClass extends XMLClass {
	// Command name - constant
	static String commandName = "ModifyClass";


/***************************************************************************/
public void execute(HTTPWriter pw, XMLNode node, CIMObjectPath path, CIMOMHandle hdl) throws CIMException, MalformedURLException
{
	// Get data values
	String name = node.mustGetAttribute(paramName);
	// The parameter name is compared ignoring case, and any other name is rejected.
	if(!name.equalsIgnoreCase(XMLP_MODIFIED_CLASS))
		throw(new CIMException("CIM_ERR_INVALID_PARAMETER", "Parameter name was " + name));
	node = node.getChild();
	if(node == null)
		throw(new CIMException("CIM_ERR_INVALID_PARAMETER", "No element within <IPARAMVALUE>"));
	CIMClass cimClass = new CIMClass(node);
	// The path's object name is replaced with the name from the class body, so setClass targets
	// the class actually sent.
	path.setObjectName(cimClass.getName());
	hdl.setClass(path, cimClass);
}	// execute



/******************************************************************************/


public static void modifyClass(HTTPOutput output, CIMObjectPath path,  CIMClass cimClass)
						throws CIMException
{
	Vector params = new Vector();
	path.getObjectName();
	output.setMethod(commandName);
	try {
		// The reply is not read. Only a MalformedURLException is mapped, to CIM_ERR_FAILED.
		intrinsicMethod(output, path, commandName, params,
			"<IPARAMVALUE NAME=\"ModifiedClass\">"
			+ cimClass.toXml(true) + "</IPARAMVALUE>");

	} catch (MalformedURLException mue) {
		throw new CIMException("CIM_ERR_FAILED");
	}

}	// modifyClass




}	// XMLModifyClass
