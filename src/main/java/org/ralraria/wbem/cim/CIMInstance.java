package org.ralraria.wbem.cim;

import java.io.Serializable;
import java.net.MalformedURLException;
import java.util.Vector;

import org.ralraria.wbemcmd.cimom.CIMOMEscape;
import org.ralraria.wbemcmd.xml.XMLNode;
import org.ralraria.wbemcmd.xml.XMLParameters;
import org.w3c.dom.Node;

/**
 * A CIM instance made of the owning class name, qualifiers, properties and an optional alias. The
 * key property list is derived from the properties and cached in keys.
 */
public class CIMInstance extends CIMElement implements Serializable {
   /**
    * Null means the key list has not been derived yet. getKeyValuePairs fills it in. Setters that
    * replace the properties or change a key property set it back to null so it is rebuilt.
    */
   private Vector keys = null;

   private String owningClassName = null;

   private Vector properties = new Vector();

   private Vector qualifiers = new Vector();

   private String aliasName  = null;

   /**
    * Class constructor.
    */
   public CIMInstance() {
   }

   /**
    * Class constructor.
    */
   public CIMInstance(String name) {
       setName(name);
   }

   /**
    * Builds the instance from an INSTANCE element. Qualifier children are read only while they
    * come first, and property children follow. The first child of any other kind ends parsing
    * without error. A CIMException while reading is rethrown as InstantiationError.
    */
   public CIMInstance(Node node) {
      XMLNode n = XMLNode.getXMLNode(node);

      if (n.getToken() != XMLNode.XML_ELEMENT_INSTANCE) {
         throw new InstantiationError("Not an instance node");
      }
      try {
         setClassName(n.mustGetAttribute(XMLParameters.classParamName));
         n = n.getChild();
         // Get all qualifiers
         while ((n != null) &&
                (n.getToken() == XMLNode.XML_ELEMENT_QUALIFIER)) {
            qualifiers.addElement(new CIMQualifier(n));
            n = n.getNext();
         }
         while (n != null) {
            int token = n.getToken();
            if ((token == XMLNode.XML_ELEMENT_PROPERTY)       ||
                (token == XMLNode.XML_ELEMENT_PROPERTY_ARRAY) ||
                (token == XMLNode.XML_ELEMENT_PROPERTY_REF)) {
               properties.addElement(new CIMProperty(n));
            } else {
               return;
            }
            n = n.getNext();
         }
      } catch (CIMException ce) {
         throw new InstantiationError(ce.toString());
      }
   }

   /**
    * toString Method a string of the object.
    *
    * @return A string of the CIMInstance.
    * @see java.lang.Object#toString
    */

   public String toString() {
      // A null class name prints as "null" here, and qualifiers are not shown.
      StringBuffer temp = new StringBuffer("instance of " + owningClassName + " {\n");

      for (int i = 0; i < properties.size(); i++) {
         CIMProperty cp = (CIMProperty) properties.elementAt(i);
         CIMValue val = cp.getValue();
         String outVal;

         if (val == null) {
            outVal = "null";
         } else {
            outVal = val.toString();
         }

         temp.append(cp.getName() + " = " + outVal + ";\n");
      }

      temp.append("}\n");

      return temp.toString();
   }

   /**
    * Writes "[q1,q2]" on its own line when qualifiers exist, then "INSTANCE OF Class AS alias" and
    * the property block. Each property's own toMOF supplies its line ending.
    */
   public String toMOF() {
      String ret = new String();

      if (qualifiers.size() != 0) {
         ret = ret.concat("[\n");

         for (int i = 0; i < qualifiers.size(); i++) {
            if (i > 0) {
               ret = ret.concat(",");
            }

            ret = ret.concat(((CIMQualifier) qualifiers.elementAt(i)).toMOF());
         }

         ret = ret.concat("]\n");
      }

      ret = ret.concat("INSTANCE OF ");
      // The class name must be set before calling, because String.concat throws
      // NullPointerException on null.
      ret = ret.concat(owningClassName);

      if (aliasName != null) {
         ret = ret.concat(" AS ");
         ret = ret.concat(aliasName);
      }

      ret = ret.concat("\n{\n");

      for (int i = 0; i < properties.size(); i++) {
         ret = ret.concat(((CIMProperty) properties.elementAt(i)).toMOF());
      }

      ret = ret.concat("};\n");

      return ret;
   }

   /**
    * Calls getKeyValuePairs, so the key list is derived and cached here if that has not happened
    * yet.
    */
   public CIMObjectPath getObjectPath() {
      return new CIMObjectPath(getClassName(), getKeyValuePairs());
   }
   
   /**
    * Get the Name of the Class this Instance belongs to.
    *
    * @return The Name of the Class this Instance belongs to.
    */
   public String getClassName() {
      return owningClassName;
   }

   /**
    * Set the Name of Class this Instance belongs to.
    *
    * @param iclassName The Name of the Class.
    */
   public void setClassName(String iclassName) {
      owningClassName = iclassName;
   }

   /**
    * Qualifiers for CIMInstance
    *
    * @return The Qualifiers for this instance.
    */
   public Vector getQualifiers() {
      // Returns the live vector, so changes made by the caller alter this instance.
      return qualifiers;
   }

   /**
    * Sets the Qualifiers for this instance. Left unchanged if any element
    * is not a CIMQualifier.
    *
    * @param newQualifiers The Qualifiers to set for this instance.
    */
   public void setQualifiers(Vector newQualifiers) {
      // A null vector throws NullPointerException. Every element is checked before anything
      // changes, so one wrong element leaves the old qualifiers in place. An accepted vector is
      // stored by reference, not copied.
      int tsize = newQualifiers.size();

      for (int i = 0; i < tsize; i++) {
         if (!(newQualifiers.elementAt(i) instanceof CIMQualifier)) {
            return;
         }
      }

      qualifiers = newQualifiers;
   }

   /**
    * Properties of this instance.
    *
    * @return The Properties of this instance.
    */
   public Vector getProperties() {
      return properties;
   }

   /**
    * Sets the Properties for this instance. Clone property elements
    *
    * @param newProperties The Properties to set for this instance.
    */
	@SuppressWarnings("unchecked")
public void setProperties(Vector newProperties) {
      // Each element is cast to CIMProperty and cloned, so later changes to the given elements do
      // not reach this instance. A non-property element throws ClassCastException. The cached keys
      // are cleared because they came from the old properties.
      int tsize = newProperties.size();

      properties = new Vector();

      for (int i = 0; i < tsize; i++) {
         properties.addElement(((CIMProperty) newProperties.elementAt(i)).clone());
      }

      keys = null;
   }

   /**
    * Get a property with the specified name that is from the specified class.
    *
    * @return The Property.
    */
   public CIMProperty getProperty(String name, String originClass) {
      // Both the name and the origin class must match, ignoring case. A null argument yields null.
      int tsize = properties.size();

      if ((name == null) || (originClass == null)) {
         return null;
      }

      for (int i = 0; i < tsize; i++) {
         CIMProperty cp = (CIMProperty) properties.elementAt(i);

         if (originClass.equalsIgnoreCase(cp.getOriginClass()) &&
                 name.equalsIgnoreCase(cp.getName())) {
            return cp;
         }
      }

      return null;
   }


   /**
    * Get a property with the specified name.
    *
    * @return The Property.
    */
   public CIMProperty getProperty(String propertyName) {
      // Returns the first property whose name matches, ignoring case. Properties with no name are
      // skipped.
      CIMProperty cp;

      if (propertyName == null) {
         return null;
      }

      int tsize = properties.size();

      for (int i = 0; i < tsize; i++) {
         cp = (CIMProperty) properties.elementAt(i);

         String pname = cp.getName();

         if ((pname != null) && propertyName.equalsIgnoreCase(pname)) {
            return cp;
         }
      }

      return null;
   }

   /**
    * Get the alias name for this instance.
    *
    * @return The alias name.
    */
   public String getAlias() {
      return aliasName;
   }

   /**
    * Set the alias name for this instance.
    *
    * @param ialiasName The alias name.
    */
   public void setAlias(String ialiasName) {
      if (ialiasName != null) {
         aliasName = new String(ialiasName);
      } else {
         aliasName = null;
      }
   }

   /**
    * Get the instance name for this instance.
    *
    * @return The instance name.
    */
   public String getName() {
      // With no explicit name, builds one as "Class.name=value,...". It uses the cached keys if
      // present. Otherwise it uses reference properties and properties with a key qualifier. In
      // both cases a reference value is quoted and escaped. The result is stored with
      // super.setName, so later property changes do not alter it. A reference property with no
      // value makes this return null and store nothing. With no keys at all the result is the
      // class name followed by a bare dot, as in "CIM_Foo.".
      String retString = super.getName();

      if (retString == null) {
         boolean hasdone = false;

         retString = owningClassName + ".";

         if (keys != null) {
            int ksize = keys.size();

            for (int i = 0; i < ksize; i++) {
               CIMProperty cp = (CIMProperty) keys.elementAt(i);

               String pname = cp.getName();
               // Each cached key property must have a value, or this throws NullPointerException.
               String val   = cp.getValue().toString();
               if (cp.getType().isReferenceType()) {
                  val = "\"" + CIMOMEscape.escape(cp.getValue().getValue().toString()) + "\"";
               }

               retString = retString.concat(pname + "=" + val);

               if (i != (ksize - 1)) {
                  retString = retString.concat(",");
               }
            }
         } else {
            int psize = properties.size();

            for (int i = 0; i < psize; i++) {
               CIMProperty cp = (CIMProperty) properties.elementAt(i);

               if (cp.getType().isReferenceType()) {
                  // hasdone is shared by both branches, so a comma goes only between pairs.
                  if (hasdone) {
                     retString = retString.concat(",");
                  }

                  CIMValue cv = cp.getValue();

                  if (cv == null) {
                     return null;
                  }

                  retString = retString.concat(
                          cp.getName() + "=\"" +
                          CIMOMEscape.escape(cv.getValue().toString()) + "\"");
                  hasdone = true;
               } else {
                  Vector quals = cp.getQualifiers();

                  for (int j = 0; j < quals.size(); j++) {
                     CIMQualifier cq = (CIMQualifier) quals.elementAt(j);

                     if (cq.getName().equalsIgnoreCase(
                             CIMQualifier.CIM_QUAL_KEY)) {
                        if (hasdone) {
                           retString = retString.concat(",");
                        }

                        retString = retString.concat(cp.getName() + "=" + 
                                                     cp.getValue());
                        hasdone = true;
                     }
                  }
               }
            }
         }

         super.setName(retString);
      }

      return retString;
   }

   /**
    * Set the key values for this instance.
    */
   public void setKeys(Vector inKeys) {
      // Null is ignored, so setKeys cannot clear the cache. A given vector is stored by reference.
      if (inKeys != null) {
         keys = inKeys;
      }
   }

   /**
    * Get the key values pairs for this class, Vector of CIMProperty
    *
    * @return The key value pairs.
    */
	@SuppressWarnings("unchecked")
public Vector getKeyValuePairs() {
      // Returns the cached vector itself. A property counts as a key if it has a "key" qualifier
      // or is of reference type. Order follows the property list.
      if (keys != null) {
         return keys;
      }

      keys = new Vector();

      int tsize = properties.size();

      for (int i = 0; i < tsize; i++) {
         CIMProperty cp = (CIMProperty) properties.elementAt(i);

         if (cp.getQualifier(CIMQualifier.CIM_QUAL_KEY) != null) {
            keys.addElement(cp);
         } else {
            if (cp.getType().isReferenceType()) {
               keys.addElement(cp);
            }
         }
      }

      return keys;
   }

   /**
    * Update the values for a given set of properties.
    */
   public void updatePropertyValues(Vector v) {
      // Applies each element in order, and every element must be a CIMProperty.
      int tsize = v.size();
      for (int i = 0; i < tsize; i++) {
      	updatePropertyValue((CIMProperty)v.elementAt(i));
      }

   }

   /**
    * Update the value for a given property.
    */
   public void updatePropertyValue(CIMProperty pe) {
      // Only the first property whose name matches, ignoring case, gets the new value. An unknown
      // name is ignored, not added. Changing a key property clears the cached keys.
      CIMProperty cp;

      String name = pe.getName();
      int tsize = properties.size();


      for (int i = 0; i < tsize; i++) {
         cp = (CIMProperty) properties.elementAt(i);

         String rname = cp.getName();
         if (rname != null) {
            if (rname.equalsIgnoreCase(name)) {
               cp.setValue(pe.getValue());
               if ((keys != null) && (cp.getQualifier(CIMQualifier.CIM_QUAL_KEY) != null)) {
               // redo keys
               		keys = null;
               }
               return;
            }
         }
      }
   }
   
   /**
    * Set a property/value for this instance. If the property is not in this instance, add it.
    *
    * @param name The name of the property you want to set.
    *
    * @param cv The value you want to set.
    *
    */
   public void setProperty(String name, CIMValue cv) {
      // Updates the first property whose name matches, ignoring case, or appends a new one. cv
      // must not be null when the name is new, since its type is read.
      CIMProperty cp;

      int tsize = properties.size();

      for (int i = 0; i < tsize; i++) {
         cp = (CIMProperty) properties.elementAt(i);

         String rname = cp.getName();
         if (rname != null) {
            if (rname.equalsIgnoreCase(name)) {
               if ((keys != null) && (cp.getQualifier(CIMQualifier.CIM_QUAL_KEY) != null)) {
               // redo keys
               		keys = null;
               }
               cp.setValue(cv);
               return;
            }
         }
      }

      // add this value to the instance
      cp = new CIMProperty();
      cp.setName(name);
      cp.setValue(cv);
      cp.setType(cv.getType());
      properties.addElement(cp);
      if ((cp.getQualifier(CIMQualifier.CIM_QUAL_KEY) != null) || cv.getType().isReferenceType()) {
      // redo keys
      	keys = null;
      }
   }

   
   /**
    * Uses these defaults: no instance path, not local only, with qualifiers and class origin, and
    * all properties.
    */
   public String toXml() throws MalformedURLException {
      return toXml(null, false, true, true, null);
   }

   public String toXml(CIMObjectPath cop) throws MalformedURLException {
      return toXml(cop, false, true, true, null);
   }
   
   // returns a xml for an instance given an object path
   // if cop is null only put out instance info.
   // if cop is not null put out instancepath info also     
   public String toXml(CIMObjectPath cop,
		               boolean localOnly,
		               boolean includeQualifiers,
		               boolean includeClassOrigin,
		               String[] propertyList) throws MalformedURLException {
      StringBuffer text;

      // When a path is given, an INSTANCEPATH element with the full namespace comes before the
      // INSTANCE element in the same string.
      if (cop != null) {
      	// valid object path - do INSTANCEPATH
      	CIMNameSpace ns = cop.getFullNameSpace();
   		text = new StringBuffer("<INSTANCEPATH>" + ns.toXml(false) + cop.toXml() + "</INSTANCEPATH>");
      } else {
      	text = new StringBuffer();
      }
      
      // Without a class name this throws MalformedURLException, even when the path part was
      // already built.
      if (owningClassName != null) {
      
         text.append("<INSTANCE CLASSNAME=\"" + owningClassName + "\">");

         if (includeQualifiers && (qualifiers != null)) {
         	for (int i = 0; i < qualifiers.size(); i++) {
               CIMQualifier qual = (CIMQualifier) qualifiers.elementAt(i);
               text.append(qual.toXml(localOnly));
            }
         }
         if (properties != null) { 
         	for (int i = 0; i < properties.size(); i++) {
               CIMProperty prop = (CIMProperty) properties.elementAt(i);
               // A null propertyList keeps every property, and an empty array keeps none. Names
               // match ignoring case. A property with no name throws NullPointerException here.
               if (propertyList != null) {
               	// check propertyList 
					String pName = prop.getName();
					int j;
					for (j = 0; j < propertyList.length; j++) {
						if (pName.equalsIgnoreCase(propertyList[j])) {
							break;
							}
					}
					// j reaches the length only when no entry matched, so the property is skipped.
					if (j == propertyList.length) {
						continue;
					}
               }
			   // add the property is in propertylist or no propertylist specified
       		   text.append(prop.toXml(localOnly, includeQualifiers, includeClassOrigin));
            }
         }

         text.append("</INSTANCE>");
	      return text.toString();
      } else {
         throw new MalformedURLException("instance has no class name");
      }
   }
   
   /**
    * Returns a copy that holds only the properties whose origin class equals this instance's class
    * name, ignoring case. Each property must have an origin class. Qualifiers are shared, not
    * copied, and the name and cached keys are not carried over.
    */
   public CIMInstance localElements() {
   	CIMInstance ci = new CIMInstance();
   	ci.owningClassName = owningClassName;
   	ci.aliasName = aliasName;
	if (qualifiers != null) {
   		ci.setQualifiers(qualifiers);
   	}
   	if (properties != null) { 
   		for (int i = 0; i < properties.size(); i++) {
         	CIMProperty prop = (CIMProperty) properties.elementAt(i);
         	if (prop.getOriginClass().equalsIgnoreCase(owningClassName)) {
         	    ci.properties.addElement(prop.clone());
         	}
      	}
   	}
   	return(ci);
   }
   
   /**
    * Returns a copy whose properties are kept by the same propertyList rule as toXml, each cloned
    * with the given flags. Qualifiers are shared when included and left empty otherwise. The name
    * and cached keys are not carried over.
    */
   public CIMInstance filterProperties(String[] propertyList,
		                               boolean includeQualifiers,
		                               boolean includeClassOrigin) {
   	CIMInstance ci = new CIMInstance();
   	ci.owningClassName = owningClassName;
   	ci.aliasName = aliasName;
	if (includeQualifiers) {
		if (qualifiers != null) {
   			ci.setQualifiers(qualifiers);
   		}
   	}
   	if (properties != null) { 
   		Vector v = new Vector();
   		for (int i = 0; i < properties.size(); i++) {
        	CIMProperty prop = (CIMProperty) properties.elementAt(i);
        	if (propertyList != null) {
				String pName = prop.getName();
					
				int j;
				for (j = 0; j < propertyList.length; j++) {
					if (pName.equalsIgnoreCase(propertyList[j])) {
						break;
					}
				}
				if (j == propertyList.length) {
					continue;
				}
			}
        	ci.properties.addElement(prop.clone(includeQualifiers, includeClassOrigin));
      }
  }
  return ci;
}
}
