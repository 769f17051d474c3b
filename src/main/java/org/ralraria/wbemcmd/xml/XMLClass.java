package org.ralraria.wbemcmd.xml;

import java.net.MalformedURLException;
import java.util.Vector;

import org.ralraria.wbem.cim.CIMClass;
import org.ralraria.wbem.cim.CIMException;
import org.ralraria.wbem.cim.CIMInstance;
import org.ralraria.wbem.cim.CIMObjectPath;

/**
 * Base of the intrinsic operations: the DSP0200 parameter names and the conversions between
 * instance names in CIM-XML and CIMObjectPath.
 */
public abstract class XMLClass extends XMLOperationGeneric {
	/**
	 * IPARAMVALUE NAME values shared by the operations, used both when writing requests and when
	 * reading them.
	 */
	static String
			XMLP_ASSOCCLASS = "AssocClass",
			XMLP_CLASSNAME = "ClassName",
			XMLP_DEEP = "DeepInheritance",
			XMLP_INSTANCENAME = "InstanceName",
			XMLP_LOCAL = "LocalOnly",
			XMLP_MODIFIED_CLASS = "ModifiedClass",
			XMLP_OBJECTNAME = "ObjectName",
			XMLP_ORIGIN = "IncludeClassOrigin",
			XMLP_PROPERTYLIST = "PropertyList",
			XMLP_QUAL = "IncludeQualifiers",
			XMLP_QUERY = "Query",
			XMLP_QUERYLANGUAGE = "QueryLanguage",
			XMLP_PROPERTYNAME = "PropertyName",
			XMLP_RESULTCLASS = "ResultClass",
			XMLP_RESULTROLE = "ResultRole",
			XMLP_ROLE = "Role";

	public XMLClass() {
		super();
	}


	/**
	 * Reads an instance name into path: the object name from CLASSNAME and one key CIMProperty
	 * per KEYBINDING (KEYVALUE or VALUE.REFERENCE). An INSTANCEPATH or LOCALINSTANCEPATH also
	 * sets the namespace (and host). The path gets a new keys Vector on every call, so keys
	 * handed out earlier are never changed by a later call.
	 *
	 * @param node INSTANCENAME, INSTANCEPATH or LOCALINSTANCEPATH element
	 * @param path path to fill in
	 */
	public static void getInstanceName(XMLNode node, CIMObjectPath path)
			throws CIMException {
		// Only the three instance-name forms are accepted; a CLASSNAME here is refused.
		int token = node.getToken();
		if (token != XMLNode.XML_ELEMENT_INSTANCENAME
				&& token != XMLNode.XML_ELEMENT_INSTANCEPATH
				&& token != XMLNode.XML_ELEMENT_LOCALINSTANCEPATH)
			throw new CIMException(CIMException.CIM_ERR_INVALID_PARAMETER,
					"Expected <INSTANCENAME>, found token " + token);
		// Each parse builds its own keys Vector, which is handed on to path as it is.
		CIMObjectPath name = new CIMObjectPath(node);
		// Object name and keys are always replaced; whatever path held before is overwritten.
		path.setObjectName(name.getObjectName());
		path.setKeys(name.getKeys());
		// Only the path forms carry a namespace, and the host is copied only when present, so a
		// host already on path stays.
		if (token != XMLNode.XML_ELEMENT_INSTANCENAME) {
			path.setNameSpace(name.getNameSpace());
			if (name.getHost() != null)
				path.setHost(name.getHost());
		}
	}


	/**
	 * Writes the instance name of path as CIM-XML: an INSTANCENAME with one KEYBINDING per key,
	 * wrapped in an IPARAMVALUE when a parameter name is given.
	 *
	 * @param path path with object name and keys (a path without keys gives no KEYBINDING)
	 * @param paramName IPARAMVALUE name, or null for the bare INSTANCENAME
	 */
	public static String instanceNameToKey(CIMObjectPath path, String paramName)
			throws CIMException {
		// An empty Vector stands in for null keys, so a path with no keys still yields an
		// INSTANCENAME.
		Vector keys = path.getKeys();
		String text;
		try {
			text = new CIMObjectPath(path.getObjectName(),
					(keys == null) ? new Vector() : keys).toXml();
		} catch (MalformedURLException e) {
			// Turned into CIMException so callers deal with one exception type.
			throw new CIMException(CIMException.CIM_ERR_INVALID_PARAMETER, e);
		}
		if (paramName == null)
			return text;
		return "<IPARAMVALUE NAME=\"" + paramName + "\">" + text + "</IPARAMVALUE>";
	}


	/**
	 * Reads a VALUE.OBJECTWITHPATH, VALUE.OBJECTWITHLOCALPATH or VALUE.NAMEDINSTANCE: the object
	 * (a CIMInstance keyed by its path, or a CIMClass) is added to objects.
	 *
	 * @param node the element to read
	 * @param objects receives the object
	 * @return the object's path, or null if node is none of these elements
	 */
	public static CIMObjectPath getObjectWithPath(XMLNode node, Vector objects)
			throws CIMException {
		// Other elements give null rather than an error, so callers can walk past them.
		int token = node.getToken();
		if (token != XMLNode.XML_ELEMENT_VALUE_OBJECTWITHPATH
				&& token != XMLNode.XML_ELEMENT_VALUE_OBJECTWITHLOCALPATH
				&& token != XMLNode.XML_ELEMENT_VALUE_NAMEDINSTANCE)
			return null;
		// The first child is the path and its next sibling the object; a path with no object after
		// it is refused.
		XMLNode pathNode = node.mustGetChild();
		XMLNode objNode = pathNode.getNext();
		if (objNode == null)
			throw new CIMException(CIMException.CIM_ERR_INVALID_PARAMETER,
					"No object after the path");
		CIMObjectPath cop = new CIMObjectPath(pathNode);
		if (objNode.getToken() == XMLNode.XML_ELEMENT_CLASS) {
			objects.addElement(new CIMClass(objNode));
		} else {
			// Anything that is not a CLASS must be an INSTANCE.
			objNode.mustElement(XMLNode.XML_ELEMENT_INSTANCE);
			CIMInstance ci = new CIMInstance(objNode);
			// Keys from the path replace the instance's keys when the path has any.
			if (cop.getKeys() != null)
				ci.setKeys(cop.getKeys());
			objects.addElement(ci);
		}
		return cop;
	}
}
