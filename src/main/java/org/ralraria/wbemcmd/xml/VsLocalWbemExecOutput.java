package org.ralraria.wbemcmd.xml;

import com.hp.vse.util.ArrayCopy;
import com.hp.vse.util.VsPlatformConfig;
import com.hp.vse.util.log.VsLog;
import com.hp.vse.util.prop.VsServerProperty_t;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.nio.channels.Channels;
import java.util.Arrays;
import java.util.Map;

import javax.net.ssl.SSLContext;

import org.ralraria.wbem.cim.CIMException;
import org.ralraria.wbemcfg.GlobalConfig;
import org.ralraria.wbemcmd.utils.Log;

/**
 * VsLocalWbemExecOutput provides an output stream to an external
 * process (wbemexec), which handles the protocol work of the
 * connection. A new process is started for each request.
 *
 */
public class VsLocalWbemExecOutput implements HTTPOutput {

    private static final String LOG_NAME =
        VsLocalWbemExecOutput.class.getName();
    private static final VsLog LOG = VsLog.getInstance(LOG_NAME);

    private static final String WBEM_INSTALL_PATH =
        VsServerProperty_t.WBEM_INSTALL_DIR_NAME.getValue();
    private static final String WBEMEXEC_COMMAND =
        WBEM_INSTALL_PATH + "/bin/wbemexec";
    private static final String WBEMEXEC_TIMEOUT_ARG = "-t";

    /**
     * Milliseconds, passed to wbemexec as the -t value.
     */
    private static final int DEFAULT_TIMEOUT = 20000;
    private static final String EQUALS = "=";
    private static final String PATH = "PATH";
    private static final String PATH_SEP =
        System.getProperty("path.separator");

    public static final String WBEM_REL_DIR = "\\system32\\wbem";

    private StringBuffer message = new StringBuffer(1024);
    private BufferedWriter out;
    private StringBuffer stderrText;
    private StreamCapture stderrCapture;
    private XMLCapture xmlCapture;
    private Process proc = null;
    private int timeout;
    private String user;
    private String[] command;
    private String[] env;

    /**
     * Returns which wbemexec command to run.
     */
    private static String[] createWbemExecCommand(final String user,
                                                  final int timeout) {
        // The user is not placed on the command line; wbemexec gets only the timeout.
        final String[] command = new String[3];
        command[0] = WBEMEXEC_COMMAND;
        command[1] = WBEMEXEC_TIMEOUT_ARG;
        command[2] = Integer.toString(timeout);
        return command;
    }

    /**
     * Returns the environment the command will run in.
     */
    String[] getCommandEnvironment() {
        return env;
    }

    /**
     * Simple thread to force a process to terminate if it has not finished
     * within the specified period. Note if that if this thread is working
     * properly the actual process exit status should never be observed during
     * a return from sendRequest, but should always result in an exception
     * being thrown due to a timeout within sendRequest.
     */
    private class ProcessWatchdog {

        private boolean checkForTimeout;
        private boolean hitTimeout;
        private Process watched;
        private Timer timer = null;

        /**
         * Schedules forced termination of proc after a timeout.
         */
        public ProcessWatchdog(final int timeout, final Process proc) {
            watched = proc;
            hitTimeout = false;
            if (timeout > 0) {
                checkForTimeout = true;
                timer = new Timer();
                timer.start();
            }
            else {
                checkForTimeout = false;
            }
        }

        /**
         * Stop monitoring the process for timeout and interrupt the thread
         * doing the monitoring. Returns true if the process was killed due
         * to a timeout.
         * @return Whether this monitor interrupted a timeout (false otherwise)
         */
        public synchronized boolean stopWatching() {
            if (checkForTimeout) {
                checkForTimeout = false;
                this.notifyAll();
            }
            return hitTimeout;
        }

        private synchronized void killProcessAtTimeout() {
            // This timeout is the outer class field; the watchdog's own timeout argument is not
            // stored, so the wait follows the field.
            assert timeout > 0 : "Internal error: Invalid timeout value";
            try {
                // stopWatching wakes this wait early; a spurious wakeup is only ignored when
                // checkForTimeout is already false.
                wait(timeout);
            }
            catch (InterruptedException ex) {
                // do nothing -- we got killed
            }
            // the wait just finished -- if we're supposed to stop
            // checking for timeouts, then we're done
            if (!checkForTimeout) {
                return;
            }
            // exitValue() throws IllegalThreadStateException while the
            // process is still running; in that case it gets killed.
            try {
                // Still running after the wait means a timeout, so the process is destroyed and
                // the timeout recorded.
                watched.exitValue();
            }
            catch (IllegalThreadStateException ex) {
                watched.destroy();
                hitTimeout = true;
            }
            checkForTimeout = false;
        }

        private class Timer extends Thread {
            @Override
            public void run() {
                killProcessAtTimeout();
            }
        }

    }

    /**
     * Constructs a VsLocalWbemExecOutput object
     *
     * @brief Constructs a VsLocalWbemExecOutput object
     *
     * @param user The user name to use for access to the server.
     *
     */
    public VsLocalWbemExecOutput(final String user, final String[] env) {
        this.user = user;
        // Copied so later changes to the caller's array do not reach the process environment.
        this.env = ArrayCopy.string(env);
        timeout = DEFAULT_TIMEOUT;
        command = createWbemExecCommand(this.user, timeout);
        // Must run after env is set, because it extends or builds that array.
        augmentPath();
    }

    /**
     * Adds SystemRoot\system32\wbem to the PATH of the command
     * environment when running on Windows.
     */
    private void augmentPath() {
        if (VsPlatformConfig.isWindows()) {
            final String systemRoot = System.getenv("SystemRoot");
            // With no caller environment, the whole current environment is copied so the extended
            // PATH does not replace it.
            if (env == null) {
                final Map<String, String> environment =
                    System.getenv();
                env = new String[environment.size()];
                int nextVar = 0;
                for (final String variable : environment.keySet()) {
                    final String environVar = variable + EQUALS +
                        environment.get(variable);
                    env[nextVar] = environVar;
                    // Windows variable names ignore case, so Path and PATH both match.
                    if (variable.equalsIgnoreCase(PATH)) {
                        env[nextVar] = env[nextVar] + PATH_SEP +
                            systemRoot + WBEM_REL_DIR;
                    }
                    nextVar++;
                }
            }
            else {
                final int pathIndex =
                    findElementPrefix(env, PATH + EQUALS);
                // With no PATH entry, the array grows by one and is seeded from the current
                // process PATH before the wbem directory is appended.
                if (pathIndex >= env.length) {
                    final String[] replacement =
                        new String[pathIndex + 1];
                    System.arraycopy(env, 0, replacement, 0, env.length);
                    env = replacement;
                    env[pathIndex] = PATH + EQUALS + System.getenv(PATH);
                }
                env[pathIndex] = env[pathIndex] + PATH_SEP + systemRoot +
                    WBEM_REL_DIR;
            }
        }
    }

    /**
     * Returns the index of the first element starting with prefix
     * (ignoring case), or array.length if there is none.
     */
    private int findElementPrefix(final String[] array,
                                  final String prefix) {
        // The returned index equals array.length when nothing matches, and augmentPath relies on
        // that to grow the array.
        int index = 0;
        for (index = 0;index < array.length;index++) {
            final String element = array[index];
            if (element != null && element.length() >= prefix.length()) {
                final String linePrefix =
                    element.substring(0, prefix.length());
                if (linePrefix.equalsIgnoreCase(prefix)) {
                    return index;
                }
            }
        }
        return index;
    }

    /**
     * Set href and port for connection
     * @param ihostName String
     * @param iport int
     */
    public void setHostAndPort(final String ihostName, final int iport) {
        // nothing to do here -- we don't care about port connection info
    }

    /**
     * Set the host url for the connection
     * @param iProtocol String
     * @param ihostName String
     * @param iport int
     */
    public void setHostURL(final String iProtocol, final String ihostName, final int iport) {
        // nothing to do here -- we don't care about host connection info
    }

    /**
     * Set timeout for connection
     * @param iTimeout int
     */
    public void setTimeout(final int iTimeout) {
        timeout = iTimeout;
        // The command line embeds the timeout, so it is rebuilt each time the timeout changes.
        command = createWbemExecCommand(user, timeout);
    }

    /**
     * Get timeout for connection
     */
    public int getTimeout() {
        return timeout;
    }

    /**
     * Connection timeout is not supported for local (Unix Domain Socket)
     * operations; for this implementation, this throws a CIMException.
     * @param iTimeout int
     *
     * @throws A CIMException
     */
    public void setConnectTimeout(final int iTimeout) throws CIMException {
        throw new CIMException("CIM_ERR_NOT_SUPPORTED",
                               "Connect timeout not supported for local connections");
    }

    /**
     * Connection timeout is not supported for local (Unix Domain Socket)
     * connections; for this implementation, this throws a CIMException.
     *
     * @throws A CIMException
     */
    public int getConnectTimeout() throws CIMException {
        throw new CIMException("CIM_ERR_NOT_SUPPORTED",
                               "Connect timeout not supported for local connections");
    }

    public void authenticate(final String userName, final String password) {
        // there is nothing to authenticate
    }

    public void close() throws CIMException {
        if (proc != null) {
            proc.destroy();
        }
        proc = null;
    }

    private void runCommand() throws CIMException {
        try {
            // A process is started only when none is pending; sendRequest clears out after each
            // request, so each request gets a new process.
            if (out == null) {
                // get a new process
                LOG.debug("Executing: " +
                          Arrays.toString(command));
                proc = Runtime.getRuntime().exec(command,
                                                 getCommandEnvironment());
                final OutputStream outputStream = proc.getOutputStream();
                final OutputStreamWriter outputStreamWriter =
                    new OutputStreamWriter(outputStream, "UTF8");
                out = new BufferedWriter(outputStreamWriter);
                final InputStream inputStream = proc.getInputStream();
                xmlCapture = new XMLCapture(inputStream);
                stderrText = new StringBuffer();
                stderrCapture =
                    new StreamCapture(proc.getErrorStream(), stderrText);
                //
                // Now spawn threads to suck the data out of the streams.
                //
                xmlCapture.start();
                stderrCapture.start();
            }
        }
        catch (IOException ioe) {
            if (GlobalConfig.DEBUG_XML) {
                Log.println("IO exception: " + ioe.getMessage());
            }
            throw new CIMException("CIMCLIENT_ERR_CONNECTION_FAILED",
                                   ioe.getMessage());
        } catch (Exception e) {
            if (GlobalConfig.DEBUG_XML) {
                Log.println("Exception: " + e.getMessage());
            }
            throw new CIMException("CIMCLIENT_ERR_CONNECTION_FAILED",
                                   e.getMessage());
        }
    }

    /**
     * Set the method
     **/
    public void setMethod(final String iMethodName) throws CIMException {
        // there is no method to set since this connection only takes XML
    }

    public void setObjectPath(final String iObjPath) throws CIMException {
        // there is no object path to set since this connection only takes XML
    }

    /**
     * Send xml payload
     * @param xmlPayload String
     * @return XMLNode
     */
    public XMLNode sendRequest(final String xmlPayload) throws CIMException {
        return sendRequest(xmlPayload, false);
    }

    private boolean timedOut = false;

    public boolean hasTimedOut() {
        return timedOut;
    }

    protected void setHasTimedOut(final boolean hitTimeout) {
        timedOut = hitTimeout;
    }

    private synchronized XMLNode sendRequest(
            final String xmlPayload, final boolean isFeatures)
            throws CIMException {

        // Must come before the payload is written, because it creates the writer used below.
        runCommand();

        if (xmlPayload != null) {
            println(xmlPayload);
        }
        println("</MESSAGE></CIM>");

        // Allows 20% more than wbemexec's own timeout, e.g. 20000 ms becomes 24000 ms, so wbemexec
        // normally times out first.
        final ProcessWatchdog watchdog =
            new ProcessWatchdog(6 * getTimeout() / 5, proc);
        //
        // Write the xml payload to the process.
        //
        setHasTimedOut(false);
        try {
            out.write(message.toString());
            out.flush();
            // Closing stdin marks the end of the request; wbemexec waits for it before it replies.
            out.close();
            out = null;

            if (GlobalConfig.forceYield) {
                Thread.yield();
            }
            message.delete(0, message.length());
            LOG.debug("About to wait for wbemexec process...");
            proc.waitFor();
            // Must run after waitFor so a kill caused by the watchdog is reported as a timeout
            // rather than as an exit code.
            setHasTimedOut(watchdog.stopWatching());
            if (hasTimedOut()) {
                LOG.debug("Forcibly timed-out wbemexec process.");
                xmlCapture.quit();
                stderrCapture.quit();
                final String msg =
                    "Command failed to complete before timeout expired.";
                if (stderrText.length() > 0) {
                    stderrText.append(" ... ");
                }
                stderrText.append(msg);
                Log.println(stderrText.toString());
                out = null;
                throw new CIMException("CIMCLIENT_ERR_CONNECTION_FAILED",
                                       stderrText.toString());
            }
            LOG.debug("About to wait for stderr...");
            // Each reader thread gets at most 500 ms to finish after the process exits, and is
            // interrupted if it runs longer.
            final int JOIN_TIMEOUT = 500;
            stderrCapture.join(JOIN_TIMEOUT);
            if (stderrCapture.isAlive()) {
                stderrCapture.quit();
            }
            LOG.debug("About to wait for wbem response...");
            xmlCapture.join(JOIN_TIMEOUT);
            if (xmlCapture.isAlive()) {
                xmlCapture.quit();
            }
            final int exitValue = proc.exitValue();
            LOG.debug("Completed with exit value " + exitValue);
            if (exitValue != 0) {
                final String msg;
                if ((stderrText != null) && (stderrText.length() > 0)) {
                    msg = stderrText.toString();
                } else {
                    msg = "wbemexec returned " + exitValue;
                }
                Log.println(msg);
                out = null;
                throw new CIMException("CIMCLIENT_ERR_CONNECTION_FAILED", msg);
            }
            if (xmlCapture.failure != null) {
                throw new CIMException("CIM_ERR_FAILED", xmlCapture.failure.getMessage());
            }
            // May return null when the parser thread was interrupted before it set a node.
            return xmlCapture.getXMLNode();
        }
        catch (InterruptedException ie) {
            Log.println("Failed to read the response, exception: " + ie);
            throw new CIMException("CIM_ERR_FAILED", ie.getMessage());
        }
        catch (IOException ioe) {
            final int exitValue = proc.exitValue();
            LOG.debug("Completed with exit value " + exitValue);
            Log.println("Failed to read the response, exception: " + ioe);
            throw new CIMException("CIM_ERR_FAILED", ioe.getMessage());
        }
        finally {
            out = null;
            // Drops the process reference, so close() after a request does nothing.
            proc = null;
            message.delete(0, message.length());
        }
    }

    /**
     * Print to XML output buffer the result of the call
     * @param string String
     */
    synchronized public void println(final String string) throws CIMException {
        message.append(string);
        message.append("\n");
    }

    /**
     * build the xml header
     * @param  java.lang.String id
     */
    public void makeHeader(final String id) throws CIMException {
        println(HTTPWriter.XML_CIM_HEADER1);
        println(HTTPWriter.XML_CIM_HEADER2);
        println("<MESSAGE ID=\"" + id + "\" PROTOCOLVERSION=\"1.0\">");
    }

    /**
     * build the xml header
     * @return the supported xml Features
     */
    public String getFeatures() throws CIMException {
        return "";
    }

    /**
     * Set the SSL context in case this object needs it.  Not needed for
     * VsLocalWbemExecOutput
     */
    public void setSSLContext(final SSLContext sslContext)
            throws IOException, CannotCreateSocketException {
        // not needed for local
    }

    private static class XMLCapture
        extends Thread
    {

        private InputStream inStream;
        private XMLNode xmlNode;
        private IOException failure;

        public XMLNode getXMLNode() {
            return xmlNode;
        }

        XMLCapture(final InputStream is) {
            inStream = is;
        }

        @Override
        public void run() {
            try {
                final BufferedReader xmlReader;
                final InputStreamReader inputStreamReader =
                    new InputStreamReader(
                        Channels.newInputStream(Channels.newChannel(inStream)),
                        "UTF8");
                xmlReader = new BufferedReader(inputStreamReader);

                final XMLParse xml = new XMLParse(xmlReader);
                xmlNode = xml.parse();
            }
            catch (UnsupportedEncodingException e) {
                LOG.error("Couldn't get an input stream.", e);
            }
            catch (IOException e) {
                LOG.error("Couldn't parse the response.", e);
                failure = e;
            }
        }
        
        public void quit() {
            interrupt();
        }
    }

    private static class StreamCapture
        extends Thread
    {

        private InputStream inStream;
        private StringBuffer buffer;
        private volatile boolean keepReading = true;

        StreamCapture(final InputStream is, final StringBuffer buf) {
            inStream = is;
            buffer = buf;
        }
        
        public void quit() {
            keepReading = false;
            interrupt();
        }

        @Override
        public void run() {
            final InputStream inputStream =
                Channels.newInputStream(Channels.newChannel(inStream));
            try {
                final InputStreamReader inputStreamReader =
                    new InputStreamReader(inputStream, "UTF8");
                final BufferedReader reader =
                    new BufferedReader(inputStreamReader);
                try {
                    // quit() clears this flag and interrupts, which stops a reader that is blocked
                    // in readLine.
                    while (keepReading) {
                        final String line = reader.readLine();
                        if (line == null) {
                            break;
                        }
                        buffer.append(line);
                        buffer.append("\n");
                    }
                }
                catch (IOException ioe) {
                    // we're done
                }
                finally {
                    try {
                        reader.close();
                    }
                    catch (IOException ex) {
                        // Can't do much here, continue to close others.
                    }
                }
            }
            catch (UnsupportedEncodingException e) {
                try {
                    inputStream.close();
                }
                catch (IOException ex) {
                    // What can you do?
                }
            }

        }
    }
}
