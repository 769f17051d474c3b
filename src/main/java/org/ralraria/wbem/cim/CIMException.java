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

public class CIMException extends Exception {
    public static final String CIM_ERR_FAILED = "CIM_ERR_FAILED";
    public static final String CIM_ERR_INVALID_CLASS = "CIM_ERR_INVALID_CLASS";
    public static final String CIM_ERR_INVALID_PARAMETER = "CIM_ERR_INVALID_PARAMETER";
    public static final String CIM_ERR_NOT_FOUND = "CIM_ERR_NOT_FOUND";
    public static final String CIM_ERR_NOT_SUPPORTED = "CIM_ERR_NOT_SUPPORTED";
    public CIMException() {}
    public CIMException(String id) {}
    public CIMException(String id, String param) {}
    public CIMException(String id, String param1, String param2) {}
    public CIMException(String id, Throwable cause) {}
    public String getID() { return null; }
    public String getXmlCode(int code) { return null; }
}
