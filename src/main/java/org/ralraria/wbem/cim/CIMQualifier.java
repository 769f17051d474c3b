package org.ralraria.wbem.cim;

import java.net.MalformedURLException;
import java.util.Vector;

import org.ralraria.wbemcmd.xml.XMLNode;
import org.ralraria.wbemcmd.xml.XMLParameters;
import org.w3c.dom.Node;

/**
 * A qualifier applied to a class, property, method or parameter: name, type, value, flavors and
 * whether it is inherited unchanged (propagated).
 */
public class CIMQualifier extends CIMElement implements Cloneable {
   public static final String CIM_QUAL_KEY = "key";

   private CIMDataType type = null;

   private CIMValue value = null;

   private Vector flavors = new Vector();

   private boolean propagated = false;

   /**
    * Takes the type and flavors of the qualifier type.
    */
   public CIMQualifier(String name, CIMQualifierType qt) {
      setName(name);
      if (qt != null) {
         type = qt.getType();
         // The flavors are added to this qualifier's own vector, so later addFlavor calls leave
         // the qualifier type's vector unchanged.
         flavors.addAll(qt.flavors);
      }
   }

   /**
    * Reads a QUALIFIER element: NAME, TYPE, PROPAGATED, the flavor attributes and a VALUE or
    * VALUE.ARRAY child.
    */
   public CIMQualifier(Node node) throws CIMException {
      XMLNode n = XMLNode.getXMLNode(node);

      n.mustElement(XMLNode.XML_ELEMENT_QUALIFIER);
      setName(n.mustGetAttribute(XMLParameters.paramName));
      type = CIMDataType.getDataType(n.mustGetAttribute(XMLParameters.paramTypeAssign));
      propagated = "true".equalsIgnoreCase(n.getAttribute(XMLParameters.paramPropagated));
      // Replaces the empty vector made at field initialization.
      flavors = CIMFlavor.fromXml(n);
      XMLNode child = n.getChild();
      if (child != null) {
         // TYPE names only the element type, so a VALUE.ARRAY child turns it into the matching
         // array type, e.g. string into string array, before the value is read.
         if (child.getToken() == XMLNode.XML_ELEMENT_VALUE_ARRAY) {
            type = new CIMDataType(CIMDataType.findArrayType(type.getType()));
         }
         value = new CIMValue(child, type);
      }
   }

   /**
    * Type and value are shared, the flavors copied.
    */
   public Object clone() {
      // A null qualifier type leaves type and flavors empty; they are filled in below. The flavors
      // vector is new, but its CIMFlavor objects are shared.
      CIMQualifier cq = new CIMQualifier(getName(), null);
      cq.type = type;
      cq.value = value;
      cq.flavors.addAll(flavors);
      cq.propagated = propagated;
      return cq;
   }

   public void addFlavor(CIMFlavor f) {
      CIMFlavor.add(flavors, f);
   }

   public CIMValue getValue() {
      return value;
   }

   public void setValue(CIMValue v) {
      value = v;
   }

   /**
    * "Name", when the value is TRUE or NULL; else "Name(value)", or "Name{a, b}" for an array.
    */
   public String toMOF() {
      // A Boolean TRUE is written as the bare name; a FALSE value gives "Name(FALSE)".
      if ((value == null) || (value.getValue() == null) || Boolean.TRUE.equals(value.getValue())) {
         return getName();
      }
      String mof = value.toMOF();
      // An array's MOF already has its braces, so no parentheses are added.
      return (value.getValue() instanceof Vector) ? getName() + mof : getName() + "(" + mof + ")";
   }

   public String toXml() throws MalformedURLException {
      return toXml(false);
   }

   /**
    * QUALIFIER with its type (taken from the value when unset, string when both are unset);
    * with localOnly a propagated qualifier gives "".
    */
   public String toXml(boolean localOnly) throws MalformedURLException {
      // This check comes before the name check, so a propagated qualifier with no name gives ""
      // under localOnly.
      if (localOnly && propagated) {
         return "";
      }
      if (getName() == null) {
         throw new MalformedURLException("qualifier must have name");
      }
      CIMDataType dt = (type != null) ? type
                       : (value != null) ? value.getType() : new CIMDataType(CIMDataType.STRING);
      return "<QUALIFIER NAME=\"" + getName() + "\" TYPE=\"" + dt.toXml() + "\"" +
             (propagated ? " PROPAGATED=\"true\"" : "") + CIMFlavor.toXml(flavors) + ">" +
             ((value == null) ? "" : value.toXml()) + "</QUALIFIER>";
   }
}
