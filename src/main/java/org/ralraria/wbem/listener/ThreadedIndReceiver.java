/*
 * Serves one accepted indication connection: it reads HTTP requests from the socket in a loop,
 * parses each CIM-XML export message into indications, replies to the sender and then passes each
 * indication to the owning CIMHTTPListener. A request with an empty body gets an empty success
 * reply. HTTP errors get 401, 400 or 501 replies, and a malformed export message gets a CIM-XML
 * request-not-valid reply. After a 401, a 400 or a CIM-XML error the loop waits for the next
 * request on the same socket. The thread ends when reading fails, after a 501, or when the reader
 * reports a forced close.
 */
package org.ralraria.wbem.listener;

import java.io.IOException;
import java.net.Socket;
import java.util.Enumeration;
import java.util.Vector;

import org.ralraria.wbem.cim.CIMException;
import org.ralraria.wbem.cim.CIMInstance;
import org.ralraria.wbemcfg.GlobalConfig;
import org.ralraria.wbemcmd.utils.Log;
import org.ralraria.wbemcmd.xml.HTTPException;
import org.ralraria.wbemcmd.xml.HTTPReader;
import org.ralraria.wbemcmd.xml.HTTPWriter;
import org.ralraria.wbemcmd.xml.OperationContext;
import org.ralraria.wbemcmd.xml.XMLNode;
import org.ralraria.wbemcmd.xml.XMLParse;

/**
 * ThreadedIndReceiver will process ONE Indication Destination connection
 * and remain available to process any number of additional indications
 * coming on the same "High Performance" connection.<p>
 */
class ThreadedIndReceiver extends Thread {
    /**
     * The accepted connection; its remote address and port form the thread name, and run wraps it
     * in the reader and writer.
     */
    Socket insocket;
    CIMHTTPListener listener;
    XMLParse xml = null;
    XMLNode node = null;
    /**
     * Both are created at the start of run and used only by this thread; they are set to null when
     * the connection is closed on purpose.
     */
    private HTTPReader reader;
    private HTTPWriter out;

    // XML attribute names and expected values
    static final String CIMVERSION = "CIMVERSION";
    static final String DTDVERSION = "DTDVERSION";
    static final String MSG_ID = "ID";
    static final String PROTOCOLVERSION = "PROTOCOLVERSION";
    /**
     * The three version values are compared with the CIMVERSION, DTDVERSION and PROTOCOLVERSION
     * attributes. A mismatch only records nodeError for the debug log and does not by itself
     * reject the request.
     */
    static final String CIMVERSION_VALUE = "2.0";
    static final String DTDVERSION_VALUE = "2.0";
    static final String PROTOCOLVERSION_VALUE = "1.0";
    static final String INDICATION_TYPE = "TYPE";
    static final String EXPORT_INDICATION = "ExportIndication";
    static final String CIMEXPORT_METHOD = "CIMExportMethod";
    static final String CIM_REQ_NOTVALID = "request-not-valid";
    static final String NAME = "NAME";
    static int hNum = 0;

    /**
     * Naming the thread "address:port" lets debug log lines be matched to the sender connection.
     */
    ThreadedIndReceiver(Socket s, CIMHTTPListener listener) {
        insocket = s;
        this.listener = listener;
        setName(insocket.getInetAddress().getHostAddress() + ':' + insocket.getPort());

    }

    /** Receives indications on this connection until it is closed */
    @Override
    public void run() {
        if (GlobalConfig.DEBUG_XML)
            Log.println("Processing thread - " + getName());
        XMLNode node = null;
        String reqURL = null;
        // Only incremented when DEBUG_XML is on, so it counts requests just for the log.
        int counter = 0;
        Vector<String>returnHeaders = new Vector<String>();
        // Set when the MESSAGE element's ID is read and not reset between requests. An error
        // raised before that point reports the previous request's id, or "not set" on the first
        // request.
        String id = "not set";
        // Also kept across requests and only logged, so it may describe an earlier message.
        String nodeError = null;

        try {
            // If the reader or writer cannot be built, the thread returns without sending anything
            // and without closing the socket.
            reader = new HTTPReader(insocket);
            insocket.getInputStream();
            String hostName = "localhost";
            out = new HTTPWriter(insocket.getOutputStream(), hostName);
        } catch (Exception e) {
            if (GlobalConfig.DEBUG_XML) {
                Log.println("read Indication request failed. ");
                Log.printlnTransaction("CIMHTTPIndicationReceiver -Exception: " + e);
            }
            return;
        } // end catch

        try {
            // The label lets checks deep inside the indication loop abandon the current message
            // and wait for the next request.
            requestLoop: while (true) {
                if (GlobalConfig.DEBUG_XML) {
                    counter++;
                    Log.printlnTransaction("CIMHTTPIndicationReceiver Request Counter="
                                           + counter);
                }

                try {
                    // Process the HTTP headers 
                    returnHeaders = new Vector<String>();

                    // parseRequest fills returnHeaders, which is recreated for each request so
                    // that headers from earlier requests are not echoed in a later error reply.
                    node = reader.parseRequest(returnHeaders, false);
                    // A null node stands for a body of Content-Length 0. It is answered with 200
                    // OK and the connection stays open.
                    if( node == null ){ // empty Content-length packet
                        out.sendEmptyCIMHTTPIndicationResponse();
                        if (GlobalConfig.DEBUG_XML)
                            Log.println("received a packet with Content-Length: 0.  Returned HTTP 200 OK"); 
                        continue;    // Now read the next request
                    }; 

                    if (GlobalConfig.DEBUG_XML) {
                        Log.printlnTransaction("request parsed");
                    } // end if

                    // Check the HTTP M-post and HTTP 1.1 
                    out.setUseMPostForResponse(reader.isMPostRequest(), reader.getMPostExtnHeader() );
                    // The writer answers in the same style as the request, using M-POST with its
                    // extension header and HTTP/1.1 when the request did.
                    out.setUseHTTP11ForResponse(reader.isHTTP11Request() );

                } catch (IOException ioe) {
                    // An IOException while reading, including the sender closing the socket,
                    // closes the writer and the reader and ends the thread.
                    if (GlobalConfig.DEBUG_XML) {
                        Log.printlnTransaction("CIMHTTPIndicationReceiver -Exception: "
                                               + ioe);
                        Log.printlnTransaction("This may be due to Client did not send the indication request or client closed the connection. No action needed. CIMHTTPListener will close the connection. ");
                    }
                    try {
                        if (out != null) {
                            out.close();
                        }
                        if (reader != null) {
                            reader.close();
                        } // end if
                        return;
                    } catch (Exception ee) {
                        if (GlobalConfig.DEBUG_XML) {
                            Log.printlnTransaction("failed close the connection"
                                                   + ee.getMessage());
                        } // end if
                        return;
                    } // end catch
                }
                catch (HTTPException httpe) {
                    if (GlobalConfig.DEBUG_XML) {
                        Log.println("HTTPException occurred.");
                        Log.printlnTransaction("CIMHTTPIndicationReceiver -Exception: "
                                               + httpe);
                    } // end if

                    // Headers collected while parsing the failed request are added to the error
                    // response before it is sent.
                    for (int i = 0; i < returnHeaders.size(); i++) {
                        String hdr = returnHeaders.elementAt(i);
                        out.addOption(hdr);
                    } // end for
                    // After a 401 or a 400 the connection stays open for another request. After a
                    // 501 the writer is closed and the thread ends.
                    if (httpe.getId().equals("HTTP_ERR_AUTHENTICATE")) {
                        out.sendError(401);
                        continue;
                    } else if (httpe.getId().equals("HTTP_ERR_NOT_IMPLEMENTED")) {
                        out.sendError(501);
                        if( out != null){
                            out.close();
                        }
                        out = null;
                        reader = null;
                        return;
                    } else {
                        out.sendError(400);
                        continue;
                    } // end else
                } // end of catch 

                // Destination of the indications
                reqURL = reader.getRequestURL();
                // here we process the node and we need to build the response
                try { // catch 'CIMException' if node is invalid
                    // Any CIMException from these lookups or from building an instance reaches the
                    // catch below, which answers with request-not-valid and keeps the connection.
                    node = node.mustFindElement(XMLNode.XML_ELEMENT_CIM);
                    String cimattr = node.mustGetAttribute(CIMVERSION);
                    if (!cimattr.equals(CIMVERSION_VALUE)) nodeError = "Missing CIMVERSION "+ cimattr ;
                    cimattr = node.mustGetAttribute(DTDVERSION);
                    if (!cimattr.equals(DTDVERSION_VALUE)) nodeError = "Missing DTDVERSION "+ cimattr ;

                    // Process protocol to find the 'simple' node
                    node = node.mustChildFindElement(XMLNode.XML_ELEMENT_MESSAGE);
                    id = node.mustGetAttribute(MSG_ID);
                    // Check version and end
                    cimattr = node.mustGetAttribute(PROTOCOLVERSION);
                    if (!cimattr.equals(PROTOCOLVERSION_VALUE)) nodeError = "Missing PROTOCOLVERSION "+ cimattr ;

                    // May be multiple indications
                    XMLNode multi = node.childFindElement(XMLNode.XML_ELEMENT_MULTIEXPREQ);
                    // Without a MULTIEXPREQ wrapper, SIMPLEEXPREQ is looked up directly under
                    // MESSAGE, so single and batched exports share the loop below.
                    if (multi == null) multi = node; // put at the right level

                    // Parse the indications
                    Vector<CIMIndication>events = new Vector<CIMIndication>();
                    Vector<String>expIndNames = new Vector<String>();
                    // Each pass handles one SIMPLEEXPREQ and adds one entry to events and one to
                    // expIndNames, so both lists stay the same length.
                    multi = multi.mustChildFindElement(XMLNode.XML_ELEMENT_SIMPLEEXPREQ);
                    while (multi != null) {
                        // Note we don't know what this is an indication of yet

                        // Method Call node
                        node = multi.mustChildFindElement(XMLNode.XML_ELEMENT_EXPMETHODCALL);
                        // Get the request type
                        String expIndName = node.mustGetAttribute(NAME);
                        // One method other than ExportIndication (compared ignoring case) rejects
                        // the whole message. Indications already parsed from it are dropped and
                        // never delivered.
                        if( !expIndName.equalsIgnoreCase( EXPORT_INDICATION ) ) {
                            out.sendCIMXMLError(CIM_REQ_NOTVALID,id,"not a valid indication method",EXPORT_INDICATION);
                            continue requestLoop;
                        }
                        // The collected names are passed to the success response sent once every
                        // indication has been parsed.
                        expIndNames.add( expIndName );                         
                        node = node.mustChildFindElement(XMLNode.XML_ELEMENT_EXPPARAMVALUE);
                        expIndName = node.mustGetAttribute(NAME);
                        // Next node should be the instance
                        node = node.getChild();
                        // If EXPPARAMVALUE has no child element, an error is sent and the message
                        // is dropped.
                        if (node == null) {
                            out.sendCIMXMLError(CIM_REQ_NOTVALID,id,"INSTANCE tag missing",EXPORT_INDICATION);
                            continue requestLoop;
                        }

                        CIMInstance ci;
                        try {
                            // An InstantiationError is turned into a CIMException so a bad
                            // instance takes the same error path as a malformed document.
                            ci = new CIMInstance(node);
                        } catch (InstantiationError ie) { // not an INSTANCE, or an invalid one
                            throw new CIMException(CIMException.CIM_ERR_FAILED, ie.getMessage());
                        }
                        CIMIndication ev = new CIMIndication(ci);
                        events.add(ev);
                        // Get the next event
                        multi = multi.getNext();
                        // The next sibling is searched for another SIMPLEEXPREQ; a null result
                        // ends the parsing loop.
                        multi = multi == null ? null : multi.findElement(XMLNode.XML_ELEMENT_SIMPLEEXPREQ);
                    }

                    // OK send response to this level
                    out.sendCIMHTTPIndicationResponse( id, expIndNames  );

                    // Send this event to the consumer(s)
                    OperationContext context = new OperationContext();

                    // The reply has already been sent, so the sender gets its answer before any
                    // consumer runs. All indications of one message share one OperationContext and
                    // are delivered in document order.
                    Enumeration<CIMIndication> en = events.elements();
                    while (en.hasMoreElements()) {
                        CIMIndication ev = en.nextElement();
                        CIMInstance ci = ev.getIndication();

                        // Process this indication
                        synchronized (ci) {
                            // indicationOccured is synchronized on the listener, so deliveries
                            // from every connection thread reach the consumer one at a time.
                            listener.indicationOccured(context, reqURL,ev);
                        } // end sync
                    }
                } catch (CIMException ce) {
                    if (GlobalConfig.DEBUG_XML) {
                        Log.println("Invalid Indication document: ");
                        Log.println("CIMHTTPIndicationReceiver -Exception Id="
                                    + ce.getID() + ", Message="
                                    + ce.getMessage());
                        Log.println("CIMHTTPIndicationReceiver -Missing Node is: "
                                    + nodeError);
                    } // end if
                    // The error reply carries the message id and the exception text, and the loop
                    // then reads the next request.
                    out.sendCIMXMLError( CIM_REQ_NOTVALID,
                                         id,  "Invalid Indication document, " + ce.getMessage(), EXPORT_INDICATION);
                    continue;
                } // Try processing the indication node

                // close the connection if the reader requires it
                if (reader.isForceClose()) {
                    // When the reader asks for a forced close, the writer is closed and the thread
                    // ends after the current message is handled.
                    if( out != null){
                        out.close();
                    }
                    out = null;
                    reader = null;
                    return;
                } // end if
            } // end while
        } // end try
        catch (IOException ioe) {
            // An IOException from writing a response ends the thread without closing the reader or
            // the writer.
            if (GlobalConfig.DEBUG_XML)
                Log.println("This thread failed - lost connection");
            return;
        } // end catch
    }
}
