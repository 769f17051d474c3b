package org.ralraria.wbemcmd.xml;

import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.util.Vector;

import org.ralraria.wbemcfg.GlobalConfig;
import org.ralraria.wbemcmd.utils.Log;

/*
** Class to access the input socket and assemble headers for further processing.
*/

public class HTTPReader extends InputStream
{
    /**
     * Shared across all readers; sized at ten times GlobalConfig.maxThreadCounter.
     */
    private static HTTPCounter globalCount;
    static
    {
    	globalCount = new HTTPCounter (GlobalConfig.maxThreadCounter * 10);
    }
    private XMLParse xml;
    private InputStream in;
    private String reqProtocol = null;
    private String reqURL = null;
    private boolean forceClose = false; // set if Connection: close occurs in headers
    private Vector headers = new Vector();

    private int bufSize = 0;
    private int bufPos = 0;

    private boolean http11Request = true;

    private boolean mPostRequest = false;
    private String mPostExtnheader = null;

    // buffer to store the data read from the socket.
    private int maxBufSize = 8192;
    /**
     * Raw bytes from the socket. Headers are cut from here, and any bytes left after the blank
     * line are the start of the body, which read() hands out before touching the socket again.
     */
    private byte[] inputBuf = new byte[maxBufSize];

    // buffer to extract HTTP header lines from the above buffer.
    static int copyBufferSize = 8192;
    /**
     * Caps one header line at copyBufferSize (8192) bytes; readLine throws IOException on a longer
     * line.
     */
    byte[] copyBuffer = new byte[copyBufferSize];

    private static int HTTP_VER_BAD = 0;
    private static int HTTP_VER_10 = 1;
    private static int HTTP_VER_11 = 2;
    int httpVersion = HTTP_VER_BAD;
    String contentLength = null;
    int length=0;
    String realm = "";

    /** The authorizer instance - only singular to support Basic Authentication */
    Authorizer authorizer = null;

    /**
     * The constructor that builds the HTTP Reader with the host name and port specified.
     * The host name and port are sent back as realm in the WWW-Authenticate header 
     *
     * @param s     The socket to read the HTTP Request from the client, or
     *              the HTTP Response from server
     * @param hostName The host name used in the realm
     * @param portNo   The port number used in the realm
     */
    public HTTPReader(Socket s,String hostName, int portNo) throws IOException
    {
        in = s.getInputStream();
	xml = new XMLParse(this);

        realm=hostName+":"+portNo;
    }


    /**
     * The constructor that builds the HTTP Reader
     *
     * @param s     The socket to read the HTTP Request from the client, or
     *              the HTTP Response from server
     */
    public HTTPReader(Socket s) throws IOException
    {
        in = s.getInputStream();
	xml = new XMLParse(this);
    }

    /**
     * @return forceClose The boolean indicating if the connection is to be closed
     */
    public boolean isForceClose()
    {
        return forceClose;
    } 

    /**
     * @return headers The Vector containing the HTTP headers sent
     */
    public Vector getHeaders()
    {
        return headers;
    } 

    /**
     * Matches the name case-insensitively, either exactly or after a two-digit prefix such as
     * "73-". So "73-CIMOperation: MethodCall" matches ("CIMOperation", "methodcall"). Only lines
     * stored in headers are searched, so Content-Length, Authorization and Connection are never
     * found here.
     */
    public boolean lookupHeader(String lookHeaderName, String lookHeaderValue)
    {
	int indx;
        for (int i=0; i < headers.size(); i++)
        { 
	    String header = (String) headers.elementAt(i);
	    indx = header.indexOf(": ");
	    if (indx == -1)
		continue;
	    else
	    {
		String headerName = header.substring(0,indx);
		if (headerName.equalsIgnoreCase(lookHeaderName) ||
		    (Character.isDigit(headerName.charAt(0)) && 
		     Character.isDigit(headerName.charAt(1)) && headerName.charAt(2) == '-' &&
		     headerName.substring(3).equalsIgnoreCase(lookHeaderName)))
		{
		    String headerValue = header.substring(indx+2);
		    if (headerValue.equalsIgnoreCase(lookHeaderValue))
			return true;
		} 
	    }
        } 
	return false;
    } 

    /**
     * @return reqURL The string indicating the requested URL
     */
    public String getRequestURL()
    {
        return reqURL;
    }

    public boolean isHTTP11Request()
    {
	return http11Request;
    }

    public boolean isMPostRequest() {
        return mPostRequest;
    }

    public String getMPostExtnHeader() {
        return mPostExtnheader;
    }

    /**
     * Method to assemble all the HTTP headers
     * @param returnedHeaders A Vector receiving the headers to be sent back, e.g. WWW-Authenticate
     * @param isAResponse The boolean to indicate that a response is read instead of a request
     * @return The parsed XMLNode
     * @exception IOException, HTTPException, InstantiationError
     */
    public XMLNode parseRequest(Vector returnedHeaders,
				boolean isAResponse)
    	throws IOException, HTTPException, InstantiationError
    {
        String line = null;
        boolean isbody = false;
	// The reader is reused for each message on the connection, so per-message state is cleared
	// first. httpVersion is not cleared and keeps the version of the last recognized start line.
	forceClose = false;

	bufSize = 0;
	bufPos = 0;
	length=0;
        contentLength = null;
	boolean authenticated = false; // Placeholder for authentication information
	String requestedRealm ="";
	if (GlobalConfig.DEBUG_XML)
	    Log.startTransaction();
        headers.removeAllElements();

	// Blank lines before the start line are skipped. End of stream does not end this loop; it
	// surfaces as the IOException thrown by readIntoBuffer.
	do
	{
	    line = readLine(in);	    
	    if (GlobalConfig.DEBUG_XML)
  	        Log.printlnTransaction("IN:"+line);
	    if (line == null)
	    {
		continue;
	    }
	    if (line.length() == 0)
	    {
		continue;
	    } 
	    else 
		break;
	} while(true); 

        // A request start line is method, URL, protocol; a response is protocol, status, reason.
        // Any token count other than three goes to default: 501 and forceClose.
        String[] tokens = Utils.splitStr(line);

        switch (tokens.length)
        {
        case 3:
	    // For a response these hold the status code and the reason, not a URL and protocol.
	    reqURL = tokens[1];
	    reqProtocol = tokens[2];

	    if (!isAResponse)
	    {
	    	if (tokens[2].equalsIgnoreCase("HTTP/1.0"))
            	{
            	    httpVersion = HTTP_VER_10;
		    http11Request = false;
		    if (GlobalConfig.DEBUG_XML)
			Log.printlnTransaction("IN: handling a HTTP 1.0 request");
            	}
            	else if (tokens[2].equalsIgnoreCase("HTTP/1.1"))
            	{
            	    httpVersion = HTTP_VER_11;
		    if (GlobalConfig.DEBUG_XML)
			Log.printlnTransaction("IN: handling a HTTP 1.1 request");
		    http11Request = true;
            	}
	    }

            //
            // Now read and process all the headers until we get an empty
            // line or null.
            //

            while ((line = readLine(in)) != null)
            {
		if (line == null || line.length() == 0)
		{
		    break;
		}
		if (GlobalConfig.DEBUG_XML)
  	       	    Log.printlnTransaction("IN:"+line);
                // Lines without ": " are dropped and are not kept in headers.
                int i = line.indexOf(": ");

                if (i != -1)
                {
                    String headerName = line.substring(0, i);
		    String lowerName = headerName.toLowerCase();

		    // Content-Length is matched case-insensitively. Authorization, Connection, Man and Opt
		    // are matched case-sensitively as substrings, so prefixed names such as "73-Man" also
		    // match.
		    int index = lowerName.indexOf("content-length");
		    if (index != -1)
		    {
                	contentLength = line.substring(i + 2);
			continue;
		    }
		    else if((index = headerName.indexOf("Authorization")) != -1)
		    {
			String authorization = line.substring(i+2);
			// Don't get authenticated if we are not told to
			if (GlobalConfig.requireAuthorization){
			    // With requireAuthorization off, authenticated stays false; the 401 check below is
			    // gated by the same flag.
			    authenticated = performBasicAuthentication(authorization);
			}
			continue;
		    }
		    else if ((index = headerName.indexOf("Connection")) != -1)
		    {
        	        // Any value containing "close" forces the connection shut after this message.
        	        if (line.substring(i+2).indexOf("close") != -1)
		        {
			    forceClose = true;
		        }
			continue;
		    }
		    else if ((index = headerName.indexOf("Man")) != -1)
		    {
			// Modify the extension header with the 
			// one from the M-POST Request
		        if (line.substring(i+2).indexOf("ns=") != -1)
			{
			    mPostExtnheader = line;
			}
		    }
		    // A plain if, not else-if, so a Man header also reaches this test before being stored.
		    if ((index = headerName.indexOf("Opt")) != -1)
		    {
			// Modify the extension header with the 
			// one from the M-POST Request
		        if (line.substring(i+2).indexOf("ns=") != -1)
			{
			    mPostExtnheader = line;
			}
		    }
                    headers.addElement(line);
                }
            }

	    //
	    // If this is a response, then process it's response type here, or 
	    // further processing will not be required
	    //
	    if (isAResponse)
	    {
		if (tokens[1].equals("400"))
		{
		    if (GlobalConfig.DEBUG_XML)
                                Log.println("HTTPException: This is a BAD request(400) ");
		    throw new HTTPException("HTTP_ERR_BAD_REQUEST",
				400);
		}
		else if (tokens[1].equals("501") ||
			  tokens[1].equals("510"))
		{
		    if (GlobalConfig.DEBUG_XML)
			Log.println("HTTPException: Method Not Implemented(501) or Not Extended(510)");
                    // Method Not Implemented.
		    throw new HTTPException("HTTP_ERR_NOT_IMPLEMENTED",
				501);
		}
		else if (tokens[1].equals("401"))
		{
		   // Drains the buffered and socket-ready bytes of the 401 body, so they are not read as
		   // the next response.
		   while(available() > 0) 
		   {
		       byte trash[] = new byte[available()];
		       read(trash, 0, trash.length);
		   }
		   throw new HTTPException("HTTP_ERR_AUTHENTICATE",
		   		401);
		}
		//Determine the HTTP Response Version
		if (tokens[0].equalsIgnoreCase("HTTP/1.0"))
            	{
            	    httpVersion = HTTP_VER_10;
		    http11Request = false;
		    if (GlobalConfig.DEBUG_XML)
			Log.printlnTransaction("IN: handling a HTTP 1.0 response");
            	}
            	else if (tokens[0].equalsIgnoreCase("HTTP/1.1"))
            	{
            	    httpVersion = HTTP_VER_11;
		    if (GlobalConfig.DEBUG_XML)
			Log.printlnTransaction("IN: handling a HTTP 1.1 response");
		    http11Request = true;
            	}
	    } 
	    else 
	    {
		// here we know it is a request
		if (tokens[0].equalsIgnoreCase("OPTIONS") && contentLength==null)
		{
		    if (!authenticated && optionsRequireLogin()){
			returnedHeaders.addElement("WWW-Authenticate: Basic "+"\""+realm+"\""); 
			throw new HTTPException("HTTP_ERR_AUTHENTICATE",
			401);
		    }
		    else 
		    {
			throw new HTTPException("HTTP_ERR_OPTIONSREQUESTED",
				202);
		    }
		}
		else if (tokens[0].equalsIgnoreCase("M-POST"))
                {
                    // M-POST is parsed like POST. Any other method gets 501 with the connection
                    // closed.
                    mPostRequest = true;
                }
		else if (!tokens[0].equalsIgnoreCase("POST"))
		{
		    if (GlobalConfig.DEBUG_XML)
                                Log.println("Invalid HTTP request");
		    forceClose = true;
                    throw new HTTPException("HTTP_ERR_NOT_IMPLEMENTED",
                                501);
		}
	    } // end of "if not a response"

    
	    // Check the HTTP version, then whether the user is authenticated
	    if (httpVersion == HTTP_VER_BAD)
		throw new HTTPException("HTTP_ERR_UNKNOWN",400);

	    // Requests without accepted Basic credentials get a challenge naming realm, host:port from
	    // the first constructor.
	    if (!isAResponse && !authenticated && GlobalConfig.requireAuthorization)
	    {
		returnedHeaders.addElement("WWW-Authenticate: Basic "+"\""+realm+"\"");	
		throw new HTTPException("HTTP_ERR_AUTHENTICATE",
				    401);
	    }

            if (httpVersion == HTTP_VER_11 || httpVersion == HTTP_VER_10)
            {
        	// Without Content-Length the body runs to end of stream, so the connection cannot be
        	// reused.
        	if (contentLength == null)
        	{
        	    forceClose = true;
        	}
        	else
        	{
        	    try
        	    {
        	        // A non-numeric or negative length is a 400 and closes the connection. A
        	        // length of 0 means no body and returns null.
        	        length = new Integer(contentLength).intValue();
        	    }
        	    catch (NumberFormatException nfe)
        	    {
        	        forceClose = true;
        	        throw new HTTPException("HTTP_ERR_UNKNOWN", 400);
        	    }
        	    if (length < 0)
        	    {
        	        forceClose = true;
        	        throw new HTTPException("HTTP_ERR_UNKNOWN", 400);
        	    }
		    if (length == 0)
		    {
			return null;
		    }
        	}
            }
	    // get the XML Body
   	    if (GlobalConfig.DEBUG_XML)
		Log.printlnTransaction("IN: (fetching body)");

	    // An OPTIONS that carried a body still gets 202, but only after the version, login and
	    // length checks.
	    if (tokens[0].equalsIgnoreCase("OPTIONS"))
                throw new HTTPException("HTTP_ERR_OPTIONSREQUESTED",202);

            if (httpVersion == HTTP_VER_11 || httpVersion == HTTP_VER_10)
            {
		// xml was constructed on this reader, so the body is consumed through read() below.
		return xml.parse();
            }
	    else
	    {
		throw new HTTPException("HTTP_ERR_UNKNOWN",
				    400);
            }
    
        default:
            {
                //
                // A bad HTTP request.
                //
		forceClose = true;
		if (GlobalConfig.DEBUG_XML)
                                Log.println("HTTPException: HTTP Method Not Implemented (500) ");
                throw new HTTPException("HTTP_ERR_NOT_IMPLEMENTED",501);
            }
        }
    }

    /*
    ** Reads the message body, first from the buffered input, then from the socket
    */
    public int read(byte[] b, int off, int len) throws IOException
    {
	if (GlobalConfig.DEBUG_XML)
                Log.printlnTransaction("IN: message body reads: bufPos="+bufPos+" bufSize="+bufSize+" Want="+len);

	// There are two modes. Without Content-Length, bytes pass straight through until the socket
	// ends. With it, length counts body bytes still due. Example: Content-Length 100 with 30 bytes
	// buffered after the headers; the first read returns at most 30 (length 70), and later socket
	// reads are capped at 70.
	if (contentLength == null)
	{
	    // Returns only buffered bytes even when len is larger, so callers must loop for more.
	    if (bufSize > 0)
	    {
	    	int newlen = len;
	    	if (newlen > bufSize)
		{
		   newlen = bufSize;
		}
	    	int j = 0;
	    	int i = bufPos;
	    	while (j < newlen)
		{
		    b[off + j] = inputBuf[i];
		    j++;
		    i++;
		}
		bufSize -= j;
		bufPos = i;
		
		if (GlobalConfig.DEBUG_XML)
			Log.printlnTransaction("IN (BODY CACHE with no content len):" + new String(b,off,j));

	    	return j;
	    }
	    int cnt = in.read(b, off, len);
	    if (GlobalConfig.DEBUG_XML)
	    {
			Log.printlnTransaction("IN with no content len read length="+cnt);
			if (cnt >= 0)
				Log.printlnTransaction("IN with no content len :" + new String(b,off,cnt));
	    }
	    return cnt;
	}
	else
	{	
		if (bufSize > 0)
	    	{
	    	    int newlen = len;
	    	    if (newlen > bufSize)
	    		newlen = bufSize;
	    	    int j = 0;
	    	    int i = bufPos;
		    while (j < newlen)
		    {
		        b[off + j] = inputBuf[i];
		        j++;
		        i++;
		    }
	    	    bufSize -= j;
	    	    bufPos = i;
	    	    length -= j;
	    	    if (GlobalConfig.DEBUG_XML)
			Log.printlnTransaction("IN (BODY CACHE):" + new String(b,off,j));

	    	    return j;
	    	}
			if (GlobalConfig.DEBUG_XML)
    	  	Log.printlnTransaction("remaining characters to read :"+length);
	    
		if (len > length)
		{
	    	    len = length;
		}
		// -1 once the declared length is used up; a call asking for zero bytes also gets -1.
		if (len == 0)
		{
	    	    return -1;
		}		
		int cnt = in.read(b, off, len);
		if (cnt<0)		// reached end of stream 
		    return cnt;
	    
		length -= cnt;
		if (GlobalConfig.DEBUG_XML)
			Log.printlnTransaction("IN :" + new String(b,off,cnt));

		return cnt;
	} // content length
    }

    public int available() throws IOException
    {
	// Includes bytes already buffered but not yet handed out.
	return in.available() + bufSize;
    }

    /**
     * Leaves the socket open; the connection's owner closes it.
     */
    public void close() throws IOException
    {
    }

    public synchronized void mark(int readlimit)
    {
    }
    public boolean markSupported()
    {
	return false;
    }

    public int read() throws IOException
    {
	if (GlobalConfig.DEBUG_XML)
  	      Log.printlnTransaction("IN: read single byte, bufsize = " + bufSize);
	if (bufSize > 0)
	{
	    bufSize--;
	    length--;
            // Masked so the result is 0..255 and -1 stays reserved for end of stream.
            return inputBuf[bufPos++] & 0xFF;
	}
	// Refills from the socket regardless of the remaining Content-Length. End of stream throws
	// IOException; -1 is returned only when a socket read yields zero bytes.
	readIntoBuffer(in);
	if (bufSize == 0)
	{
	    return -1;
	}
	else
	{
	     bufSize--;
	     length--;
             return inputBuf[bufPos++] & 0xFF;
	}
    }

    public synchronized void reset() throws IOException
    {
    }
     
    public long skip(long n) throws IOException
    {
	return n;
    }

    /**
     * This could be used to return the Authorizer instance for further use
     */
    public Authorizer getAuthorizer()
    {
        return authorizer;
    }

    /**
     * Method to read the available data into inputBuf
     * This will be invoked for request and response message
     * @param in The InputStream to be read for the HTTP header
     * @exception IOException
     */ 
    private void readIntoBuffer(InputStream in) throws IOException
    {
	// Overwrites the buffer from position 0, so call only when bufSize is 0 or unread bytes are
	// lost.
	bufPos = 0;
	bufSize = in.read(inputBuf, 0, maxBufSize);
	
        if (bufSize < 0)
        {
	    if (GlobalConfig.DEBUG_XML)
                Log.printlnTransaction("HTTPReader:socket read failed, no data");
	    bufSize =0;
	    // No data can be read, so the failure is signalled by an exception
	    throw new IOException("IO terminated in HTTP headers");
        }
    }

    /**
     * Method to read one HTTP header line from the input buffer, without CR and LF
     * This will be invoked for request and response message
     * @param in The InputStream to be read for the HTTP header
     * @return The line, or null if it is empty
     * @exception IOException
     */ 
    private String readLine(InputStream in) throws IOException
    {
        int i = 0;
        do
        {
	    if (bufSize == 0)
	    {
		readIntoBuffer(in);
		if (bufSize == 0)
		    break;
		else
		    continue;
	    }
            // Bytes are taken one per char. A CR is dropped wherever it occurs, not only before
            // LF.
            char c = (char) inputBuf[bufPos++];
	    bufSize--;
            if (c == '\n')
                break;
            if (c == '\r')
		continue;
            if (i >= copyBuffer.length)
            {
                if (GlobalConfig.DEBUG_XML)
                    Log.printlnTransaction("HTTPReader:header line exceeds " + copyBuffer.length + " bytes");
                throw new IOException("HTTP header line too long");
            }
            copyBuffer[i++] = (byte) c;
        } while(true); 
        // An empty line and a line of only CR both come back as null.
        if (i == 0)
            return null;
	else
            return new String(copyBuffer,0,i);
    }

    /**
     * Method to load the authorization module, upon need
     */ 
    private void loadAuthorizer()
    {

        // Loaded once per reader by class name from GlobalConfig.basicAuthModule. On failure it is
        // only logged and authorizer stays null, which callers treat as failed login.
        if (authorizer == null){
                String authenticationModule=GlobalConfig.basicAuthModule;
                Class authClass;
                try {
               	     authClass = Class.forName(authenticationModule);
                     if (authClass == null) Log.println("Failed to load class:" +
                                        authenticationModule);
                     authorizer = (Authorizer) authClass.newInstance();
		     authorizer.init();
		} catch (InstantiationException ie) {
                        Log.println("failed to instantiate "+ie);
		} catch (IllegalAccessException ie) {
                        Log.println( "failed to instantiate (IllegalAccessException) "+ ie);
		} catch (ClassNotFoundException cfe) {
                        Log.println( "failed to load provider for " +authenticationModule );
		}
	}
    }

    /**
     * Method to authenticate thru basic authentiction
     * @param info The information passed in the 'Authorization' HTTP header 
     * @returns 	true = authentication successful
	  	false = authentication unsuccessful
     */ 
    private boolean performBasicAuthentication(String info)
    {
	int index = info.indexOf("Basic");
	if (index == -1) return false;

	// Skips "Basic" and the following space (5 + 1 characters).
	String encoded = info.substring(index+6);

	Base64Decoder b;
	String decoded;
	try 
	{
	    b = new Base64Decoder(encoded);
	    decoded = b.processString();
	} 
	catch (Base64FormatException e)
	{ 
	    Log.println("Invalid BASE64 encoding of credentials in " + encoded);
	    return false;
	}
	int icolon = decoded.indexOf(':');
	// The decoded form must be name:password with a non-empty name and password. Splitting at the
	// first colon lets the password contain colons: "admin:pw:1" gives name "admin" and password
	// "pw:1".
	if (icolon <= 0 || icolon+1>= decoded.length()) 
	{
	    Log.println("Invalid credentials syntax in "+decoded);
	    return false;
	}
	String name = decoded.substring(0, icolon);
	String password = decoded.substring(icolon+1);
	if (authorizer == null) loadAuthorizer();
	if (authorizer == null) 
	{
	    Log.println("Authorization module not found");
	    return false;
	}
	return authorizer.authenticate(name,password);
    }

    /**
     * Method to check if OPTIONS requires login.
     * @return boolean	true = login required
     * 			false = login not required
     */ 
    private boolean optionsRequireLogin()
    {
	if (authorizer == null) loadAuthorizer();
	if (authorizer == null) 
	{
		Log.println("Authorization module not found");
		// With no module available, OPTIONS never requires login.
		return false;
	}
	return authorizer.optionsRequireLogin();
    }

}
