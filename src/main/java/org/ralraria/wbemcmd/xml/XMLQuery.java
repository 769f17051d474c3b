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
public class XMLQuery extends XMLClass
{
  static String commandName = "ExecQuery";
		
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
    // These three output flags are fixed and never read from the request; they only control how
    // each instance is written below.
    boolean localOnly = false;
    boolean includeQualifiers = true;
    boolean includeClassOrigin = false;
    
    String className = node.extractParameterValueAttr(XMLP_CLASSNAME,
      XMLNode.XML_ELEMENT_CLASSNAME, paramName);
        
    // The ClassName parameter is required. A request without it fails before any query runs.
    if (className == null) {
      throw new CIMException(
        "CIM_ERR_NOT_FOUND", "Class was null");
    }

    // The client escapes the query text with XMLEscape when it builds the request, so it is
    // unescaped here. A missing Query parameter becomes an empty string.
    String query =
      XMLCIM.xmlCIMEscape.xmlCIMUnescape(
        node.extractParameterValue(XMLP_QUERY, ""));
    // If the request has no QueryLanguage parameter, "1" is used.
    String qls = node.extractParameterValue(XMLP_QUERYLANGUAGE, "1");
    
    path.setObjectName(className);
    // This call only checks that the class exists. If it is missing, it throws before the query
    // runs and nothing is written.
    hdl.getClass(path, false);  // See if it is there, throws exp if not
    
    path.setObjectName(className);
    Enumeration enumValue =
      hdl.execQuery(path, query, qls);

    while(enumValue.hasMoreElements())
    {
      CIMInstance ci = (CIMInstance) enumValue.nextElement();

      // The instance path is built from the instance's class name and keys, plus the namespace of
      // the request path.
      CIMObjectPath cop = new CIMObjectPath(ci.getClassName(), ci.getKeyValuePairs());
      cop.setNameSpace(path.getNameSpace());
      // The client parser expects each result as VALUE.NAMEDINSTANCE holding INSTANCENAME and then
      // INSTANCE.
      pw.println("<VALUE.NAMEDINSTANCE>");
      pw.println(cop.toXml());
      pw.println(ci.toXml(null, localOnly, includeQualifiers, includeClassOrigin, null));
      pw.println("</VALUE.NAMEDINSTANCE>");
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
   * @param query query statement
   * @param ql query language
   * @exception CIMException
   */
  public static Enumeration execQuery(HTTPOutput output,
    CIMObjectPath path,
    String query,
    String ql)
    throws CIMException
  {
    String className = path.getObjectName();
	  SimpleEnum se = new SimpleEnum();

	  Vector params = new Vector();
	  output.setMethod(commandName);
	 
	  if (null == className) {
	    throw new CIMException(
	      "CIM_ERR_NOT_FOUND", "Class was null");
	  }

    // "NotSet" means no ClassName parameter is sent.
    if (!className.equals("NotSet")) {
	    params.addElement(
        new Param(
          XMLP_CLASSNAME, 
          Param.VALUESET, "<CLASSNAME NAME=\"" + className + "\"/>"));
	  }
	  
    params.addElement(new Param(XMLP_QUERY, XMLCIM.xmlCIMEscape.XMLEscape(query)));
    // A null ql is sent as the text "null".
    params.addElement(new Param(XMLP_QUERYLANGUAGE, ql + ""));

	  XMLNode result = intrinsicMethod(output, path, commandName, params);
	 
	  if(result == null) {
	    // A missing result gives an empty enumeration, never null.
	    return se;
	  }

	  while (result != null) {
      if(result.getToken() == XMLNode.XML_ELEMENT_VALUE_NAMEDOBJECT ||
        result.getToken() == XMLNode.XML_ELEMENT_VALUE_NAMEDINSTANCE) {
	      // INSTANCENAME must come first and is checked but not kept. The INSTANCE is searched
	      // from the sibling that follows it.
	      XMLNode lresult = result.getChild();
	      if (lresult == null || 
            lresult.getToken() != XMLNode.XML_ELEMENT_INSTANCENAME) {
          throw new CIMException("XMLERROR", "XMLEnumerationInstances.enumInstances", "Need <INSTANCENAME>"); 
        }
  
        lresult = lresult.getNext();
        if (lresult == null) {
          throw new CIMException("XMLERROR", "XMLEnumerationInstances.enumInstances", "Need <INSTANCE> - no node"); 
        }
        lresult = lresult.findElement(XMLNode.XML_ELEMENT_INSTANCE);
  
        if (lresult == null) {
          throw new CIMException("XMLERROR", "XMLEnumerationInstances.enumInstances", "Need <INSTANCE> - no node found"); 
        }
  
        CIMInstance cimInstance = new CIMInstance(lresult);
        se.addElement(cimInstance);
        result = result.getNext();
      } else if (result.getToken() == XMLNode.XML_ELEMENT_VALUE_OBJECT) {
        XMLNode lresult = result.getChild();

        lresult = lresult.findElement(XMLNode.XML_ELEMENT_INSTANCE);
        // The first entry without an INSTANCE ends the loop. Later siblings are never read.
        if (lresult == null) {
          // We've obviously run out of them 
          return se;
        }
       
        CIMInstance cimInstance = new CIMInstance(lresult);
        se.addElement(cimInstance);
        result = result.getNext();
      } else {
        // Any other element is searched for an INSTANCE child; if none is found, the loop stops in
        // the same way.
        XMLNode lresult = result.childFindElement(XMLNode.XML_ELEMENT_INSTANCE);
        if (lresult == null) {
          // We've obviously run out of them 
          return se;
        }
       
        CIMInstance cimInstance = new CIMInstance(lresult);
        se.addElement(cimInstance);
        result = result.getNext();
      }
    }
    
  	return se;
  }
}
