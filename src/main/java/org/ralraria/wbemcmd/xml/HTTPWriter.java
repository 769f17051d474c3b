package org.ralraria.wbemcmd.xml;

import java.util.*;
import java.io.*;
import java.net.*;
import java.rmi.RemoteException;
import javax.net.ssl.SSLContext;
import org.w3c.dom.Node;
import org.ralraria.wbem.cim.*;
import org.ralraria.wbem.client.*;
import org.ralraria.wbem.listener.*;
import org.ralraria.wbem.CIMThreadPool.*;
import org.ralraria.wbemcfg.*;
import org.ralraria.wbemcmd.utils.*;
import org.ralraria.wbemcmd.cimom.*;
import org.ralraria.wbemcmd.xml.*;
import com.hp.vse.datamgr.*;
import com.hp.vse.datamgr.datacollector.*;

public class HTTPWriter {
    public static final String XML_CIM_HEADER1 = "XML_CIM_HEADER1";
    public static final String XML_CIM_HEADER2 = "XML_CIM_HEADER2";
    public HTTPWriter(OutputStream out, String hostName) {}
    public void addOption(String header) { }
    public void close() { }
    public void println(String s) { }
    public void sendCIMHTTPIndicationResponse(String id, Vector<String> names) throws IOException { }
    public void sendCIMXMLError(String code, String id, String description, String method) throws IOException { }
    public void sendEmptyCIMHTTPIndicationResponse() { }
    public void sendError(int httpCode) throws IOException { }
    public void setUseHTTP11ForResponse(boolean useHTTP11) { }
    public void setUseMPostForResponse(boolean useMPost, String extnHeader) { }
}
