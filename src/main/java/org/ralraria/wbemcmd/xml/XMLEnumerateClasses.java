/*
 * Implements EnumerateClasses. execute reads the class name, property list and four flags from a
 * request node, asks the CIMOM handle for the classes and prints each one as XML using the same
 * flags and property list. The static enumerateClasses builds the request parameters for a path,
 * sends them through intrinsicMethod and walks the reply siblings, turning each CLASS element into
 * a CIMClass. enumClass forwards to it with qualifiers on and class origin off.
 */
package org.ralraria.wbemcmd.xml;

import java.net.MalformedURLException;

import org.ralraria.wbem.cim.CIMClass;
import org.ralraria.wbem.cim.CIMException;
import org.ralraria.wbem.cim.CIMObjectPath;
import org.ralraria.wbem.client.CIMOMHandle;
import org.ralraria.wbemcmd.utils.SimpleEnum;

public class XMLEnumerateClasses extends XMLClass
{

  /*
<SIMPLEREQ> <IMETHODCALL NAME="EnumerateClasses">
	<LOCALNAMESPACEPATH>
		<NAMESPACE NAME="root"></NAMESPACE>
		<NAMESPACE NAME="cimv2"></NAMESPACE>
	</LOCALNAMESPACEPATH>
	    < IPARAMVALUE NAME="ClassName" >
	    <CLASSNAME NAME="Qualifier"/></IPARAMVALUE>
	</IMETHODCALL>
   </SIMPLEREQ>  ...after HTTP header
   */

  static String commandName = "EnumerateClasses";

  public void execute (HTTPWriter pw, XMLNode node, CIMObjectPath path, CIMOMHandle hdl) throws CIMException, MalformedURLException {

    String className = node.extractParameterValueAttr(XMLP_CLASSNAME, XMLNode.XML_ELEMENT_CLASSNAME, paramName);
    String[] propertyList = node.extractParameterStringArray(XMLP_PROPERTYLIST);

    // When a flag is absent, LocalOnly defaults to true, DeepInheritance to false,
    // IncludeQualifiers to true and IncludeClassOrigin to false.
    boolean localOnly = node.extractParameterValue(XMLP_LOCAL,true);
    boolean deep = node.extractParameterValue(XMLP_DEEP,false);
    boolean includeQualifiers = node.extractParameterValue(XMLP_QUAL,true);
    boolean includeClassOrigin = node.extractParameterValue(XMLP_ORIGIN,false);

    path.setObjectName(className);

    java.util.Enumeration enumValue = hdl.enumerateClasses(path, deep, localOnly, includeQualifiers, includeClassOrigin);

    // A null enumeration is reported as CIM_ERR_NOT_FOUND naming the path, not written as an empty
    // reply.
    if (enumValue == null) {
      throw new CIMException(CIMException.CIM_ERR_NOT_FOUND,"Path="+path);
    }

    while (enumValue.hasMoreElements()) {
      CIMClass cimClass = (CIMClass)enumValue.nextElement();

      // The flags and property list used for the query are passed again to toXml when each class
      // is written.
      pw.println(cimClass.toXml(localOnly, includeQualifiers, includeClassOrigin, propertyList));
    }

  }

  public static java.util.Enumeration enumClass(org.ralraria.wbemcmd.xml.HTTPOutput output,
      org.ralraria.wbem.cim.CIMObjectPath path,
      boolean deep,
      boolean localOnly)
      throws org.ralraria.wbem.cim.CIMException {

    return (enumerateClasses(output, path, deep, localOnly,true,false));

  }


  public static java.util.Enumeration enumerateClasses(org.ralraria.wbemcmd.xml.HTTPOutput output,
      org.ralraria.wbem.cim.CIMObjectPath path,
      boolean deepInheritance,
      boolean localOnly,
      boolean includeQualifiers,
      boolean includeClassOrigin)
      throws org.ralraria.wbem.cim.CIMException {

    java.util.Vector params = new java.util.Vector();
    String   className = null;
    XMLNode  result;

    // As in EnumerateClassNames, "NotSet" marks a namespace-only path and suppresses the ClassName
    // parameter. The four flags are sent in every case.
    if(path != null) {
      className = path.getObjectName();
      //if a name space and not a classname, then null the name.
      if(className.equals("NotSet"))
        className = null;
    }

    SimpleEnum se = new SimpleEnum();

    output.setMethod(commandName);

    if (className != null) {
      params.addElement(new Param(XMLP_CLASSNAME, Param.VALUESET, "<CLASSNAME NAME=\"" + className + "\"/>"));
    }

    params.addElement(new Param(XMLP_LOCAL, localOnly));
    params.addElement(new Param(XMLP_DEEP, deepInheritance));
    params.addElement(new Param(XMLP_QUAL, includeQualifiers));
    params.addElement(new Param(XMLP_ORIGIN, includeClassOrigin));

    result = intrinsicMethod(output, path, commandName, params);

    if (result == null) {
      return(se);
    }

    // A reply node may be a VALUE.NAMEDOBJECT, a VALUE.OBJECT or some other element. For the first
    // two, CLASS is looked up among the children; for the third, the search starts from the node
    // itself. A node that yields a CLASS adds one class and moves on to the next sibling. When no
    // CLASS is found, the loop breaks and the classes collected so far are returned.
    while (result != null) {
      //returned value may be enclose with a named object

      if (result.getToken() == XMLNode.XML_ELEMENT_VALUE_NAMEDOBJECT) {
        XMLNode lresult = result.getChild();
        // Child should of type "Class"
        lresult = lresult.findElement(XMLNode.XML_ELEMENT_CLASS);
        if(lresult!=null){
          CIMClass cimClass = new CIMClass(lresult);
          se.addElement(cimClass); // Add to the enumeration
          result = result.getNext();
          continue;
        }

      } else if(result.getToken() == XMLNode.XML_ELEMENT_VALUE_OBJECT) {
        XMLNode lresult = result.getChild();
        // Child should of type "Class"
        lresult = lresult.findElement(XMLNode.XML_ELEMENT_CLASS);
        if(lresult!=null){
          se.addElement(new CIMClass(lresult)); // Add to the enumeration
          result = result.getNext();
          continue;
        }

      } else {
        // Pick up the Enum response
        result = result.findElement(XMLNode.XML_ELEMENT_CLASS);
        if (result != null) {
          se.addElement(new CIMClass(result)); // Add to the enumeration
          result = result.getNext();
          continue;
        }
      }
      break;

    }

    return(se);
  }

}
