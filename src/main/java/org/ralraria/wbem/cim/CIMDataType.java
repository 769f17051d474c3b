package org.ralraria.wbem.cim;

import org.ralraria.wbemcmd.xml.XMLNode;

/**
 * A CIM data type (DSP0004): one of the scalar types, an array of one of them, or a reference.
 * Each array type is its scalar type plus ARRAY_OFFSET. A scalar has the size SIZE_SINGLE, an
 * array either a fixed size or SIZE_UNLIMITED. A reference may name the class it refers to.
 */
public class CIMDataType {
   public static final int NULL            = 0;
   public static final int UINT8           = 1;
   public static final int SINT8           = 2;
   public static final int UINT16          = 3;
   public static final int SINT16          = 4;
   public static final int UINT32          = 5;
   public static final int SINT32          = 6;
   public static final int UINT64          = 7;
   public static final int SINT64          = 8;
   public static final int STRING          = 9;
   public static final int BOOLEAN         = 10;
   public static final int REAL32          = 11;
   public static final int REAL64          = 12;
   public static final int DATETIME        = 13;
   public static final int CHAR16          = 14;
   public static final int REFERENCE       = 15;

   /**
    * ARRAY_OFFSET equals REFERENCE, so every type above it is an array. Scalar t becomes array t +
    * 15: UINT32 5 gives UINT32_ARRAY 20, and REFERENCE 15 gives REFERENCE_ARRAY 30.
    */
   public static final int ARRAY_OFFSET    = 15;

   public static final int UINT8_ARRAY     = 16;
   public static final int SINT8_ARRAY     = 17;
   public static final int UINT16_ARRAY    = 18;
   public static final int SINT16_ARRAY    = 19;
   public static final int UINT32_ARRAY    = 20;
   public static final int SINT32_ARRAY    = 21;
   public static final int UINT64_ARRAY    = 22;
   public static final int SINT64_ARRAY    = 23;
   public static final int STRING_ARRAY    = 24;
   public static final int BOOLEAN_ARRAY   = 25;
   public static final int REAL32_ARRAY    = 26;
   public static final int REAL64_ARRAY    = 27;
   public static final int DATETIME_ARRAY  = 28;
   public static final int CHAR16_ARRAY    = 29;
   public static final int REFERENCE_ARRAY = 30;

   /**
    * Both are negative so they cannot clash with a fixed array size of 0 or more. xmlAttributes
    * writes ARRAYSIZE only for sizes of 0 or more.
    */
   public static final int SIZE_SINGLE     = -1;
   public static final int SIZE_UNLIMITED  = -2;

   /**
    * CIM-XML names of the scalar types, indexed by type.
    */
   private static final String[] typeNames = {
      null, "uint8", "sint8", "uint16", "sint16", "uint32", "sint32", "uint64", "sint64",
      "string", "boolean", "real32", "real64", "datetime", "char16", "reference"
   };

   private int type;

   private int size;

   /**
    * Class a reference type refers to, or null when not known.
    */
   String refClassName = null;

   /**
    * An array type made here is unbounded.
    */
   public CIMDataType(int type) {
      this.type = type;
      // Example: new CIMDataType(UINT32_ARRAY) gets SIZE_UNLIMITED.
      size = (type > ARRAY_OFFSET) ? SIZE_UNLIMITED : SIZE_SINGLE;
   }

   /**
    * The size counts only for an array type.
    */
   public CIMDataType(int size, int type) {
      this.type = type;
      // For a scalar the given size is dropped.
      this.size = (type > ARRAY_OFFSET) ? size : SIZE_SINGLE;
   }

   public boolean isArrayType() {
      return type > ARRAY_OFFSET;
   }

   public boolean isReferenceType() {
      return (type == REFERENCE) || (type == REFERENCE_ARRAY);
   }

   public int getSize() {
      return size;
   }

   public int getType() {
      return type;
   }

   /**
    * The type of one element: the type itself for a scalar.
    */
   int scalarType() {
      // Example: UINT32_ARRAY 20 gives 20 - 15 = 5.
      return (type > ARRAY_OFFSET) ? type - ARRAY_OFFSET : type;
   }

   /**
    * The MOF type: the element type name for arrays (the brackets follow the element name in
    * MOF), and "Class REF" for references.
    */
   public String toMOF() {
      if (isReferenceType()) {
         // "object REF" is used when the class referred to is not known.
         return (refClassName == null) ? "object REF" : refClassName + " REF";
      }
      return toXml();
   }

   /**
    * The CIM-XML TYPE name, of the element type for arrays.
    */
   public String toXml() {
      int t = scalarType();
      // NULL or an out-of-range type gives null. Examples: 0, or 31, whose element type 16 lies
      // past REFERENCE.
      return ((t > NULL) && (t <= REFERENCE)) ? typeNames[t] : null;
   }

   public String toString() {
      return isArrayType() ? toXml() + "[]" : toXml();
   }

   /**
    * TYPE or REFERENCECLASS, then ARRAYSIZE for a sized array, as CIM-XML attributes.
    */
   String xmlAttributes() {
      String ret;
      if (isReferenceType()) {
         // A reference never writes TYPE. Without a known class it writes no type attribute at
         // all.
         ret = (refClassName == null) ? "" : " REFERENCECLASS=\"" + refClassName + "\"";
      } else {
         ret = " TYPE=\"" + toXml() + "\"";
      }
      // An unlimited array (-2) gets no ARRAYSIZE.
      if (isArrayType() && (size >= 0)) {
         ret = ret + " ARRAYSIZE=\"" + size + "\"";
      }
      return ret;
   }

   /**
    * Reads the type of a PROPERTY or PARAMETER element: TYPE, or REFERENCECLASS for a reference,
    * plus ARRAYSIZE for an array.
    */
   static CIMDataType fromXml(XMLNode node, boolean reference, boolean array)
         throws CIMException {
      CIMDataType dt;
      if (reference) {
         dt = new CIMDataType(REFERENCE);
         // REFERENCECLASS may be absent, which leaves refClassName null.
         dt.refClassName = node.getAttribute("REFERENCECLASS");
      } else {
         dt = getDataType(node.mustGetAttribute("TYPE"));
      }
      if (array) {
         String arraySize = node.getAttribute("ARRAYSIZE");
         // Turns the scalar just read into its array type: TYPE="uint32" gives 5 + 15 = 20. A
         // non-numeric ARRAYSIZE throws NumberFormatException, not CIMException.
         dt.type = dt.type + ARRAY_OFFSET;
         dt.size = (arraySize == null) ? SIZE_UNLIMITED : Integer.parseInt(arraySize.trim());
      }
      return dt;
   }

   /**
    * The array type of a scalar type; an array type is returned as it is.
    */
   public static int findArrayType(int type) throws CIMException {
      if ((type <= NULL) || (type > REFERENCE_ARRAY)) {
         throw new CIMException(CIMException.CIM_ERR_INVALID_PARAMETER, "Unknown type " + type);
      }
      // Example: 5 gives 20, and 20 stays 20.
      return (type > ARRAY_OFFSET) ? type : type + ARRAY_OFFSET;
   }

   /**
    * The CIM-XML name of a type, of the element type for arrays: UINT32_ARRAY gives "uint32".
    */
   public static String convertTypeEnumToString(int type) throws CIMException {
      // toXml gives an array type its element's name.
      String name = new CIMDataType(type).toXml();
      if (name == null) {
         throw new CIMException(CIMException.CIM_ERR_INVALID_PARAMETER, "Unknown type " + type);
      }
      return name;
   }

   /**
    * The scalar type named by a CIM-XML type name such as "uint32" or "reference", in any case.
    */
   public static CIMDataType getDataType(String typeName) throws CIMException {
      // Starts at UINT8 so the null entry at index 0 is never compared. A null typeName skips the
      // loop and throws.
      for (int i = UINT8; (typeName != null) && (i <= REFERENCE); i++) {
         if (typeNames[i].equalsIgnoreCase(typeName.trim())) {
            return new CIMDataType(i);
         }
      }
      throw new CIMException(CIMException.CIM_ERR_INVALID_PARAMETER, "Unknown type " + typeName);
   }

   public static CIMDataType getPredefinedType(int type) throws CIMException {
      // Called only to reject types outside 1..30, for example 0; its result is not used.
      findArrayType(type);
      return new CIMDataType(type);
   }
}
