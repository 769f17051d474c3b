package org.ralraria.wbemcmd.xml;

import org.ralraria.wbem.cim.CIMDataType;
import org.ralraria.wbem.cim.CIMException;
import org.ralraria.wbem.cim.CIMFlavor;
import org.ralraria.wbem.cim.CIMQualifierType;
import org.ralraria.wbem.cim.CIMScope;
import org.ralraria.wbem.cim.CIMValue;

/**
 * Reads CIM qualifier declarations and qualifier names out of parsed CIM-XML nodes.
 */
public abstract class XMLQualifier extends XMLClass {
	static String
			XMLP_QUALIFIERNAME = "QualifierName",
			XMLP_QUALIFIERDECL = "QualifierDeclaration",
			paramISARRAY = "ISARRAY",
			paramQualifierFlavor = "QualifierFlavor",
			paramArraySize = "ArraySize";

	/**
	 * Reads a qualifier declaration into the given qualifier type
	 *
	 * @param result qualifier declaration node
	 * @param cimQualifier qualifier type to fill in
	 * @return the node following the declaration
	 */
	protected static XMLNode processQualifierDecl(XMLNode result,
												  CIMQualifierType cimQualifier)
			throws CIMException {
		// NAME and TYPE are required. Without either one the declaration is rejected.
		String qualName = result.getAttribute(paramName);
		if (qualName == null)
			throw new CIMException(CIMException.CIM_ERR_INVALID_PARAMETER,
					"No qualifier name");
		cimQualifier.setName(qualName);

		String qualType = result.getAttribute(paramTypeAssign);
		if (qualType == null)
			throw new CIMException(CIMException.CIM_ERR_INVALID_PARAMETER,
					"No type for qualifier");

		CIMDataType dt = CIMDataType.getDataType(qualType);
		// check if it is an array
		String qualISARRAY = result.getAttribute(paramISARRAY);
		// ISARRAY counts only when it equals "true" ignoring case. With ARRAYSIZE the array type
		// has a fixed size, and without it the array is unsized. A non-numeric ARRAYSIZE raises
		// NumberFormatException.
		if (qualISARRAY != null) {
			if (qualISARRAY.equalsIgnoreCase("true")) {
				String qualArraySize = result.getAttribute(paramArraySize);
				if (qualArraySize != null) {
					int intValue = new Integer(qualArraySize).intValue();
					dt = new CIMDataType(intValue,
							CIMDataType.findArrayType(dt.getType()));
				} else {
					dt = new CIMDataType(CIMDataType.findArrayType(dt.getType()));
				}
			}
		}
		cimQualifier.setType(dt);

		// Each flavor attribute defaults when absent. Overridable and ToSubClass default to true,
		// and Translatable defaults to false and adds no flavor when false.
		processFlavor(result, cimQualifier,
				paramOverridable, true,
				CIMFlavor.ENABLEOVERRIDE, CIMFlavor.DISABLEOVERRIDE);
		processFlavor(result, cimQualifier,
				paramToSubClass, true,
				CIMFlavor.TOSUBCLASS, CIMFlavor.RESTRICTED);
		processFlavor(result, cimQualifier,
				paramTranslatable, false,
				CIMFlavor.TRANSLATE, -1);
		// The scope attributes are read from the SCOPE element, the first child or one after it.
		XMLNode scope = result.getChild();
		if (scope == null)
			throw new CIMException(CIMException.CIM_ERR_INVALID_PARAMETER,
					"Could not find child element for scope");
		XMLNode scopeNode = scope.findElement(XML_ELEMENT_SCOPE);
		if (scopeNode == null)
			throw new CIMException(CIMException.CIM_ERR_INVALID_PARAMETER,
					"Could not find scope");
		// A scope is added only when its attribute is "true". An absent attribute adds nothing,
		// and any other value throws.
		processScope(scopeNode, cimQualifier, "CLASS",
				CIMScope.CLASS);
		processScope(scopeNode, cimQualifier, "INSTANCE",
				CIMScope.INSTANCE);
		processScope(scopeNode, cimQualifier, "ASSOCIATION",
				CIMScope.ASSOCIATION);
		processScope(scopeNode, cimQualifier, "REFERENCE",
				CIMScope.REFERENCE);
		processScope(scopeNode, cimQualifier, "PROPERTY",
				CIMScope.PROPERTY);
		processScope(scopeNode, cimQualifier, "METHOD",
				CIMScope.METHOD);
		processScope(scopeNode, cimQualifier, "PARAMETER",
				CIMScope.PARAMETER);
		processScope(scopeNode, cimQualifier, "INDICATION",
				CIMScope.INDICATION);

		XMLNode valueNode = scope.findElement(XML_ELEMENT_VALUE);
		if (scopeNode == null) {
			valueNode = scope.findElement(XML_ELEMENT_VALUE_ARRAY);
			if (scopeNode == null)
				throw new CIMException(CIMException.CIM_ERR_INVALID_PARAMETER,
						"Could not find value or array of values");
		}
		if (valueNode == null)
			valueNode = scope.findElement(XML_ELEMENT_VALUE_ARRAY);
		if (valueNode != null)
			cimQualifier.setDefaultValue(new CIMValue(valueNode, dt));
		// The node after the declaration is returned so the caller can keep walking its siblings.
		return (result.getNext());

	}


	/**
	 * Helper used by above: adds the flavor selected by a boolean attribute
	 *
	 * @param result node holding the attribute
	 * @param cqt qualifier type to add the flavor to
	 * @param attrName attribute name
	 * @param defaultValue value used when the attribute is missing
	 * @param trueFlavor flavor added when the value is true
	 * @param falseFlavor flavor added when the value is false, -1 for none
	 */
	private static void processFlavor(XMLNode result,
									  CIMQualifierType cqt,
									  String attrName,
									  boolean defaultValue,
									  int trueFlavor,
									  int falseFlavor)
			throws CIMException {
		String qualFlavor = result.getAttribute(attrName);
		boolean value;
		// Accepts only "true" or "false" in any case, and any other value is a CIM_ERR_FAILED
		// error. falseFlavor -1 means no flavor is added when the value is false.
		if (qualFlavor == null) {
			value = defaultValue;
		} else {
			if (qualFlavor.equalsIgnoreCase("true")) {
				value = true;
			} else if (qualFlavor.equalsIgnoreCase("false")) {
				value = false;
			} else {
				throw new CIMException(CIMException.CIM_ERR_FAILED);
			}
		}
		if (value) {
			cqt.addFlavor(CIMFlavor.getFlavor(trueFlavor));
		} else if (falseFlavor != -1) {
			cqt.addFlavor(CIMFlavor.getFlavor(falseFlavor));
		}
	}


	/**
	 * Helper used by the above: adds the scope if its attribute is true
	 *
	 * @param result node holding the attribute
	 * @param cqt qualifier type to add the scope to
	 * @param attrName attribute name
	 * @param scopeValue scope to add
	 */
	private static void processScope(XMLNode result,
									 CIMQualifierType cqt,
									 String attrName,
									 int scopeValue)
			throws CIMException {
		String scope = result.getAttribute(attrName);
		if (scope == null) {
			return;
		}
		if (scope.equalsIgnoreCase("true")) {
			cqt.addScope(CIMScope.getScope(scopeValue));
		} else if (!scope.equalsIgnoreCase("false")) {
			throw new CIMException(CIMException.CIM_ERR_FAILED);

		}

	}


	/**
	 * Retrieves a qualifier name
	 *
	 * @param node top node
	 * @return qualifier name
	 */
	protected static String getQualifierName(XMLNode node)
			throws CIMException {
		// The node must be an IPARAMVALUE whose NAME is QualifierName, compared ignoring case.
		// Otherwise it is rejected.
		if (node.getToken() != XMLNode.XML_ELEMENT_IPARAMVALUE)
			throw new CIMException(CIMException.CIM_ERR_INVALID_PARAMETER,
					"Expected IPARAMVALUE to lead into QualifierName");
		String propertyName = node.getAttribute(paramName);
		if (propertyName == null) {
			throw new CIMException(CIMException.CIM_ERR_INVALID_PARAMETER,
					"Cannot find property Name");
		}
		if (!propertyName.equalsIgnoreCase(XMLP_QUALIFIERNAME)) {
			throw new CIMException(CIMException.CIM_ERR_INVALID_PARAMETER,
					"Cannot find qualifier name");
		}
		node = node.getChild();
		node = node.findElement(XMLNode.XML_ELEMENT_VALUE);
		if (node == null) {
			throw new CIMException(CIMException.CIM_ERR_INVALID_PARAMETER,
					"Cannot find value for property name " + propertyName);
		}

		// Gives the VALUE text with its XML escapes resolved.
		return node.getUnescapeText();
	}


}
