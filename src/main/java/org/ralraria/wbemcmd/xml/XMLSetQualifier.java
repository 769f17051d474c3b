package org.ralraria.wbemcmd.xml;

import java.net.MalformedURLException;

import org.ralraria.wbem.cim.CIMException;
import org.ralraria.wbem.cim.CIMObjectPath;
import org.ralraria.wbem.cim.CIMQualifierType;
import org.ralraria.wbem.client.CIMOMHandle;

//TODO: Handle required parameters
/**
 * This class handles: xml intrinsic methods - see XMLHandler - @see XMLHandler
 * 
 */
public class XMLSetQualifier extends XMLQualifier
{
  static String commandName = "SetQualifier";
		
  /**
   * This is the operational method that processes the operation.
   * 
   * @param pw Response output stream
   * @param qualNode Root of a tree of XMLNodes - @see XMLNode
   * @param path Target CIMObjectPath
   * @param hdl client interface entry @see CIMOMHandle
   */
  public void execute(HTTPWriter pw, XMLNode qualNode,
    CIMObjectPath path, CIMOMHandle hdl)
    throws CIMException, MalformedURLException
  {
    String argName = qualNode.mustGetAttribute(paramName);
    // The node must be the IPARAMVALUE whose name matches QualifierDeclaration, ignoring case. Any
    // other argument is rejected.
    if(!argName.equalsIgnoreCase(XMLP_QUALIFIERDECL))
    {  
      throw new CIMException(
        "CIM_ERR_INVALID_PARAMETER", "Cannot find qualifier declaration argument");
    }
    // From here qualNode is the QUALIFIER.DECLARATION child, not the parameter node.
    qualNode =
      qualNode.mustChildFindElement(XMLNode.XML_ELEMENT_QUALIFIER_DECLARATION);
    CIMQualifierType cimQualifier = new CIMQualifierType();
    // Path is set after we know the name
    processQualifierDecl(qualNode, cimQualifier);
    path.setObjectName(cimQualifier.getName());
    hdl.setQualifierType(path, cimQualifier);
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
   * @param qt qualifier type to set
   * @exception CIMException
   */
  public static void setQualifier(HTTPOutput output,
    CIMObjectPath path,
    CIMQualifierType qt)
    throws CIMException
  {
    output.setMethod(commandName);

  	try
  	{
  	  // The parameter name must match what execute compares against XMLP_QUALIFIERDECL. Any result
  	  // of the call is ignored.
  	  intrinsicMethod(output, path, commandName,
  	    "<IPARAMVALUE NAME=\"QualifierDeclaration\">" +
  	    qt.toXml() +
  	    "</IPARAMVALUE>");
  	}
    catch(MalformedURLException mue)
    {
      // Only the error code is reported. The original exception is not attached.
      throw new CIMException("CIM_ERR_FAILED");
    }
  }
}
