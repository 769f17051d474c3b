package org.ralraria.wbemcmd.xml;

import com.hp.vse.datamgr.VsSessionObjFactory;
import com.hp.vse.datamgr.datacollector.VsTargetResults;
import com.hp.vse.datamgr.datacollector.VsTaskDefinition;
import com.hp.vse.datamgr.datacollector.VsTaskResults;
import com.hp.vse.util.VsGUID;
import com.hp.vse.util.VsPlatformConfig;
import com.hp.vse.util.log.VsLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;

import javax.net.ssl.SSLContext;

import org.ralraria.wbem.cim.CIMException;
import org.ralraria.wbemcfg.GlobalConfig;
import org.ralraria.wbemcmd.utils.Log;

/**
 * VsDTFWbemExecOutput provides an output stream to a remote
 * tool of type "VSE Management UNIX Wbemexec".
 */
public class VsDTFWbemExecOutput implements HTTPOutput {

    private static final VsLog LOG = VsLog.getInstance(VsDTFWbemExecOutput.class);

    /**
     * Milliseconds; only stored and returned here, since the remote task gets no timeout argument.
     */
    private static final int DEFAULT_TIMEOUT = 20000;

    private String hostName;
    private StringBuffer message = new StringBuffer(1024);

    private File file;
    private FileOutputStream fileWriter;
    private int timeout;
    private VsSessionObjFactory mySessionObjs;

    /**
     * Constructs a VsDTFWbemExecOutput object
     *
     * @brief Constructs a VsDTFWbemExecOutput object
     *
     * @param user The user name to use for access to the server.
     * @param mySessionObjs session object factory used to run the remote task
     *
     */
    public VsDTFWbemExecOutput(final String user, final String[] env,
            final VsSessionObjFactory mySessionObjs) {
        // The user and env arguments are not stored; the remote tool runs with the facade's own
        // session.
        this.mySessionObjs = mySessionObjs;
        timeout = DEFAULT_TIMEOUT;
    }

    /**
     * Set href and port for connection
     * @param ihostName String
     * @param iport int
     */
    synchronized public void setHostAndPort(final String ihostName, final int iport) {
        hostName = ihostName;
    }

    /**
     * Set the host url for the connection.
     *
     * @param iProtocol Unused
     * @param iHostName The host name to connect to
     * @param iPort Unused
     **/
    @Override
    synchronized public void setHostURL(final String iProtocol,
            final String iHostName,
            final int iPort) {
        hostName = iHostName;
    }

    /**
     * Set timeout for connection
     * @param iTimeout int
     */
    public void setTimeout(final int iTimeout) {
        timeout = iTimeout;
    }

    /**
     * Get timeout for connection
     */
    public int getTimeout() {
        return timeout;
    }

    /**
     * Connection timeout is not supported for DTF connections;
     * for this implementation, this throws a CIMException.
     * @param iTimeout int
     *
     * @throws A CIMException
     */
    public void setConnectTimeout(final int iTimeout) throws CIMException {
        // Always throws, so callers must not assume a connect timeout applies to DTF connections.
        throw new CIMException("CIM_ERR_NOT_SUPPORTED",
                "Connect timeout not supported for DTF connections");
    }

    /**
     * Connection timeout is not supported for DTF connections;
     * for this implementation, this throws a CIMException.
     *
     * @throws A CIMException
     */
    public int getConnectTimeout() throws CIMException {
        throw new CIMException("CIM_ERR_NOT_SUPPORTED",
                "Connect timeout not supported for DTF connections");
    }

    public void authenticate(final String userName, final String password) {
        // there is nothing to authenticate
    }

    public void close() {
    }

    /**
     * Set the method
     **/
    public void setMethod(final String iMethodName) throws CIMException {
    }

    public void setObjectPath(final String iObjPath) throws CIMException {
    }

    /**
     * Send xml payload
     * @param xmlPayload String
     * @return XMLNode
     */
    public XMLNode sendRequest(final String xmlPayload) throws CIMException {
        return sendRequest(xmlPayload, false);
    }

    /**
     * Synchronized because message, file and fileWriter are shared fields that one request fills
     * and then clears.
     */
    private synchronized XMLNode sendRequest(final String xmlPayload, final boolean isFeatures) throws CIMException {
        String fileNameGUID = com.hp.vse.util.VsGUID.getGUID();
        // Colons are replaced so the GUID can be used as a temp file name prefix.
        fileNameGUID = fileNameGUID.replace(':', '_');
        LOG.log("FILENAME GUID IS " + fileNameGUID);
        if (xmlPayload != null) {
            println(xmlPayload);
        }
        // Closes the MESSAGE and CIM elements that makeHeader opened; callers must call makeHeader
        // before sending.
        println("</MESSAGE></CIM>");

        try {
            LOG.log("MESSAGE " + message.toString());
            // The payload travels to the remote tool as a file; its path is the second task
            // parameter.
            file = File.createTempFile(fileNameGUID, null);
            fileWriter = new FileOutputStream(file);
            // Written as UTF-8 to match the encoding used to read replies.
            fileWriter.write(message.toString().getBytes("UTF8"));
            fileWriter.flush();
            fileWriter.close();
            // Parameter order is GUID, local file path, then wbemconfig path, which is what the
            // remote tool expects.
            final String[] parameters = new String[3];
            parameters[0] = fileNameGUID;
            parameters[1] = file.getCanonicalPath();
            parameters[2] = getWbemConfigPath();
            VsTaskResults results = null;
            final VsTaskDefinition task = new VsTaskDefinition("VSE Management UNIX Wbemexec",
                    hostName, parameters);
            LOG.log("HOSTESS IS " + hostName);
            try {
                results = mySessionObjs.getFacade().runToolAndReturnResults(task);
                LOG.log("FUNKYSTATE " + results.getState());
            } catch (Exception e) {
                // The temp file is deleted on both the failure path and the success path, so no
                // request leaves one behind.
                deleteFile();
                LOG.log("EXCEPTIONAL " + e);
                throw new CIMException("CIMCLIENT_ERR_CONNECTION_FAILED", e);
            }
            deleteFile();
            // A task that is not COMPLETE is reported using the first line of the first target's
            // stderr when there is one, otherwise its state.
            if (!results.getState().equals(VsTaskResults.COMPLETE)) {
                final VsTargetResults[] targetResults = results.getTargetResults();
                if ((targetResults != null) && (targetResults[0].getStderr() != null) &&
                        (targetResults[0].getStderr().length > 0)) {
                    throw new CIMException("CIMCLIENT_ERR_CONNECTION_FAILED",
                            targetResults[0].getStderr()[0]);
                } else {
                    throw new CIMException("CIMCLIENT_ERR_CONNECTION_FAILED",
                            "Remote Task " + results.getState() + ".  Details " +
                            "can be found in View Task Results under Tasks & " +
                            "Logs menu");
                }
            }
            if (GlobalConfig.forceYield) {
                Thread.yield();
            }
            final StringBuffer stringBuffer = new StringBuffer();
            // Only the first target is read because each task names a single host; the stdout
            // lines are joined without separators.
            final String[] stdoutLines = results.getTargetResults()[0].getStdout();
            for (int index = 0;index < stdoutLines.length;index++) {
                stringBuffer.append(stdoutLines[index]);
            }
            message.delete(0, message.length());
            final int exitValue = results.getTargetResults()[0].getExitCode();
            if (exitValue != 0) {
                String stderrText = null;
                if (results.getTargetResults()[0].getStderr().length > 0) {
                    stderrText = results.getTargetResults()[0].getStderr()[0];
                }
                final String msg;
                if ((stderrText != null) && (stderrText.length() > 0)) {
                    msg = stderrText;
                } else {
                    msg = "wbemexec returned " + exitValue;
                }
                Log.println(msg);
                throw new CIMException("CIMCLIENT_ERR_CONNECTION_FAILED", msg);
            }
            // The reply is parsed after the exit code is checked, so a failed tool is reported
            // with its own message; a reply that cannot be parsed shows up as an IOException.
            return parseRequest(new StringReader(stringBuffer.toString()));
        } catch (java.io.IOException ioe) {
            Log.println("Failed to read the response, exception: " + ioe);
            throw new CIMException("CIM_ERR_FAILED", ioe.getMessage());
        } finally {
            // Clears the buffer on every exit so a failed request cannot leak text into the next
            // one.
            message.delete(0, message.length());
        }
    }

    private boolean deleteFile() {
        try {
            // A SecurityException counts as a failed delete; callers ignore the result either way.
            return file.delete();
        } catch (java.lang.SecurityException e) {
            return false;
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
     * VsDTFWbemExecOutput
     */
    public void setSSLContext(final SSLContext sslContext)
            throws IOException, CannotCreateSocketException {

        // not needed here
    }

    private XMLNode parseRequest(final Reader is) throws IOException {
        final XMLParse xml = new XMLParse(is);
        return xml.parse();
    }

    /**
     * Windows uses the VSE install path; every other platform uses a fixed /opt/vse location.
     */
    public static final String getWbemConfigPath() {
        String path = "";
        if (VsPlatformConfig.isWindows()) {
            path = VsPlatformConfig.getVseWinInstallPath() + "\\lbin\\";
        } else {
            path = "/opt/vse/lbin/";
        }
        path += "wbemconfig";
        return path;
    }
}
