package org.ralraria.wbem.cim;

import java.io.IOException;
import java.io.StringReader;
import java.net.MalformedURLException;
import java.util.Vector;

import org.ralraria.wbemcmd.cimom.CIMOMEscape;
import org.ralraria.wbemcmd.xml.XMLNode;
import org.ralraria.wbemcmd.xml.XMLParse;
import org.w3c.dom.Node;

/**
 * A typed CIM value. The Java value is a String (string, datetime), Long (all integer types),
 * Double (real32, real64), Boolean, Character (char16), CIMObjectPath (reference), a CIMInstance
 * or CIMClass (embedded object, typed string), or a Vector of these for arrays. A null Java value
 * is the CIM NULL.
 */
public class CIMValue {
   private Object value = null;

   private CIMDataType type = null;

   /**
    * A string value.
    */
   public CIMValue(String value) {
      this.value = value;
      type = new CIMDataType(CIMDataType.STRING);
   }

   /**
    * Parses the text as a value of the type. A null type means string, null text the NULL value.
    * Text that does not fit the type gives CIM_ERR_TYPE_MISMATCH; arrays and references cannot be
    * given as text.
    */
   public CIMValue(String value, CIMDataType type) throws CIMException {
      // The type is settled before the text is looked at, so a null text still gives a typed NULL
      // value.
      this.type = (type == null) ? new CIMDataType(CIMDataType.STRING) : type;
      if (value != null) {
         // Only reached with non-null text; a NULL array or reference can still be made here.
         if (this.type.isArrayType() || this.type.isReferenceType()) {
            throw new CIMException(CIMException.CIM_ERR_TYPE_MISMATCH,
                                   "Text given for " + this.type);
         }
         this.value = parse(value, this.type.getType());
      }
   }

   /**
    * An array value; the elements must be of the Java class that goes with the type.
    */
   public CIMValue(Vector values, CIMDataType type) {
      value = values;
      this.type = type;
   }

   /**
    * A reference value.
    */
   public CIMValue(CIMObjectPath path) {
      value = path;
      type = new CIMDataType(CIMDataType.REFERENCE);
   }

   /**
    * Reads a VALUE (as a string), VALUE.ARRAY (strings), VALUE.REFERENCE or VALUE.REFARRAY element.
    */
   public CIMValue(Node node) throws CIMException {
      this(node, null, false);
   }

   /**
    * With embedded set, the text of each VALUE is a CIM-XML INSTANCE or CLASS element, read into
    * a CIMInstance or CIMClass.
    */
   public CIMValue(Node node, boolean embedded) throws CIMException {
      this(node, null, embedded);
   }

   /**
    * Reads a value element as the given type (a null type: string or reference, after the
    * element).
    */
   public CIMValue(Node node, CIMDataType type) throws CIMException {
      this(node, type, false);
   }

   private CIMValue(Node node, CIMDataType dt, boolean embedded) throws CIMException {
      XMLNode n = XMLNode.getXMLNode(node);
      int token = n.getToken();
      // For an array type each element is parsed as the scalar type; without a type, elements are
      // strings.
      int elementType = (dt == null) ? CIMDataType.STRING : dt.scalarType();

      if (token == XMLNode.XML_ELEMENT_VALUE_REFERENCE) {
         value = new CIMObjectPath(n);
         type = (dt == null) ? new CIMDataType(CIMDataType.REFERENCE) : dt;
      } else if (token == XMLNode.XML_ELEMENT_VALUE) {
         value = element(n, elementType, embedded);
         type = (dt == null) ? new CIMDataType(elementType) : dt;
      } else if ((token == XMLNode.XML_ELEMENT_VALUE_ARRAY) ||
                 (token == XMLNode.XML_ELEMENT_VALUE_REFARRAY)) {
         // Any child other than VALUE or VALUE.REFERENCE (that is, VALUE.NULL) is a NULL element.
         Vector v = new Vector();
         // Element order is kept, and a VALUE.NULL child becomes a null entry at its position.
         for (XMLNode c = n.getChild(); c != null; c = c.getNext()) {
            if (c.getToken() == XMLNode.XML_ELEMENT_VALUE_REFERENCE) {
               v.addElement(new CIMObjectPath(c));
            } else if (c.getToken() == XMLNode.XML_ELEMENT_VALUE) {
               v.addElement(element(c, elementType, embedded));
            } else {
               v.addElement(null);
            }
         }
         value = v;
         if (dt != null) {
            type = dt;
         } else {
            // Without a type, VALUE.ARRAY gives a string array and VALUE.REFARRAY a reference
            // array.
            type = new CIMDataType((token == XMLNode.XML_ELEMENT_VALUE_ARRAY)
                                   ? CIMDataType.STRING_ARRAY : CIMDataType.REFERENCE_ARRAY);
         }
      } else {
         throw new CIMException(CIMException.CIM_ERR_INVALID_PARAMETER,
                                "Not a value element, token " + token);
      }
   }

   private static Object element(XMLNode n, int type, boolean embedded) throws CIMException {
      if (!embedded) {
         return parse(n.getUnescapeText(), type);
      }
      // The parser has already turned the escaped markup back into text, which is parsed as is.
      String text = (n.getText() == null) ? "" : n.getText();
      XMLNode root;
      try {
         // An unparsable embedded object is wrapped as CIM_ERR_INVALID_PARAMETER.
         root = new XMLParse(new StringReader(text)).parse();
      } catch (IOException e) {
         throw new CIMException(CIMException.CIM_ERR_INVALID_PARAMETER, e);
      }
      if ((root != null) && (root.getToken() == XMLNode.XML_ELEMENT_INSTANCE)) {
         return new CIMInstance(root);
      }
      if ((root != null) && (root.getToken() == XMLNode.XML_ELEMENT_CLASS)) {
         return new CIMClass(root);
      }
      throw new CIMException(CIMException.CIM_ERR_INVALID_PARAMETER,
                             "Embedded object is neither INSTANCE nor CLASS");
   }

   /**
    * The Java value of the text for a scalar type. Missing text is an empty string.
    */
   private static Object parse(String text, int type) throws CIMException {
      // Missing text becomes "", so a string reads as "" and a number or boolean fails as a type
      // mismatch.
      if (text == null) {
         text = "";
      }
      try {
         switch (type) {
            case CIMDataType.UINT8:  case CIMDataType.SINT8:
            case CIMDataType.UINT16: case CIMDataType.SINT16:
            case CIMDataType.UINT32: case CIMDataType.SINT32:
            case CIMDataType.UINT64: case CIMDataType.SINT64:
               // Every integer width becomes a Long; text outside the signed 64-bit range throws
               // NumberFormatException, caught below as a type mismatch.
               return Long.valueOf(text.trim());
            case CIMDataType.REAL32: case CIMDataType.REAL64:
               return Double.valueOf(text.trim());
            case CIMDataType.BOOLEAN:
               // Booleans are trimmed and compared in any case; any other text falls through to
               // the mismatch.
               if (text.trim().equalsIgnoreCase("true")) return Boolean.TRUE;
               if (text.trim().equalsIgnoreCase("false")) return Boolean.FALSE;
               break;
            case CIMDataType.CHAR16:
               // char16 text is not trimmed and must be exactly one character, so " a" is a
               // mismatch.
               if (text.length() == 1) return Character.valueOf(text.charAt(0));
               break;
            case CIMDataType.STRING: case CIMDataType.DATETIME:
               // Strings and datetimes are kept exactly, with no trimming.
               return text;
            default:
               break;
         }
      } catch (NumberFormatException e) {
      }
      // Reached for bad boolean or char16 text, for types not handled above, and for number format
      // errors.
      throw new CIMException(CIMException.CIM_ERR_TYPE_MISMATCH,
                             "\"" + text + "\" is not a " + new CIMDataType(type));
   }

   public Object getValue() {
      return value;
   }

   public CIMDataType getType() {
      return type;
   }

   /**
    * The plain text of a scalar; booleans are TRUE or FALSE, embedded objects their CIM-XML.
    */
   private static String text(Object o) {
      if (o instanceof Boolean) {
         // Upper-case TRUE and FALSE, the spelling MOF and CIM-XML use.
         return ((Boolean) o).booleanValue() ? "TRUE" : "FALSE";
      }
      try {
         // If the embedded object cannot be written, the exception is dropped and String.valueOf
         // is used instead.
         if (o instanceof CIMInstance) return ((CIMInstance) o).toXml();
         if (o instanceof CIMClass) return ((CIMClass) o).toXml(false);
      } catch (MalformedURLException e) {
      }
      // A null gives "null".
      return String.valueOf(o);
   }

   /**
    * The plain text of a scalar ("null" for NULL); arrays as "{a, b}".
    */
   public String toString() {
      if (value instanceof Vector) {
         Vector v = (Vector) value;
         StringBuffer sb = new StringBuffer("{");
         for (int i = 0; i < v.size(); i++) {
            sb.append(((i > 0) ? ", " : "") + text(v.elementAt(i)));
         }
         return sb.append("}").toString();
      }
      return text(value);
   }

   /**
    * VALUE, VALUE.ARRAY, VALUE.REFERENCE or VALUE.REFARRAY; the NULL value gives "", and NULL
    * array elements VALUE.NULL.
    */
   public String toXml() throws MalformedURLException {
      if (!(value instanceof Vector)) {
         // A scalar NULL writes nothing, so the enclosing element has no value child.
         return (value == null) ? "" : elementXml(value);
      }
      Vector v = (Vector) value;
      // A null type counts as not a reference, so the array is written as VALUE.ARRAY.
      String tag = ((type != null) && type.isReferenceType()) ? "VALUE.REFARRAY" : "VALUE.ARRAY";
      StringBuffer sb = new StringBuffer("<" + tag + ">");
      for (int i = 0; i < v.size(); i++) {
         sb.append(elementXml(v.elementAt(i)));
      }
      return sb.append("</" + tag + ">").toString();
   }

   private static String elementXml(Object o) throws MalformedURLException {
      if (o == null) {
         return "<VALUE.NULL/>";
      }
      if (o instanceof CIMObjectPath) {
         return ((CIMObjectPath) o).toReferenceXml();
      }
      // Element text is escaped because it can hold markup, such as an embedded object.
      return "<VALUE>" + CIMOMEscape.escape(text(o)) + "</VALUE>";
   }

   /**
    * The value as a MOF constant (DSP0004): strings, datetimes, references and embedded objects
    * quoted with backslash escapes, char16 in single quotes, arrays as "{a, b}", NULL as "NULL".
    */
   String toMOF() {
      if (value instanceof Vector) {
         Vector v = (Vector) value;
         StringBuffer sb = new StringBuffer("{");
         for (int i = 0; i < v.size(); i++) {
            sb.append(((i > 0) ? ", " : "") + elementMOF(v.elementAt(i)));
         }
         return sb.append("}").toString();
      }
      return elementMOF(value);
   }

   private static String elementMOF(Object o) {
      if (o == null) {
         return "NULL";
      }
      // Numbers and booleans are written unquoted.
      if ((o instanceof Number) || (o instanceof Boolean)) {
         return text(o);
      }
      String s = text(o);
      if (o instanceof CIMObjectPath) {
         CIMObjectPath p = (CIMObjectPath) o;
         // A reference with a namespace is written as "namespace:path" inside the quotes.
         s = (p.getNameSpace() == null) ? s : p.getNameSpace() + ":" + s;
      }
      // Backslashes are doubled first, so the backslashes added by the later replacements are not
      // doubled again.
      s = s.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n")
           .replace("\r", "\\r").replace("\t", "\\t");
      if (o instanceof Character) {
         // Single quotes are escaped only inside a char16 constant.
         return "'" + s.replace("'", "\\'") + "'";
      }
      return "\"" + s + "\"";
   }
}
