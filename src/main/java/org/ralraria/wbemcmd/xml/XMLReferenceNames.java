package org.ralraria.wbemcmd.xml;

import java.net.MalformedURLException;
import java.util.Enumeration;
import java.util.Vector;

import org.ralraria.wbem.cim.CIMException;
import org.ralraria.wbem.cim.CIMObjectPath;
import org.ralraria.wbem.client.CIMOMHandle;
import org.ralraria.wbemcmd.utils.SimpleEnum;

/** 
 * This class handles the ReferenceNames intrinsic method.
 */
public class XMLReferenceNames extends XMLClass
{
  static String commandName = "ReferenceNames";
		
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
    // Role is null when the request does not supply it.
    String role = 
     node.extractParameterValue(XMLP_ROLE, (String)null);
     
    // Find the ObjectName parameter and take the target path from it
    XMLNode tmpNode = node;
    // Only the first IPARAMVALUE named ObjectName (case-insensitive) is used. A CLASSNAME replaces
    // the path but keeps the request namespace. An INSTANCENAME is read into the existing request
    // path. If there is no ObjectName, the request path is used as given.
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
 
    // A missing ResultClass parameter passes null.
    Enumeration enumValue = hdl.referenceNames(path, resultClass, role);

    // A null enumeration writes an empty response body instead of failing.
    if(enumValue != null) {
      while(enumValue.hasMoreElements())
      {
        CIMObjectPath cop = (CIMObjectPath) enumValue.nextElement();
        cop.getFullNameSpace();
        pw.println(cop.toXml());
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
   * @exception CIMException
   */
  public static Enumeration getNames(HTTPOutput output,
    CIMObjectPath path,
    String resultClass,
    String role)
    throws CIMException
  {
    Vector params = new Vector();
    output.setMethod(commandName);
    
    if (role != null) {
      params.addElement(new Param(XMLP_ROLE, role));
    }
 
    String extra = "";
    // A path with keys is sent as its full XML form. A path without keys is sent as a bare
    // CLASSNAME built from its object name.
    if(path.getKeys() != null && path.getKeys().size() > 0)
    {
      try
      {
        extra = "<IPARAMVALUE NAME=\"" + XMLP_OBJECTNAME + "\">" + path.toXml() + "</IPARAMVALUE>";
      }
      catch(MalformedURLException mue)
      {
        // A path that cannot be turned into XML is reported as an invalid parameter.
        throw new CIMException("CIM_ERR_INVALID_PARAMETER", mue);
      }
    }
    else
    {
      extra = "<IPARAMVALUE NAME=\"" + XMLP_OBJECTNAME + "\">" +
        "<CLASSNAME NAME=\"" + path.getObjectName() + "\"></CLASSNAME>" + 
        "</IPARAMVALUE>";
    }
    
    if(resultClass != null)
    {
      // ResultClass is added only when it is non-null, and always after ObjectName.
      extra = extra.concat("<IPARAMVALUE NAME=\"" + XMLP_RESULTCLASS + "\">" +
        "<CLASSNAME NAME=\"" + resultClass + "\"></CLASSNAME>" + 
        "</IPARAMVALUE>");
    }
    
    XMLNode result =
      intrinsicMethod(output, path, commandName, params, extra);
 

    SimpleEnum se = new SimpleEnum();

    // A missing result gives an empty enumeration, not null.
    if (result == null) {
      return se;
    }

    while (result != null) {
      CIMObjectPath cop = null;
      int token = result.getToken();
      
      if(token == XMLNode.XML_ELEMENT_OBJECTPATH)
      {
        XMLNode child = result.getChild();
        // An OBJECTPATH with no child is skipped rather than treated as an error.
        if (child == null) {
          result = result.getNext();
          continue;
        }
        cop = new CIMObjectPath(child);
      }
      else if(token == XMLNode.XML_ELEMENT_INSTANCEPATH)
      {
        cop = new CIMObjectPath(result);
      }
      else if(token == XMLNode.XML_ELEMENT_CLASSNAME)
      {
        // Bare CLASSNAME and INSTANCENAME results carry no namespace, so they take the namespace
        // of the request path.
        cop = new CIMObjectPath(result.mustGetAttribute("NAME"), path.getNameSpace());
      }
      else if(token == XMLNode.XML_ELEMENT_INSTANCENAME)
      {
        cop = new CIMObjectPath();
        cop.setNameSpace(path.getNameSpace());
        XMLClass.getInstanceName(result, cop);
      }
      else {
        // Any other element aborts the whole call. Paths already collected are discarded.
        throw new CIMException("XMLERROR", "XMLReferenceNames.getNames", "Element cannot be used to extract a path");
      }
      se.addElement(cop);
      result = result.getNext();
    }

   	return se;
 	}
}
