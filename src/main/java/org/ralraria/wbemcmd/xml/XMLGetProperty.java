package org.ralraria.wbemcmd.xml;

import java.net.MalformedURLException;
import java.util.Vector;

import org.ralraria.wbem.cim.CIMException;
import org.ralraria.wbem.cim.CIMObjectPath;
import org.ralraria.wbem.cim.CIMValue;
import org.ralraria.wbem.client.CIMOMHandle;

/**
 * Server and client sides of the CIM GetProperty operation.
 */
public class XMLGetProperty extends XMLClass {
	// Command name - constant
	static String commandName = "GetProperty";

/***************************************************************************/
public void execute(HTTPWriter pw, XMLNode node, CIMObjectPath path, CIMOMHandle hdl) throws CIMException, MalformedURLException
{
	// <IPARAMVALUE NAME="InstanceName"><INSTANCENAME ..>..</INSTANCENAME></IPARAMVALUE>
	// <IPARAMVALUE NAME="PropertyName"><VALUE>name</VALUE></IPARAMVALUE>
	XMLNode nameNode = node.findElementAndParameter(XMLP_INSTANCENAME);
	// Both parameters are required and are checked before path is changed or the handle is called.
	if(nameNode == null)
		throw(new CIMException("CIM_ERR_INVALID_PARAMETER", "Could not find a parameter named " + XMLP_INSTANCENAME));
	String propertyName = node.extractParameterValue(XMLP_PROPERTYNAME, (String)null);
	if(propertyName == null)
		throw(new CIMException("CIM_ERR_INVALID_PARAMETER", "Could not find a parameter named " + XMLP_PROPERTYNAME));
	// path is filled only after both checks pass, so a refused request leaves it unchanged.
	getInstanceName(nameNode, path);
	CIMValue value = hdl.getProperty(path, propertyName);
	// A NULL property gives an empty IRETURNVALUE.
	if(value != null)
		pw.println(value.toXml());
}	// execute


/******************************************************************************/

// Reads one property of the instance named by path; null if the property is NULL.
public static CIMValue getProperty(HTTPOutput output, CIMObjectPath path, String propertyName)
						throws CIMException
{
	Vector params = new Vector();
	output.setMethod(commandName);
	// PropertyName goes as a plain Param; the instance name is an element, so it goes as extra
	// IPARAMVALUE text.
	params.addElement(new Param(XMLP_PROPERTYNAME, propertyName));
	XMLNode result = intrinsicMethod(output, path, commandName, params,
			instanceNameToKey(path, XMLP_INSTANCENAME));
	// The value is a VALUE, VALUE.ARRAY or VALUE.REFERENCE; the reply does not name its type.
	if(result == null)
		return(null);
	return(new CIMValue(result));
}	// getProperty

}	// XMLGetProperty
