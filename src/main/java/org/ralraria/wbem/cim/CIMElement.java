package org.ralraria.wbem.cim;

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
}
