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

public class CIMClass extends CIMElement {
    public CIMClass(String name) {}
    public CIMClass(Node node) {}
    public String toXml(boolean localOnly) throws MalformedURLException { return null; }
    public String toXml(boolean localOnly, boolean includeQualifiers, boolean includeClassOrigin, String[] propertyList) { return null; }
    public CIMInstance newInstance() { return null; }
    public CIMMethod getMethod(String name) { return null; }
    public void addProperty(CIMProperty p) { }
    public void addQualifier(CIMQualifier q) { }
}
