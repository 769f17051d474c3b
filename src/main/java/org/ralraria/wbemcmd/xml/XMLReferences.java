package org.ralraria.wbemcmd.xml;

import java.net.MalformedURLException;
import java.util.Enumeration;
import java.util.Vector;

import org.ralraria.wbem.cim.CIMException;
import org.ralraria.wbem.cim.CIMInstance;
import org.ralraria.wbem.cim.CIMObjectPath;
import org.ralraria.wbem.client.CIMOMHandle;
import org.ralraria.wbemcmd.utils.SimpleEnum;

//TODO: Handle required parameters
/**
 * This class handles: xml intrinsic methods - see XMLHandler - @see XMLHandler
 * 
 */
public class XMLReferences extends XMLClass
{
  static String commandName = "References";
		
  static Vector allowedAttrs = null;
	
  static {
    allowedAttrs = new Vector();
    allowedAttrs.addElement(new XMLAttribute(paramName, XMLP_RESULTROLE));
    allowedAttrs.addElement(new XMLAttribute(paramName, XMLP_ROLE));
  }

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
    // Defaults when a parameter is absent: Role null, IncludeQualifiers true, IncludeClassOrigin
    // false.
    String role = 
      node.extractParameterValue(XMLP_ROLE, (String)null);

    String [] propertyList =
      node.extractParameterStringArray(XMLP_PROPERTYLIST); 
        
    boolean includeQualifiers =
      node.extractParameterValue(XMLP_QUAL, true);

    boolean includeClassOrigin =
      node.extractParameterValue(XMLP_ORIGIN, false);

    // Find the ObjectName parameter and take the target path from it
    XMLNode tmpNode = node;
    // Only the first IPARAMVALUE named ObjectName (case-insensitive) is used. A CLASSNAME replaces
    // the path but keeps the request namespace. An INSTANCENAME is read into the existing request
    // path. If there is no ObjectName, the request path stays unchanged.
    while(tmpNode != null)
    {
      if(tmpNode.getToken() == XMLNode.XML_ELEMENT_IPARAMVALUE)
      {
        String attr = tmpNode.getAttribute(paramName);
        if(attr != null && attr.equalsIgnoreCase(XMLP_OBJECTNAME))
        {
          tmpNode = tmpNode.getChild();
          if(tmpNode == null)
          {
            throw new CIMException("CIM_ERR_FAILED", "Needed a child for <IPARAMVALUE> when handling AssociatorNames");
          }
          
          int token = tmpNode.getToken();
          if(token == XMLNode.XML_ELEMENT_CLASSNAME)
          {
            path = new CIMObjectPath(tmpNode.mustGetAttribute("NAME"), path.getNameSpace());
            break;
          }
          else if(token == XMLNode.XML_ELEMENT_INSTANCENAME)
          {
            getInstanceName(tmpNode, path);
          }
          break;
        }
      }
      tmpNode = tmpNode.getNext();
    }
      
    String resultClass =
      node.extractParameterValueAttr(XMLP_RESULTCLASS,
        XMLNode.XML_ELEMENT_CLASSNAME, paramName);
 
    Enumeration enumValue = hdl.references(path, resultClass, role,
      includeQualifiers, includeClassOrigin, propertyList);

    if(enumValue != null) {
      while(enumValue.hasMoreElements())
      {
        CIMInstance ci = (CIMInstance) enumValue.nextElement();
        // Each reference is written as VALUE.OBJECTWITHPATH. Its path comes from the instance's
        // class name and keys, in the request namespace. Properties are never limited to local
        // ones.
        pw.println("<VALUE.OBJECTWITHPATH>");
        CIMObjectPath cop = new CIMObjectPath(ci.getClassName(), ci.getKeyValuePairs());
        cop.setNameSpace(path.getNameSpace());
        pw.println(
          ci.toXml(cop, false, includeQualifiers, includeClassOrigin, propertyList));
        pw.println("</VALUE.OBJECTWITHPATH>");
      }
    }
  }

  /**
   * This method allows the client and server side to use the same method for 
   * method processing. Server side execute will reassemble the parameters
   * and return type into the CIM-XML format equivalent.<p>
   * 
   * Client side methods will convert the results back into the result object if 
   * there is an expected result or return null or throw CIMException.<p>
   * 
   * This method creates the server code invocation of the method i.e. parameters
   * or return object are null.<p>
   * 
   * @param output Server or client object to output the method invocation to
   * @param path target object
   * @param resultClass resultClass
   * @param role role
   * @param includeQualifiers includeQualifiers
   * @param includeClassOrigin includeClassOrigin
   * @param propertyList propertyList
   * @exception CIMException
   */
  public static Enumeration getNames(HTTPOutput output,
    CIMObjectPath path,
    String resultClass,
    String role,
    boolean includeQualifiers,
    boolean includeClassOrigin,
    String [] propertyList)
    throws CIMException
  {
    Vector params = new Vector();
    String extra = "";
    
    output.setMethod(commandName);
    
    if (role != null) {
      params.addElement(new Param(XMLP_ROLE, role));
    }

    // Both flags are always sent, even when false.
    params.addElement(new Param(XMLP_QUAL, includeQualifiers));
    params.addElement(new Param(XMLP_ORIGIN , includeClassOrigin));
    
    // A null propertyList sends no PropertyList parameter. An empty array sends an empty
    // VALUE.ARRAY.
    if(propertyList != null)
    {
      extra = "<IPARAMVALUE NAME=\"" + XMLP_PROPERTYLIST + "\"><VALUE.ARRAY>";
      for(int i = 0; i < propertyList.length; i++)
      {
        extra = extra.concat("<VALUE>" + propertyList[i] + "</VALUE>");
      }
      extra = extra.concat("</VALUE.ARRAY></IPARAMVALUE>");
    }
 
    // A path with keys is sent as its full XML form. A path without keys is sent as a bare
    // CLASSNAME built from its object name.
    if(path.getKeys() != null && path.getKeys().size() > 0)
    {
      try
      {
        extra = extra.concat("<IPARAMVALUE NAME=\"" + XMLP_OBJECTNAME + "\">" + path.toXml() + "</IPARAMVALUE>");
      }
      catch(MalformedURLException mue)
      {
        throw new CIMException("CIM_ERR_INVALID_PARAMETER", mue);
      }
    }
    else
    {
      extra = extra.concat("<IPARAMVALUE NAME=\"" + XMLP_OBJECTNAME + "\">" +
        "<CLASSNAME NAME=\"" + path.getObjectName() + "\"></CLASSNAME>" + 
        "</IPARAMVALUE>");
    }
     
    if(resultClass != null)
    {
      extra = extra.concat("<IPARAMVALUE NAME=\"" + XMLP_RESULTCLASS + "\">" +
        "<CLASSNAME NAME=\"" + resultClass + "\"></CLASSNAME>" + 
        "</IPARAMVALUE>");
    }

    XMLNode result =
      intrinsicMethod(output, path, commandName, params, extra);

    // Unlike ReferenceNames, a missing result returns null here, so callers must check for null
    // before enumerating.
    if (result == null) {
      return null;
    }

    SimpleEnum se = new SimpleEnum();
    Vector objects = new Vector();

    while (result != null) {
      // The one vector is reused for every entry, so it is cleared before each call.
      objects.removeAllElements();
      CIMObjectPath cop = getObjectWithPath(result, objects);
      // Entries without a path or without an object are skipped. More than one object for a single
      // entry fails the call. Objects that are not instances are dropped.
      if (cop != null && objects.size() > 0) {
        if (objects.size() > 1) {
          throw new CIMException(
            "CIM_ERR_FAILED", "getObjectWithPath returned multiple values");
        }

        Object obj = objects.elementAt(0);
        if(obj instanceof CIMInstance) {
          se.addElement(obj);
        }
      }
      result = result.getNext();
    }
	  return se;
  }
}
