/*
 * Models one CIM method parameter, read from one of four CIM-XML parameter elements and written
 * back out as MOF or CIM-XML. The constructor fixes three things: the name, a data type whose
 * reference and array flags come from the element's tag, and the QUALIFIER children in document
 * order. toMOF and toXml then read those same fields, so the tag toXml writes is derived from the
 * type rather than remembered.
 */
package org.ralraria.wbem.cim;

import java.net.MalformedURLException;
import java.util.Vector;

import org.ralraria.wbemcmd.xml.XMLNode;
import org.ralraria.wbemcmd.xml.XMLParameters;
import org.w3c.dom.Node;

/**
 * A method parameter: name, type and qualifiers (such as IN and OUT).
 */
public class CIMParameter extends CIMElement {
   private CIMDataType type = null;

   private Vector qualifiers = new Vector();

   /**
    * Reads a PARAMETER, PARAMETER.REFERENCE, PARAMETER.ARRAY or PARAMETER.REFARRAY element and
    * its QUALIFIER children.
    */
   public CIMParameter(Node node) throws CIMException {
      XMLNode n = XMLNode.getXMLNode(node);
      int token = n.getToken();

      // Any other element is refused before any field is set.
      if ((token != XMLNode.XML_ELEMENT_PARAMETER) &&
          (token != XMLNode.XML_ELEMENT_PARAMETER_REFERENCE) &&
          (token != XMLNode.XML_ELEMENT_PARAMETER_ARRAY) &&
          (token != XMLNode.XML_ELEMENT_PARAMETER_REFARRAY)) {
         throw new CIMException(CIMException.CIM_ERR_INVALID_PARAMETER,
                                "Not a parameter element, token " + token);
      }
      setName(n.mustGetAttribute(XMLParameters.paramName));
      // The tag alone sets both flags: PARAMETER.REFARRAY makes reference and array true,
      // PARAMETER.ARRAY only array, and PARAMETER neither.
      type = CIMDataType.fromXml(n,
            (token == XMLNode.XML_ELEMENT_PARAMETER_REFERENCE) ||
            (token == XMLNode.XML_ELEMENT_PARAMETER_REFARRAY),
            (token == XMLNode.XML_ELEMENT_PARAMETER_ARRAY) ||
            (token == XMLNode.XML_ELEMENT_PARAMETER_REFARRAY));
      // All children are scanned and non-QUALIFIER ones are skipped, so qualifiers need not come
      // first.
      for (XMLNode c = n.getChild(); c != null; c = c.getNext()) {
         if (c.getToken() == XMLNode.XML_ELEMENT_QUALIFIER) {
            qualifiers.addElement(new CIMQualifier(c));
         }
      }
   }

   public CIMDataType getType() {
      return type;
   }

   /**
    * The first qualifier with the name, ignoring case, or null.
    */
   public CIMQualifier getQualifier(String name) {
      return (CIMQualifier) findByName(qualifiers, name);
   }

   /**
    * "[IN, OUT] uint32 Name[]", or "Class REF Name" for a reference.
    */
   public String toMOF() {
      String ret = "";

      if (qualifiers.size() > 0) {
         ret = "[";
         for (int i = 0; i < qualifiers.size(); i++) {
            ret = ret.concat(((i > 0) ? ", " : "") + ((CIMQualifier) qualifiers.elementAt(i)).toMOF());
         }
         ret = ret.concat("] ");
      }
      ret = ret + type.toMOF() + " " + getName();
      if (type.isArrayType()) {
         // A size of 3 writes "Name[3]"; a negative size leaves the brackets empty, giving
         // "Name[]".
         ret = ret + "[" + ((type.getSize() >= 0) ? String.valueOf(type.getSize()) : "") + "]";
      }
      return ret;
   }

   public String toXml() throws MalformedURLException {
      // The same two flags pick back one of the four tags the constructor accepts.
      String tag = type.isReferenceType()
                   ? (type.isArrayType() ? "PARAMETER.REFARRAY" : "PARAMETER.REFERENCE")
                   : (type.isArrayType() ? "PARAMETER.ARRAY" : "PARAMETER");
      StringBuffer text = new StringBuffer("<" + tag + " NAME=\"" + getName() + "\"" +
                                           type.xmlAttributes() + ">");
      for (int i = 0; i < qualifiers.size(); i++) {
         text.append(((CIMQualifier) qualifiers.elementAt(i)).toXml());
      }
      return text.append("</" + tag + ">").toString();
   }
}
