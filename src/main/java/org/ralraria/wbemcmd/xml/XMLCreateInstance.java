package org.ralraria.wbemcmd.xml;

import java.net.MalformedURLException;
import java.util.Vector;

import org.ralraria.wbem.cim.CIMException;
import org.ralraria.wbem.cim.CIMInstance;
import org.ralraria.wbem.cim.CIMObjectPath;
import org.ralraria.wbem.client.CIMOMHandle;

/**
 * Server and client sides of the CIM CreateInstance operation.
 */
public class XMLCreateInstance extends XMLClass {
	// Command name - constant
	static String commandName = "CreateInstance";
	/**
	 * IPARAMVALUE name that holds the INSTANCE element on both sides.
	 */
	static String XMLP_NEWINSTANCE = "NewInstance";

/***************************************************************************/
public void execute(HTTPWriter pw, XMLNode node, CIMObjectPath path, CIMOMHandle hdl) throws CIMException, MalformedURLException
{
	// <IPARAMVALUE NAME="NewInstance"><INSTANCE CLASSNAME=".."> ... </INSTANCE></IPARAMVALUE>
	XMLNode instNode = node.findElementAndParameter(XMLP_NEWINSTANCE);
	if(instNode == null)
		throw(new CIMException("CIM_ERR_INVALID_PARAMETER", "Could not find a parameter named " + XMLP_NEWINSTANCE));
	instNode = instNode.mustFindElement(XMLNode.XML_ELEMENT_INSTANCE);
	CIMInstance ci = new CIMInstance(instNode);
	// The target path is named after the class of the sent instance.
	path.setObjectName(ci.getClassName());
	CIMObjectPath cop = hdl.createInstance(path, ci);
	// The reply is the INSTANCENAME of the new instance; without one from the handle it is
	// built from the instance's own keys.
	if(cop == null)
		cop = new CIMObjectPath(ci.getClassName(), ci.getKeyValuePairs());
	// Printed as a bare INSTANCENAME; the namespace is not part of the reply.
	pw.println(cop.toXml());
}	// execute


/******************************************************************************/

// Creates the instance on the server; returns the name of the new instance (null if the server
// sent none).
public static CIMObjectPath createInstance(HTTPOutput output, CIMObjectPath path, CIMInstance ci)
						throws CIMException
{
	// The instance XML is built before intrinsicMethod, so a MalformedURLException becomes
	// CIM_ERR_INVALID_PARAMETER and nothing is sent.
	String extra;
	output.setMethod(commandName);
	try {
		extra = "<IPARAMVALUE NAME=\"" + XMLP_NEWINSTANCE + "\">" + ci.toXml() + "</IPARAMVALUE>";
	} catch (MalformedURLException mue) {
		throw new CIMException("CIM_ERR_INVALID_PARAMETER", mue);
	}
	XMLNode result = intrinsicMethod(output, path, commandName, new Vector(), extra);
	// An empty reply gives null rather than an error.
	if(result == null)
		return(null);
	result = result.mustFindElement(XMLNode.XML_ELEMENT_INSTANCENAME);
	// A fresh path in the caller's namespace; an INSTANCENAME sets only name and keys, so that
	// namespace stays.
	CIMObjectPath cop = new CIMObjectPath();
	cop.setNameSpace(path.getNameSpace());
	getInstanceName(result, cop);
	return(cop);
}	// createInstance

}	// XMLCreateInstance
