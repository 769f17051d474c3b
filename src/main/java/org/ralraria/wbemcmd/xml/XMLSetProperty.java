package org.ralraria.wbemcmd.xml;

import java.net.MalformedURLException;
import java.util.Vector;

import org.ralraria.wbem.cim.CIMException;
import org.ralraria.wbem.cim.CIMObjectPath;
import org.ralraria.wbem.cim.CIMValue;
import org.ralraria.wbem.client.CIMOMHandle;

/**
 * Server and client sides of the CIM SetProperty operation.
 */
public class XMLSetProperty extends XMLClass {
	// Command name - constant
	static String commandName = "SetProperty";
	/**
	 * IPARAMVALUE name holding the new value; it is optional on both sides.
	 */
	static String XMLP_NEWVALUE = "NewValue";

/***************************************************************************/
public void execute(HTTPWriter pw, XMLNode node, CIMObjectPath path, CIMOMHandle hdl) throws CIMException, MalformedURLException
{
	// InstanceName and PropertyName are required; a missing NewValue sets the property to NULL.
	XMLNode nameNode = node.findElementAndParameter(XMLP_INSTANCENAME);
	if(nameNode == null)
		throw(new CIMException("CIM_ERR_INVALID_PARAMETER", "Could not find a parameter named " + XMLP_INSTANCENAME));
	String propertyName = node.extractParameterValue(XMLP_PROPERTYNAME, (String)null);
	if(propertyName == null)
		throw(new CIMException("CIM_ERR_INVALID_PARAMETER", "Could not find a parameter named " + XMLP_PROPERTYNAME));
	XMLNode valueNode = node.findElementAndParameter(XMLP_NEWVALUE);
	CIMValue value = null;
	// An absent NewValue leaves value null, which the handle receives as NULL.
	if(valueNode != null)
		value = new CIMValue(valueNode);
	// The instance name is read only after both required parameters pass, so a refused request
	// leaves path unchanged.
	getInstanceName(nameNode, path);
	hdl.setProperty(path, propertyName, value);
}	// execute


/******************************************************************************/

// Sets one property of the instance named by path; a null value sets it to NULL.
public static void setProperty(HTTPOutput output, CIMObjectPath path, String propertyName, CIMValue value)
						throws CIMException
{
	Vector params = new Vector();
	output.setMethod(commandName);
	params.addElement(new Param(XMLP_PROPERTYNAME, propertyName));
	// A null value leaves NewValue out entirely, the form execute reads as NULL.
	if(value != null) {
		try {
			// The value's XML goes with Param.VALUESET as ready elements.
			params.addElement(new Param(XMLP_NEWVALUE, Param.VALUESET, value.toXml()));
		} catch (MalformedURLException mue) {
			throw new CIMException("CIM_ERR_INVALID_PARAMETER", mue);
		}
	}
	// The instance name is an element, so it goes as extra IPARAMVALUE text.
	intrinsicMethod(output, path, commandName, params,
			instanceNameToKey(path, XMLP_INSTANCENAME));
}	// setProperty

}	// XMLSetProperty
