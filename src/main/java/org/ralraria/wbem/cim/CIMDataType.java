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

public class CIMDataType {
    public CIMDataType(int type) {}
    public CIMDataType(int size, int type) {}
    public boolean isArrayType() { return false; }
    public boolean isReferenceType() { return false; }
    public int getSize() { return 0; }
    public int getType() { return 0; }
    public String toMOF() { return null; }
    public String toXml() { return null; }
    public static int findArrayType(int type) { return 0; }
    public static String convertTypeEnumToString(int type) { return null; }
    public static CIMDataType getDataType(String typeName) { return null; }
    public static CIMDataType getPredefinedType(int type) { return null; }
}
