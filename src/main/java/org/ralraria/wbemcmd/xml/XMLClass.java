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

public abstract class XMLClass extends XMLOperationGeneric {
    static String XMLP_ASSOCCLASS = "AssocClass";
    static String XMLP_CLASSNAME = "ClassName";
    static String XMLP_DEEP = "DeepInheritance";
    static String XMLP_INSTANCENAME = "InstanceName";
    static String XMLP_LOCAL = "LocalOnly";
    static String XMLP_MODIFIED_CLASS = "ModifiedClass";
    static String XMLP_OBJECTNAME = "ObjectName";
    static String XMLP_ORIGIN = "IncludeClassOrigin";
    static String XMLP_PROPERTYLIST = "PropertyList";
    static String XMLP_QUAL = "IncludeQualifiers";
    static String XMLP_QUERY = "Query";
    static String XMLP_QUERYLANGUAGE = "QueryLanguage";
    static String XMLP_RESULTCLASS = "ResultClass";
    static String XMLP_RESULTROLE = "ResultRole";
    static String XMLP_ROLE = "Role";
    public XMLClass() {}
    public static String instanceNameToKey(CIMObjectPath path, String paramName) { return null; }
    public static CIMObjectPath getObjectWithPath(XMLNode node, Vector objects) { return null; }
    public static void getInstanceName(XMLNode node, CIMObjectPath path) { }
}
