/*
 * Builds TLS socket factories once per class load and hands out client sockets, server sockets and
 * TLS layers over existing sockets. The static initializer may load an X509TrustManager class
 * named in configuration. It then builds a client context and, when the javax.net.ssl.keyStore
 * property is set, a separate server context that holds keys from that JKS store. Setup failures
 * are logged and recorded in static flags, and assertValidity turns them into
 * CannotCreateSocketException before the shared factories are used. A context passed to
 * setSSLContext replaces the shared factories for that instance.
 */
package org.ralraria.wbemcmd.xml;

import java.io.FileInputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.KeyStore;
import java.security.SecureRandom;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocket;
import javax.net.ssl.SSLServerSocketFactory;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.ralraria.wbemcfg.GlobalConfig;
import org.ralraria.wbemcmd.utils.Log;

public class JSSESocketProvider extends SocketProvider
{
    private static SSLSocketFactory sf;
    private static SSLServerSocketFactory ssf;
    private SSLContext clientSSLContext = null;
    /**
     * isValid becomes false when any outer setup step throws; isValidTM becomes false only when
     * the configured trust manager class cannot be loaded, cast or instantiated.
     */
    private static boolean isValid = true;
    private static boolean isValidTM = true;


    static
    {
	try {

	String ksName = System.getProperty("javax.net.ssl.keyStore");
	String ksPw = System.getProperty("javax.net.ssl.keyStorePassword");
	TrustManager[] tm=null;

	// Load Trust Manager
	String trustModule=GlobalConfig.TrustManager;
	boolean isTrustModule = false;
	if (trustModule != null)
	{
    		Class trustClass;
		X509TrustManager trustManager;
		try
		{
    			trustClass = Class.forName(trustModule);
    			if (trustClass == null) Log.println("Failed to load class: " +
                                                                trustModule);
        		trustManager = (X509TrustManager)trustClass.newInstance();

			tm = new TrustManager[]{trustManager};
			isTrustModule = true;
		}
		catch(Exception e)
		{
			Log.println("Unable to initialize trust module -" + trustModule);
			// Setup goes on with default trust managers because isTrustModule stays false, but
			// assertValidity still rejects every request that would use the shared factories.
			isValidTM = false;
		}
		     
	}

	//Using TLS Protocol
        SSLContext sc = SSLContext.getInstance("TLS");

	//Create a SecureRandom object "sr" with SHA1PRNG algorithm, seeded by the provider
        SecureRandom sr = SecureRandom.getInstance("SHA1PRNG");

	// Check if a KeyStore is available
	if (ksName == null || ksName.length() == 0)
	{
		if (!isTrustModule)
	   	  sc.init(null, null, sr);
		else
	   	  sc.init(null, tm, sr);
	
		sf =  sc.getSocketFactory();
		ssf = sc.getServerSocketFactory();
	}
	else 
	{
	  // Using JKS keystore
          KeyStore ks = KeyStore.getInstance("JKS");
	  // If the keystore property is set but the password property is not, ksPw is null and this
	  // line throws; the outer catch then clears isValid.
	  ks.load( new FileInputStream(ksName), ksPw.toCharArray());

	  // Using SunX509 algorithm
          KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509"); 
          kmf.init(ks, ksPw.toCharArray());

	  // Only this server context gets the keystore's key managers; client sockets come from sc,
	  // which is initialised without them.
	  SSLContext scserver = SSLContext.getInstance("TLS");

	  if (!isTrustModule)
	  {
          	sc.init(null, null, sr);
          	scserver.init(kmf.getKeyManagers(), null, sr);
	  }
	  else
	  {
          	sc.init(null, tm, sr);
          	scserver.init(kmf.getKeyManagers(), tm, sr);
	  }

          sf =  sc.getSocketFactory();
          ssf = scserver.getServerSocketFactory();
	}
	}
	catch (Exception exc)
	{
		Log.println("");
		exc.printStackTrace();
		isValid  = false;
	}
	
    }
    public void setSSLContext(SSLContext sslCtx) throws IOException, CannotCreateSocketException
    {
		clientSSLContext = sslCtx;
    }

    void assertValidity() throws IOException, CannotCreateSocketException
    {
	// The trust-manager flag is checked first, so its message is the one reported when both flags
	// are false.
	if (!isValidTM)
 	{
	    if (GlobalConfig.DEBUG_XML)
		Log.println("JSSESocketProvider: assertValidity()- Unable to Initialize Specified TrustManager");
           throw new CannotCreateSocketException("CIMCLIENT_ERR_SSL_HANDSHAKE_FAILED"," Unable to Initialize Specified TrustManager.");
        }
	else if (!isValid)
        {
	    if (GlobalConfig.DEBUG_XML)
		Log.println("JSSESocketProvider: assertValidity()- SSL Socket Factory Initialization Failed");
           throw new CannotCreateSocketException("CIMCLIENT_ERR_SSL_HANDSHAKE_FAILED","SSL Socket Factory Initialization Failed:");
        }
    }

    public String getHTTPType()
    {
        return "https"; 
    }

    /**
     * createSocket passes this inherited value to Socket.connect, where zero means no connect
     * timeout.
     */
    public void setConnectTimeout (int timeout)
    {
        connectTimeout = timeout;
    }

    public Socket createSocket(InetAddress addr, int port)
        throws IOException, CannotCreateSocketException
    {
	// A context given through setSSLContext skips assertValidity, so this path works even when the
	// static setup failed.
	if (clientSSLContext == null)
	{
		assertValidity();
		Socket socket = sf.createSocket();
		InetSocketAddress isa = new InetSocketAddress(addr,port);
		socket.connect (isa, connectTimeout);
		return socket;	
    	} else 
    	{
		SSLSocketFactory lsf = clientSSLContext.getSocketFactory();
		Socket socket = lsf.createSocket();
		InetSocketAddress isa = new InetSocketAddress(addr,port);
		socket.connect (isa, connectTimeout);
        	return socket;
    	}
    }

    public ServerSocket createServerSocket(int port, int backlog)
        throws IOException, CannotCreateSocketException
    {
	if (clientSSLContext == null)
	{
		assertValidity();
    		SSLServerSocket ss = (SSLServerSocket) ssf.createServerSocket(port, backlog);
	    	// Client authentication is required, so a handshake fails for any client that sends no
	    	// certificate.
	    	ss.setNeedClientAuth(true);
		return ss;
    	} else 
    	{
		SSLServerSocketFactory lssf = clientSSLContext.getServerSocketFactory();
    		SSLServerSocket ss = (SSLServerSocket) lssf.createServerSocket(port, backlog);
	    	ss.setNeedClientAuth(true);
		return ss;
    	}
    }
    public Socket createSocketWrapper(Socket s, String host, int port) 
        throws IOException, CannotCreateSocketException
    {
	if (clientSSLContext == null)
	{
		assertValidity();
        	// The final true makes closing the returned TLS socket also close the underlying
        	// socket s.
        	return sf.createSocket(s, host, port, true);
    	} else 
    	{
		SSLSocketFactory lsf = clientSSLContext.getSocketFactory();
        	return lsf.createSocket(s, host, port, true);
	}
    }
}
