/*
 * Exercises VsLocalCIMClient against the wbemexec tool for instances, classes, qualifier types,
 * associations, WQL queries, method calls, properties, namespaces and timeouts. Classes come from
 * CIM-XML strings that XMLParse turns into CIMClass objects. Instances are built from those
 * classes, written through the client, read back, and reduced by names to sorted lists for
 * comparison. Before each test the repository file is deleted and a new client is built, so no
 * test depends on another's state. assertFails runs one call and checks only the ID of the
 * CIMException it raises.
 */
package org.ralraria.wbem.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.io.UncheckedIOException;
import java.util.Enumeration;
import java.util.TreeSet;
import java.util.Vector;

import org.junit.Before;
import org.junit.Test;
import org.ralraria.wbem.cim.CIMClass;
import org.ralraria.wbem.cim.CIMDataType;
import org.ralraria.wbem.cim.CIMElement;
import org.ralraria.wbem.cim.CIMException;
import org.ralraria.wbem.cim.CIMInstance;
import org.ralraria.wbem.cim.CIMNameSpace;
import org.ralraria.wbem.cim.CIMObjectPath;
import org.ralraria.wbem.cim.CIMProperty;
import org.ralraria.wbem.cim.CIMQualifierType;
import org.ralraria.wbem.cim.CIMValue;
import org.ralraria.wbemcmd.xml.XMLNode;
import org.ralraria.wbemcmd.xml.XMLParse;

/**
 * The local client against the wbemexec stand-in (stubs/wbem/bin/wbemexec), each test starting
 * from an empty repository.
 */
public class VsLocalCIMClientTest {
    /**
     * The Key qualifier is reused on the Name property of Test_Item and on both references of
     * Test_Link, so instance paths carry those properties as keys.
     */
    private static final String KEY =
        "<QUALIFIER NAME=\"Key\" TYPE=\"boolean\"><VALUE>TRUE</VALUE></QUALIFIER>";
    /**
     * Test_Item has a key Name, a uint32 Count, and a method Add with IN parameters A and B and an
     * OUT parameter Count, which the invokeMethod test uses.
     */
    private static final String ITEM = "<CLASS NAME=\"Test_Item\">"
        + "<PROPERTY NAME=\"Name\" TYPE=\"string\">" + KEY + "</PROPERTY>"
        + "<PROPERTY NAME=\"Count\" TYPE=\"uint32\"/>"
        + "<METHOD NAME=\"Add\" TYPE=\"uint32\">" + param("A", "IN") + param("B", "IN")
        + param("Count", "OUT") + "</METHOD></CLASS>";
    /**
     * An association class whose two keyed references both point at Test_Item, so a link instance
     * is identified by its Left and Right paths.
     */
    private static final String LINK = "<CLASS NAME=\"Test_Link\">"
        + "<QUALIFIER NAME=\"Association\" TYPE=\"boolean\"><VALUE>TRUE</VALUE></QUALIFIER>"
        + "<PROPERTY.REFERENCE NAME=\"Left\" REFERENCECLASS=\"Test_Item\">" + KEY + "</PROPERTY.REFERENCE>"
        + "<PROPERTY.REFERENCE NAME=\"Right\" REFERENCECLASS=\"Test_Item\">" + KEY + "</PROPERTY.REFERENCE>"
        + "</CLASS>";
    private static final String NS = "root/cimv2";

    /**
     * Replaced before each test, so no client state carries over.
     */
    private CIMClient client;

    /**
     * Builds a uint32 PARAMETER element carrying one boolean qualifier set to TRUE; for example,
     * param("A", "IN") marks A as an input.
     */
    private static String param(String name, String qualifier) {
        return "<PARAMETER NAME=\"" + name + "\" TYPE=\"uint32\"><QUALIFIER NAME=\"" + qualifier
            + "\" TYPE=\"boolean\"><VALUE>TRUE</VALUE></QUALIFIER></PARAMETER>";
    }

    @Before
    public void emptyRepository() throws CIMException {
        String file = System.getenv("WBEMEXEC_REPOSITORY");
        new File(file != null ? file : "/tmp/wbemexec-repository").delete();
        client = new VsLocalCIMClient(new CIMNameSpace("localhost", NS));
    }

    private static XMLNode parse(String xml) {
        try {
            return new XMLParse(new StringReader(xml)).parse();
        } catch (IOException e) {
            // Wraps the checked IOException so parse can be called inside helpers and lambdas that
            // declare only CIMException.
            throw new UncheckedIOException(e);
        }
    }

    private static CIMValue uint32(String text) throws CIMException {
        // Types the value by name as uint32, so "10" is sent as that CIM type rather than as a
        // string.
        return new CIMValue(text, CIMDataType.getDataType("uint32"));
    }

    private static CIMObjectPath path(String className) {
        return new CIMObjectPath(className, NS);
    }

    /** The path of the Test_Item instance with that Name. */
    private static CIMObjectPath inst(String name) {
        // Builds the path by hand with Name as its only key, so an instance can be addressed
        // without first asking the client for its path.
        Vector keys = new Vector();
        keys.addElement(new CIMProperty("Name", new CIMValue(name)));
        CIMObjectPath path = new CIMObjectPath("Test_Item", keys);
        // Set separately because this constructor takes keys instead of a namespace.
        path.setNameSpace(NS);
        return path;
    }

    private CIMObjectPath item(String name, int count) throws CIMException {
        // ITEM is parsed again for each instance, so nothing from an earlier newInstance is
        // reused.
        CIMInstance ci = new CIMClass(parse(ITEM)).newInstance();
        ci.setProperty("Name", new CIMValue(name));
        ci.setProperty("Count", uint32("" + count));
        // Returns the path the client reports; the instances test checks that its first key is the
        // Name.
        return client.createInstance(path("Test_Item"), ci);
    }

    private void link(String left, String right) throws CIMException {
        CIMInstance ci = new CIMClass(parse(LINK)).newInstance();
        // Each reference value is an object path from inst, so the link points at Test_Item
        // instances by their Name.
        ci.setProperty("Left", new CIMValue(inst(left)));
        ci.setProperty("Right", new CIMValue(inst(right)));
        client.createInstance(path("Test_Link"), ci);
    }

    /** Sorted: Name of instances and instance paths, names of classes, class paths, others. */
    private static String names(Enumeration e) {
        // TreeSet both sorts and drops duplicates, so "[a, b]" means exactly those two distinct
        // names.
        TreeSet names = new TreeSet();
        while (e.hasMoreElements()) {
            Object o = e.nextElement();
            if (o instanceof CIMInstance)
                o = ((CIMInstance) o).getProperty("Name").getValue();
            else if (o instanceof CIMObjectPath && ((CIMObjectPath) o).getKeys() != null)
                o = ((CIMProperty) ((CIMObjectPath) o).getKeys().elementAt(0)).getValue();
            else if (o instanceof CIMObjectPath)
                o = ((CIMObjectPath) o).getObjectName();
            else if (o instanceof CIMElement)
                o = ((CIMElement) o).getName();
            // Anything not matched above, including elements whose names were extracted, is turned
            // into text by String.valueOf.
            names.add(String.valueOf(o));
        }
        return names.toString();
    }

    private static int count(Enumeration e) {
        int n = 0;
        // Consumes the enumeration, so it cannot be read again afterwards.
        for (; e.hasMoreElements(); e.nextElement())
            n++;
        return n;
    }

    /**
     * Lets lambdas throw the checked CIMException, which Runnable does not allow.
     */
    private interface Call {
        void run() throws CIMException;
    }

    private static void assertFails(String id, Call call) {
        try {
            call.run();
            // fail throws an AssertionError, which the CIMException catch does not take, so a call
            // that succeeds fails the test.
            fail("no " + id);
        } catch (CIMException e) {
            // Compares IDs only, and uses the exception message as the assertion text to show what
            // came back.
            assertEquals(e.getMessage(), id, e.getID());
        }
    }

    @Test
    public void instances() throws CIMException {
        client.createClass(path("Test_Item"), new CIMClass(parse(ITEM)));
        assertEquals("a", ((CIMProperty) item("a", 10).getKeys().elementAt(0)).getValue().toString());
        item("b", 20);
        // A second instance with Name a is refused as a duplicate key even though its Count
        // differs.
        assertFails(CIMException.CIM_ERR_ALREADY_EXISTS, () -> item("a", 1));
        CIMInstance a = client.getInstance(inst("a"), false, true, false, null);
        assertEquals("10", a.getProperty("Count").getValue().toString());
        assertEquals("[a, b]", names(client.enumerateInstances(path("Test_Item"), true, false, true, false, null)));
        assertEquals("[a, b]", names(client.enumerateInstanceNames(path("Test_Item"))));
        a.setProperty("Count", uint32("11"));
        // After the modify, the read-back shows Count changed from 10 to 11.
        client.modifyInstance(inst("a"), a, true, null);
        assertEquals("11", client.getInstance(inst("a"), false).getProperty("Count").getValue().toString());
        client.deleteInstance(inst("a"));
        assertEquals("[b]", names(client.enumerateInstanceNames(path("Test_Item"))));
    }

    @Test
    public void missingInstanceIsNotFound() throws CIMException {
        client.createClass(path("Test_Item"), new CIMClass(parse(ITEM)));
        assertFails(CIMException.CIM_ERR_NOT_FOUND, () -> client.getInstance(inst("none"), false));
    }

    @Test
    public void classes() throws CIMException {
        client.createClass(path("Test_Item"), new CIMClass(parse(ITEM)));
        // Test_Sub extends Test_Item with one extra string property, Extra.
        client.createClass(path("Test_Sub"), new CIMClass(parse(
            "<CLASS NAME=\"Test_Sub\" SUPERCLASS=\"Test_Item\"><PROPERTY NAME=\"Extra\" TYPE=\"string\"/></CLASS>")));
        CIMClass sub = client.getClass(path("Test_Sub"), false);
        assertNotNull(sub.getProperty("Name"));
        assertNotNull(sub.getProperty("Extra"));
        // With this overload and its first flag true, only the property Test_Sub declares comes
        // back, so the inherited Name is absent, unlike the plain getClass above.
        assertNull(client.getClass(path("Test_Sub"), true, true, false, null).getProperty("Name"));
        // A path naming no created class lists from the top; with the flag false only the top
        // level comes back, so Test_Sub appears only when listing under Test_Item.
        assertEquals("[Test_Item]", names(client.enumerateClassNames(path("NotSet"), false)));
        assertEquals("[Test_Sub]", names(client.enumerateClassNames(path("Test_Item"), true)));
        assertEquals("[Test_Item, Test_Sub]",
            names(client.enumerateClasses(path("NotSet"), true, false, true, false)));
        // setClass replaces Test_Item with the same definition plus a uint64 Size.
        client.setClass(path("Test_Item"), new CIMClass(parse(
            ITEM.replace("</CLASS>", "<PROPERTY NAME=\"Size\" TYPE=\"uint64\"/></CLASS>"))));
        assertNotNull(client.getClass(path("Test_Item"), false).getProperty("Size"));
        client.deleteClass(path("Test_Item"));
        // The deep listing is empty after deleting Test_Item, so its subclass Test_Sub went with
        // it.
        assertEquals("[]", names(client.enumerateClassNames(path("NotSet"), true)));
    }

    @Test
    public void qualifierTypes() throws CIMException {
        // Declares a string qualifier Units, scoped to properties, with the default value bytes.
        client.setQualifierType(path("Units"), new CIMQualifierType(parse(
            "<QUALIFIER.DECLARATION NAME=\"Units\" TYPE=\"string\"><SCOPE PROPERTY=\"true\"/>"
            + "<VALUE>bytes</VALUE></QUALIFIER.DECLARATION>")));
        CIMQualifierType units = client.getQualifierType(path("Units"));
        assertEquals("string", units.getType().toString());
        assertEquals("bytes", units.getDefaultValue().toString());
        assertEquals("[Units]", names(client.enumQualifierTypes(path("NotSet"))));
        client.deleteQualifierType(path("Units"));
        assertFails(CIMException.CIM_ERR_NOT_FOUND, () -> client.getQualifierType(path("Units")));
    }

    @Test
    public void associations() throws CIMException {
        client.createClass(path("Test_Item"), new CIMClass(parse(ITEM)));
        client.createClass(path("Test_Link"), new CIMClass(parse(LINK)));
        item("a", 1);
        item("b", 2);
        item("c", 3);
        // Both links have a as Left: a to b, and a to c.
        link("a", "b");
        link("a", "c");
        assertEquals("[b, c]", names(client.associatorNames(inst("a"), null, null, null, null)));
        // Starting from b, following Test_Link with b as Right and asking for the Left role yields
        // a.
        assertEquals("[a]", names(client.associators(inst("b"), "Test_Link", "Test_Item", "Right", "Left",
            false, false, null)));
        // a is Left in both links, so there are two references.
        assertEquals(2, count(client.references(inst("a"), "Test_Link", "Left", false, false, null)));
        assertEquals(1, count(client.referenceNames(inst("c"), null, null)));
        // a is never Right, so filtering on that role gives nothing.
        assertEquals(0, count(client.referenceNames(inst("a"), null, "Right")));
    }

    @Test
    public void query() throws CIMException {
        client.createClass(path("Test_Item"), new CIMClass(parse(ITEM)));
        item("a", 10);
        item("b", 20);
        // Only b has Count 20; the next query uses lowercase keywords and still returns both
        // instances.
        assertEquals("[b]", names(client.execQuery(path("Test_Item"),
            "SELECT * FROM Test_Item WHERE Count = 20", "WQL")));
        assertEquals("[a, b]", names(client.execQuery(path("Test_Item"), "select * from Test_Item", "WQL")));
        // A query that selects one property instead of * is rejected with CIM_ERR_INVALID_QUERY.
        assertFails(CIMException.CIM_ERR_INVALID_QUERY,
            () -> client.execQuery(path("Test_Item"), "SELECT Name FROM Test_Item", "WQL"));
    }

    @Test
    public void invokeMethodAddsInParametersToTheInstance() throws CIMException {
        client.createClass(path("Test_Item"), new CIMClass(parse(ITEM)));
        item("a", 10);
        Vector in = new Vector();
        in.addElement(new CIMProperty("A", uint32("2")));
        in.addElement(new CIMProperty("B", uint32("3")));
        Vector out = new Vector();
        // Add returns A+B = 2+3 = 5, and the OUT Count is 10+5 = 15, which is also written back to
        // the instance.
        assertEquals("5", client.invokeMethod(inst("a"), "Add", in, out).toString());
        assertEquals("Count", ((CIMProperty) out.elementAt(0)).getName());
        assertEquals("15", ((CIMProperty) out.elementAt(0)).getValue().toString());
        assertEquals("15", client.getProperty(inst("a"), "Count").toString());
    }

    @Test
    public void properties() throws CIMException {
        client.createClass(path("Test_Item"), new CIMClass(parse(ITEM)));
        item("a", 10);
        // The value is given as an untyped string "42" and reads back as 42.
        client.setProperty(inst("a"), "Count", new CIMValue("42"));
        assertEquals("42", client.getProperty(inst("a"), "Count").toString());
        // Size is not declared on Test_Item, so reading it fails.
        assertFails(CIMException.CIM_ERR_NO_SUCH_PROPERTY, () -> client.getProperty(inst("a"), "Size"));
    }

    @Test
    public void namespaces() throws CIMException {
        client.createNameSpace(new CIMNameSpace("localhost", NS + "/t1"));
        client.createNameSpace(new CIMNameSpace("localhost", NS + "/t1/t2"));
        // With the flag true, all three levels are listed; with it false, the t2 level below t1 is
        // left out.
        assertEquals("[root/cimv2, root/cimv2/t1, root/cimv2/t1/t2]",
            names(client.enumNameSpace(path("NotSet"), true)));
        assertEquals("[root/cimv2, root/cimv2/t1]", names(client.enumNameSpace(path("NotSet"), false)));
        client.deleteNameSpace(new CIMNameSpace("localhost", NS + "/t1"));
        // Deleting t1 also removes t1/t2 beneath it.
        assertEquals("[root/cimv2]", names(client.enumNameSpace(path("NotSet"), true)));
    }

    @Test
    public void timeouts() throws CIMException {
        assertNotNull(client.getServerFeatures());
        assertFails(CIMException.CIM_ERR_NOT_SUPPORTED, () -> client.getConnectTimeout());
        // The timeout reads back unchanged, and the next call then fails with
        // CIMCLIENT_ERR_CONNECTION_FAILED.
        client.setTimeout(1);
        assertEquals(1, client.getTimeout());
        assertFails(CIMException.CIMCLIENT_ERR_CONNECTION_FAILED,
            () -> client.enumNameSpace(path("NotSet"), false));
    }

    @Test
    public void plainClientRunsUsrBinWbemexec() throws CIMException {
        // A plain CIMClient with a user and password writes the class, and the local client then
        // lists it, so both reach the same repository.
        CIMClient plain = new CIMClient(new CIMNameSpace("localhost", NS), "user", "secret");
        plain.createClass(path("Test_Item"), new CIMClass(parse(ITEM)));
        assertEquals("[Test_Item]", names(client.enumerateClassNames(path("NotSet"), false)));
    }
}
