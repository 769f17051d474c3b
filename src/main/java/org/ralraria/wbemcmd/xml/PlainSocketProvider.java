package org.ralraria.wbemcmd.xml;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;

import javax.net.ssl.SSLContext;

/**
 * A provider for plain TCP sockets. Socket wrapping and SSLContext always throw.
 */
public class PlainSocketProvider extends SocketProvider {


    /**
     * Get the http connection type (http or https)
     * @return String representing the connection type
     */
    public String getHTTPType() {
        return "http";
    }

    /**
     * Create a new socket connection.
     * @param addr The InetAddress of the CIMOM.
     * @param port The port of the CIMOM.
     */
    public Socket createSocket(InetAddress addr,  int port)
                throws IOException, CannotCreateSocketException  {
        Socket socket = new Socket();
        InetSocketAddress isa = new InetSocketAddress(addr, port);
        // connectTimeout is in milliseconds. 0, the default, makes connect wait without limit.
        socket.connect(isa, connectTimeout); 
        return socket;
    }

    /**
     * Get a ServerSocket connection.
     * @param  port The port to start listening.
     * @param  backlog The number of unaccepted connections 
     *         the system will allow before start refusing
     * @return The newly created ServerSocket
     */
    public ServerSocket createServerSocket(int port, int backlog)
                throws IOException, CannotCreateSocketException
    {
         // Port 0 binds any free port. A backlog below 1 makes ServerSocket use its own default.
         return new ServerSocket(port, backlog);
    }

    /**
     * Get a socket that wraps the input socket.
     * Not supported for plain sockets.
     * @param  base The socket to be wrapped
     * @param  host The hostname of the CIMOM
     * @param  port The port of the CIMOM.
     * @return The newly created Wrapper socket
     */
    public Socket createSocketWrapper(Socket base, String host,
                int port) throws IOException, CannotCreateSocketException
    {
	// Always throws, unlike setSSLContext, which throws CannotCreateSocketException.
	throw new IOException("Socket Wrapper not supported for plain sockets");
    }

    public void setSSLContext(javax.net.ssl.SSLContext sslCtx)
                            throws IOException, CannotCreateSocketException
    {
        throw new CannotCreateSocketException("CIMCLIENT_ERR_HTTP_ERROR",
                  "SSLContext not supported for plain sockets");
    }


    public void setConnectTimeout(int timeout)
    {
        // This affects only sockets created after the call.
        connectTimeout = timeout;
    }
}
