/*
 * Carries out DeleteClass on both sides. On the server, execute reads the ClassName parameter,
 * sets it as the object name of the request path and asks the CIMOMHandle to delete the class,
 * writing no return value. On the client, deleteClass builds the same ClassName parameter from a
 * path's object name and sends it through intrinsicMethod.
 */
package org.ralraria.wbemcmd.xml;

import java.net.MalformedURLException;
import java.util.Vector;

import org.ralraria.wbem.cim.CIMException;
import org.ralraria.wbem.cim.CIMObjectPath;
import org.ralraria.wbem.client.CIMOMHandle;

/**
 * Server and client sides of the CIM DeleteClass operation.
 */
public class XMLDeleteClass extends XMLClass {
	// Command name - constant
	static String commandName = "DeleteClass";

/***************************************************************************/
public void execute(HTTPWriter pw, XMLNode node, CIMObjectPath path, CIMOMHandle hdl) throws CIMException, MalformedURLException
{
	// <IPARAMVALUE NAME="ClassName"><CLASSNAME NAME=".."/></IPARAMVALUE>
	String className = node.extractParameterValueAttr(XMLP_CLASSNAME, XMLNode.XML_ELEMENT_CLASSNAME, paramName);
	// A missing class name is refused here, before the path is changed or the handle is reached.
	if(className == null)
		throw(new CIMException("CIM_ERR_INVALID_PARAMETER", "Could not find a parameter named " + XMLP_CLASSNAME));
	path.setObjectName(className);
	hdl.deleteClass(path);
}	// execute


/******************************************************************************/

// Deletes the class named by the object name of path.
public static void deleteClass(HTTPOutput output, CIMObjectPath path)
						throws CIMException
{
	String className = path.getObjectName();
	output.setMethod(commandName);
	if(className == null)
		throw new CIMException(CIMException.CIM_ERR_INVALID_CLASS);
	Vector params = new Vector();
	// The class name is sent as a CLASSNAME element built here, e.g. Sample_Disk gives <CLASSNAME
	// NAME="Sample_Disk"/>.
	params.addElement(new Param(XMLP_CLASSNAME, Param.VALUESET, "<CLASSNAME NAME=\"" + className + "\"/>"));
	intrinsicMethod(output, path, commandName, params);
}	// deleteClass

}	// XMLDeleteClass
