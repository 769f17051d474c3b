/*
 * Holds one CIM method declaration: its name, return data type, qualifiers, parameters, origin
 * class, overriding method name and propagated flag. An instance can be built from an XML METHOD
 * element, whose qualifier children must come before its parameter children, and is written back
 * out as MOF text or as a METHOD XML element. Both clone methods copy each qualifier but share the
 * same parameter vector with the source, so changing a parameter through either copy affects both.
 */
package org.ralraria.wbem.cim;

import java.net.MalformedURLException;
import java.util.Vector;

import org.ralraria.wbemcmd.xml.XMLNode;
import org.ralraria.wbemcmd.xml.XMLParameters;
import org.w3c.dom.Node;

public class CIMMethod extends CIMElement implements Cloneable {
   private static String noOriginClass = "";

   /**
    * A null return type means the method returns nothing: toMOF writes "void" and toXml leaves out
    * the TYPE attribute.
    */
   CIMDataType returnDatatype = null;

   Vector qualifiers  = new Vector();

   Vector parameters  = new Vector();

   String originClass = noOriginClass;
   
   String override	  = null;
   
   boolean propagated = false;	

   /**
    * Class constructor.
    */
   public CIMMethod() {
   }

   /**
    * Class constructor to set the name.
    */
   public CIMMethod(String name) {
      setName(name);
   }

   /**
    * Parsing stops quietly at the first child that is neither a qualifier nor a parameter, so any
    * children after it are ignored.
    */
   public CIMMethod(Node node) {
      XMLNode n = XMLNode.getXMLNode(node);

      if (n.getToken() != XMLNode.XML_ELEMENT_METHOD) {
         throw new InstantiationError("Not a method node");
      }

      XMLNode nextchild;

      try {
         // Only the NAME attribute is required; TYPE, CLASSORIGIN and PROPAGATED are optional, and
         // a missing TYPE leaves the return type null.
         String methodName = n.getAttribute(XMLParameters.paramName);
         String cimType     = n.getAttribute(XMLParameters.paramTypeAssign);
         String classOrigin = n.getAttribute(XMLParameters.paramClassOrigin);
         String propagate   = n.getAttribute(XMLParameters.paramPropagated);
         if (methodName == null) {
            throw new CIMException(CIMException.CIM_ERR_INVALID_PARAMETER,"No method name");
         }
         if (cimType != null) {
         	returnDatatype = CIMDataType.getDataType(cimType);
         } else {
         	returnDatatype = null;
         }
         setName(methodName);
         if (classOrigin != null) {
            setOriginClass(classOrigin);
         }
         // Only the value "true", in any letter case, sets the flag; any other value, or no
         // attribute, clears it.
         if ((propagate != null) && propagate.equalsIgnoreCase("true")) {
         	setPropagated(true);
         } else {
         	setPropagated(false);
         }
         nextchild = n.getChild();
         while ((nextchild != null) &&
                (nextchild.getToken() == XMLNode.XML_ELEMENT_QUALIFIER)) {
            qualifiers.addElement(new CIMQualifier(nextchild));
            nextchild = nextchild.getNext();
         }
         // This loop runs only after the qualifier loop has stopped at the first non-qualifier
         // child, so a qualifier that appears after a parameter ends the parse.
         while (nextchild != null) {
            int paramToken = nextchild.getToken();
            if ((paramToken == XMLNode.XML_ELEMENT_PARAMETER) ||
                (paramToken == XMLNode.XML_ELEMENT_PARAMETER_REFERENCE) ||
                (paramToken == XMLNode.XML_ELEMENT_PARAMETER_ARRAY) ||
                (paramToken == XMLNode.XML_ELEMENT_PARAMETER_REFARRAY)) {
               parameters.addElement(new CIMParameter(nextchild));
            } else {
               return;
            }
            nextchild = nextchild.getNext();
         }

      } catch (CIMException ce) {
         // Every CIMException, including the one for a missing name, becomes an InstantiationError
         // with the same fixed message, so the original cause is not kept.
         throw new InstantiationError("Not a method node");
      }
   }

   /**
    * Set the qualifiers for this method.
    */
   public void setQualifiers(Vector inQual) {
      // The given vector is stored by reference, not copied, and its elements are not
      // type-checked; toMOF and toXml later cast each one to CIMQualifier.
      qualifiers = inQual;
   }

   /**
    * Get the qualifiers for this method.
    */
   public Vector getQualifiers() {
      return qualifiers;
   }

   /**
    * Get the specified qualifiers for this method.
    */
   public CIMQualifier getQualifier(String name) {
      int tsize = qualifiers.size();

      for (int i = 0; i < tsize; i++) {
         CIMQualifier cq = (CIMQualifier) qualifiers.elementAt(i);

         if (cq.getName().equalsIgnoreCase(name)) {
            return cq;
         }
      }

      return null;
   }

   /**
    * Get the Origin Class for this method.
    *
    * @return The Origin Class for this method.
    */
   public String getOriginClass() {
      return originClass;
   }

   /**
    * Sets the Origin Class for this method.
    *
    * @param ioriginClass The Name of the Class for this method.
    */
   public void setOriginClass(String ioriginClass) {
      originClass = ioriginClass;
   }


   /**
    * Sets the parameters for this method.
    */
   public void setParameters(Vector inParam) {
      // Stored by reference without a check; toMOF and toXml cast each element to CIMParameter.
      parameters = inParam;
   }

   /**
    * Get the parameters for this method.
    */
   public Vector getParameters() {
      return parameters;
   }

   /**
    * Sets the datatype for this method.
    */
   public void setType(CIMDataType type) {
      returnDatatype = type;
   }

   /**
    * Get the datatype for this method.
    */
   public CIMDataType getType() {
      return returnDatatype;
   }

   /**
    * Get the size of the Method.
    *
    * @return The size of the Method.
    */
   public int getSize() {
      // Requires a return type to be set, since the size comes from the data type.
      return returnDatatype.getSize();
   }

   /**
    * Set an overriding Method for this Method.
    *
    * @param om The Name of the overriding Method.
    */
   public void setOverridingMethod(String om) {
      override = om;
   }
   
   /**
    * Get the overriding Method for this Method.
    *
    * @return The Name of the overriding Method.
    */
   public String getOverridingMethod() {
      return override;
   }
   
   /**
    * Convert the object to a string representation.
    *
    * @return A string containing the object in readable format.
    */
   public String toString() {
      return "CIMMethod NAME=" + getName();
   }

   /**
    * Qualifiers go in one bracket pair joined by commas, and parameters are joined by commas
    * without spaces. For example, a method named Stop with no qualifiers, no return type and no
    * parameters gives "void Stop();\n".
    */
   public String toMOF() {
      String ret = new String();

      if (qualifiers.size() > 0) {
         ret = ret.concat("[");

         for (int i = 0; i < qualifiers.size(); i++) {
            CIMQualifier cq = (CIMQualifier) qualifiers.elementAt(i);

            if (i > 0) {
               ret = ret.concat(",");
            }

            ret = ret.concat(cq.toMOF());
         }

         ret = ret.concat("]");
      }

      if (returnDatatype == null) {
         ret = ret.concat("void");
      } else {
         ret = ret.concat(returnDatatype.toMOF());
      }
      ret = ret.concat(" ");
      ret = ret.concat(getName());
      ret = ret.concat("(");

      if (parameters.size() > 0) {
         for (int i = 0; i < parameters.size(); i++) {
            CIMParameter param = (CIMParameter)  parameters.elementAt(i);

            if (i > 0) {
               ret = ret.concat(",");
            }

            ret = ret.concat(param.toMOF());
         }
      }

      ret = ret.concat(");\n");

      return ret;
   }

   /**
    * The override name is not copied, so the clone has none even when the source does.
    */
   public Object clone() {
      CIMQualifier qual;
      Vector       v;
      CIMMethod    meth = new CIMMethod();

      meth.returnDatatype = this.returnDatatype;

      v = new Vector();

      for (int j = 0; j < qualifiers.size(); j++) {
         qual = (CIMQualifier) qualifiers.elementAt(j);
         v.addElement(qual.clone());
      }

      meth.setName(this.getName());
      meth.qualifiers = v;
      meth.parameters = this.parameters;
      meth.originClass = this.originClass;
      meth.propagated =  this.propagated;

      return meth;
   }

   /**
    * When qualifiers are left out, the clone keeps the empty vector from its field initializer,
    * not null. When the class origin is left out, it keeps the default origin value.
    */
   public Object clone(boolean includeQualifier, boolean includeClassOrigin) {
      CIMMethod    meth = new CIMMethod();

      meth.returnDatatype = returnDatatype;
      meth.setName(getName());

      if (includeQualifier) {
      	 meth.qualifiers = new Vector();
      	 for (int i = 0; i < qualifiers.size(); i++) {
         	CIMQualifier cq = (CIMQualifier) qualifiers.elementAt(i);
        	meth.qualifiers.addElement(cq.clone());
      	}
      }
      if (includeClassOrigin) {
      	meth.originClass = originClass;
      }
      meth.parameters = parameters;
      meth.propagated =  propagated;
      
      return meth;
   }

   public String toXml() throws MalformedURLException {
      return toXml(false, true, true);
   }

   public String toXml(boolean localOnly, boolean includeQualifiers, boolean includeClassOrigin) throws MalformedURLException {
      String cimName = getName();
      String cimType = null;

	  // This check comes before the name check, so a propagated method returns an empty string
	  // under localOnly even when it has no name.
	  if (localOnly && propagated) {
	  	return "";
	  }
      if (cimName == null) {
         throw new MalformedURLException("method must have name");
      }
      if (returnDatatype != null) {
         cimType = returnDatatype.toXml();
      }
      StringBuffer text = new StringBuffer("<METHOD ");

      if (cimName != null) {
         text.append("NAME=\"" + cimName + "\" ");
      }

      if (cimType != null) {
         text.append("TYPE=\"" + cimType + "\" ");
      }
      // The attribute is left out only for a null origin class; a method built without a
      // CLASSORIGIN attribute still has the default value and so still writes this attribute.
      if (includeClassOrigin && (originClass != null)) {
      	text.append("CLASSORIGIN=\"" + originClass + "\" ");
      }
      if (propagated) {
      	text.append("PROPAGATED=\"true\" ");
      }
      text.append(">");
      // Unlike the method element itself, each qualifier is written with its own default toXml, so
      // localOnly is not passed down to it.
      if (includeQualifiers && (qualifiers != null)) {
        for (int i = 0; i < qualifiers.size(); i++) {
           CIMQualifier qual = (CIMQualifier) qualifiers.elementAt(i);
           text.append(qual.toXml());
         }
      }
      // Parameters are always written, whatever the includeQualifiers or includeClassOrigin flags
      // say.
      for (int j = 0; j < parameters.size(); j++) {
         text.append(((CIMParameter) parameters.elementAt(j)).toXml());
      }
      text.append("</METHOD>");

      return text.toString();
   }
   /**
    * Under localOnly, toXml skips a method whose propagated flag is set and writes nothing for it.
    */
   public void setPropagated(boolean value) {
   	 propagated = value;
   }
   public boolean getPropagated() {
   	 return propagated;
   }
} // CIMMethod
