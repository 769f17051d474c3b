package org.ralraria.wbem.client;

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

public interface CIMOMHandle {
    Enumeration associatorNames(CIMObjectPath path, String assocClass, String resultClass, String role, String resultRole) throws CIMException;
    Enumeration enumInstances(CIMObjectPath path, boolean deepInheritance, boolean localOnly) throws CIMException;
    Enumeration enumQualifierTypes(CIMObjectPath path) throws CIMException;
    Enumeration enumerateClassNames(CIMObjectPath path, boolean deepInheritance) throws CIMException;
    Enumeration enumerateClasses(CIMObjectPath path, boolean deepInheritance, boolean localOnly, boolean includeQualifiers, boolean includeClassOrigin) throws CIMException;
    Enumeration enumerateInstances(CIMObjectPath path, boolean deepInheritance, boolean localOnly, boolean includeQualifiers, boolean includeClassOrigin, String[] propertyList) throws CIMException;
    Enumeration execQuery(CIMObjectPath path, String query, String queryLanguage) throws CIMException;
    Enumeration referenceNames(CIMObjectPath path, String resultClass, String role) throws CIMException;
    Enumeration references(CIMObjectPath path, String resultClass, String role, boolean includeQualifiers, boolean includeClassOrigin, String[] propertyList) throws CIMException;
    CIMClass getClass(CIMObjectPath path, boolean localOnly) throws CIMException;
    CIMClass getClass(CIMObjectPath path, boolean localOnly, boolean includeQualifiers, boolean includeClassOrigin, String[] propertyList) throws CIMException;
    CIMInstance getInstance(CIMObjectPath path, boolean localOnly, boolean includeQualifiers, boolean includeClassOrigin, String[] propertyList) throws CIMException;
    void deleteInstance(CIMObjectPath path) throws CIMException;
    void modifyInstance(CIMObjectPath path, CIMInstance ci, boolean includeQualifiers, String[] propertyList) throws CIMException;
    void setClass(CIMObjectPath path, CIMClass cc) throws CIMException;
    void setQualifierType(CIMObjectPath path, CIMQualifierType qt) throws CIMException;
}
