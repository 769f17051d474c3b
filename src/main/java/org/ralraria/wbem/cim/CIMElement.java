package org.ralraria.wbem.cim;

import java.util.Vector;

/**
 * Base of the named CIM elements (classes, instances, properties, methods, parameters and
 * qualifiers).
 */
public class CIMElement {
   private String name = null;

   public CIMElement() {
   }

   public CIMElement(String name) {
      this.name = name;
   }

   public String getName() {
      return name;
   }

   public void setName(String name) {
      this.name = name;
   }

   /**
    * The first element of the Vector whose name matches, ignoring case, or null.
    */
   static CIMElement findByName(Vector elements, String name) {
      // The first match wins, so a later element with the same name is never found. Every element
      // needs a non-null name, or equalsIgnoreCase throws NullPointerException. A null name
      // matches nothing.
      for (int i = 0; i < elements.size(); i++) {
         CIMElement e = (CIMElement) elements.elementAt(i);
         if (e.getName().equalsIgnoreCase(name)) {
            return e;
         }
      }
      return null;
   }
}
