/*
 * Serves the CIM GetInstance operation in both directions. On the server side, execute reads the
 * request flags and the InstanceName parameter from a parsed request, asks the CIMOM handle for
 * the instance and prints it back as XML. On the client side, the static getInstance methods write
 * the same flags and an optional property list into a request, send it through intrinsicMethod and
 * build a CIMInstance from the reply element. Both sides use the parameter names inherited from
 * XMLClass.
 */
package org.ralraria.wbemcmd.xml;

import java.net.MalformedURLException;
import java.util.Vector;

import org.ralraria.wbem.cim.CIMException;
import org.ralraria.wbem.cim.CIMInstance;
import org.ralraria.wbem.cim.CIMObjectPath;
import org.ralraria.wbem.client.CIMOMHandle;

public class XMLGetInstance extends XMLClass {
	// Command name - constant
	static String commandName = "GetInstance";

/***************************************************************************/
public void execute(HTTPWriter pw, XMLNode node, CIMObjectPath path, CIMOMHandle hdl) throws CIMException, MalformedURLException
{
	// The flags are read while node still points at the start of the request parameters, because
	// the loop below moves node forward.
	String[] propertyList = node.extractParameterStringArray(XMLP_PROPERTYLIST);
	boolean localOnly = node.extractParameterValue(XMLP_LOCAL, true);
	boolean includeQualifiers = node.extractParameterValue(XMLP_QUAL, true);
	boolean includeClassOrigin = node.extractParameterValue(XMLP_ORIGIN, false);
	CIMInstance cimInstance;
	String name;
	// Each pass finds the next IPARAMVALUE at or after node and stops on the one whose NAME
	// matches InstanceName, ignoring case. Otherwise it moves to the following sibling, and a null
	// sibling ends the loop so the check below can report it.
	while(node != null) {	// Should always be at <IPARAMVALUE>
		node = node.mustFindElement(XMLNode.XML_ELEMENT_IPARAMVALUE);
			// Check it is <InstanceName>
		name = node.getAttribute(paramName);
		if(name != null && name.equalsIgnoreCase(XMLP_INSTANCENAME))
			break;

		node = node.getNext();
	}
	if(node == null)
		throw(new CIMException("CIM_ERR_INVALID_PARAMETER", "Could not find a parameter named " + XMLP_INSTANCENAME));

	// Down one level to <INSTANCENAME> or <localInstance>
	node = node.getChild();
	// An IPARAMVALUE with no child element carries no instance name to look up.
	if(node == null)
		throw(new CIMException("CIM_ERR_INVALID_PARAMETER", "Could not find an element with <IPARAMVALUE>"));

	getInstanceName(node, path);
	cimInstance = hdl.getInstance(path, localOnly, includeQualifiers,
				includeClassOrigin, propertyList);
	// A null from the handle is reported as CIM_ERR_NOT_FOUND, with the requested path in the
	// message.
	if(cimInstance == null)
		throw(new CIMException("CIM_ERR_NOT_FOUND", "Path=" + path));
	// The same flags and property list given to the lookup also shape the printed XML.
	pw.println(cimInstance.toXml(null, localOnly, includeQualifiers, includeClassOrigin, propertyList));

}	// execute


/********************************************************************************/

	// Used to get instance for cimom to use.
	public static CIMInstance getInstance(HTTPOutput output, CIMObjectPath path, boolean localOnly)
			throws CIMException {
		// Short form: qualifiers and class origin are left out, and a null property list means no
		// PropertyList parameter is sent.
		return getInstance(output, path, localOnly, false, false, null);
	}	// getInstance 

	// Used to get instance for cimom to use.
	public static CIMInstance getInstance(HTTPOutput output, CIMObjectPath path, boolean localOnly,
					boolean includeQualifiers, boolean includeClassOrigin,
					String[] propertyList)  throws CIMException {
		CIMInstance lInst = null;
		// params carries only the three boolean flags, while the property list travels as raw XML
		// text in extra.
		Vector params = new Vector();
		String extra = "";
		output.setMethod(commandName);

		params.addElement(new Param(XMLP_LOCAL, localOnly));
		params.addElement(new Param(XMLP_QUAL, includeQualifiers));
		params.addElement(new Param(XMLP_ORIGIN, includeClassOrigin));
		if(propertyList != null) {
			// For the list {"Name","Size"} this builds one IPARAMVALUE wrapping VALUE.ARRAY with
			// VALUE Name and VALUE Size. An empty array gives an empty VALUE.ARRAY.
			extra = "<IPARAMVALUE NAME=\"" + XMLP_PROPERTYLIST + "\"><VALUE.ARRAY>";
			for(int i = 0; i < propertyList.length; i++) {
				extra = extra.concat("<VALUE>" + propertyList[i] + "</VALUE>");
			}
			extra = extra.concat("</VALUE.ARRAY></IPARAMVALUE>");
		}

		XMLNode result = intrinsicMethod(output, path, commandName, params,
					instanceNameToKey(path, "InstanceName") + extra);
		// A null reply yields a null instance instead of an exception, and invokeMethod checks for
		// that.
		if(result == null)
			return(lInst);
		XMLNode lresult = null;

		// Named forms must hold an INSTANCENAME first, and the INSTANCE is searched for starting
		// at the sibling after it. Each missing piece raises its own XMLERROR.
		if(result.getToken() == XMLNode.XML_ELEMENT_VALUE_NAMEDOBJECT
				|| result.getToken() == XMLNode.XML_ELEMENT_VALUE_NAMEDINSTANCE) {
			lresult = result.getChild();
			if(lresult == null
					|| lresult.getToken() != XMLNode.XML_ELEMENT_INSTANCENAME)
				throw(new CIMException("XMLERROR", "XMLGetInstance.getInstance", "Need <INSTANCENAME>"));
			lresult = lresult.getNext();
			if(lresult == null)
			throw(new CIMException("XMLERROR", "XMLGetInstance.getInstance", "Need <INSTANCE> - no node"));
			lresult = lresult.findElement(XMLNode.XML_ELEMENT_INSTANCE);
			if(lresult == null)
			throw(new CIMException("XMLERROR", "XMLGetInstance.getInstance", "Need <INSTANCE> - no node found"));
			lInst = new CIMInstance(lresult);
		} else {
			if(result != null) {
				// A VALUE.OBJECT wrapper is stepped into. Any other reply is searched for INSTANCE
				// starting at the reply node itself.
				if(result.getToken() == XMLNode.XML_ELEMENT_VALUE_OBJECT)
					result = result.getChild();
				result = result.mustFindElement(XMLNode.XML_ELEMENT_INSTANCE);
				lInst = new CIMInstance(result);
			}
		}
		return(lInst);
	}	// getInstance


}	// XMLGetInstance
