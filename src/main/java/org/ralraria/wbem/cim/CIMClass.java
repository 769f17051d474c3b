package org.ralraria.wbem.cim;

import java.net.MalformedURLException;
import java.util.Vector;

import org.ralraria.wbemcmd.xml.XMLNode;
import org.ralraria.wbemcmd.xml.XMLParameters;
import org.w3c.dom.Node;

/**
 * A CIM class: name, superclass, qualifiers, properties and methods.
 */
public class CIMClass extends CIMElement {
   private String superClass = null;

   private Vector qualifiers = new Vector();

   private Vector properties = new Vector();

   private Vector methods = new Vector();

   /**
    * The class has no superclass, qualifiers, properties or methods until they are added.
    */
   public CIMClass(String name) {
      setName(name);
   }

   /**
    * Reads a CLASS element: NAME, SUPERCLASS and the QUALIFIER, PROPERTY, PROPERTY.ARRAY,
    * PROPERTY.REFERENCE and METHOD children.
    */
   public CIMClass(Node node) throws CIMException {
      XMLNode n = XMLNode.getXMLNode(node);

      n.mustElement(XMLNode.XML_ELEMENT_CLASS);
      setName(n.mustGetAttribute(XMLParameters.paramName));
      // SUPERCLASS is optional. It stays null when absent, and toXml then leaves the attribute
      // out.
      superClass = n.getAttribute("SUPERCLASS");
      // Children of any other element kind are skipped.
      for (XMLNode c = n.getChild(); c != null; c = c.getNext()) {
         int token = c.getToken();
         if (token == XMLNode.XML_ELEMENT_QUALIFIER) {
            qualifiers.addElement(new CIMQualifier(c));
         } else if ((token == XMLNode.XML_ELEMENT_PROPERTY) ||
                    (token == XMLNode.XML_ELEMENT_PROPERTY_ARRAY) ||
                    (token == XMLNode.XML_ELEMENT_PROPERTY_REF)) {
            properties.addElement(new CIMProperty(c));
         } else if (token == XMLNode.XML_ELEMENT_METHOD) {
            try {
               methods.addElement(new CIMMethod(c));
            } catch (InstantiationError e) {
               throw new CIMException(CIMException.CIM_ERR_INVALID_PARAMETER, e.getMessage());
            }
         }
      }
   }

   /**
    * The superclass name, or null.
    */
   public String getSuperClass() {
      return superClass;
   }

   /**
    * Returns the Vector itself, so changing it changes the class.
    */
   public Vector getProperties() {
      return properties;
   }

   /**
    * The property with the name, ignoring case, or null.
    */
   public CIMProperty getProperty(String name) {
      return (CIMProperty) findByName(properties, name);
   }

   /**
    * The qualifier with the name, ignoring case, or null.
    */
   public CIMQualifier getQualifier(String name) {
      return (CIMQualifier) findByName(qualifiers, name);
   }

   /**
    * The method with the name, ignoring case, or null.
    */
   public CIMMethod getMethod(String name) {
      return (CIMMethod) findByName(methods, name);
   }

   public void addProperty(CIMProperty p) {
      properties.addElement(p);
   }

   public void addQualifier(CIMQualifier q) {
      qualifiers.addElement(q);
   }

   /**
    * An instance of this class holding a clone of each property.
    */
   public CIMInstance newInstance() {
      CIMInstance ci = new CIMInstance();
      ci.setClassName(getName());
      ci.setProperties(properties);
      return ci;
   }

   /**
    * Qualifiers, class origins and all properties included.
    */
   public String toXml(boolean localOnly) throws MalformedURLException {
      return toXml(localOnly, true, true, null);
   }

   /**
    * CLASS with its qualifiers (when includeQualifiers), the properties in propertyList (names
    * ignoring case; null means all) and the methods. With localOnly, propagated elements are left
    * out.
    */
   public String toXml(boolean localOnly, boolean includeQualifiers, boolean includeClassOrigin,
                       String[] propertyList) throws MalformedURLException {
      // NAME is a required attribute, so a nameless class produces no text.
      if (getName() == null) {
         throw new MalformedURLException("class must have name");
      }
      StringBuffer text = new StringBuffer("<CLASS NAME=\"" + getName() + "\"" +
            ((superClass == null) ? "" : " SUPERCLASS=\"" + superClass + "\"") + ">");

      // With includeQualifiers false, no class qualifiers are written. The properties and methods
      // are also told not to write theirs.
      for (int i = 0; includeQualifiers && (i < qualifiers.size()); i++) {
         text.append(((CIMQualifier) qualifiers.elementAt(i)).toXml(localOnly));
      }
      for (int i = 0; i < properties.size(); i++) {
         CIMProperty cp = (CIMProperty) properties.elementAt(i);
         int j = 0;
         // Searches propertyList for cp's name. j stops at the match, or at the list's length when
         // there is none. Example: {"size"} keeps Size and drops Name. An empty array keeps no
         // property.
         while ((propertyList != null) && (j < propertyList.length) &&
                !cp.getName().equalsIgnoreCase(propertyList[j])) {
            j++;
         }
         if ((propertyList == null) || (j < propertyList.length)) {
            text.append(cp.toXml(localOnly, includeQualifiers, includeClassOrigin));
         }
      }
      // Methods are written whatever propertyList holds.
      for (int i = 0; i < methods.size(); i++) {
         text.append(((CIMMethod) methods.elementAt(i)).toXml(localOnly, includeQualifiers,
                                                              includeClassOrigin));
      }
      return text.append("</CLASS>").toString();
   }
}
