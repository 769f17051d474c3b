package org.ralraria.wbemcmd.xml;

import java.net.MalformedURLException;
import java.util.Enumeration;
import java.util.Vector;

import org.ralraria.wbem.cim.CIMException;
import org.ralraria.wbem.cim.CIMObjectPath;
import org.ralraria.wbem.client.CIMOMHandle;
import org.ralraria.wbemcmd.utils.SimpleEnum;

/**
 * Utility class to process the XML representations of an "associatorNames"
 * operation.
 */
public class XMLAssociatorNames extends XMLClass {
    static String commandName = "AssociatorNames";

    /** ************************************************************
     * Run an associatorNames operation.
     * 
     * @param pw The stream on which to send the results.
     * @param node The parse tree for the request.
     * @param path The reference used for the request
     * @param hdl The current CIMOM handle.
     * @exception CIMException .
     ***************************************************************** */
    public void execute(HTTPWriter pw,
                        XMLNode node,
                        CIMObjectPath path,
                        CIMOMHandle hdl)
    throws CIMException, MalformedURLException {
        XMLNode tmpNode = null;

        // Both values are null when the request omits them.
        String role = node.extractParameterValue (XMLP_ROLE, (String) null);
        String resultRole = node.extractParameterValue (XMLP_RESULTROLE,
                                                        (String) null);

        // First get the value of the object.
        tmpNode = node;
        // Walks the siblings to the first IPARAMVALUE named by XMLP_OBJECTNAME. A CLASSNAME child
        // replaces path but keeps its namespace. An INSTANCENAME child is handed to
        // getInstanceName together with path. Any other child leaves path unchanged.
        while (tmpNode != null) {
            if (tmpNode.getToken () == XMLNode.XML_ELEMENT_IPARAMVALUE) {
                String attr = tmpNode.getAttribute (paramName);
                if (attr != null && attr.equalsIgnoreCase (XMLP_OBJECTNAME)) {
                    // tmpNode now points at the child. The break below ends the walk before
                    // getNext, so the child's siblings are never scanned.
                    tmpNode = tmpNode.getChild ();
                    if (tmpNode == null) {
                        throw new CIMException("CIM_ERR_FAILED",
                                               "Needed a child for <IPARAMVALUE> "
                                               + "when handling AssociatorNames");
                    }
                    int token = tmpNode.getToken ();
                    if (token == XMLNode.XML_ELEMENT_CLASSNAME) {
                        String name = tmpNode.mustGetAttribute ("NAME");
                        path = new CIMObjectPath(name, path.getNameSpace());
                    } else if (token == XMLNode.XML_ELEMENT_INSTANCENAME) {
                        getInstanceName (tmpNode, path);
                    }
                    break;
                }
            }
            tmpNode = tmpNode.getNext ();
        }

        // The filters come from the NAME attribute of the CLASSNAME child, and are null if absent.
        String resultClass = node.extractParameterValueAttr(XMLP_RESULTCLASS,
                             XMLNode.XML_ELEMENT_CLASSNAME, paramName);
        String assocClass = node.extractParameterValueAttr(XMLP_ASSOCCLASS,
                             XMLNode.XML_ELEMENT_CLASSNAME, paramName);

        // Now that we have all of the parameters just call the associatorNames
        // method.
        Enumeration enumValue =
            hdl.associatorNames(path, assocClass, resultClass, role, resultRole);

        // A null enumeration writes nothing to pw.
        if (enumValue != null)
            while (enumValue.hasMoreElements ()) {
                CIMObjectPath cop = (CIMObjectPath) enumValue.nextElement ();

                cop.getFullNameSpace ();

                pw.println (cop.toXml ());
            }
    }

    /** ************************************************************
     * Run an associatorNames operation.
     *
     * @param output  The HTTP output stream.
     * @param path The reference used for the request
     * @param assocClass The AssocClass to be used.
     * @param resultClass The ResultClass to be used.
     * @param role The role to be used.
     * @param resultRole The ResultRole to be used.
     * @return The resulting enumeration, empty if there is no result.
     * @exception CIMException .
     ***************************************************************** */
    public static Enumeration getNames (
        HTTPOutput output, CIMObjectPath path,
        String assocClass, String resultClass, String role, String resultRole)
    throws CIMException {
       // Role and ResultRole go as Params, which are wrapped in VALUE. The object name and class
       // filters go into extra as raw XML.
       Vector params = new Vector();
       output.setMethod(commandName);

       if (role != null) {
           params.addElement(new Param(XMLP_ROLE, role));
       }
       if (resultRole != null) {
           params.addElement(new Param(XMLP_RESULTROLE, resultRole));
       }

       String extra = null;
       // A path with keys is sent as an instance name through toXml. A null or empty key set sends
       // only a CLASSNAME.
       if (path.getKeys() != null && path.getKeys().size() > 0) {
           try {
               extra = "<IPARAMVALUE NAME=\"" + XMLP_OBJECTNAME + "\">" +
                            path.toXml() +
                       "</IPARAMVALUE>";
           } catch (MalformedURLException mue) {
               throw new CIMException("CIM_ERR_INVALID_PARAMETER", mue);
           }
       }
       else {
           extra = "<IPARAMVALUE NAME=\"" + XMLP_OBJECTNAME + "\">" +
                            "<CLASSNAME NAME=\"" +
                                path.getObjectName() + "\"/>" +
                       "</IPARAMVALUE>";
       }

       if (assocClass != null) {
           // Class names are placed as-is into the NAME attribute.
           extra = extra.concat("<IPARAMVALUE NAME=\"" +XMLP_ASSOCCLASS+ "\">" +
                            "<CLASSNAME NAME=\"" + assocClass + "\"/>" +
                       "</IPARAMVALUE>");
       }
       if (resultClass != null) {
           extra = extra.concat("<IPARAMVALUE NAME=\"" +
                                    XMLP_RESULTCLASS + "\">" +
                            "<CLASSNAME NAME=\"" + resultClass + "\"/>" +
                       "</IPARAMVALUE>");
       }

       XMLNode result = intrinsicMethod (output, path, commandName, params,
                                         extra);
       // The caller always gets an enumeration, empty when there is no result, never null.
       if (result != null) {
           SimpleEnum se = new SimpleEnum();
           // Each sibling becomes one path. An OBJECTPATH without a child is skipped. A CLASSNAME
           // or INSTANCENAME takes the request path's namespace. Any other element aborts the
           // whole result with an exception.
           for ( ; result != null; result = result.getNext() ) {
               CIMObjectPath cop = null;
               int token = result.getToken();
               if (token == XMLNode.XML_ELEMENT_OBJECTPATH) {
                   XMLNode child = result.getChild();
                   if(child == null)
                   {
                       // Skip OBJECTPATH elements without a child
                       continue;
                   }
                   cop = new CIMObjectPath(child);
               }
               else if (token == XMLNode.XML_ELEMENT_INSTANCEPATH) {
                       cop = new CIMObjectPath(result);
               }
               else if (token == XMLNode.XML_ELEMENT_CLASSNAME) {
                       String name = result.mustGetAttribute("NAME");
                       cop = new CIMObjectPath(name, path.getNameSpace());
               }
               else if (token == XMLNode.XML_ELEMENT_INSTANCENAME) {
                       cop = new CIMObjectPath();
                       cop.setNameSpace(path.getNameSpace());
                       getInstanceName(result, cop);
               }
               else {
                       throw new CIMException("XMLERROR",
                           "XMLReferenceNames.getNames",
                           "Element cannot be used to extract a path");
               }
               se.addElement(cop);
           }
           return se;
       }
       return new SimpleEnum();
    }


}
