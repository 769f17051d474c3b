package org.ralraria.wbem.cim;

/**
 * A CIM error. The id names the error and equals the name of its constant (for example
 * "CIM_ERR_NOT_FOUND"); the optional parameters describe it. Ids of DSP0200 errors map to and
 * from their numeric CODE through getXmlCode and getCode.
 */
public class CIMException extends Exception {
   public static final String CIM_ERR_FAILED = "CIM_ERR_FAILED";
   public static final String CIM_ERR_ACCESS_DENIED = "CIM_ERR_ACCESS_DENIED";
   public static final String CIM_ERR_INVALID_NAMESPACE = "CIM_ERR_INVALID_NAMESPACE";
   public static final String CIM_ERR_INVALID_PARAMETER = "CIM_ERR_INVALID_PARAMETER";
   public static final String CIM_ERR_INVALID_CLASS = "CIM_ERR_INVALID_CLASS";
   public static final String CIM_ERR_NOT_FOUND = "CIM_ERR_NOT_FOUND";
   public static final String CIM_ERR_NOT_SUPPORTED = "CIM_ERR_NOT_SUPPORTED";
   public static final String CIM_ERR_CLASS_HAS_CHILDREN = "CIM_ERR_CLASS_HAS_CHILDREN";
   public static final String CIM_ERR_CLASS_HAS_INSTANCES = "CIM_ERR_CLASS_HAS_INSTANCES";
   public static final String CIM_ERR_INVALID_SUPERCLASS = "CIM_ERR_INVALID_SUPERCLASS";
   public static final String CIM_ERR_ALREADY_EXISTS = "CIM_ERR_ALREADY_EXISTS";
   public static final String CIM_ERR_NO_SUCH_PROPERTY = "CIM_ERR_NO_SUCH_PROPERTY";
   public static final String CIM_ERR_TYPE_MISMATCH = "CIM_ERR_TYPE_MISMATCH";
   public static final String CIM_ERR_QUERY_LANGUAGE_NOT_SUPPORTED = "CIM_ERR_QUERY_LANGUAGE_NOT_SUPPORTED";
   public static final String CIM_ERR_INVALID_QUERY = "CIM_ERR_INVALID_QUERY";
   public static final String CIM_ERR_METHOD_NOT_AVAILABLE = "CIM_ERR_METHOD_NOT_AVAILABLE";
   public static final String CIM_ERR_METHOD_NOT_FOUND = "CIM_ERR_METHOD_NOT_FOUND";

   public static final String CIMCLIENT_ERR_CONNECTION_FAILED = "CIMCLIENT_ERR_CONNECTION_FAILED";
   public static final String CIMCLIENT_ERR_HTTP_ERROR = "CIMCLIENT_ERR_HTTP_ERROR";
   public static final String CIMCLIENT_ERR_SSL_HANDSHAKE_FAILED = "CIMCLIENT_ERR_SSL_HANDSHAKE_FAILED";

   /**
    * The DSP0200 error ids in the order of their numeric codes: index 0 is code 1.
    */
   private static final String[] xmlCodes = {
      CIM_ERR_FAILED, CIM_ERR_ACCESS_DENIED, CIM_ERR_INVALID_NAMESPACE,
      CIM_ERR_INVALID_PARAMETER, CIM_ERR_INVALID_CLASS, CIM_ERR_NOT_FOUND,
      CIM_ERR_NOT_SUPPORTED, CIM_ERR_CLASS_HAS_CHILDREN, CIM_ERR_CLASS_HAS_INSTANCES,
      CIM_ERR_INVALID_SUPERCLASS, CIM_ERR_ALREADY_EXISTS, CIM_ERR_NO_SUCH_PROPERTY,
      CIM_ERR_TYPE_MISMATCH, CIM_ERR_QUERY_LANGUAGE_NOT_SUPPORTED, CIM_ERR_INVALID_QUERY,
      CIM_ERR_METHOD_NOT_AVAILABLE, CIM_ERR_METHOD_NOT_FOUND
   };

   /**
    * With no id given, the exception is CIM_ERR_FAILED with no parameters.
    */
   private String id = CIM_ERR_FAILED;

   /**
    * Never null, so getDescription can test the length alone.
    */
   private String[] params = new String[0];

   public CIMException() {
   }

   public CIMException(String id) {
      this.id = id;
   }

   public CIMException(String id, String param) {
      this.id = id;
      // A null param is kept and joined as "null" by getDescription.
      params = new String[] { param };
   }

   public CIMException(String id, String param1, String param2) {
      this.id = id;
      params = new String[] { param1, param2 };
   }

   /**
    * The cause's text becomes the parameter, and the cause is kept as the Throwable cause.
    */
   public CIMException(String id, Throwable cause) {
      super(cause);
      this.id = id;
      // A null cause gives the parameter "null".
      params = new String[] { String.valueOf(cause) };
   }

   /**
    * Get the error id, e.g. "CIM_ERR_NOT_FOUND".
    */
   public String getID() {
      return id;
   }

   /**
    * Maps a DSP0200 error CODE (1..17) to its id. Any other code gives CIM_ERR_FAILED.
    */
   public String getXmlCode(int code) {
      // Example: code 6 gives xmlCodes[5], CIM_ERR_NOT_FOUND. Codes 0 and 18 give CIM_ERR_FAILED.
      if ((code < 1) || (code > xmlCodes.length)) {
         return CIM_ERR_FAILED;
      }
      return xmlCodes[code - 1];
   }

   /**
    * The DSP0200 error CODE of this id; ids outside DSP0200 give 1 (CIM_ERR_FAILED).
    */
   public int getCode() {
      // The position in xmlCodes fixes the code, so reordering that array changes every code.
      // Example: CIM_ERR_NOT_FOUND at index 5 gives 6.
      for (int i = 0; i < xmlCodes.length; i++) {
         if (xmlCodes[i].equals(id)) {
            return i + 1;
         }
      }
      // Client ids such as CIMCLIENT_ERR_HTTP_ERROR, and a null id, end here.
      return 1;
   }

   /**
    * The parameters joined by ", ", or null when there are none.
    */
   public String getDescription() {
      if (params.length == 0) {
         return null;
      }
      // Example: params {"a", "b"} give "a, b".
      return String.join(", ", params);
   }

   /**
    * The id followed by the parameters, e.g. "CIM_ERR_NOT_FOUND: Class was null".
    */
   public String getMessage() {
      String desc = getDescription();
      // This overrides Throwable.getMessage, so toString and stack traces show the id and the
      // parameters.
      return (desc == null) ? id : id + ": " + desc;
   }
}
