// Stand-in for a CIMOM (wbemexec) that cannot be had here: it answers one CIM-XML request itself.
package org.ralraria.wbemcmd.cimom;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.Vector;

import org.ralraria.wbem.cim.CIMDataType;
import org.ralraria.wbem.cim.CIMException;
import org.ralraria.wbem.cim.CIMObjectPath;
import org.ralraria.wbem.cim.CIMProperty;
import org.ralraria.wbem.cim.CIMValue;
import org.ralraria.wbemcmd.xml.HTTPWriter;
import org.ralraria.wbemcmd.xml.XMLCIM;
import org.ralraria.wbemcmd.xml.XMLClass;
import org.ralraria.wbemcmd.xml.XMLNode;
import org.ralraria.wbemcmd.xml.XMLOperation;
import org.ralraria.wbemcmd.xml.XMLOperationGeneric;
import org.ralraria.wbemcmd.xml.XMLParse;

/**
 * Main of the wbemexec stand-in: wbemexec [-t ms] [request-file]. Reads one CIM-XML request (no
 * HTTP headers) from the file, or from standard input, and writes the CIM-XML reply to standard
 * output. An IMETHODCALL is handed to the project's XML&lt;Operation&gt;.execute, a METHODCALL to
 * invokeMethod, both over a handle on the repository named by WBEMEXEC_REPOSITORY
 * (default /tmp/wbemexec-repository). CIM errors go back as ERROR elements; a request that cannot
 * be read, or a run past the timeout, ends with text on standard error and exit code 1.
 */
public class WbemExecCIMOM {

    public static void main(String[] args) throws Exception {
        String file = null;
        int timeout = 0;
        // Only -t is read. Any other option is skipped, and a value after it is taken as the
        // request file unless a later argument replaces it. The wbemexec client itself uses
        // options such as -h, -p, -u and -w to send the request to a CIM server.
        for (int i = 0; i < args.length; i++) {
            if (args[i].equals("-t") && i + 1 < args.length)
                timeout = Integer.parseInt(args[++i]);
            else if (!args[i].startsWith("-"))
                file = args[i];
        }
        if (timeout > 0)
            watch(timeout);

        XMLNode call;
        String id;
        try {
            Reader in = new InputStreamReader(
                file == null ? System.in : new FileInputStream(file), "UTF-8");
            XMLNode cim = new XMLParse(in).parse();
            if (cim == null)
                throw new CIMException(CIMException.CIM_ERR_FAILED, "No CIM-XML request");
            XMLNode message = XMLOperationGeneric.XMLGetCIMElement(cim);
            id = message.mustGetAttribute("ID");
            call = message.mustChildFindElement(XMLNode.XML_ELEMENT_SIMPLEREQ).mustGetChild();
        } catch (Exception e) {
            System.err.println("wbemexec: bad request: " + e);
            System.exit(1);
            return;
        }
        boolean extrinsic = call.getToken() == XMLNode.XML_ELEMENT_METHODCALL;
        String name = call.getAttribute("NAME");
        String response = extrinsic ? "METHODRESPONSE" : "IMETHODRESPONSE";

        String result;
        try {
            String repositoryFile = System.getenv("WBEMEXEC_REPOSITORY");
            WbemExecRepository repository = new WbemExecRepository(
                repositoryFile != null ? repositoryFile : "/tmp/wbemexec-repository");
            WbemExecHandle handle = new WbemExecHandle(repository);
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            HTTPWriter bodyWriter = new HTTPWriter(body, "localhost");
            if (extrinsic)
                extrinsic(call, name, bodyWriter, handle);
            else
                intrinsic(call, name, bodyWriter, handle);
            repository.save();
            result = body.toString("UTF-8");
            if (!extrinsic)
                result = "<IRETURNVALUE>\n" + result + "</IRETURNVALUE>";
        } catch (CIMException e) {
            result = error(e.getCode(), e.getDescription() != null ? e.getDescription() : e.getID());
        } catch (Exception e) {
            e.printStackTrace();
            result = error(1, e.toString());
        }

        HTTPWriter pw = new HTTPWriter(System.out, "localhost");
        pw.println(HTTPWriter.XML_CIM_HEADER1);
        pw.println(HTTPWriter.XML_CIM_HEADER2);
        pw.println("<MESSAGE ID=\"" + id + "\" PROTOCOLVERSION=\"1.0\"><SIMPLERSP>");
        pw.println("<" + response + " NAME=\"" + name + "\">");
        pw.println(result);
        pw.println("</" + response + "></SIMPLERSP></MESSAGE></CIM>");
        System.out.flush();
        System.exit(0);
    }

    /**
     * Ends the process with exit code 1 when the request takes longer than timeout ms.
     */
    private static void watch(final int timeout) {
        Thread watchdog = new Thread() {
            public void run() {
                try {
                    Thread.sleep(timeout);
                } catch (InterruptedException e) {
                    return;
                }
                System.err.println("wbemexec: no reply within " + timeout + " ms");
                Runtime.getRuntime().halt(1);
            }
        };
        watchdog.setDaemon(true);
        watchdog.start();
    }

    /**
     * Runs XML&lt;name&gt;.execute (ExecQuery is XMLQuery) with the path of LOCALNAMESPACEPATH and
     * the first IPARAMVALUE.
     */
    private static void intrinsic(XMLNode call, String name, HTTPWriter pw, WbemExecHandle handle)
            throws Exception {
        CIMObjectPath path = null;
        XMLNode param = null;
        for (XMLNode n = call.getChild(); n != null; n = n.getNext()) {
            if (path == null && n.getToken() == XMLNode.XML_ELEMENT_LOCALNAMESPACEPATH)
                path = new CIMObjectPath(null, nameSpace(n));
            else if (param == null && n.getToken() == XMLNode.XML_ELEMENT_IPARAMVALUE)
                param = n;
        }
        if (path == null)
            throw new CIMException(CIMException.CIM_ERR_INVALID_PARAMETER, "No LOCALNAMESPACEPATH");
        XMLOperation op;
        try {
            op = (XMLOperation) Class.forName("org.ralraria.wbemcmd.xml.XML"
                + ("ExecQuery".equals(name) ? "Query" : name)).getDeclaredConstructor().newInstance();
        } catch (Exception e) {
            throw new CIMException(CIMException.CIM_ERR_NOT_SUPPORTED, "Operation " + name);
        }
        op.execute(pw, param, path, handle);
    }

    /**
     * Answers a METHODCALL: RETURNVALUE and the out PARAMVALUEs of invokeMethod.
     */
    private static void extrinsic(XMLNode call, String name, HTTPWriter pw, WbemExecHandle handle)
            throws Exception {
        XMLNode target = call.mustGetChild();   // LOCALINSTANCEPATH or LOCALCLASSPATH
        XMLNode nsNode = target.mustChildFindElement(XMLNode.XML_ELEMENT_LOCALNAMESPACEPATH);
        CIMObjectPath path = new CIMObjectPath(null, nameSpace(nsNode));
        XMLNode object = nsNode.getNext();
        if (object != null && object.getToken() == XMLNode.XML_ELEMENT_INSTANCENAME) {
            path.setObjectName(object.mustGetAttribute("CLASSNAME"));
            XMLClass.getInstanceName(object, path);
        } else if (object != null && object.getToken() == XMLNode.XML_ELEMENT_CLASSNAME) {
            path.setObjectName(object.mustGetAttribute("NAME"));
        } else {
            throw new CIMException(CIMException.CIM_ERR_INVALID_PARAMETER, "No object to invoke on");
        }
        Vector in = new Vector();
        Vector out = new Vector();
        for (XMLNode n = target.getNext(); n != null; n = n.getNext()) {
            if (n.getToken() == XMLNode.XML_ELEMENT_PARAMVALUE && n.getChild() != null)
                in.addElement(new CIMProperty(n.mustGetAttribute("NAME"), new CIMValue(n.getChild())));
        }
        CIMValue result = handle.invokeMethod(path, name, in, out);
        if (result != null)
            pw.println("<RETURNVALUE PARAMTYPE=\"" + typeName(result) + "\">" + result.toXml()
                + "</RETURNVALUE>");
        for (int i = 0; i < out.size(); i++) {
            CIMProperty p = (CIMProperty) out.elementAt(i);
            pw.println("<PARAMVALUE NAME=\"" + p.getName() + "\" PARAMTYPE=\""
                + typeName(p.getValue()) + "\">" + p.getValue().toXml() + "</PARAMVALUE>");
        }
    }

    private static String typeName(CIMValue v) throws CIMException {
        return CIMDataType.convertTypeEnumToString(v.getType().getType());
    }

    /**
     * "root/cimv2" from the NAMESPACE children of a LOCALNAMESPACEPATH.
     */
    private static String nameSpace(XMLNode node) throws CIMException {
        StringBuffer ns = new StringBuffer();
        for (XMLNode n = node.getChild(); n != null; n = n.getNext()) {
            if (n.getToken() == XMLNode.XML_ELEMENT_NAMESPACE) {
                if (ns.length() > 0)
                    ns.append('/');
                ns.append(n.mustGetAttribute("NAME"));
            }
        }
        return ns.toString();
    }

    private static String error(int code, String description) {
        return "<ERROR CODE=\"" + code + "\" DESCRIPTION=\""
            + XMLCIM.xmlCIMEscape.XMLEscape(String.valueOf(description)) + "\"/>";
    }
}
