package org.ralraria.wbem.listener;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.UnknownHostException;
import java.util.EventListener;

import org.ralraria.wbem.cim.CIMException;
import org.ralraria.wbemcfg.GlobalConfig;
import org.ralraria.wbemcmd.utils.Log;
import org.ralraria.wbemcmd.xml.CannotCreateSocketException;
import org.ralraria.wbemcmd.xml.OperationContext;
import org.ralraria.wbemcmd.xml.PlainSocketProvider;
import org.ralraria.wbemcmd.xml.SocketProvider;

/**
 * A CIMHTTPListener Listens for indications and dispatches them to a consumer.
 * <p>Only one consumer can be registered (a CIMException is thrown if another one
   is registered).
 */
public class CIMHTTPListener implements EventListener {

    CIMHTTPIndicationReceiver rcv = null;
    String name = null;
    /** creationName can be set by CIMListener if specified */
    String creationName = "_";
    /**
     * Stays -1 until a constructor sets it. The value is passed unchanged to createServerSocket.
     */
    int port = -1;
    boolean enableSSL = false;
    ServerSocket serverSocket = null;
    CIMIndicationConsumer consumer = null;

    /** Default Constructor for use w/o SSL
     * @param portNo  The port we will listen for indications on
     */
    public CIMHTTPListener (int portNo) {
        port = portNo;
    }

    /** Use this constructor to enable SSL or disable it
     *
     * @param portNo  The port we will listen for indications on
     * @param sslEnabled Set to true to enable SSL 
     */
    public CIMHTTPListener (int portNo, boolean sslEnabled) {
        port = portNo;
        enableSSL = sslEnabled;
    }

    /**
     *  Method called by ThreadedIndReceiver with each parsed
       indication after the response has been sent to the sender.
     * @param context operationContext (used to feed method invocation)
     * @param destination The destination of the indication
     * @param indication The parsed indication
     */
    synchronized void indicationOccured (OperationContext context,
                                         String destination, CIMIndication indication ) {
        // Synchronized on the listener, so indications arriving on several connection threads
        // reach the consumer one at a time. With no consumer, the indication is dropped after the
        // sender has already been answered.
        if ( consumer != null )
            consumer.consumeIndication(context, destination, indication);
        else
            if (GlobalConfig.DEBUG_XML)
                Log.println(" No consumer registered ");
    }

    /**
     * Add a consumer to this listener. A CIMException will occur if
       you actually try to add more than one.
     * @param inConsumer The consumer which implements the sink method
     * @return true added ok
     */
    public boolean addConsumer (CIMIndicationConsumer inConsumer) throws CIMException {

        // Not synchronized. A second call throws even if it passes the same consumer. Passing null
        // leaves the slot empty, so a later call still succeeds.
        if (consumer != null)
            throw new CIMException("You can only set one consumer per listener");
        consumer = inConsumer;
        return true;
    }

    /**
     * Chooses the provider class named in GlobalConfig: the http provider when SSL is off, the
     * https one when it is on. A class that cannot be loaded or created is logged. Without SSL this
     * falls back to PlainSocketProvider; with SSL and no working httpsSocketProvider it throws, so
     * the listener never receives over a plain socket when SSL was asked for.
     */
    private SocketProvider getSocketProvider() throws CIMException {
        SocketProvider sp = null;

        if (!enableSSL) {
            if (GlobalConfig.httpSocketProvider != null) {
                try {
                    Class<?> spClass = Class.forName(GlobalConfig.httpSocketProvider);
                    // newInstance needs a public no-argument constructor. Without one it throws,
                    // which is caught and logged below.
                    sp = (SocketProvider) spClass.newInstance();

                } catch (Exception exhttp) {
                    Log.println("HTTPOutputSimple: Error loading httpSocketProvider " + '"' + GlobalConfig.httpSocketProvider + '"' + ", message : " + exhttp.getLocalizedMessage());
                }
            }

        } else {
            if (GlobalConfig.httpsSocketProvider != null) {
                try {
                    Class<?> spClass = Class.forName(GlobalConfig.httpsSocketProvider);
                    sp = (SocketProvider) spClass.newInstance();

                } catch (Exception exhttps) {
                    Log.println("HTTPOutputSimple: Error loading httpsSocketProvider " + '"' + GlobalConfig.httpsSocketProvider + '"' + ", message : " + exhttps.getLocalizedMessage());
                }
            }
        }

        if (sp == null && enableSSL)
            throw new CIMException("No working httpsSocketProvider for SSL");
        if (sp == null) {
            Log.println("HTTPOutputSimple: No http(s)SocketProvider specified - Will use the the plainSocketProvider");
            sp = new PlainSocketProvider();
        }

        return sp;

    }

    /** Starts the listener
     * @throws CIMException Generic exception if the listener cannot start
     */
    public void start () throws  CIMException {
        try {

            SocketProvider sockSP = getSocketProvider();

            // The socket is created before the receiver thread exists, so a bind failure reaches
            // the caller of start as a CIMException instead of dying inside the thread.
            serverSocket = sockSP.createServerSocket(port, 1000);
            rcv = new CIMHTTPIndicationReceiver(serverSocket, this);
            rcv.start();
        } catch (RuntimeException rune) {
            if (GlobalConfig.DEBUG_XML)
                Log.println("RunTimeException, exception=" + rune);
            throw new CIMException(rune.toString());

        } catch (CannotCreateSocketException cce) {
            if (GlobalConfig.DEBUG_XML)
                Log.println("socket create failed, exception=" + cce);
            throw new CIMException(cce.toString());



        } catch (UnknownHostException unhe) {
            if (GlobalConfig.DEBUG_XML)
                Log.println("Unknown host exception=" + unhe);
            throw new CIMException(unhe.toString());

        } catch (IOException ioe) {
            if (GlobalConfig.DEBUG_XML)
                Log.println("IO exception=" + ioe);
            throw new CIMException(ioe.toString());

        }

    }

    /**
     * Stops the listener - doesn't stop the threads
     * @throws CIMException Generic exception if the listener cannot be stopped
     */
    public void stop () throws CIMException {
        try {
            // Requires a successful start(); before that serverSocket is null. Closing it ends the
            // accept loop, but connections already handed to the pool keep running.
            serverSocket.close();
        } catch (IOException ioe) {
            if (GlobalConfig.DEBUG_XML)
                Log.println("IO exception=" + ioe);
            throw new CIMException(ioe.toString());

        }

    }
}
