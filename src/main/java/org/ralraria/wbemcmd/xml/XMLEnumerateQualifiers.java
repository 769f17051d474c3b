/*
 * Implements EnumerateQualifiers. execute prints each qualifier type that the CIMOM handle returns
 * for the path. The static enumerateQualifiers sends a request without parameters and parses every
 * qualifier declaration element in the reply into a CIMQualifierType. enumQualifierTypes forwards
 * to enumerateQualifiers.
 */
package org.ralraria.wbemcmd.xml;

import java.net.MalformedURLException;

import org.ralraria.wbem.cim.CIMException;
import org.ralraria.wbem.cim.CIMObjectPath;
import org.ralraria.wbem.cim.CIMQualifierType;
import org.ralraria.wbem.client.CIMOMHandle;
import org.ralraria.wbemcmd.utils.SimpleEnum;

public class XMLEnumerateQualifiers extends XMLQualifier
{

  /*
  <SIMPLEREQ>
          <IMETHODCALL NAME="EnumerateQualifiers">
          <LOCALNAMESPACEPATH>
          <NAMESPACE NAME="root"></NAMESPACE>
          <NAMESPACE NAME="cimv2"></NAMESPACE>
          </LOCALNAMESPACEPATH>
          </IMETHODCALL>
          </SIMPLEREQ>
    */
  static String commandName = "EnumerateQualifiers";

  public void execute (HTTPWriter pw, XMLNode node, CIMObjectPath path, CIMOMHandle hdl) throws CIMException, MalformedURLException {
    java.util.Enumeration enumValue = hdl.enumQualifierTypes(path);


    while (enumValue.hasMoreElements()) {
      CIMQualifierType qual = (CIMQualifierType)enumValue.nextElement();

      pw.println(qual.toXml());
    }

  }

  public static java.util.Enumeration enumQualifierTypes(HTTPOutput output, CIMObjectPath path)
      throws CIMException {

    return enumerateQualifiers(output, path);

  }

  public static java.util.Enumeration enumerateQualifiers(HTTPOutput output, CIMObjectPath path)
      throws CIMException {

    path.getObjectName();

    SimpleEnum se = new SimpleEnum();

    XMLNode   result;

    output.setMethod(commandName);

    // No parameters are passed. The cast picks the intrinsicMethod overload that takes a String.
    result = intrinsicMethod(output, path, commandName, (String)null);

    // Pick up the response
    while(result != null) {
      // Wade to the QualifierDeclaration
      result = result.findElement(XMLNode.XML_ELEMENT_QUALIFIER_DECLARATION);

      if(result == null)
        return(se);

      CIMQualifierType cqt = new CIMQualifierType();

      // processQualifierDecl fills cqt and returns the node the next search starts from, which
      // drives the loop. A null return, or no further declaration, ends it.
      result = processQualifierDecl( result, cqt);

      se.addElement(cqt); //add to the enumeration

    }
    return(se);

  }

}
