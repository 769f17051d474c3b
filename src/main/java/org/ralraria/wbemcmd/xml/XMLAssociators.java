package org.ralraria.wbemcmd.xml;

import java.net.MalformedURLException;
import java.util.Enumeration;
import java.util.Vector;

import org.ralraria.wbem.cim.CIMClass;
import org.ralraria.wbem.cim.CIMException;
import org.ralraria.wbem.cim.CIMInstance;
import org.ralraria.wbem.cim.CIMObjectPath;
import org.ralraria.wbem.client.CIMOMHandle;
import org.ralraria.wbemcmd.utils.SimpleEnum;

/**
 * This class handles the Associators intrinsic method.
 */
public class XMLAssociators extends XMLClass
{
  /**
   * The operation name, passed to setMethod and again to intrinsicMethod in getNames.
   */
  static String commandName = "Associators";

  /**
   * This is the operational method that processes the operation.
   *
   * @param pw Response output stream
   * @param node Root of a tree of XMLNodes - @see XMLNode
   * @param path Target CIMObjectPath
   * @param hdl client interface entry @see CIMOMHandle
   */
  public void execute(HTTPWriter pw, XMLNode node,
    CIMObjectPath path, CIMOMHandle hdl)
    throws CIMException, MalformedURLException
  {
    // Defaults when a parameter is absent: Role and ResultRole null, IncludeQualifiers true,
    // IncludeClassOrigin false.
    String role = node.extractParameterValue(XMLP_ROLE, (String)null);
    String resultRole = node.extractParameterValue(XMLP_RESULTROLE, (String)null);
    String [] propertyList = node.extractParameterStringArray(XMLP_PROPERTYLIST);
    boolean includeQualifiers = node.extractParameterValue(XMLP_QUAL, true);
    boolean includeClassOrigin = node.extractParameterValue(XMLP_ORIGIN, false);

    // The ObjectName is a CLASSNAME, which replaces the path in the request namespace, or an
    // INSTANCENAME, which is read into the request path.
    XMLNode objNode = node.findElementAndParameter(XMLP_OBJECTNAME);
    // Without an ObjectName there is no source object, so the request is refused before the handle
    // is called.
    if(objNode == null)
    {
      throw new CIMException("CIM_ERR_INVALID_PARAMETER", "Needed a child for <IPARAMVALUE> when handling Associators");
    }
    // A CLASSNAME carries no namespace, so the new path keeps the namespace of the request.
    if(objNode.getToken() == XMLNode.XML_ELEMENT_CLASSNAME)
    {
      path = new CIMObjectPath(objNode.mustGetAttribute("NAME"), path.getNameSpace());
    }
    else
    {
      // Fills path in place with object name and keys; any other element than the three
      // instance-name forms is refused there.
      getInstanceName(objNode, path);
    }

    // AssocClass and ResultClass are optional filters, each given as a CLASSNAME element whose
    // NAME attribute is read.
    String assocClass = node.extractParameterValueAttr(XMLP_ASSOCCLASS,
      XMLNode.XML_ELEMENT_CLASSNAME, paramName);
    String resultClass = node.extractParameterValueAttr(XMLP_RESULTCLASS,
      XMLNode.XML_ELEMENT_CLASSNAME, paramName);

    Enumeration enumValue = hdl.associators(path, assocClass, resultClass, role, resultRole,
      includeQualifiers, includeClassOrigin, propertyList);

    // A null enumeration from the handle writes nothing, the same reply as an empty one.
    if(enumValue != null) {
      while(enumValue.hasMoreElements())
      {
        Object obj = enumValue.nextElement();
        // Each associated object is written as VALUE.OBJECTWITHPATH in the request namespace:
        // an instance with its INSTANCEPATH, a class with its CLASSPATH.
        pw.println("<VALUE.OBJECTWITHPATH>");
        // Anything that is not a CIMClass is cast to CIMInstance, so the handle must return only
        // these two types.
        if(obj instanceof CIMClass)
        {
          CIMClass cc = (CIMClass) obj;
          // The class path is built in the request namespace, not the class's own.
          CIMObjectPath cop = new CIMObjectPath(cc.getName(), path.getNameSpace());
          pw.println("<CLASSPATH>" + cop.getFullNameSpace().toXml(false) +
            "<CLASSNAME NAME=\"" + cc.getName() + "\"/></CLASSPATH>");
          pw.println(cc.toXml(false, includeQualifiers, includeClassOrigin, propertyList));
        }
        else
        {
          CIMInstance ci = (CIMInstance) obj;
          // The instance path is rebuilt from the key properties and then given the request
          // namespace.
          CIMObjectPath cop = new CIMObjectPath(ci.getClassName(), ci.getKeyValuePairs());
          cop.setNameSpace(path.getNameSpace());
          pw.println(
            ci.toXml(cop, false, includeQualifiers, includeClassOrigin, propertyList));
        }
        pw.println("</VALUE.OBJECTWITHPATH>");
      }
    }
  }

  /**
   * Gets the objects associated with the object named by path.
   *
   * @param output Server or client object to output the method invocation to
   * @param path target object (a class when it has no keys)
   * @param assocClass assocClass
   * @param resultClass resultClass
   * @param role role
   * @param resultRole resultRole
   * @param includeQualifiers includeQualifiers
   * @param includeClassOrigin includeClassOrigin
   * @param propertyList propertyList
   * @return CIMInstance (or CIMClass) objects, empty if there is no result
   * @exception CIMException
   */
  public static Enumeration getNames(HTTPOutput output,
    CIMObjectPath path,
    String assocClass,
    String resultClass,
    String role,
    String resultRole,
    boolean includeQualifiers,
    boolean includeClassOrigin,
    String [] propertyList)
    throws CIMException
  {
    // Plain values go in params; element-valued parameters are appended to extra as ready
    // IPARAMVALUE text.
    Vector params = new Vector();
    String extra = "";

    output.setMethod(commandName);

    // Role and ResultRole are left out when null; the two booleans are always sent.
    if (role != null) {
      params.addElement(new Param(XMLP_ROLE, role));
    }
    if (resultRole != null) {
      params.addElement(new Param(XMLP_RESULTROLE, resultRole));
    }
    params.addElement(new Param(XMLP_QUAL, includeQualifiers));
    params.addElement(new Param(XMLP_ORIGIN, includeClassOrigin));

    // A null list sends no PropertyList at all; an empty array sends an empty VALUE.ARRAY.
    if(propertyList != null)
    {
      extra = "<IPARAMVALUE NAME=\"" + XMLP_PROPERTYLIST + "\"><VALUE.ARRAY>";
      for(int i = 0; i < propertyList.length; i++)
      {
        extra = extra.concat("<VALUE>" + propertyList[i] + "</VALUE>");
      }
      extra = extra.concat("</VALUE.ARRAY></IPARAMVALUE>");
    }

    // A path with keys names an instance; a path without keys names a class.
    if(path.getKeys() != null && path.getKeys().size() > 0)
    {
      // instanceNameToKey wraps the INSTANCENAME in an IPARAMVALUE named ObjectName.
      extra = extra.concat(instanceNameToKey(path, XMLP_OBJECTNAME));
    }
    else
    {
      extra = extra.concat("<IPARAMVALUE NAME=\"" + XMLP_OBJECTNAME + "\">" +
        "<CLASSNAME NAME=\"" + path.getObjectName() + "\"/></IPARAMVALUE>");
    }
    if(assocClass != null)
    {
      extra = extra.concat("<IPARAMVALUE NAME=\"" + XMLP_ASSOCCLASS + "\">" +
        "<CLASSNAME NAME=\"" + assocClass + "\"/></IPARAMVALUE>");
    }
    if(resultClass != null)
    {
      extra = extra.concat("<IPARAMVALUE NAME=\"" + XMLP_RESULTCLASS + "\">" +
        "<CLASSNAME NAME=\"" + resultClass + "\"/></IPARAMVALUE>");
    }

    XMLNode result =
      intrinsicMethod(output, path, commandName, params, extra);

    SimpleEnum se = new SimpleEnum();
    Vector objects = new Vector();
    // Each VALUE.OBJECTWITHPATH gives one object; other elements are skipped.
    for ( ; result != null; result = result.getNext()) {
      // Cleared on each round so elementAt(0) is the object read from this element, not from an
      // earlier one.
      objects.removeAllElements();
      if (getObjectWithPath(result, objects) != null && objects.size() > 0) {
        se.addElement(objects.elementAt(0));
      }
    }
    return se;
  }
}
