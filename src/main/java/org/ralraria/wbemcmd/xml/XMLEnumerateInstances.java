/*
 * Implements EnumerateInstances. execute reads the class name, property list and flags, asks the
 * CIMOM handle for the instances and prints each as a VALUE.NAMEDINSTANCE holding its path and its
 * XML. The static enumerateInstances sends the request with the same flags and an optional
 * property list fragment, then walks the reply siblings and turns each INSTANCE element into a
 * CIMInstance. enumInstances forwards to it with qualifiers and class origin off and no property
 * list.
 */
package org.ralraria.wbemcmd.xml;

import java.net.MalformedURLException;

import org.ralraria.wbem.cim.CIMException;
import org.ralraria.wbem.cim.CIMInstance;
import org.ralraria.wbem.cim.CIMObjectPath;
import org.ralraria.wbem.client.CIMOMHandle;
import org.ralraria.wbemcmd.utils.SimpleEnum;

public class XMLEnumerateInstances extends XMLClass
{

  /*
<SIMPLEREQ>
	<IMETHODCALL NAME="EnumerateInstances">
		<LOCALNAMESPACEPATH>
			<NAMESPACE NAME="root"></NAMESPACE>
			<NAMESPACE NAME="cimv2"></NAMESPACE>
		</LOCALNAMESPACEPATH>
		<IPARAMVALUE NAME="ClassName">
		<CLASSNAME NAME="PG_MIF3Component"/>
		</IPARAMVALUE>
	</IMETHODCALL>
    </SIMPLEREQ>
   */

  static String commandName = "EnumerateInstances";

  public void execute (HTTPWriter pw, XMLNode node, CIMObjectPath path, CIMOMHandle hdl) throws CIMException, MalformedURLException {

    String className = node.extractParameterValueAttr(XMLP_CLASSNAME, XMLNode.XML_ELEMENT_CLASSNAME, paramName);
    if (className == null) {
      throw new CIMException(CIMException.CIM_ERR_NOT_FOUND, "Class was null");
    }

    String[] propertyList = node.extractParameterStringArray(XMLP_PROPERTYLIST);
    boolean localOnly         = node.extractParameterValue(XMLP_LOCAL,true);
    // Unlike EnumerateClasses, DeepInheritance defaults to true here. LocalOnly and
    // IncludeQualifiers also default to true, and IncludeClassOrigin defaults to false.
    boolean deep              = node.extractParameterValue(XMLP_DEEP,true);
    boolean includeQualifiers = node.extractParameterValue(XMLP_QUAL,true);
    boolean includeClassOrigin= node.extractParameterValue(XMLP_ORIGIN,false);

    path.setObjectName(className);
    // The class is fetched but its result is not used
    hdl.getClass(path, false);

    path.setObjectName(className);

    java.util.Enumeration enumValue =
        hdl.enumerateInstances(path, deep,localOnly,includeQualifiers,includeClassOrigin, propertyList);

    while (enumValue.hasMoreElements()) {
      CIMInstance ci = (CIMInstance)enumValue.nextElement();

      CIMObjectPath cop = new CIMObjectPath(ci.getClassName(), ci.getKeyValuePairs());
      // The namespace is set so that the printed path carries the request's namespace as well as
      // the class and keys.
      cop.setNameSpace(path.getNameSpace());
      // XML specific so we can have the path and the instance.
      pw.println("<VALUE.NAMEDINSTANCE>");
      pw.println(cop.toXml());
      pw.println(ci.toXml(null, localOnly, includeQualifiers, includeClassOrigin, propertyList));
      pw.println("</VALUE.NAMEDINSTANCE>");


    }

  }

  public static java.util.Enumeration enumInstances(HTTPOutput output,
      org.ralraria.wbem.cim.CIMObjectPath path,
      boolean deepInheritance,
      boolean localOnly)
      throws org.ralraria.wbem.cim.CIMException {

    return (enumerateInstances(output, path, deepInheritance, localOnly, false,false,null));

  }


  public static java.util.Enumeration enumerateInstances(HTTPOutput output,
      org.ralraria.wbem.cim.CIMObjectPath path,
      boolean deepInheritance,
      boolean localOnly,
      boolean includeQualifiers,
      boolean includeClassOrigin,
      String[] propertyList
      )
      throws org.ralraria.wbem.cim.CIMException {

    String className = path.getObjectName();

    SimpleEnum se = new SimpleEnum();

    java.util.Vector params = new java.util.Vector();

    XMLNode result;

    output.setMethod(commandName);

    // All parameters are sent only when a class name is present. A null name skips the request and
    // raises CIM_ERR_NOT_FOUND.
    if (className != null) {
      params.addElement(new Param(XMLP_CLASSNAME, Param.VALUESET, "<CLASSNAME NAME=\"" + className + "\"/>"));
      params.addElement(new Param(XMLP_DEEP, deepInheritance));
      params.addElement(new Param(XMLP_LOCAL, localOnly));
      params.addElement(new Param(XMLP_QUAL, includeQualifiers));
      params.addElement(new Param(XMLP_ORIGIN, includeClassOrigin));

      String extra = "";
      // The property list is written as a raw IPARAMVALUE fragment passed as extra. For example,
      // {"Name","Caption"} gives a VALUE.ARRAY holding <VALUE>Name</VALUE><VALUE>Caption</VALUE>.
      // An empty array gives an empty VALUE.ARRAY, and null sends nothing.
      if (propertyList != null) {
        extra = "<IPARAMVALUE NAME=\"" + XMLP_PROPERTYLIST + "\"><VALUE.ARRAY>";

        for (int i = 0; i < propertyList.length; i++) {
          extra = extra.concat("<VALUE>" + propertyList[i] + "</VALUE>");
        }
        extra = extra.concat("</VALUE.ARRAY></IPARAMVALUE>");
      }

      try {
        result = intrinsicMethod(output, path, commandName, params, extra);

        if (result == null) {
          return(se);
        }

        while (result != null) {
          // A named object or named instance must hold an INSTANCENAME followed by an INSTANCE.
          // The name is applied to path, and the keys of path are then set on the new instance. If
          // either part is missing, an XMLERROR is raised.
          if(result.getToken() == XMLNode.XML_ELEMENT_VALUE_NAMEDOBJECT ||
              result.getToken() == XMLNode.XML_ELEMENT_VALUE_NAMEDINSTANCE){
            // Get the <INSTANCENAME>
            // get the <INSTANCE>
            XMLNode lresult = result.getChild();
            // Need <INSTANCENAME> followed by <INSTANCE>
            if(lresult!= null && lresult.getToken() == XMLNode.XML_ELEMENT_INSTANCENAME){
              // Update the path
              try {
                // A failure here is ignored and path is used as it stands. path is the caller's
                // object and is changed in place on every named entry.
                getInstanceName(lresult, path);
              }catch ( Exception e) {
                // may not be a path
              }
              lresult = lresult.getNext();
              if(lresult == null){
                throw new CIMException("XMLERROR","XMLEnumerationInstances.enumerateInstances","Need <INSTANCE> - no node");
              }
              lresult = lresult.findElement(XMLNode.XML_ELEMENT_INSTANCE);
              if(lresult == null){
                throw new CIMException("XMLERROR","XMLEnumerationInstances.enumerateInstances","Need <INSTANCE> - no node found");
              }

              CIMInstance cimInstance = new CIMInstance(lresult);
              cimInstance.setKeys(path.getKeys());
              se.addElement(cimInstance);

              result = result.getNext();
              continue;
            } else{
              throw new CIMException("XMLERROR","XMLEnumerationInstances.enumerateInstances","Need <INSTANCENAME>");
            }
          } else{
            // A VALUE.OBJECT contributes the INSTANCE found among its children, and no keys are
            // set on it. Any other node is searched for INSTANCE directly. In both cases, not
            // finding one ends the enumeration with what has been collected.
            if (result.getToken() == XMLNode.XML_ELEMENT_VALUE_OBJECT) {
              XMLNode lresult = result.getChild();
              lresult = lresult.findElement(XMLNode.XML_ELEMENT_INSTANCE);
              if (lresult == null) {
                return (se);
              }
              se.addElement(new CIMInstance(lresult));
              result = result.getNext();
            } else {

              result = result.findElement(XMLNode.XML_ELEMENT_INSTANCE);

              if (result == null) {
                return (se);
              }
              se.addElement(new CIMInstance(result)); // Add to the enumeration

              result = result.getNext();
            }
          }
        }
      } catch(CIMException ce){
        // CIMExceptions, including the XMLERRORs raised above, pass through unchanged. Any other
        // exception during parsing becomes an XMLERROR reporting an invalid instance.
        throw ce;
      } catch( Exception e){
        throw new CIMException("XMLERROR","XMLEnumerationInstances.enumerateInstances","invalid instance");
      }
    } else{
      throw new CIMException(CIMException.CIM_ERR_NOT_FOUND,"Class was null");
    }

    return(se);
  }



}
