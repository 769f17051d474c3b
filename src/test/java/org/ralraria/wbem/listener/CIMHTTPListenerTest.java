/*
 * Drives CIMHTTPListener over real loopback sockets. start reserves a free port and starts the
 * listener there with a consumer that queues each destination and indication pair. Tests then
 * write raw HTTP requests and read one reply each with exchange. Bodies are nested from small
 * string builders: an INSTANCE inside EXPPARAMVALUE, inside EXPMETHODCALL, inside MESSAGE and CIM,
 * wrapped in an HTTP POST. nextIndication takes queued calls in order and checks the destination,
 * which is the request path; stopListener stops the listener after each test if a server socket
 * was opened.
 */
package org.ralraria.wbem.listener;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.junit.After;
import org.junit.Test;
import org.ralraria.wbem.cim.CIMException;
import org.ralraria.wbem.cim.CIMInstance;
import org.ralraria.wbemcfg.GlobalConfig;
import org.ralraria.wbemcmd.xml.JSSESocketProvider;
import org.ralraria.wbemcmd.xml.PlainSocketProvider;
import org.ralraria.wbemcmd.xml.SocketProvider;

/**
 * A sender posts hand-written CIM-XML export requests (DSP0200/DSP0201) to a listener on a
 * loopback port.
 */
public class CIMHTTPListenerTest {

    /**
     * Used both for the port probe and for every client connection.
     */
    static final InetAddress LOOPBACK = InetAddress.getLoopbackAddress();
    /** consumer calls: {destination, indication} */
    LinkedBlockingQueue<Object[]> received = new LinkedBlockingQueue<Object[]>();
    /**
     * Kept in a field so stopListener can stop it after each test, even when an assertion failed.
     */
    CIMHTTPListener listener;

    @After
    public void stopListener() throws Exception {
        // serverSocket stays null when start failed, as in the SSL test, so stop is skipped.
        if (listener != null && listener.serverSocket != null)
            listener.stop();
    }

    int start(boolean ssl) throws Exception {
        int port;
        // Binding port 0 lets the system pick a free port; the probe socket is closed again so the
        // listener can bind that number.
        try (ServerSocket s = new ServerSocket(0, 1, LOOPBACK)) {
            port = s.getLocalPort();
        }
        listener = new CIMHTTPListener(port, ssl);
        // The consumer ignores its context argument and queues the destination and the indication
        // for nextIndication.
        listener.addConsumer((ctx, dest, ind) -> received.add(new Object[] {dest, ind}));
        listener.start();
        return port;
    }

    static String instance(String cls, String prop, String type, String value) {
        return "<INSTANCE CLASSNAME=\"" + cls + "\">\n<PROPERTY NAME=\"" + prop + "\" TYPE=\"" + type
            + "\"><VALUE>" + value + "</VALUE></PROPERTY>\n</INSTANCE>\n";
    }

    static String alert(String description) {
        return instance("CIM_AlertIndication", "Description", "string", description);
    }

    static String simpleReq(String method, String param) {
        return "<SIMPLEEXPREQ>\n<EXPMETHODCALL NAME=\"" + method + "\">\n"
            + "<EXPPARAMVALUE NAME=\"NewIndication\">\n" + param + "</EXPPARAMVALUE>\n"
            + "</EXPMETHODCALL>\n</SIMPLEEXPREQ>\n";
    }

    static String message(String id, String req) {
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<CIM CIMVERSION=\"2.0\" DTDVERSION=\"2.0\">\n"
            + "<MESSAGE ID=\"" + id + "\" PROTOCOLVERSION=\"1.0\">\n" + req + "</MESSAGE>\n</CIM>\n";
    }

    static String post(String body) {
        // Content-Length counts UTF-8 bytes, not characters; the CIMExport and CIMExportMethod
        // lines are the headers the M-POST test rewrites into prefixed form.
        return "POST /cimlistener/test HTTP/1.1\r\nHost: 127.0.0.1\r\n"
            + "Content-Type: application/xml; charset=\"utf-8\"\r\n"
            + "Content-Length: " + body.getBytes(StandardCharsets.UTF_8).length + "\r\n"
            + "CIMExport: MethodRequest\r\nCIMExportMethod: ExportIndication\r\n\r\n" + body;
    }

    static Socket connect(SocketProvider sp, int port) throws Exception {
        Socket s = sp.createSocket(LOOPBACK, port);
        // A 10 second read timeout turns a listener that never answers into an IOException instead
        // of a hang.
        s.setSoTimeout(10000);
        return s;
    }

    /** Writes a request and reads one response (headers and Content-Length body) */
    static String exchange(Socket s, String request) throws IOException {
        s.getOutputStream().write(request.getBytes(StandardCharsets.UTF_8));
        s.getOutputStream().flush();
        InputStream in = s.getInputStream();
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        // Reads one byte at a time until the blank line that ends the headers, so no byte of the
        // body is consumed here.
        while (!buf.toString("UTF-8").endsWith("\r\n\r\n")) {
            int c = in.read();
            if (c < 0)
                throw new IOException("connection closed in headers: " + buf);
            buf.write(c);
        }
        String head = buf.toString("UTF-8");
        int i = head.indexOf("Content-Length: ");
        // The value starts 16 characters after the header name, the length of "Content-Length: ",
        // and runs to the next CRLF.
        int len = Integer.parseInt(head.substring(i + 16, head.indexOf("\r\n", i)));
        byte[] body = new byte[len];
        // read may return fewer bytes than asked for, so it loops until all len bytes have
        // arrived.
        for (int n = 0; n < len; ) {
            int r = in.read(body, n, len - n);
            if (r < 0)
                throw new IOException("connection closed in body");
            n += r;
        }
        return head + new String(body, StandardCharsets.UTF_8);
    }

    CIMInstance nextIndication(String destination) throws InterruptedException {
        // Waits up to 10 seconds; null means nothing reached the consumer in that time.
        Object[] call = received.poll(10, TimeUnit.SECONDS);
        assertNotNull("no indication reached the consumer", call);
        assertEquals(destination, call[0]);
        // The consumer is handed a CIMIndication, and getIndication gives the exported instance.
        return ((CIMIndication) call[1]).getIndication();
    }

    static String value(CIMInstance ci, String prop) {
        return String.valueOf(ci.getProperty(prop).getValue().getValue());
    }

    @Test(timeout = 30000)
    public void multiRequestDeliversEachIndication() throws Exception {
        int port = start(false);
        // One message carrying two simple requests inside MULTIEXPREQ: an alert and an instance
        // creation.
        String body = message("1001", "<MULTIEXPREQ>\n"
            + simpleReq("ExportIndication", alert("disk full"))
            + simpleReq("ExportIndication", instance("CIM_InstCreation", "SourceInstanceHost", "string", "hostA"))
            + "</MULTIEXPREQ>\n");
        try (Socket s = connect(new PlainSocketProvider(), port)) {
            String rsp = exchange(s, post(body));
            assertTrue(rsp, rsp.startsWith("HTTP/1.1 200 OK\r\n"));
            assertTrue(rsp, rsp.contains("\r\nCIMExport: MethodResponse\r\n"));
            assertTrue(rsp, rsp.contains("<MESSAGE ID=\"1001\" PROTOCOLVERSION=\"1.0\">"));
            assertTrue(rsp, rsp.contains("<MULTIEXPRSP>\n<SIMPLEEXPRSP>\n<EXPMETHODRESPONSE NAME=\"ExportIndication\"/>"));
            // Splitting on the response element gives three pieces only when it appears exactly
            // twice, once per simple request.
            assertEquals(rsp, 3, rsp.split("<EXPMETHODRESPONSE NAME=\"ExportIndication\"/>").length);
        }
        // Indications are taken in request order; the destination is the path of the POST line.
        CIMInstance first = nextIndication("/cimlistener/test");
        assertEquals("CIM_AlertIndication", first.getClassName());
        assertEquals("disk full", value(first, "Description"));
        CIMInstance second = nextIndication("/cimlistener/test");
        assertEquals("CIM_InstCreation", second.getClassName());
        assertEquals("hostA", value(second, "SourceInstanceHost"));
    }

    @Test(timeout = 30000)
    public void otherExportMethodIsRejectedAndNotDelivered() throws Exception {
        int port = start(false);
        // the whole message is refused, also its valid first indication
        String body = message("7", "<MULTIEXPREQ>\n" + simpleReq("ExportIndication", alert("first"))
            + simpleReq("ExportSomething", alert("other")) + "</MULTIEXPREQ>\n");
        try (Socket s = connect(new PlainSocketProvider(), port)) {
            String rsp = exchange(s, post(body));
            // The second method name in the same message makes the listener refuse the whole
            // request with 400 and a CIMError header.
            assertTrue(rsp, rsp.startsWith("HTTP/1.1 400 Bad Request\r\n"));
            assertTrue(rsp, rsp.contains("\r\nCIMError: request-not-valid\r\n"));
            assertTrue(rsp, rsp.contains("<MESSAGE ID=\"7\""));
            // the connection stays usable; only the next, valid message is delivered
            rsp = exchange(s, post(message("8", simpleReq("ExportIndication", alert("second")))));
            assertTrue(rsp, rsp.startsWith("HTTP/1.1 200 OK\r\n"));
        }
        assertEquals("second", value(nextIndication("/cimlistener/test"), "Description"));
    }

    @Test(timeout = 30000)
    public void nonInstanceParameterGetsErrorReply() throws Exception {
        int port = start(false);
        try (Socket s = connect(new PlainSocketProvider(), port)) {
            // A VALUE in place of an INSTANCE as NewIndication is rejected with an ERROR element
            // with code 1.
            String rsp = exchange(s, post(message("9", simpleReq("ExportIndication", "<VALUE>x</VALUE>\n"))));
            assertTrue(rsp, rsp.startsWith("HTTP/1.1 400 Bad Request\r\n"));
            assertTrue(rsp, rsp.contains("<ERROR CODE=\"1\" DESCRIPTION=\""));
        }
        // A short poll that returns null shows the rejected request reached no consumer.
        assertNull(received.poll(300, TimeUnit.MILLISECONDS));
    }

    @Test(timeout = 30000)
    public void mPostIsAnsweredWithExtensionHeaders() throws Exception {
        int port = start(false);
        String body = message("11", simpleReq("ExportIndication", alert("m")));
        // Turns the request into M-POST: the Man header declares extension prefix 73 and the CIM
        // headers take the 73- prefix; the reply must carry Ext and the same prefix.
        String req = post(body).replaceFirst("^POST", "M-POST")
            .replace("CIMExport: MethodRequest\r\nCIMExportMethod: ExportIndication\r\n",
                     "Man: http://www.dmtf.org/cim/mapping/http/v1.0 ; ns=73\r\n"
                     + "73-CIMExport: MethodRequest\r\n73-CIMExportMethod: ExportIndication\r\n");
        try (Socket s = connect(new PlainSocketProvider(), port)) {
            String rsp = exchange(s, req);
            assertTrue(rsp, rsp.startsWith("HTTP/1.1 200 OK\r\n"));
            assertTrue(rsp, rsp.contains("\r\nExt:\r\n73-CIMExport: MethodResponse\r\n"));
            assertTrue(rsp, rsp.contains("<SIMPLEEXPRSP>\n<EXPMETHODRESPONSE NAME=\"ExportIndication\"/>"));
        }
        assertEquals("m", value(nextIndication("/cimlistener/test"), "Description"));
    }

    @Test(timeout = 30000)
    public void getIsNotImplemented() throws Exception {
        int port = start(false);
        try (Socket s = connect(new PlainSocketProvider(), port)) {
            String rsp = exchange(s, "GET /cimlistener/test HTTP/1.1\r\nHost: 127.0.0.1\r\n\r\n");
            assertTrue(rsp, rsp.startsWith("HTTP/1.1 501 Not Implemented\r\n"));
            // After the 501 the listener closes the connection, so the next read gives end of
            // stream.
            assertEquals(-1, s.getInputStream().read());
        }
    }

    @Test(expected = CIMException.class)
    public void secondConsumerIsRefused() throws Exception {
        // Built with only a port and never started, so no socket is opened and the After method
        // has nothing to stop.
        CIMHTTPListener l = new CIMHTTPListener(0);
        l.addConsumer((ctx, dest, ind) -> { });
        // Only one consumer is accepted; this second call must throw CIMException.
        l.addConsumer((ctx, dest, ind) -> { });
    }

    @Test(timeout = 30000)
    public void sslWithoutHttpsProviderDoesNotStartPlain() throws Exception {
        String provider = GlobalConfig.httpsSocketProvider;
        // A provider class that does not exist makes the HTTPS setup fail; the listener must throw
        // CIMException and leave serverSocket null instead of listening in plain text.
        GlobalConfig.httpsSocketProvider = "org.ralraria.wbemcmd.xml.NoSuchSocketProvider";
        try {
            start(true);
            fail("SSL listener started on a plain socket");
        } catch (CIMException e) {
            assertNull(listener.serverSocket);
        } finally {
            // Restored so later tests see the configured provider.
            GlobalConfig.httpsSocketProvider = provider;
        }
    }

    @Test(timeout = 60000)
    public void httpsWithClientAuthentication() throws Exception {
        File dir = Files.createTempDirectory("listener-tls").toFile();
        File ks = new File(dir, "keystore.jks");
        Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
            "-alias", "listener", "-keyalg", "RSA", "-keysize", "2048", "-dname", "CN=localhost",
            "-ext", "SAN=ip:127.0.0.1", "-validity", "2", "-storetype", "JKS",
            "-keystore", ks.getPath(), "-storepass", "secret", "-keypass", "secret", "-noprompt")
            .redirectErrorStream(true).start();
        assertTrue("keytool timed out", p.waitFor(30, TimeUnit.SECONDS));
        // stderr is merged into stdout, so on a non-zero exit the tool's whole output becomes the
        // failure message.
        assertEquals(new String(p.getInputStream().readAllBytes()), 0, p.exitValue());
        // JSSESocketProvider reads the key store, and JSSE the trust store, from these properties
        String[] props = {"javax.net.ssl.keyStore", "javax.net.ssl.keyStorePassword",
                          "javax.net.ssl.trustStore", "javax.net.ssl.trustStorePassword"};
        String[] values = {ks.getPath(), "secret", ks.getPath(), "secret"};
        try {
            for (int i = 0; i < props.length; i++)
                System.setProperty(props[i], values[i]);
            int port = start(true);

            // The client loads the same store: its key manager presents that key for client
            // authentication, and its trust manager accepts the listener's certificate.
            KeyStore store = KeyStore.getInstance("JKS");
            try (FileInputStream in = new FileInputStream(ks)) {
                store.load(in, "secret".toCharArray());
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509");
            kmf.init(store, "secret".toCharArray());
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tmf.init(store);
            SSLContext ctx = SSLContext.getInstance("TLS");
            ctx.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
            JSSESocketProvider sp = new JSSESocketProvider();
            // The provider uses this context instead of a default one, so its sockets carry the
            // client key and trust settings above.
            sp.setSSLContext(ctx);

            String body = message("21", simpleReq("ExportIndication", alert("secure")));
            try (Socket s = connect(sp, port)) {
                String rsp = exchange(s, post(body));
                assertTrue(rsp, rsp.startsWith("HTTP/1.1 200 OK\r\n"));
                assertTrue(rsp, rsp.contains("<MESSAGE ID=\"21\""));
            }
            assertEquals("secure", value(nextIndication("/cimlistener/test"), "Description"));
        } finally {
            // Cleared even when the test fails, so later tests do not pick up this key store.
            for (int i = 0; i < props.length; i++)
                System.clearProperty(props[i]);
            ks.delete();
            dir.delete();
        }
    }
}
