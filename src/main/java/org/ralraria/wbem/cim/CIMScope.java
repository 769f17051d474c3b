package org.ralraria.wbem.cim;

import java.util.Vector;

import org.ralraria.wbemcmd.xml.XMLNode;

/**
 * A qualifier scope (DSP0004): the kind of element a qualifier may be applied to. In CIM-XML each
 * scope is a "true" attribute of the SCOPE element.
 */
public class CIMScope {
   /**
    * The numbers must stay contiguous from CLASS to INSTANCE, because names is indexed by scope -
    * CLASS: INSTANCE, 9, maps to names[7].
    */
   public static final int CLASS       = 2;
   public static final int ASSOCIATION = 3;
   public static final int INDICATION  = 4;
   public static final int PROPERTY    = 5;
   public static final int REFERENCE   = 6;
   public static final int METHOD      = 7;
   public static final int PARAMETER   = 8;
   public static final int INSTANCE    = 9;

   /**
    * SCOPE attribute names, indexed by scope - CLASS.
    */
   private static final String[] names = {
      "CLASS", "ASSOCIATION", "INDICATION", "PROPERTY", "REFERENCE", "METHOD", "PARAMETER",
      "INSTANCE"
   };

   /**
    * Package visibility lets CIMQualifierType.addScope compare scopes.
    */
   int scope;

   private CIMScope(int scope) {
      this.scope = scope;
   }

   public static CIMScope getScope(int scope) throws CIMException {
      // The range check keeps scope - CLASS a valid index into names.
      if ((scope < CLASS) || (scope > INSTANCE)) {
         throw new CIMException(CIMException.CIM_ERR_INVALID_PARAMETER, "Unknown scope " + scope);
      }
      return new CIMScope(scope);
   }

   /**
    * The scopes whose attribute is "true" on a SCOPE element.
    */
   static Vector fromXml(XMLNode node) {
      Vector scopes = new Vector();
      for (int i = 0; i < names.length; i++) {
         if ("true".equalsIgnoreCase(node.getAttribute(names[i]))) {
            // CLASS + i is the inverse of the scope - CLASS index used in toXml.
            scopes.addElement(new CIMScope(CLASS + i));
         }
      }
      return scopes;
   }

   /**
    * A SCOPE element with a "true" attribute per scope.
    */
   static String toXml(Vector scopes) {
      StringBuffer sb = new StringBuffer("<SCOPE");
      for (int i = 0; i < scopes.size(); i++) {
         sb.append(" " + names[((CIMScope) scopes.elementAt(i)).scope - CLASS] + "=\"true\"");
      }
      // An empty vector still gives "<SCOPE></SCOPE>".
      return sb.append("></SCOPE>").toString();
   }
}
