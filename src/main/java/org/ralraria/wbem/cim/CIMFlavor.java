package org.ralraria.wbem.cim;

import java.util.Vector;

import org.ralraria.wbemcmd.xml.XMLNode;

/**
 * A qualifier flavor (DSP0004). In CIM-XML the flavors are the attributes OVERRIDABLE (default
 * true), TOSUBCLASS (default true) and TRANSLATABLE (default false).
 */
public class CIMFlavor {
   public static final int ENABLEOVERRIDE  = 1;
   public static final int DISABLEOVERRIDE = 2;
   public static final int RESTRICTED      = 3;
   public static final int TOSUBCLASS      = 4;
   public static final int TRANSLATE       = 5;

   int flavor;

   private CIMFlavor(int flavor) {
      this.flavor = flavor;
   }

   public static CIMFlavor getFlavor(int flavor) throws CIMException {
      if ((flavor < ENABLEOVERRIDE) || (flavor > TRANSLATE)) {
         throw new CIMException(CIMException.CIM_ERR_INVALID_PARAMETER, "Unknown flavor " + flavor);
      }
      return new CIMFlavor(flavor);
   }

   /**
    * Adds a flavor to a Vector of flavors, dropping the one it contradicts (ENABLEOVERRIDE and
    * DISABLEOVERRIDE, TOSUBCLASS and RESTRICTED) and any copy of itself.
    */
   static void add(Vector flavors, CIMFlavor f) {
      // 0 matches no flavor, so TRANSLATE only removes copies of itself.
      int opposite = 0;
      if (f.flavor == ENABLEOVERRIDE) opposite = DISABLEOVERRIDE;
      if (f.flavor == DISABLEOVERRIDE) opposite = ENABLEOVERRIDE;
      if (f.flavor == TOSUBCLASS) opposite = RESTRICTED;
      if (f.flavor == RESTRICTED) opposite = TOSUBCLASS;
      // Walks backwards so that removing an element does not skip the one after it.
      for (int i = flavors.size() - 1; i >= 0; i--) {
         int g = ((CIMFlavor) flavors.elementAt(i)).flavor;
         if ((g == f.flavor) || (g == opposite)) {
            flavors.removeElementAt(i);
         }
      }
      // Appended after the removals, so the Vector holds at most one flavor of each pair.
      flavors.addElement(f);
   }

   private static boolean has(Vector flavors, int flavor) {
      for (int i = 0; i < flavors.size(); i++) {
         if (((CIMFlavor) flavors.elementAt(i)).flavor == flavor) {
            return true;
         }
      }
      return false;
   }

   /**
    * The flavors given by the attributes of a QUALIFIER or QUALIFIER.DECLARATION element.
    */
   static Vector fromXml(XMLNode node) {
      Vector flavors = new Vector();
      String attr = node.getAttribute("OVERRIDABLE");
      // An absent attribute, or any value but "false", gives the default flavor.
      flavors.addElement(new CIMFlavor("false".equalsIgnoreCase(attr) ? DISABLEOVERRIDE : ENABLEOVERRIDE));
      attr = node.getAttribute("TOSUBCLASS");
      flavors.addElement(new CIMFlavor("false".equalsIgnoreCase(attr) ? RESTRICTED : TOSUBCLASS));
      // Only an explicit "true" adds TRANSLATE.
      if ("true".equalsIgnoreCase(node.getAttribute("TRANSLATABLE"))) {
         flavors.addElement(new CIMFlavor(TRANSLATE));
      }
      return flavors;
   }

   /**
    * The flavor attributes that differ from their defaults.
    */
   static String toXml(Vector flavors) {
      String ret = "";
      // Defaults are not written, so fromXml on the output gives back the same flavors. Example:
      // {ENABLEOVERRIDE, TOSUBCLASS} gives "".
      if (has(flavors, DISABLEOVERRIDE)) ret = ret + " OVERRIDABLE=\"false\"";
      if (has(flavors, RESTRICTED)) ret = ret + " TOSUBCLASS=\"false\"";
      if (has(flavors, TRANSLATE)) ret = ret + " TRANSLATABLE=\"true\"";
      return ret;
   }
}
