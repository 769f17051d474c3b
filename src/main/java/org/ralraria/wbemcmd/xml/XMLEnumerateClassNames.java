/*
 * Implements EnumerateClassNames. execute answers a request by reading the ClassName and
 * DeepInheritance parameters, querying the CIMOM handle and printing one CLASSNAME element per
 * result. The static enumerateClassNames sends the request for a path and turns the CLASSNAME
 * elements in the reply into object paths. enumClass only forwards to enumerateClassNames.
 */
package org.ralraria.wbemcmd.xml;

import java.net.MalformedURLException;

import org.ralraria.wbem.cim.CIMException;
import org.ralraria.wbem.cim.CIMObjectPath;
import org.ralraria.wbem.client.CIMOMHandle;
import org.ralraria.wbemcmd.utils.SimpleEnum;

public class XMLEnumerateClassNames extends XMLClass
{

  static String commandName = "EnumerateClassNames";

  public void execute (HTTPWriter pw, XMLNode node, CIMObjectPath path, CIMOMHandle hdl) throws CIMException, MalformedURLException {
    /*
       <SIMPLEREQ>
       <IMETHODCALL NAME="EnumerateClassNames">
       <LOCALNAMESPACEPATH>
       <NAMESPACE NAME="root"></NAMESPACE>
       <NAMESPACE NAME="cimv2"></NAMESPACE>
       </LOCALNAMESPACEPATH>
       <IPARAMVALUE NAME="ClassName">
       <CLASSNAME NAME="PG_ComputerSystem"/>
       </IPARAMVALUE>
       <IPARAMVALUE NAME="DeepInheritance">
       <VALUE>FALSE</VALUE>
       </IPARAMVALUE>
       </IMETHODCALL>
       </SIMPLEREQ>
       */

    String className = node.extractParameterValueAttr(XMLP_CLASSNAME, XMLNode.XML_ELEMENT_CLASSNAME, paramName);
    // DeepInheritance defaults to false when the request leaves it out.
    boolean deepInheritance = node.extractParameterValue(XMLP_DEEP, false);

    path.setObjectName(className);

    java.util.Enumeration enumValue = hdl.enumerateClassNames(path, deepInheritance);

    while (enumValue.hasMoreElements()) {
      String name = ((CIMObjectPath)enumValue.nextElement()).getObjectName();
      pw.println("<CLASSNAME NAME=\""+name+"\"/>");
    }

  }


  public static java.util.Enumeration enumClass(org.ralraria.wbemcmd.xml.HTTPOutput output,
      org.ralraria.wbem.cim.CIMObjectPath path,
      boolean deep)
      throws org.ralraria.wbem.cim.CIMException {

    return enumerateClassNames(output, path, deep);
  }


  public static java.util.Enumeration enumerateClassNames(org.ralraria.wbemcmd.xml.HTTPOutput output,
      org.ralraria.wbem.cim.CIMObjectPath path,
      boolean deepInheritance)
      throws org.ralraria.wbem.cim.CIMException {

    java.util.Vector params = new java.util.Vector();

    XMLNode   result;
    String    className = null;

    // A path whose object name is "NotSet" only names a namespace. In that case no ClassName
    // parameter is added, and only DeepInheritance is sent.
    if(path != null) {
      className = path.getObjectName();
      //if a name space and not a classname, then null the name.
      if(className.equals("NotSet"))
        className = null;
    }

    output.setMethod(commandName);

    if (className != null) {
      params.addElement(new Param(XMLP_CLASSNAME, Param.VALUESET, "<CLASSNAME NAME=\"" + className + "\"/>"));
    }
    params.addElement(new Param(XMLP_DEEP, deepInheritance));

    result = intrinsicMethod(output, path, commandName, params);

    SimpleEnum se = new SimpleEnum();

    // A null reply gives an empty enumeration, not null.
    if (result == null) {
      return(se);
    }

    while (result != null) {
      if (result.getToken() == XMLNode.XML_ELEMENT_CLASSNAME) {
        // Pick up the Enum responce
        className = result.getAttribute(paramName);
        if(className != null) {
          // Each name becomes a path in the namespace and host of the request path. For example,
          // NAME="CIM_Foo" gives a path for CIM_Foo in that same namespace.
          CIMObjectPath cop = new CIMObjectPath(className, path.getNameSpace());
          cop.setHost(path.getHost());
          se.addElement(cop);
        }
        // end enum response decode

        result = result.getNext();

      } else {
        // Any element other than CLASSNAME in the reply makes the whole call return null, and the
        // names already collected are dropped.
        return(null);
      }
    }

    return(se);

  }

}
