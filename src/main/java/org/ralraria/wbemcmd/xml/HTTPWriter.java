package org.ralraria.wbemcmd.xml;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Vector;

/**
 * Writes to a stream: CIM-XML lines (println, used by the server-side XML operation handlers)
 * and whole HTTP responses of a CIM listener (the send* methods), as DSP0200 describes them.
 */
public class HTTPWriter {

    /** The XML prolog that starts every CIM-XML message */
    public static final String XML_CIM_HEADER1 = "<?xml version=\"1.0\" encoding=\"utf-8\"?>";
    /** The start tag of the CIM element that holds the MESSAGE */
    public static final String XML_CIM_HEADER2 = "<CIM CIMVERSION=\"2.0\" DTDVERSION=\"2.0\">";

    private OutputStream out;
    /** Header lines added to the next response only, e.g. a WWW-Authenticate challenge */
    private Vector<String> options = new Vector<String>();
    private boolean useHTTP11 = true;
    private boolean useMPost = false;
    /** "NN-" from the ns of the M-POST extension header, put before the CIM headers */
    private String nsPrefix = "";

    /**
     * @param out      the stream to write to (e.g. the output of an accepted socket)
     * @param hostName the local host name; responses do not need it
     */
    public HTTPWriter(OutputStream out, String hostName) {
        // Only the stream is kept; hostName is dropped.
        this.out = out;
    }

    /**
     * Writes a line at once. A write failure is not reported here (the handlers calling this
     * cannot take an IOException); it shows on the next send.
     * @param s the line
     */
    public void println(String s) {
        try {
            // Lines end with "\n", not CRLF, and are flushed at once, so they reach the stream
            // before any later send.
            out.write((s + "\n").getBytes(StandardCharsets.UTF_8));
            out.flush();
        } catch (IOException e) {
        }
    }

    /**
     * Adds a header line to the next response.
     * @param header the whole header line, e.g. "WWW-Authenticate: Basic \"host:5988\""
     */
    public void addOption(String header) {
        // Options go out with the next response only, so a challenge for a 401 must be added
        // before that sendError.
        options.add(header);
    }

    /**
     * @param useHTTP11 true to answer with HTTP/1.1, false for HTTP/1.0
     */
    public void setUseHTTP11ForResponse(boolean useHTTP11) {
        this.useHTTP11 = useHTTP11;
    }

    /**
     * Answers an M-POST: the response carries "Ext:" and the CIM headers get the ns prefix of
     * the request's extension header.
     * @param useMPost   true if the request was an M-POST
     * @param extnHeader the Man or Opt header line of the request, e.g.
     *                   "Man: http://www.dmtf.org/cim/mapping/http/v1.0 ; ns=73"
     */
    public void setUseMPostForResponse(boolean useMPost, String extnHeader) {
        this.useMPost = useMPost;
        // Reset first, so an M-POST without ns, or a later plain POST, keeps no prefix from
        // before.
        nsPrefix = "";
        int i = extnHeader == null ? -1 : extnHeader.indexOf("ns=");
        if (useMPost && i != -1) {
            int j = i + 3;
            // Only the digits after "ns=" are taken: "ns=73 ;" gives "73-", and the header becomes
            // "73-CIMExport: MethodResponse".
            while (j < extnHeader.length() && Character.isDigit(extnHeader.charAt(j)))
                j++;
            nsPrefix = extnHeader.substring(i + 3, j) + "-";
        }
    }

    /**
     * Answers an export request that was processed: HTTP 200 with one EXPMETHODRESPONSE per
     * export method call, in a SIMPLEEXPRSP, or in a MULTIEXPRSP for several.
     * @param id    the ID of the request MESSAGE
     * @param names the names of the export methods called, in request order
     */
    public void sendCIMHTTPIndicationResponse(String id, Vector<String> names) throws IOException {
        StringBuffer rsp = new StringBuffer();
        for (int i = 0; i < names.size(); i++)
            rsp.append("<SIMPLEEXPRSP>\n<EXPMETHODRESPONSE NAME=\"" + escape(names.elementAt(i))
                       + "\"/>\n</SIMPLEEXPRSP>\n");
        // One name gives the SIMPLEEXPRSP alone. An empty names vector leaves the MESSAGE empty.
        String body = names.size() > 1 ? "<MULTIEXPRSP>\n" + rsp + "</MULTIEXPRSP>\n" : rsp.toString();
        send(200, new String[] {"CIMExport: MethodResponse"}, message(id, body));
    }

    /**
     * Answers a request without body: HTTP 200, empty body.
     */
    public void sendEmptyCIMHTTPIndicationResponse() throws IOException {
        send(200, new String[0], "");
    }

    /**
     * Answers an export request that is not valid CIM-XML: HTTP 400 with the CIMError header,
     * and a body whose EXPMETHODRESPONSE carries an ERROR (CIM_ERR_FAILED) with the description.
     * @param code        the CIMError value, e.g. "request-not-valid"
     * @param id          the ID of the request MESSAGE
     * @param description what is wrong
     * @param method      the export method name to answer for
     */
    public void sendCIMXMLError(String code, String id, String description, String method)
        throws IOException {
        // CODE 1 is the CIM_ERR_FAILED status the class comment names.
        String body = "<SIMPLEEXPRSP>\n<EXPMETHODRESPONSE NAME=\"" + escape(method) + "\">\n"
            + "<ERROR CODE=\"1\" DESCRIPTION=\"" + escape(description) + "\"/>\n"
            + "</EXPMETHODRESPONSE>\n</SIMPLEEXPRSP>\n";
        send(400, new String[] {"CIMExport: MethodResponse", "CIMError: " + code}, message(id, body));
    }

    /**
     * Answers with an HTTP status and no body, e.g. 401, 400 or 501.
     * @param httpCode the HTTP status code
     */
    public void sendError(int httpCode) throws IOException {
        // Options already added, such as a WWW-Authenticate challenge, go out with this response.
        send(httpCode, new String[0], "");
    }

    /**
     * Closes the stream, which closes the connection of a socket stream.
     */
    public void close() throws IOException {
        // The flush comes before close so that no buffered bytes are lost.
        out.flush();
        out.close();
    }

    /** Writes a whole response: status line, headers, the added options, body */
    private void send(int code, String[] cimHeaders, String body) throws IOException {
        // Content-Length counts UTF-8 bytes, not chars: the body "é" gives 2.
        byte[] b = body.getBytes(StandardCharsets.UTF_8);
        StringBuffer sb = new StringBuffer();
        sb.append((useHTTP11 ? "HTTP/1.1 " : "HTTP/1.0 ") + code + " " + reason(code) + "\r\n");
        // Content-Type is sent only with a body; an empty response still sends "Content-Length:
        // 0".
        if (b.length > 0)
            sb.append("Content-Type: application/xml; charset=\"utf-8\"\r\n");
        sb.append("Content-Length: " + b.length + "\r\n");
        // An empty "Ext:" header marks the answer to an M-POST.
        if (useMPost)
            sb.append("Ext:\r\n");
        for (int i = 0; i < cimHeaders.length; i++)
            sb.append(nsPrefix + cimHeaders[i] + "\r\n");
        for (int i = 0; i < options.size(); i++)
            sb.append(options.elementAt(i) + "\r\n");
        // Cleared here, so each option applies to exactly one response.
        options.clear();
        // The blank line ends the headers; the body bytes follow.
        sb.append("\r\n");
        out.write(sb.toString().getBytes(StandardCharsets.UTF_8));
        out.write(b);
        out.flush();
    }

    /** Wraps a response element in the CIM and MESSAGE elements */
    private static String message(String id, String rsp) {
        // The id is escaped because it is an attribute value.
        return XML_CIM_HEADER1 + "\n" + XML_CIM_HEADER2 + "\n<MESSAGE ID=\"" + escape(id)
            + "\" PROTOCOLVERSION=\"1.0\">\n" + rsp + "</MESSAGE>\n</CIM>\n";
    }

    private static String reason(int code) {
        switch (code) {
        case 200: return "OK";
        case 400: return "Bad Request";
        case 401: return "Unauthorized";
        case 501: return "Not Implemented";
        // Other codes get the generic phrase "Error", while the status code is still sent as
        // given.
        default: return "Error";
        }
    }

    /** Escapes text for an XML attribute value */
    private static String escape(String s) {
        // '&' is replaced first, so the entities added after it are not escaped again: "<" gives
        // "&lt;", not "&amp;lt;".
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
