/*
 * Implements GetClass. execute reads the class name, property list and flags from a request,
 * fetches the class through the CIMOM handle and prints it as XML using the same options. The
 * static getClass builds the request for a path's class, sends it through intrinsicMethod and
 * converts the CLASS element of the reply into a CIMClass. The three-argument overload defaults to
 * qualifiers on, class origin off and no property list.
 */
package org.ralraria.wbemcmd.xml;

import java.net.MalformedURLException;
import java.util.Vector;

import org.ralraria.wbem.cim.CIMClass;
import org.ralraria.wbem.cim.CIMException;
import org.ralraria.wbem.cim.CIMObjectPath;
import org.ralraria.wbem.client.CIMOMHandle;

public class XMLGetClass extends XMLClass
{

  /*

<SIMPLEREQ>
     <IMETHODCALL NAME="GetClass">
       <LOCALNAMESPACEPATH>
         <NAMESPACE NAME="root"></NAMESPACE>
         <NAMESPACE NAME="cimv2"></NAMESPACE>
       </LOCALNAMESPACEPATH>
       <IPARAMVALUE NAME="ClassName">
       <CLASSNAME NAME="CIM_OrgUnitOfOrganization"/>
       </IPARAMVALUE>

       <IPARAMVALUE NAME="LocalOnly">
         <VALUE>FALSE</VALUE>
       </IPARAMVALUE>
     </IMETHODCALL>
   </SIMPLEREQ>
  */

  static String commandName = "GetClass";

  public void execute (HTTPWriter pw, XMLNode node, CIMObjectPath path, CIMOMHandle hdl) throws CIMException, MalformedURLException {

    String className = node.extractParameterValueAttr(XMLP_CLASSNAME, XMLNode.XML_ELEMENT_CLASSNAME, paramName);
    // A request without a ClassName is rejected as CIM_ERR_INVALID_CLASS. A class that the handle
    // does not return becomes CIM_ERR_NOT_FOUND below.
    if (className == null) {
      throw new CIMException(CIMException.CIM_ERR_INVALID_CLASS);
    }

    String[] propertyList = node.extractParameterStringArray(XMLP_PROPERTYLIST);
    // LocalOnly and IncludeQualifiers default to true and IncludeClassOrigin to false. No
    // DeepInheritance flag is read for a single class.
    boolean localOnly     = node.extractParameterValue(XMLP_LOCAL,true);
    boolean includeQualifiers = node.extractParameterValue(XMLP_QUAL,true);
    boolean includeClassOrigin = node.extractParameterValue(XMLP_ORIGIN,false);

    path.setObjectName(className);

    CIMClass cimClass = hdl.getClass(path, localOnly, includeQualifiers, includeClassOrigin, propertyList);

    if (cimClass == null) {
      throw new CIMException(CIMException.CIM_ERR_NOT_FOUND,"Path="+path);
    }

    pw.println(cimClass.toXml(localOnly, includeQualifiers, includeClassOrigin, propertyList));
  }

  public static CIMClass getClass(HTTPOutput output,
      org.ralraria.wbem.cim.CIMObjectPath path,
      boolean localOnly) throws org.ralraria.wbem.cim.CIMException {

    return (getClass(output, path, localOnly, true,false,null));
  }

  public static CIMClass getClass(HTTPOutput output,
                                  org.ralraria.wbem.cim.CIMObjectPath path,
                                  boolean localOnly,
                                  boolean includeQualifiers,
                                  boolean includeClassOrigin,
                                  String[] propertyList
                                  ) throws org.ralraria.wbem.cim.CIMException {

    XMLNode result;

    Vector params = new Vector();

    String className = path.getObjectName();
    String extra = "";

    output.setMethod(commandName);

    if (className != null) {
      params.addElement(new Param(XMLP_CLASSNAME, Param.VALUESET, "<CLASSNAME NAME=\"" + className + "\"/>"));
      params.addElement(new Param(XMLP_LOCAL, localOnly));
      params.addElement(new Param(XMLP_QUAL, includeQualifiers));
      params.addElement(new Param(XMLP_ORIGIN, includeClassOrigin));
      // The property list goes as a raw IPARAMVALUE fragment in extra. For example, {"Name"} gives
      // a VALUE.ARRAY with <VALUE>Name</VALUE>, and null leaves extra empty.
      if (propertyList != null) {
        extra = "<IPARAMVALUE NAME=\"" + XMLP_PROPERTYLIST + "\"><VALUE.ARRAY>";

        for (int i = 0; i < propertyList.length; i++) {
          extra = extra.concat("<VALUE>" + propertyList[i] + "</VALUE>");
        }
        extra = extra.concat("</VALUE.ARRAY></IPARAMVALUE>");
      }

      result = intrinsicMethod(output, path, commandName, params, extra);
      // A null reply returns null, and a reply without a CLASS element raises CIM_ERR_FAILED. A
      // null class name raises CIM_ERR_INVALID_CLASS without calling intrinsicMethod.
      if (result == null) {
        return(null);
      }

      // Move to <VALUE.NAMEDOBJECT> or <VALUE.OBJECT>
      if(result.getToken() == XMLNode.XML_ELEMENT_VALUE_NAMEDOBJECT){
        result = result.getChild();
      } else if(result.getToken() == XMLNode.XML_ELEMENT_VALUE_OBJECT){
        result = result.getChild();
      }

      // Need to wade through the headers
      if(result != null)
        result = result.findElement(XMLNode.XML_ELEMENT_CLASS);

      if (result != null) {
        return(new CIMClass(result));
      }
      throw new CIMException(CIMException.CIM_ERR_FAILED);
    }
    throw new CIMException(CIMException.CIM_ERR_INVALID_CLASS);
  }

}
