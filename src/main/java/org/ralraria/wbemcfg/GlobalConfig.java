package org.ralraria.wbemcfg;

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

public class GlobalConfig {
    public static boolean DEBUG_XML;
    public static boolean DEBUG_XMLDECODE;
    public static boolean forceYield;
    public static boolean requireAuthorization;
    public static int maxThreadCounter;
    public static int thread_corePoolSize;
    public static int thread_maxPoolSize;
    public static String TrustManager;
    public static String basicAuthModule;
    public static String httpClient;
    public static String httpSocketProvider;
    public static String httpsSocketProvider;
    public static long thread_keepAliveTimeout;
}
