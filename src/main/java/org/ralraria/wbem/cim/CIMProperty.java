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

public class CIMProperty extends CIMElement {
    public CIMProperty() {}
    public CIMProperty(String name, CIMValue value) {}
    public CIMProperty(Node node) {}
    public Object clone() { return null; }
    public Object clone(boolean includeQualifiers, boolean includeClassOrigin) { return null; }
    public String getOriginClass() { return null; }
    public String toMOF() { return null; }
    public String toXml(boolean localOnly, boolean includeQualifiers, boolean includeClassOrigin) { return null; }
    public Vector getQualifiers() { return null; }
    public CIMDataType getType() { return null; }
    public CIMQualifier getQualifier(String name) { return null; }
    public CIMValue getValue() { return null; }
    public void addQualifier(CIMQualifier q) { }
    public void setOriginClass(String c) { }
    public void setType(CIMDataType t) { }
    public void setValue(CIMValue v) { }
}
