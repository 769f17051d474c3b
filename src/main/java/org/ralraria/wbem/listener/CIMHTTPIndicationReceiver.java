package org.ralraria.wbem.listener;

import java.net.ServerSocket;
import java.net.Socket;

import org.ralraria.wbem.CIMThreadPool.CIMThreadPool;
import org.ralraria.wbemcfg.GlobalConfig;
import org.ralraria.wbemcmd.utils.Log;

/**
 * CIMHTTPIndicationReceiver accepts connections from indication senders and defers
 * processing of incoming indications to a thread from the threadPool.<p>
 *
 * The Thread Pool is created with configurable parameters concerning threading
 * taken from GlobalConfig.
 */

class CIMHTTPIndicationReceiver extends Thread {

    /**
     * original CIMHTTPListener to pass indications to user application
     */
    CIMHTTPListener listener = null;
    ServerSocket serverSocket = null;
    /**
     * CIMThreadPool to defer processing of individual connections to a thread
     */
    CIMThreadPool threadPool = null;

    public CIMHTTPIndicationReceiver(ServerSocket sock, CIMHTTPListener listener) {
        serverSocket = sock;
        this.listener = listener;

        // Pool sizes are read from GlobalConfig once, here, so later changes to those settings do
        // not affect a receiver that already exists.
        threadPool = new CIMThreadPool(GlobalConfig.thread_corePoolSize, GlobalConfig.thread_maxPoolSize,
                                       GlobalConfig.thread_keepAliveTimeout);
    }

    /** Infinite loop accepting new connections and dispatching new threads
     */
    @Override
    public void run() {
        try {
            while (true) {

                // This blocks until a sender connects. Closing serverSocket (CIMHTTPListener.stop) makes it
                // throw, which ends this loop through the catch below.
                Socket incoming = serverSocket.accept();
                if (GlobalConfig.DEBUG_XML)
                    Log.println("CIMHTTPIndicationReceiver:"
                                + "  Accepted Connection from IP:port="
                                + incoming.getInetAddress().getHostAddress() + ":" + incoming.getPort());
                // Each connection is handed to the pool rather than started as its own thread, so
                // a slow sender never holds up accepting the next connection.
                threadPool.execute(new ThreadedIndReceiver(incoming, listener));


                if (GlobalConfig.DEBUG_XML) {
                    String eol = System.getProperty("line.separator");
                    String threadPoolInfo = new String();
                    threadPoolInfo += "+++ Thread Pool Info +++" + eol;
                    threadPoolInfo += "Pool Size : " + threadPool.getPoolSize() + eol;
                    threadPoolInfo += "Active Count : " + threadPool.getActiveCount() + eol;
                    threadPoolInfo += "Largest Pool Size : " + threadPool.getLargestPoolSize() + eol;
                    threadPoolInfo += "Task Count : " + threadPool.getTaskCount() + eol;
                    threadPoolInfo += "Completed Tasks : " + threadPool.getCompletedTaskCount() + eol;
                    threadPoolInfo += "Queued Tasks : " + threadPool.getNumQueuedTasks() + eol;
                    threadPoolInfo += "Keep Alive Timeout : " + threadPool.getKeepAliveTime() + eol;
                    Log.println(threadPoolInfo);
                }

            }
        } catch ( Exception e ) {
            // Any exception, including the one raised when the server socket is closed, ends the
            // accept loop. The pool is not shut down here.
            if (GlobalConfig.DEBUG_XML)
                Log.println("CIMHTTPIndicationReceiver -Exception: " + e);
        }
    }

}
