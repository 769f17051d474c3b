package org.ralraria.wbemcmd.xml;

import java.net.MalformedURLException;
import java.util.Vector;

import org.ralraria.wbem.cim.CIMException;
import org.ralraria.wbem.cim.CIMObjectPath;
import org.ralraria.wbem.cim.CIMQualifierType;
import org.ralraria.wbem.client.CIMOMHandle;

/**
 * Server and client sides of the CIM GetQualifier operation. The declaration is decoded by
 * processQualifierDecl from XMLQualifier.
 */
public class XMLGetQualifier extends XMLQualifier
{
  /**
   * Operation name used for setMethod and intrinsicMethod.
   */
  static String commandName = "GetQualifier";

  /**
   * Answers a GetQualifier request with the QUALIFIER.DECLARATION of the named qualifier type.
   *
   * @param pw Response output stream
   * @param node the IPARAMVALUE named QualifierName
   * @param path Target CIMObjectPath
   * @param hdl client interface entry @see CIMOMHandle
   */
  public void execute(HTTPWriter pw, XMLNode node,
    CIMObjectPath path, CIMOMHandle hdl)
    throws CIMException, MalformedURLException
  {
    path.setObjectName(getQualifierName(node));
    CIMQualifierType qt = hdl.getQualifierType(path);
    // An unknown qualifier is answered with CIM_ERR_NOT_FOUND naming it, not with an empty reply.
    if (qt == null) {
      throw new CIMException(CIMException.CIM_ERR_NOT_FOUND, "Qualifier=" + path.getObjectName());
    }
    pw.println(qt.toXml());
  }

  /**
   * Gets the qualifier type named by the object name of path.
   *
   * @param output Server or client object to output the method invocation to
   * @param path namespace and qualifier name
   * @return the qualifier type, or null if the reply holds none
   * @exception CIMException
   */
  public static CIMQualifierType getQualifier(HTTPOutput output,
    CIMObjectPath path)
    throws CIMException
  {
    Vector params = new Vector();
    output.setMethod(commandName);
    params.addElement(new Param(XMLP_QUALIFIERNAME, path.getObjectName()));

    XMLNode result = intrinsicMethod(output, path, commandName, params);
    // The declaration is searched for under the result; a reply without one gives null rather than
    // an error.
    if (result != null) {
      result = result.findElement(XMLNode.XML_ELEMENT_QUALIFIER_DECLARATION);
    }
    if (result == null) {
      return null;
    }
    // An empty qualifier type is filled in place by processQualifierDecl.
    CIMQualifierType cqt = new CIMQualifierType();
    processQualifierDecl(result, cqt);
    return cqt;
  }
}
