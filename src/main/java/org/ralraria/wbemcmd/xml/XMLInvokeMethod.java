/*
 * Builds extrinsic method calls, sends them and decodes the replies. invokeMethod first fetches
 * the target class, and for a keyed path the instance too. It uses them to write the
 * LOCALCLASSPATH or LOCALINSTANCEPATH XML and to learn the method's return and parameter types. It
 * then appends the in parameters as PARAMVALUE elements and sends the call through
 * extrinsicMethod. The reply's RETURNVALUE and PARAMVALUE elements are parsed, with values cast to
 * their declared types. The server-side execute rejects every request.
 */
package org.ralraria.wbemcmd.xml;

import java.net.MalformedURLException;
import java.util.Vector;

import org.ralraria.wbem.cim.CIMClass;
import org.ralraria.wbem.cim.CIMDataType;
import org.ralraria.wbem.cim.CIMException;
import org.ralraria.wbem.cim.CIMInstance;
import org.ralraria.wbem.cim.CIMMethod;
import org.ralraria.wbem.cim.CIMObjectPath;
import org.ralraria.wbem.cim.CIMParameter;
import org.ralraria.wbem.cim.CIMProperty;
import org.ralraria.wbem.cim.CIMValue;
import org.ralraria.wbem.client.CIMOMHandle;
import org.ralraria.wbemcmd.cimom.CIMOMCast;

public class XMLInvokeMethod extends XMLClass {


/******************************************************************************/
/******************************************************************************/
/********************* Method Invocation Utilities ********************************/

// parse if present in request any pending in or inout params
private static XMLNode getParameters(XMLNode node, Vector paramlist, Vector params) throws CIMException{
	String parameterName = null;
       
	// Scans node and its following siblings. For each PARAMVALUE with a child, the value goes to
	// the position of its declaration among the IN-qualified parameters declared before it. With
	// declarations A(IN), B(OUT), C(IN), a value for C lands at index 1. A name that matches no
	// declaration is dropped. The loop ends only when node becomes null, so null is what gets
	// returned.
	while (node != null) {
		if ( node.getToken() == XMLNode.XML_ELEMENT_PARAMVALUE  ) {
			parameterName = node.getAttribute(paramName);
			if ( parameterName ==  null ) {
			   throw new CIMException("can't find parameterName Name");
			}
			XMLNode childNode = node.getChild(); // this is VALUE
			if ( childNode != null ) {
				CIMValue value = new CIMValue(childNode);
				int inPosition = 0;
				for (int i=0; i< paramlist.size(); i++ ) {
					 CIMParameter cpa = (CIMParameter) paramlist.elementAt(i);
					 if ( cpa.getName().equalsIgnoreCase(parameterName) ) {
					 	// params is padded with nulls so setElementAt has a slot at inPosition.
					 	while (inPosition >= params.size()) {params.addElement(null);}
						CIMValue castValue =
						   CIMOMCast.castDataType(value, cpa.getType() );
					 	params.setElementAt(new CIMProperty( parameterName, castValue), inPosition);
						break;
					 }
					 if (cpa.getQualifier("IN") != null)
						 inPosition++;
				}

			}

		}
		node = node.getNext();
	}
	return node;
}

/********************************************************************************/
public void execute(HTTPWriter pw, XMLNode node, CIMObjectPath path, CIMOMHandle hdl) throws CIMException, MalformedURLException
{
	// Method invocation is not served on this side, so every call fails with
	// CIM_ERR_NOT_SUPPORTED.
	throw(new CIMException("CIM_ERR_NOT_SUPPORTED"));
}
/********************************************************************************/

// Invokes the method on the server; out parameters are stored in outParams.
public static CIMValue invokeMethod(HTTPOutput output, CIMObjectPath path, String methodName,
		Vector inParams, Vector outParams) throws CIMException
{
	String pathText;
	CIMClass cl = null;	// Class holding the method definition
	try {
		// A path without keys is treated as a class-level call. A keyed path first fetches the
		// instance, which both confirms it exists and names its class.
		if (path.getKeys() == null || path.getKeys().size() == 0 ) {
			cl = XMLGetClass.getClass(output, path, false);
			// For a class named Foo, this gives LOCALCLASSPATH holding the namespace XML followed
			// by a CLASSNAME element with NAME Foo.
			pathText = "<LOCALCLASSPATH>" + path.getFullNameSpace().toXml(true)
					+ "<CLASSNAME NAME=\"" + path.getObjectName() + "\"/>"
					+ "</LOCALCLASSPATH>";
		} else {
			CIMInstance ci = XMLGetInstance.getInstance(output, path, false);
			if(ci == null)
				throw new CIMException("CIM_ERR_NOT_FOUND", "Looking for instance " + path);
			
			pathText = "<LOCALINSTANCEPATH>" + path.getFullNameSpace().toXml(true);
			// The instance key XML is built before setObjectName below, so the request names the
			// instance by the original path's object name.
			pathText = pathText.concat(instanceNameToKey(path, null));
			pathText = pathText.concat("</LOCALINSTANCEPATH>");
				
			// The class is fetched after the object name is replaced with the instance's class
			// name, so a method defined on that subclass is found.
			path.setObjectName(ci.getClassName());
			cl = XMLGetClass.getClass(output, path, false);
		}
	} catch (MalformedURLException me) {
		// A MalformedURLException from building the request is turned into a CIMException.
		throw new CIMException("Failed to build request for execution");
	}
	output.setMethod(methodName);
	if (inParams != null) {
		int paramSize = inParams.size();
		for (int i = 0 ; i < paramSize; i ++ ){
			CIMProperty cimProperty = (CIMProperty) inParams.elementAt(i);
			// Each inParams element must be a CIMProperty, and properties with a null value are
			// left out of the request.
			if ( cimProperty.getValue() != null )
				pathText = pathText.concat(inputParameterXml(cimProperty));
			
		}
	}
	XMLNode result = extrinsicMethod(output, path, methodName, pathText);
	// A null reply returns null and leaves outParams untouched.
	if(result == null)
		return(null);
	else {
		CIMValue retVal = null;
		CIMMethod method = cl.getMethod(methodName);
		// With no RETURNVALUE element, retVal stays null. Otherwise the value text is converted
		// using the method's declared type from cl.
		XMLNode retValueNode = getReturnValue(result);
		if ( retValueNode != null ) {
			if (retValueNode.getToken() != XMLNode.XML_ELEMENT_VALUE) {
				throw (new CIMException("CIM_ERR_FAILED"));
			} else	{
				retVal = new CIMValue( retValueNode.getUnescapeText(), method.getType() );
			}
		} 
		
		Vector parameters = method.getParameters();
		// Out values are written into the caller's outParams, and the node returned here is not
		// used.
		getOutParameters(result, parameters, outParams);
		return(retVal);
	}
	
}	// invokeMethod 

/******************************************************************************/

private static XMLNode getOutParameters(XMLNode node, Vector paramlist, Vector params) throws CIMException {
	String parameterName = null;
       
	// Works like getParameters, but positions count only OUT-qualified declarations. With X(IN),
	// Y(OUT), Z(OUT), a value for Z goes to index 1.
	while(node != null) {
		if ( node.getToken() == XMLNode.XML_ELEMENT_PARAMVALUE  ) {
			parameterName = node.getAttribute(paramName);
			if ( parameterName ==  null ) {
				throw new CIMException("can't find parameterName Name");
			}
			boolean embedded = false;
			String embeddedString = node.getAttribute("EMBEDDEDOBJECT");
			// EMBEDDEDOBJECT set to object or instance, in any case, marks an embedded value. Such
			// a value is built with the embedded flag and stored without a type cast.
			if(embeddedString != null &&
					(embeddedString.equalsIgnoreCase("object")
						|| embeddedString.equalsIgnoreCase("instance"))) {
				embedded = true;
			}
			XMLNode childNode = node.getChild(); // this is VALUE
			if ( childNode != null ) {
				CIMValue value = null;
				if(embedded)
					value = new CIMValue(childNode, embedded);
				else
					value = new CIMValue(childNode);
				int paramListSize = paramlist.size();
				int outPosition = 0;
				for (int i = 0; i < paramListSize; i++) {
					CIMParameter cpa = (CIMParameter) paramlist.elementAt(i);
					if ( cpa.getName().equalsIgnoreCase(parameterName) ) {
						CIMValue cimValue = null;
						while (outPosition >= params.size()) {params.addElement(null);}
						if(embedded)
							cimValue = value;
						else
							cimValue = CIMOMCast.castDataType(value, cpa.getType());
						params.setElementAt(new CIMProperty( parameterName, cimValue), outPosition);
						break;
					}
					if (cpa.getQualifier("OUT") != null)
						outPosition++;
				}
			}
		}	// If node req'd
		node = node.getNext();
	}
	return node;
}
 
/******************************************************************************/

private static XMLNode getReturnValue(XMLNode node) throws CIMException {
	// Returns the child of the first RETURNVALUE found among node and its following siblings, or
	// null when there is none.
	while(node != null) {
		if ( node.getToken() == XMLNode.XML_ELEMENT_RETURNVALUE  ) {
			return node.childNode;		 // this is VALUE
		}
		node = node.getNext();
	}
	return null;
}
 
/******************************************************************************/

private static String inputParameterXml(CIMProperty cp) throws CIMException {
	try {
		// Reference arrays are written without a PARAMTYPE attribute. Every other value carries
		// PARAMTYPE, taken from the type's string form, followed by the value's XML.
		if(cp.getType().isArrayType() &&
				cp.getType().isReferenceType())
			return("<PARAMVALUE NAME=\"" + cp.getName() + "\">"
				+ cp.getValue().toXml()
				+ "</PARAMVALUE>");
		else
			return("<PARAMVALUE NAME=\"" + cp.getName() + "\" "
				+ "PARAMTYPE=\"" + CIMDataType.convertTypeEnumToString(cp.getType().getType()) + "\">"
				+ cp.getValue().toXml()
				+ "</PARAMVALUE>");

	} catch (MalformedURLException e) {
		// A MalformedURLException from writing the value becomes CIM_ERR_FAILED.
		throw new CIMException ("CIM_ERR_FAILED");
	}
}

/******************************************************************************/
/******************************************************************************/
} // XMLInvokeMethod
