package org.ralraria.wbemcmd.xml;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;

import javax.net.ssl.SSLContext;

import org.ralraria.wbem.cim.CIMException;
import org.ralraria.wbemcfg.GlobalConfig;
import org.ralraria.wbemcmd.utils.Log;

/**
 * The XML output layer for connecting locally to "wbemexec".
 *
 * The request is buffered and written to the standard input of a
 * "wbemexec" process; the response is parsed from its standard output.
 *
 * Note that the data sent does not contain any of the HTTP headers;
 * wbemexec adds them.
 */
public class LocalConnectionOutput implements HTTPOutput
{
    private static final String WBEMEXEC_COMMAND_HPUX = 
	"/opt/wbem/bin/wbemexec";
    private static final String WBEMEXEC_COMMAND_Linux = 
	"/usr/bin/wbemexec";
    private static final String WBEMEXEC_COMMAND_OpenVMS = 
	"/SYS$SYSDEVICE/VMS$COMMON/WBEM_Services/opt/wbem/bin/wbemexec.exe";
    private static final String WBEMEXEC_COMMAND_Windows = 
	"C:\\Program Files\\The Open Group\\WMI Mapper\\bin\\wbemexec.exe";

    private int port; /** < port information */
    private String hostName; /** < host information */
    private String authToken = null; /** < authentication token information */
    private String lastMethod;
    private String lastObjectPath;
    private StringBuffer message = new StringBuffer(1024);

    private BufferedWriter out = null;
    private BufferedReader reader = null;
    private BufferedReader stderrStream = null;
    private Process proc = null;
    private String protocol = "http"; // The type of HTTP connection
    private int timeout = -1; // No XML connection timeout is the default
    private String [] command = new String[1];
    /**
     * Basic constructor.
     */
    public LocalConnectionOutput()
    { 
	// The wbemexec path is chosen from os.name. The first three names must match exactly, ignoring
	// case. Windows is matched by prefix because its os.name values carry a version suffix.
	String osName = System.getProperty("os.name");
	// If no branch matches, command[0] stays null. The later exec call then throws, and getWriter
	// reports it as CIMCLIENT_ERR_CONNECTION_FAILED.
	if (osName.equalsIgnoreCase ("HP-UX"))
	{
		command[0] = WBEMEXEC_COMMAND_HPUX;
	}
	else if (osName.equalsIgnoreCase ("Linux"))
	{
		command[0] = WBEMEXEC_COMMAND_Linux;
	}
	else if (osName.equalsIgnoreCase ("OpenVMS"))
	{
		command[0] = WBEMEXEC_COMMAND_OpenVMS;
	}
	else if (osName.startsWith ("Windows"))
	{
		command[0] = WBEMEXEC_COMMAND_Windows;
	}	
    }

    /**
     * Set the host name and port information
     */
    public void setHostAndPort(String ihostName, int iport)
    {
        port = iport;
        hostName = ihostName;
    }

    /**
     * Set the Connection SSLContext.
     * Not supported for local connections.
     * 
     * @param sslCtx The sslContext to use to connect
     */
    public void setSSLContext(javax.net.ssl.SSLContext sslCtx)
                    throws IOException, CannotCreateSocketException
    {
        // Always throws. A local connection talks to a child process over pipes, so there is no
        // socket to secure.
        throw new IOException("SSLContext not supported for plain sockets");
    }

    public void setHostURL(String iProtocol, String iHostName, int iPort)
    {
        protocol = iProtocol;
        port = iPort;
        hostName = iHostName;
    }

    public void setTimeout(int iTimeout)
    {
        timeout = iTimeout;
    }

    /**
     * Set the connectTimeout.
     * Not supported for local connections.
     * @param timeout The socket connection timeout.
     */
    public void setConnectTimeout(int timeout) throws CIMException
    {
        // Always throws; there is no connect step for a local process.
        throw new CIMException("CIM_ERR_NOT_SUPPORTED",
                    "Connect timeout not supported for local connections");
    }

    /**
     * Get the connectTimeout
     */
    public int getConnectTimeout() throws CIMException
    {
        throw new CIMException("CIM_ERR_NOT_SUPPORTED",
                    "Connect timeout not supported for local connections");
    }

    public int getTimeout()
    {
        return timeout;
    }

    /**
     * Does an authentication.
     *
     * @param userName The name to be used to authenticate.
     * @param password The password to be used.
     */
    public void authenticate(String userName, String password)
    {
	// No need to authenticate
    }

    /** 
     * Closes the connection, if open.
     * 
     * @exception CIMException
     */
    public void close() throws CIMException 
    {
        // stdin is closed first, then the readers, then the process is destroyed. The finally
        // block clears the fields so the next getWriter starts a fresh process.
        try {
            if (out != null)
                out.close();
            if (reader != null)
                reader.close();
            if (stderrStream != null)
                stderrStream.close();
            if (proc != null)
                proc.destroy();
        } catch (IOException ioe) {
            Log.println("Failed to close the connection: " + ioe);
            throw new CIMException("CIM_ERR_FAILED",
                                   ioe.getMessage());
        } finally {
            out = null;
            reader = null;
            proc = null;
        }
    }

    /** 
     * Gets the writer used for sending XML data.
     * 
     * @return     Writer to which XML should be written.
     * @exception  CIMException
     */
    private Writer getWriter() throws CIMException 
    {
        try {
            // The process is started lazily. sendRequest resets out to null after every request,
            // so each request spawns its own wbemexec.
            if (out == null) {
	        if (GlobalConfig.DEBUG_XML)
		{
	            	StringBuffer strbuf = new StringBuffer();
            		for (int i = 0; i < command.length; i++)
	    		{
	    			strbuf.append(command[i]);
	    			strbuf.append(" ");
	    		}
	        	Log.printlnTransaction("LocalConnectionOutput::getWriter" + 
				" - command=" + strbuf.toString());
		}
		// The array form of exec passes command[0] as one argument without shell parsing, so the
		// Windows path with spaces stays intact.
		proc = Runtime.getRuntime().exec(command);
	        reader = new BufferedReader(
	                new InputStreamReader(proc.getInputStream(), "UTF-8"));
		out = new BufferedWriter(new OutputStreamWriter
		    (proc.getOutputStream(), "UTF-8"));
                // stderr is kept only to build the error text when wbemexec exits with a non-zero
                // code.
                stderrStream = new BufferedReader(
                                new InputStreamReader(
                                        proc.getErrorStream(), "UTF-8"));
            }
            return out;
        } catch (IOException ioe) {
            if (GlobalConfig.DEBUG_XML) {
                Log.println("IO exception: " + ioe.getMessage());
            }
            throw new CIMException("CIMCLIENT_ERR_CONNECTION_FAILED",
                                   ioe.getMessage());
        }
        catch (Exception e) {
            if (GlobalConfig.DEBUG_XML) {
                Log.println("Exception: " + e.getMessage());
            }
            throw new CIMException("CIMCLIENT_ERR_CONNECTION_FAILED",
                                   e.getMessage());
        }
    }

    /** 
     * Set the CIM method name.
     * 
     */
    public void setMethod(String iMethodName) throws CIMException 
    {
	lastMethod = iMethodName;
    }

    /**
     * Set the object path information.
     * 
     */
    public void setObjectPath(String iObjPath) throws CIMException 
    {
	lastObjectPath = iObjPath;
    }

    /**
     * This sends the XML request over the LocalConnection.
     *
     * @param xmlPayload The XMLPayload to be sent.
     * 
     * @return result
     */
    public XMLNode sendRequest(String xmlPayload) throws CIMException 
    {
	return sendRequest (xmlPayload, false);
    }

    /**
     * Synchronized with println because both use the shared message buffer.
     */
    private synchronized XMLNode sendRequest(String xmlPayload, boolean isFeatures) throws CIMException
    {
        // The process must exist before writing. The request text itself is only buffered until it
        // is written in one go below.
        getWriter();

        // Send the payload to the target.
        if (xmlPayload != null)
        {
            println(xmlPayload);
        }

	// Send the final CIM End tag.
	println("</MESSAGE></CIM>");

        try {
                if (GlobalConfig.DEBUG_XML)
                {
                        Log.printlnTransaction("Sending request..."
                                + "wbemexec will add headers");
                        Log.printlnTransaction(message.toString());
                }

                // The whole request is written and stdin is closed before any reply is read, so
                // the child's input has ended before the response is parsed.
                out.write(message.toString());
                out.flush();
                out.close();
                out = null;

                if (GlobalConfig.forceYield) {
                        Thread.yield();
                }

                // stdout is parsed before waitFor. Waiting first could stall if the child blocks
                // on a full output pipe.
                XMLNode ret = null;
                IOException parseFailure = null;
                try {
                        ret = parseRequest(reader);
                } catch (IOException e) {
                        // Reported after the exit code, which tells more when wbemexec failed.
                        parseFailure = e;
                }

                // Reset the message buffer
                message.delete(0, message.length());
		reader.close();

		// see how wbemexec is doing
		proc.waitFor();
		// Only read after waitFor, so exitValue cannot throw IllegalThreadStateException here.
		int exitValue = proc.exitValue();
		if (exitValue != 0)
		{
			// Non-zero exit code; read what is in stderrStream
			String stderrText = convertStreamToString(stderrStream);
			String msg = null;
			// Text from stderr is preferred. If stderr is empty, the message falls back to the
			// code, e.g. "wbemexec returned 2".
			if (stderrText != null && stderrText.length() > 0)
			{
				msg = stderrText;
			}
			else
			{
				msg = "wbemexec returned " + exitValue;
			}
			if (GlobalConfig.DEBUG_XML)
			{
				Log.printlnTransaction("IN: Response...");
				Log.printlnTransaction(msg);
			}
                	out = null;
                	reader = null;
                	stderrStream = null;
                	throw new CIMException(
				"CIMCLIENT_ERR_CONNECTION_FAILED",
				msg);
		}
                stderrStream.close();
		if (parseFailure != null)
			throw parseFailure;
		return ret;
        } 
	catch (InterruptedException ie) {
            Log.println("Failed to read the response, exception: " + ie);
            throw new CIMException("CIM_ERR_FAILED", ie.getMessage());
        } 
	catch (IOException ioe) {
            Log.println("Failed to read the response, exception: " + ioe);
            throw new CIMException("CIM_ERR_FAILED", ioe.getMessage());
        } finally {
            out = null;
            reader = null;
            stderrStream = null;
            proc = null;
            message.delete(0, message.length());
        }
    }

    /*
     * Appends a line to the buffered request message.
     */
    public synchronized void println(String string) throws CIMException 
    {
	// This only buffers. Nothing reaches wbemexec until sendRequest runs.
	message.append(string);
	message.append("\n");
    }

    /**
     * id is inserted as-is into the MESSAGE ID attribute. The matching close tags are appended by
     * sendRequest.
     */
    public void makeHeader(String id) throws CIMException
    {

        // Send the standard HTTP XML headers.
        println(HTTPWriter.XML_CIM_HEADER1);
        println(HTTPWriter.XML_CIM_HEADER2);

        // Send standard CIM header.
        println("<MESSAGE ID=\"" + id + "\" PROTOCOLVERSION=\"1.0\">");
    }   

    public String getFeatures() throws CIMException
    {
        // A local connection reports no features; the result is always an empty string, never
        // null.
        return "";
    }

    /********************************************************************
     * Utility routines
     ********************************************************************/
    /**
     * Parse a request stream.
     */
    private XMLNode parseRequest (BufferedReader is)
                                    throws IOException
    {
        XMLParse xml = new XMLParse (is);
        return xml.parse ();
    }

    /**
     * Convert the content of the reader to a String.
     */
    protected String convertStreamToString(BufferedReader is) throws IOException 
    {
        //
        // We use the BufferedReader.readLine() method and iterate until
        // it returns null which means there's no more data to read. Each
        // line is appended to a StringBuffer and returned as String.
        //
        StringBuffer buffer = new StringBuffer (256);
        try {
            // Every line ends with "\n" in the result, whatever the original line endings were. An
            // empty stream gives "". The reader is always closed.
            for (String line = is.readLine(); line != null; line = is.readLine()) {
                buffer.append(line).append("\n");
            }
        }
        finally {
            if (is != null) {
                is.close();
            }
        }
        return buffer.toString();
    }
}
