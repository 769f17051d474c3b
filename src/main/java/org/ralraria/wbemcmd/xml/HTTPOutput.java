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

public interface HTTPOutput {
    int getConnectTimeout() throws CIMException;
    int getTimeout();
    String getFeatures() throws CIMException;
    XMLNode sendRequest(String xmlPayload) throws CIMException;
    void authenticate(String userName, String password);
    void close() throws CIMException;
    void makeHeader(String id) throws CIMException;
    void println(String s) throws CIMException;
    void setConnectTimeout(int timeout) throws CIMException;
    void setHostAndPort(String hostName, int port);
    void setHostURL(String protocol, String hostName, int port);
    void setMethod(String methodName) throws CIMException;
    void setObjectPath(String objectPath) throws CIMException;
    void setSSLContext(SSLContext sslCtx) throws IOException, CannotCreateSocketException;
    void setTimeout(int timeout);
}
