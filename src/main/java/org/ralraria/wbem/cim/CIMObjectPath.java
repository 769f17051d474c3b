package org.ralraria.wbem.cim;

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

public class CIMObjectPath {
    public CIMObjectPath() {}
    public CIMObjectPath(String objectName, String nameSpace) {}
    public CIMObjectPath(String objectName, Vector keys) {}
    public CIMObjectPath(Node node) {}
    public String getHost() { return null; }
    public String getNameSpace() { return null; }
    public String getObjectName() { return null; }
    public String toXml() throws MalformedURLException { return null; }
    public Vector getKeys() { return null; }
    public CIMNameSpace getFullNameSpace() { return null; }
    public void setHost(String host) { }
    public void setNameSpace(String ns) { }
    public void setObjectName(String name) { }
}
