package org.ralraria.wbemcfg;

/**
 * Global settings of the library. Plain public static fields, so a program can change them before
 * it creates its first client or listener.
 */
public class GlobalConfig {
    /** Traces the CIM-XML that is sent and received. */
    public static boolean DEBUG_XML = false;
    /** Traces the XML decoding. */
    public static boolean DEBUG_XMLDECODE = false;
    /** Yield the thread while waiting for a helper process. */
    public static boolean forceYield = false;

    /** Class that carries client requests: an HTTPOutput implementation. */
    public static String httpClient = "org.ralraria.wbemcmd.xml.LocalConnectionOutput";
    /** Socket providers of the indication listener. */
    public static String httpSocketProvider = "org.ralraria.wbemcmd.xml.PlainSocketProvider";
    /**
     * Used for HTTPS listeners, as httpSocketProvider is for plain HTTP.
     */
    public static String httpsSocketProvider = "org.ralraria.wbemcmd.xml.JSSESocketProvider";
    /** X509TrustManager class for HTTPS; null keeps the JSSE defaults. */
    public static String TrustManager = null;

    /** Whether the listener asks for HTTP basic authentication. */
    public static boolean requireAuthorization = false;
    /** Authorizer class used when authorization is required. */
    public static String basicAuthModule = null;

    /** Threads of the indication listener. */
    public static int maxThreadCounter = 10;
    /**
     * maxThreadCounter above also sets the HTTPCounter limit, at ten times its value: 100 with the
     * default 10.
     */
    public static int thread_corePoolSize = 2;
    public static int thread_maxPoolSize = 10;
    /**
     * Like every field here, this must be set before the listener is created.
     */
    public static long thread_keepAliveTimeout = 60000;
}
