/*
 * Handles the DeleteInstance operation from both ends. execute reads an InstanceName parameter
 * from a request node, updates the given path from it and asks the CIMOM handle to delete that
 * instance. The static deleteInstance builds the outgoing request for a path.
 */
package org.ralraria.wbemcmd.xml;

import java.net.MalformedURLException;
import java.util.Vector;

import org.ralraria.wbem.cim.CIMException;
import org.ralraria.wbem.cim.CIMObjectPath;
import org.ralraria.wbem.client.CIMOMHandle;

public class XMLDeleteInstance extends XMLClass
{
  /*
<DELETEINSTANCE CLASSNAME="root/sample/Sample_Class">
     <IPARAMVALUE NAME="InstanceName">
     <INSTANCENAME CLASSNAME="root/sample/Sample_Class">
     <KEYBINDING NAME="NEWKey1"><KEYVALUE VALUETYPE="string">
      KEY2000-1</KEYVALUE></KEYBINDING>
      </INSTANCENAME>
      </IPARAMVALUE>
</DELETEINSTANCE>
   */

  static int[]  allowedElements = { XMLNode.XML_ELEMENT_IPARAMVALUE };
  /**
   * Used both as the method name set on the output and as the intrinsic method name passed with
   * the request.
   */
  static String commandName = "DeleteInstance";
  static String attrType = "CDATA";

  // parameters
  static String XMLP_INSTANCENAME = "InstanceName";

  static Vector allowedAttrs;

  public XMLDeleteInstance() {
    super();
  }

  public void execute (HTTPWriter pw, XMLNode node, CIMObjectPath path, CIMOMHandle hdl) throws CIMException, MalformedURLException {

    /* <IPARAMVALUE NAME="InstanceName">
        <INSTANCENAME CLASSNAME="Sample_Device"><KEYBINDING NAME="UUID">
         <KEYVALUE VALUETYPE="string">2345678911</KEYVALUE></KEYBINDING>
          </INSTANCENAME>
      */

    //check for the name
    String name = node.getAttribute(paramName);

    // The match ignores case, so NAME="instancename" is accepted. Any other name is rejected
    // before the child element is read.
    if(!name.equalsIgnoreCase(XMLP_INSTANCENAME)) {
      throw new CIMException(CIMException.CIM_ERR_INVALID_PARAMETER,
          "Parameter name was "+name);
    }

    node = node.getChild();
    if (node == null) {
      throw new CIMException(CIMException.CIM_ERR_INVALID_PARAMETER,
          "No element within <IPARAMVALUE>");
    }


    // getInstanceName updates path from the INSTANCENAME element, so path must be filled in before
    // deleteInstance is called on the handle.
    getInstanceName(node, path);

    hdl.deleteInstance(path);

  }


  public static void deleteInstance(org.ralraria.wbemcmd.xml.HTTPOutput output, org.ralraria.wbem.cim.CIMObjectPath path)
      throws org.ralraria.wbem.cim.CIMException {

    String extra;

    Vector params = new Vector();

    output.setMethod(commandName);

    // The instance name is not sent as a Param but as preformatted text in extra, so params stays
    // empty.
    extra = instanceNameToKey(path,"InstanceName");

    intrinsicMethod(output, path, commandName, params, extra);


  }
}
