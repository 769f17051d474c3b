package org.ralraria.wbemcmd.utils;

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

public class SimpleEnum implements java.util.Enumeration {
    public SimpleEnum() {}
    public boolean contains(Object o) { return false; }
    public void addElement(Object o) { }
    public boolean hasMoreElements() { return false; }
    public Object nextElement() { return null; }
}
