package org.ralraria.wbem.cim;

import java.net.MalformedURLException;
import java.util.Vector;

import org.ralraria.wbemcmd.cimom.CIMOMEscape;
import org.ralraria.wbemcmd.xml.XMLNode;
import org.w3c.dom.Node;

/**
 * The path of a CIM class or instance: object (class) name, namespace, host and, for an instance,
 * its keys as a Vector of CIMProperty (name, type, value). A class path has no keys Vector (null);
 * an instance path has one, which may be empty for a singleton.
 */
public class CIMObjectPath {
   private String objectName = null;

   private String nameSpace = null;

   private String host = null;

   private Vector keys = null;

   public CIMObjectPath() {
   }

   /**
    * A class path.
    */
   public CIMObjectPath(String objectName, String nameSpace) {
      this.objectName = objectName;
      this.nameSpace = nameSpace;
   }

   /**
    * An instance path; the keys Vector is kept, not copied.
    */
   public CIMObjectPath(String objectName, Vector keys) {
      this.objectName = objectName;
      this.keys = keys;
   }

   /**
    * Reads an INSTANCENAME, CLASSNAME, INSTANCEPATH, LOCALINSTANCEPATH, CLASSPATH,
    * LOCALCLASSPATH or VALUE.REFERENCE element.
    */
   public CIMObjectPath(Node node) throws CIMException {
      parse(XMLNode.getXMLNode(node));
   }

   private void parse(XMLNode n) throws CIMException {
      int token = n.getToken();

      if (token == XMLNode.XML_ELEMENT_VALUE_REFERENCE) {
         // The single child of VALUE.REFERENCE is parsed as the path.
         parse(n.mustGetChild());
      } else if ((token == XMLNode.XML_ELEMENT_INSTANCEPATH) ||
                 (token == XMLNode.XML_ELEMENT_CLASSPATH)) {
         // NAMESPACEPATH holds HOST and LOCALNAMESPACEPATH.
         XMLNode nsPath = n.mustChildElement(XMLNode.XML_ELEMENT_NAMESPACEPATH);
         XMLNode hostNode = nsPath.mustChildElement(XMLNode.XML_ELEMENT_HOST);
         // LOCALNAMESPACEPATH must be the next sibling of HOST.
         host = hostNode.getUnescapeText();
         parseNameSpace(hostNode.getNext());
         // CLASSNAME or INSTANCENAME comes after NAMESPACEPATH and is parsed recursively. Any
         // other element throws in the last branch.
         parse(next(nsPath));
      } else if ((token == XMLNode.XML_ELEMENT_LOCALINSTANCEPATH) ||
                 (token == XMLNode.XML_ELEMENT_LOCALCLASSPATH)) {
         // A local path carries no host, so host keeps its previous value.
         XMLNode nsNode = n.mustGetChild();
         parseNameSpace(nsNode);
         parse(next(nsNode));
      } else if (token == XMLNode.XML_ELEMENT_CLASSNAME) {
         objectName = n.mustGetAttribute("NAME");
      } else if (token == XMLNode.XML_ELEMENT_INSTANCENAME) {
         objectName = n.mustGetAttribute("CLASSNAME");
         // INSTANCENAME always makes a keys Vector, even with no KEYBINDING, so the result stays
         // an instance path.
         keys = new Vector();
         for (XMLNode kb = n.getChild(); kb != null; kb = kb.getNext()) {
            // Children other than KEYBINDING are skipped.
            if (kb.getToken() == XMLNode.XML_ELEMENT_KEYBINDING) {
               CIMValue cv = keyValue(kb.mustGetChild());
               CIMProperty cp = new CIMProperty(kb.mustGetAttribute("NAME"), cv);
               // The key takes its value's type, so toXml writes the same TYPE back.
               cp.setType(cv.getType());
               keys.addElement(cp);
            }
         }
      } else {
         throw new CIMException(CIMException.CIM_ERR_INVALID_PARAMETER,
                                "Not an object path element, token " + token);
      }
   }

   private static XMLNode next(XMLNode n) throws CIMException {
      // Without this, parse would get null and throw NullPointerException.
      if (n.getNext() == null) {
         throw new CIMException(CIMException.CIM_ERR_INVALID_PARAMETER,
                                "Object path has no class or instance name");
      }
      return n.getNext();
   }

   /**
    * Joins the NAMESPACE names of a LOCALNAMESPACEPATH with '/'.
    */
   private void parseNameSpace(XMLNode n) throws CIMException {
      if ((n == null) || (n.getToken() != XMLNode.XML_ELEMENT_LOCALNAMESPACEPATH)) {
         throw new CIMException(CIMException.CIM_ERR_INVALID_PARAMETER,
                                "Object path has no LOCALNAMESPACEPATH");
      }
      String ns = null;
      // Example: NAMESPACE "root" then "cimv2" gives "root/cimv2". A LOCALNAMESPACEPATH with no
      // children leaves nameSpace null.
      for (XMLNode c = n.getChild(); c != null; c = c.getNext()) {
         String name = c.mustGetAttribute("NAME");
         ns = (ns == null) ? name : ns + "/" + name;
      }
      nameSpace = ns;
   }

   /**
    * A KEYVALUE is typed by its TYPE attribute, else by VALUETYPE: string, boolean, or numeric
    * (sint64, or real64 when the text has a point or exponent).
    */
   private static CIMValue keyValue(XMLNode n) throws CIMException {
      if (n.getToken() != XMLNode.XML_ELEMENT_KEYVALUE) {
         // Any other child, such as VALUE.REFERENCE, is read as a CIMValue.
         return new CIMValue(n);
      }
      String text = n.getUnescapeText();
      String typeName = n.getAttribute("TYPE");
      if (typeName == null) {
         String valueType = n.getAttribute("VALUETYPE");
         if ((valueType == null) || valueType.equalsIgnoreCase("string")) {
            typeName = "string";
         } else if (valueType.equalsIgnoreCase("boolean")) {
            typeName = "boolean";
         } else if ((text != null) && text.matches(".*[.eE].*")) {
            typeName = "real64";
         } else {
            typeName = "sint64";
         }
      }
      // A KEYVALUE without text becomes an empty string.
      return new CIMValue((text == null) ? "" : text, CIMDataType.getDataType(typeName));
   }

   public String getHost() {
      return host;
   }

   public void setHost(String host) {
      this.host = host;
   }

   public String getNameSpace() {
      return nameSpace;
   }

   public void setNameSpace(String ns) {
      nameSpace = ns;
   }

   public String getObjectName() {
      return objectName;
   }

   public void setObjectName(String name) {
      objectName = name;
   }

   /**
    * The keys (CIMProperty), or null for a class path.
    */
   public Vector getKeys() {
      return keys;
   }

   /**
    * Stores the Vector itself as the keys; null makes this a class path.
    */
   public void setKeys(Vector keys) {
      this.keys = keys;
   }

   /**
    * Host and namespace; an unset host is "localhost", an unset namespace the default one.
    */
   public CIMNameSpace getFullNameSpace() {
      return new CIMNameSpace(host, nameSpace);
   }

   /**
    * INSTANCENAME with a KEYBINDING per key (KEYVALUE, or VALUE.REFERENCE for a reference key);
    * a class path gives CLASSNAME.
    */
   public String toXml() throws MalformedURLException {
      if (objectName == null) {
         throw new MalformedURLException("object path has no object name");
      }
      if (keys == null) {
         return "<CLASSNAME NAME=\"" + objectName + "\"/>";
      }
      StringBuffer sb = new StringBuffer("<INSTANCENAME CLASSNAME=\"" + objectName + "\">");
      for (int i = 0; i < keys.size(); i++) {
         CIMProperty cp = (CIMProperty) keys.elementAt(i);
         CIMValue cv = cp.getValue();
         // The declared type wins over the value's type. With neither, the key is written as a
         // string KEYVALUE with no TYPE.
         CIMDataType dt = (cp.getType() != null) ? cp.getType()
                          : (cv != null) ? cv.getType() : null;
         sb.append("<KEYBINDING NAME=\"" + cp.getName() + "\">");
         // A reference key with a value is written as the value's own XML instead of a KEYVALUE.
         if ((dt != null) && dt.isReferenceType() && (cv != null)) {
            sb.append(cv.toXml());
         } else {
            // A missing value is written as empty text.
            String text = ((cv == null) || (cv.getValue() == null)) ? "" : cv.toString();
            String valueType = "string";
            String typeAttr = "";
            if (dt != null) {
               int t = dt.getType();
               if (t == CIMDataType.BOOLEAN) {
                  valueType = "boolean";
               } else if ((t != CIMDataType.STRING) && (t != CIMDataType.DATETIME) &&
                          (t != CIMDataType.CHAR16)) {
                  valueType = "numeric";
               }
               typeAttr = " TYPE=\"" + dt.toXml() + "\"";
            }
            // The value text is escaped before it goes into the element.
            sb.append("<KEYVALUE VALUETYPE=\"" + valueType + "\"" + typeAttr + ">" +
                      CIMOMEscape.escape(text) + "</KEYVALUE>");
         }
         sb.append("</KEYBINDING>");
      }
      return sb.append("</INSTANCENAME>").toString();
   }

   /**
    * VALUE.REFERENCE holding INSTANCEPATH, LOCALINSTANCEPATH or INSTANCENAME (CLASSPATH,
    * LOCALCLASSPATH or CLASSNAME for a class path), after whether host and namespace are set.
    */
   String toReferenceXml() throws MalformedURLException {
      // A null keys Vector selects the CLASS element names over the INSTANCE ones.
      String kind = (keys == null) ? "CLASS" : "INSTANCE";
      String ret;
      // With a host, the full path is written even when nameSpace is unset.
      if (host != null) {
         ret = "<" + kind + "PATH>" + getFullNameSpace().toXml(false) + toXml() +
               "</" + kind + "PATH>";
      } else if (nameSpace != null) {
         ret = "<LOCAL" + kind + "PATH>" + getFullNameSpace().toXml(true) + toXml() +
               "</LOCAL" + kind + "PATH>";
      } else {
         // With neither host nor namespace, only the bare name is wrapped.
         ret = toXml();
      }
      return "<VALUE.REFERENCE>" + ret + "</VALUE.REFERENCE>";
   }

   /**
    * The DSP0004 model path, e.g. Class.key1="v",key2=5, or just the class name without keys.
    */
   public String toString() {
      String ret = objectName;
      // The first key follows '.', the others ','. A key without a value prints NULL. An empty
      // keys Vector gives the class name alone.
      for (int i = 0; (keys != null) && (i < keys.size()); i++) {
         CIMProperty cp = (CIMProperty) keys.elementAt(i);
         CIMValue cv = cp.getValue();
         ret = ret + ((i == 0) ? "." : ",") + cp.getName() + "=" +
               ((cv == null) ? "NULL" : cv.toMOF());
      }
      return ret;
   }
}
