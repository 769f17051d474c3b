package org.ralraria.wbemcmd.xml;

import java.net.MalformedURLException;
import java.util.Vector;

import org.ralraria.wbem.cim.CIMException;
import org.ralraria.wbem.cim.CIMObjectPath;
import org.ralraria.wbem.client.CIMOMHandle;

/**
 * Server and client sides of the CIM DeleteQualifier operation.
 */
public class XMLDeleteQualifier extends XMLQualifier
{
  /**
   * Operation name used for setMethod and intrinsicMethod.
   */
  static String commandName = "DeleteQualifier";

  /**
   * Deletes the qualifier type named by the request.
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
    // getQualifierName reads the name from the request; the path's object name carries it to the
    // handle.
    path.setObjectName(getQualifierName(node));
    hdl.deleteQualifierType(path);
  }

  /**
   * Deletes the qualifier type named by the object name of path.
   *
   * @param output Server or client object to output the method invocation to
   * @param path namespace and qualifier name
   * @exception CIMException
   */
  public static void deleteQualifier(HTTPOutput output,
    CIMObjectPath path)
    throws CIMException
  {
    Vector params = new Vector();
    output.setMethod(commandName);
    // The qualifier name is sent as a plain string Param; the reply carries no return value.
    params.addElement(new Param(XMLP_QUALIFIERNAME, path.getObjectName()));
    intrinsicMethod(output, path, commandName, params);
  }
}
