package org.ralraria.wbem.cim;

import java.net.MalformedURLException;
import java.util.Vector;

import org.ralraria.wbemcmd.xml.XMLNode;
import org.ralraria.wbemcmd.xml.XMLParameters;
import org.w3c.dom.Node;

/**
 * A CIM property: name, type, value, qualifiers, the class that defines it (origin class) and
 * whether it is inherited unchanged from a superclass (propagated).
 */
public class CIMProperty extends CIMElement implements Cloneable {
   private CIMDataType type = null;

   private CIMValue value = null;

   private Vector qualifiers = new Vector();

   private String originClass = null;

   private boolean propagated = false;

   public CIMProperty() {
   }

   /**
    * The type is taken from the value.
    */
   public CIMProperty(String name, CIMValue value) {
      setName(name);
      this.value = value;
      if (value != null) {
         type = value.getType();
      }
   }

   /**
    * Reads a PROPERTY, PROPERTY.ARRAY or PROPERTY.REFERENCE element: the NAME, TYPE (or
    * REFERENCECLASS), ARRAYSIZE, CLASSORIGIN and PROPAGATED attributes, the QUALIFIER children and
    * the value element after them.
    */
   public CIMProperty(Node node) throws CIMException {
      XMLNode n = XMLNode.getXMLNode(node);
      int token = n.getToken();

      if ((token != XMLNode.XML_ELEMENT_PROPERTY) &&
          (token != XMLNode.XML_ELEMENT_PROPERTY_ARRAY) &&
          (token != XMLNode.XML_ELEMENT_PROPERTY_REF)) {
         throw new CIMException(CIMException.CIM_ERR_INVALID_PARAMETER,
                                "Not a property element, token " + token);
      }
      setName(n.mustGetAttribute(XMLParameters.paramName));
      type = CIMDataType.fromXml(n, token == XMLNode.XML_ELEMENT_PROPERTY_REF,
                                 token == XMLNode.XML_ELEMENT_PROPERTY_ARRAY);
      originClass = n.getAttribute(XMLParameters.paramClassOrigin);
      // Only the text "true", in any case, sets propagated; a missing attribute gives false.
      propagated = "true".equalsIgnoreCase(n.getAttribute(XMLParameters.paramPropagated));

      // Qualifiers must come first: the first child that is not a QUALIFIER is read as the value,
      // and any children after it are ignored.
      XMLNode child = n.getChild();
      while ((child != null) && (child.getToken() == XMLNode.XML_ELEMENT_QUALIFIER)) {
         qualifiers.addElement(new CIMQualifier(child));
         child = child.getNext();
      }
      if (child != null) {
         // The value is read as the declared type, so an ARRAYSIZE or REFERENCECLASS parsed above
         // also applies to the value.
         value = new CIMValue(child, type);
      }
   }

   /**
    * Qualifiers are cloned one by one; type and value are shared.
    */
   public Object clone() {
      return clone(true, true);
   }

   /**
    * Without includeQualifiers the copy has no qualifiers, without includeClassOrigin no origin
    * class.
    */
   public Object clone(boolean includeQualifiers, boolean includeClassOrigin) {
      // The constructor takes the type from the value; the next line replaces it with this
      // property's own type, which may differ or may be set while the value is null.
      CIMProperty cp = new CIMProperty(getName(), value);

      cp.type = type;
      cp.propagated = propagated;
      if (includeClassOrigin) {
         cp.originClass = originClass;
      }
      // With includeQualifiers false the loop body never runs and the copy keeps an empty
      // qualifier vector.
      for (int i = 0; includeQualifiers && (i < qualifiers.size()); i++) {
         cp.qualifiers.addElement(((CIMQualifier) qualifiers.elementAt(i)).clone());
      }
      return cp;
   }

   public String getOriginClass() {
      return originClass;
   }

   public void setOriginClass(String c) {
      originClass = c;
   }

   /**
    * A propagated property is inherited unchanged from a superclass; toXml with localOnly leaves
    * it out.
    */
   public boolean getPropagated() {
      return propagated;
   }

   public void setPropagated(boolean value) {
      propagated = value;
   }

   public Vector getQualifiers() {
      return qualifiers;
   }

   /**
    * The first qualifier with the name, ignoring case, or null.
    */
   public CIMQualifier getQualifier(String name) {
      return (CIMQualifier) findByName(qualifiers, name);
   }

   public void addQualifier(CIMQualifier q) {
      qualifiers.addElement(q);
   }

   public CIMDataType getType() {
      return type;
   }

   public void setType(CIMDataType t) {
      type = t;
   }

   public CIMValue getValue() {
      return value;
   }

   public void setValue(CIMValue v) {
      value = v;
   }

   /**
    * One MOF property value line as in an instance declaration, e.g. "    [key] Name = \"a\";\n".
    */
   public String toMOF() {
      String ret = "    ";

      if (qualifiers.size() > 0) {
         ret = ret.concat("[");
         for (int i = 0; i < qualifiers.size(); i++) {
            ret = ret.concat(((i > 0) ? ", " : "") + ((CIMQualifier) qualifiers.elementAt(i)).toMOF());
         }
         ret = ret.concat("] ");
      }
      // A null value is written as the MOF literal NULL.
      return ret + getName() + " = " + ((value == null) ? "NULL" : value.toMOF()) + ";\n";
   }

   /**
    * PROPERTY, PROPERTY.ARRAY or PROPERTY.REFERENCE after the type (taken from the value when
    * unset, string when both are unset). With localOnly a propagated property gives "".
    */
   public String toXml(boolean localOnly, boolean includeQualifiers, boolean includeClassOrigin)
         throws MalformedURLException {
      // This check comes before the name check, so under localOnly a propagated property with no
      // name gives "" instead of throwing.
      if (localOnly && propagated) {
         return "";
      }
      if (getName() == null) {
         throw new MalformedURLException("property must have name");
      }
      // Fallback order: declared type, then the value's type, then string.
      CIMDataType dt = (type != null) ? type
                       : (value != null) ? value.getType() : new CIMDataType(CIMDataType.STRING);
      String tag = dt.isReferenceType() ? "PROPERTY.REFERENCE"
                   : dt.isArrayType() ? "PROPERTY.ARRAY" : "PROPERTY";
      StringBuffer text = new StringBuffer("<" + tag + " NAME=\"" + getName() + "\"" +
                                           dt.xmlAttributes());

      if (includeClassOrigin && (originClass != null)) {
         text.append(" CLASSORIGIN=\"" + originClass + "\"");
      }
      // Under localOnly a propagated property has already returned "", so PROPAGATED is written
      // only when localOnly is false.
      if (propagated) {
         text.append(" PROPAGATED=\"true\"");
      }
      text.append(">");
      for (int i = 0; includeQualifiers && (i < qualifiers.size()); i++) {
         // localOnly is passed on, so propagated qualifiers are also left out of a local-only
         // property.
         text.append(((CIMQualifier) qualifiers.elementAt(i)).toXml(localOnly));
      }
      if (value != null) {
         text.append(value.toXml());
      }
      return text.append("</" + tag + ">").toString();
   }
}
