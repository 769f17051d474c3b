/*
 * Implements EnumerateInstanceNames. execute requires a ClassName, enumerates the instances
 * through the CIMOM handle and prints a path built from each instance's class name and key values.
 * The static enumerateInstanceNames sends the request for a path's class and collects each
 * INSTANCENAME in the reply as a new path in the same namespace. enumInstances forwards to it.
 */
package org.ralraria.wbemcmd.xml;

import java.net.MalformedURLException;
import java.util.Vector;

import org.ralraria.wbem.cim.CIMException;
import org.ralraria.wbem.cim.CIMInstance;
import org.ralraria.wbem.cim.CIMObjectPath;
import org.ralraria.wbem.client.CIMOMHandle;
import org.ralraria.wbemcmd.utils.SimpleEnum;

public class XMLEnumerateInstanceNames extends XMLClass
{
  /*
<SIMPLEREQ>
<IMETHODCALL NAME="EnumerateInstanceNames">
 <LOCALNAMESPACEPATH>
 <NAMESPACE NAME="root"></NAMESPACE>
 <NAMESPACE NAME="cimv2"></NAMESPACE>
 </LOCALNAMESPACEPATH>
 <IPARAMVALUE NAME="ClassName">
 <CLASSNAME NAME="Sample_Controller"/>
 </IPARAMVALUE>
 </IMETHODCALL>
 </SIMPLEREQ>
   */

  static String commandName = "EnumerateInstanceNames";

  public void execute (HTTPWriter pw, XMLNode node, CIMObjectPath path, CIMOMHandle hdl) throws CIMException, MalformedURLException {

    String className = node.extractParameterValueAttr(XMLP_CLASSNAME, XMLNode.XML_ELEMENT_CLASSNAME, paramName);
    // A missing class name is reported as CIM_ERR_NOT_FOUND before the handle is queried.
    if (className == null) {
      throw new CIMException(CIMException.CIM_ERR_NOT_FOUND, "Class was null");
    }

    path.setObjectName(className);
    // The class is fetched but its result is not used
    hdl.getClass(path, false);
    path.setObjectName(className);

    java.util.Enumeration enumValue = hdl.enumInstances(path, true, false);

    while (enumValue.hasMoreElements()) {
      CIMInstance ci = (CIMInstance)enumValue.nextElement();

      // Only the class name and keys go into the path. Unlike EnumerateInstances, no namespace is
      // set on it.
      CIMObjectPath cop = new CIMObjectPath(ci.getClassName(), ci.getKeyValuePairs());
      pw.println(cop.toXml());


    }

  }

  public static java.util.Enumeration enumInstances(HTTPOutput output,
      org.ralraria.wbem.cim.CIMObjectPath path)
      throws org.ralraria.wbem.cim.CIMException {

    return (enumerateInstanceNames(output, path));

  }

  public static java.util.Enumeration enumerateInstanceNames(HTTPOutput output,
      org.ralraria.wbem.cim.CIMObjectPath path)
      throws org.ralraria.wbem.cim.CIMException {

    String className = path.getObjectName();

    SimpleEnum se = new SimpleEnum();

    Vector params = new java.util.Vector();

    XMLNode result;

    output.setMethod(commandName);

    // The output method is already set by the time a null class name raises CIM_ERR_NOT_FOUND, but
    // no request is sent.
    if (className == null) {
      throw new CIMException(CIMException.CIM_ERR_NOT_FOUND, "Class was null");
    }
    params.addElement(new Param(XMLP_CLASSNAME, Param.VALUESET, "<CLASSNAME NAME=\"" + className + "\"/>"));

    result = intrinsicMethod(output, path, commandName, params);

    if (result == null) {
      return(se);
    }

    // findElement searches from the current node, so any elements before the next INSTANCENAME are
    // skipped. When no INSTANCENAME remains, the names found so far are returned.
    while (result != null) {
      // Need to wade through the headers
      result = result.findElement(XMLNode.XML_ELEMENT_INSTANCENAME);

      if (result== null) {
        return(se);
      }

      // A fresh path for each name means getInstanceName never writes into a path already added to
      // the enumeration.
      CIMObjectPath newpath = new CIMObjectPath(); // Create a new path for each one
      newpath.setNameSpace(path.getNameSpace());

      getInstanceName(result, newpath);

      se.addElement(newpath); // Add to the enumeration

      result = result.getNext();
    }
    return(se);
  }
}
