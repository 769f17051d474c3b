package org.ralraria.wbem.cim;

import java.net.MalformedURLException;
import java.util.Vector;

import org.ralraria.wbemcmd.xml.XMLNode;
import org.ralraria.wbemcmd.xml.XMLParameters;
import org.w3c.dom.Node;

/**
 * A qualifier declaration: name, type, default value, flavors and scopes.
 */
public class CIMQualifierType extends CIMElement {
   private CIMDataType type = null;

   private CIMValue defaultValue = null;

   /**
    * Package visibility lets CIMQualifier copy these flavors when built from a qualifier type.
    */
   Vector flavors = new Vector();

   private Vector scopes = new Vector();

   public CIMQualifierType() {
   }

   /**
    * Reads a QUALIFIER.DECLARATION element: NAME, TYPE, ISARRAY, ARRAYSIZE and the flavor
    * attributes, then the SCOPE and VALUE or VALUE.ARRAY children.
    */
   public CIMQualifierType(Node node) throws CIMException {
      XMLNode n = XMLNode.getXMLNode(node);

      n.mustElement(XMLNode.XML_ELEMENT_QUALIFIER_DECLARATION);
      setName(n.mustGetAttribute(XMLParameters.paramName));
      type = CIMDataType.getDataType(n.mustGetAttribute(XMLParameters.paramTypeAssign));
      // ARRAYSIZE is read only when ISARRAY is "true" in any case. A non-numeric size throws
      // NumberFormatException, not CIMException.
      if ("true".equalsIgnoreCase(n.getAttribute("ISARRAY"))) {
         String size = n.getAttribute("ARRAYSIZE");
         int arrayType = CIMDataType.findArrayType(type.getType());
         type = (size == null) ? new CIMDataType(arrayType)
                : new CIMDataType(Integer.parseInt(size.trim()), arrayType);
      }
      flavors = CIMFlavor.fromXml(n);
      for (XMLNode child = n.getChild(); child != null; child = child.getNext()) {
         if (child.getToken() == XMLNode.XML_ELEMENT_SCOPE) {
            // A later SCOPE child replaces the scopes read from an earlier one.
            scopes = CIMScope.fromXml(child);
         } else {
            // Every child that is not SCOPE is read as the default value, so the last such child
            // wins.
            defaultValue = new CIMValue(child, type);
         }
      }
   }

   public CIMDataType getType() {
      return type;
   }

   public void setType(CIMDataType t) {
      type = t;
   }

   public CIMValue getDefaultValue() {
      return defaultValue;
   }

   public void setDefaultValue(CIMValue v) {
      defaultValue = v;
   }

   public void addFlavor(CIMFlavor f) {
      CIMFlavor.add(flavors, f);
   }

   /**
    * A scope already present is not added again.
    */
   public void addScope(CIMScope s) {
      for (int i = 0; i < scopes.size(); i++) {
         // Scopes are compared by number, so a second CIMScope object for the same scope is
         // ignored.
         if (((CIMScope) scopes.elementAt(i)).scope == s.scope) {
            return;
         }
      }
      scopes.addElement(s);
   }

   /**
    * QUALIFIER.DECLARATION with ISARRAY and ARRAYSIZE for an array type, the flavor attributes
    * that differ from their defaults, a SCOPE child (always written) and the default value.
    */
   public String toXml() throws MalformedURLException {
      if ((getName() == null) || (type == null)) {
         throw new MalformedURLException("qualifier type must have name and type");
      }
      String text = "<QUALIFIER.DECLARATION NAME=\"" + getName() + "\" TYPE=\"" + type.toXml() + "\"";
      if (type.isArrayType()) {
         // A negative size leaves out ARRAYSIZE.
         text = text + " ISARRAY=\"true\"" +
                ((type.getSize() >= 0) ? " ARRAYSIZE=\"" + type.getSize() + "\"" : "");
      }
      return text + CIMFlavor.toXml(flavors) + ">" + CIMScope.toXml(scopes) +
             ((defaultValue == null) ? "" : defaultValue.toXml()) + "</QUALIFIER.DECLARATION>";
   }
}
