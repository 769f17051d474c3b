package org.ralraria.wbemcmd.xml;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import javax.net.ssl.SSLContext;

/**
 * The base for socket providers. connectTimeout is shared state that subclasses read when
 * connecting.
 */
public abstract class SocketProvider {

    /**
     * Starts as null. getProvider returns it as-is, so callers must handle null.
     */
    private static SocketProvider sp = null;
    /**
     * Milliseconds, passed to Socket.connect, where 0 means wait indefinitely.
     */
    protected int connectTimeout = 0;  //no timeout

    public static SocketProvider getProvider() {
        return sp; 
    }

    /**
     * Get the http connection type (http or https)
     * @return String representing the connection type
     */
    public abstract String getHTTPType();

    /**
     * Create a new socket connection.
     * @param addr The InetAddress of the CIMOM.
     * @param port The port of the CIMOM.
     */
    public abstract Socket createSocket(InetAddress addr,  int port)
                throws IOException, CannotCreateSocketException; 

    /**
     * Get a ServerSocket connection.
     * @param  port The port to start listening.
     * @param  backlog The number of unaccepted connections 
     *         the system will allow before start refusing
     * @return The newly created ServerSocket
     */
    public abstract ServerSocket createServerSocket(int port, int backlog)
                throws IOException, CannotCreateSocketException;

    /**
     * Get a socket that wraps the input socket.
     * @param  base The socket to be wrapped
     * @param  host The hostname of the CIMOM
     * @param  port The port of the CIMOM.
     * @return The newly created Wrapper socket
     */
    public abstract Socket createSocketWrapper(Socket base, String host,
                int port) throws IOException, CannotCreateSocketException;


    /**
     * Set the SSLContext for the connection.
     * @param sslCtx The SSLContext to use on all future connections.
     */
    public abstract void setSSLContext(javax.net.ssl.SSLContext sslCtx)
                            throws IOException, CannotCreateSocketException;


    /**
     * Set the connectTimeout
     * @param timeout The socket connection timeout in milliseconds the 
     * implementation should apply to the socket when connecting.
     */
    public abstract void setConnectTimeout(int timeout);




}
