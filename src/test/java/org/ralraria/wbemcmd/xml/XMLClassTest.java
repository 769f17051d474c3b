/*
 * Tests reading and writing CIM-XML instance names, turning ERROR replies into a CIMException, and
 * reading VALUE.OBJECT entries, all from strings parsed with XMLParse. CannedOutput takes the
 * place of the HTTP connection. It collects what an operation prints as its request. It answers
 * sendRequest with a fixed IMETHODRESPONSE body inside a CIM MESSAGE that carries the id given to
 * makeHeader and the method given to setMethod, so the reply matches the request that was sent.
 */
package org.ralraria.wbemcmd.xml;

import static org.junit.Assert.*;

import java.io.IOException;
import java.io.StringReader;
import java.io.UncheckedIOException;
import java.util.Vector;

import javax.net.ssl.SSLContext;

import org.junit.Test;
import org.ralraria.wbem.cim.CIMException;
import org.ralraria.wbem.cim.CIMInstance;
import org.ralraria.wbem.cim.CIMObjectPath;
import org.ralraria.wbem.cim.CIMProperty;

public class XMLClassTest {

	/**
	 * An INSTANCENAME with three keys in this order: a string key whose text holds the escaped
	 * entity, so it must read back as "a&b"; a numeric key; and a reference key that holds a
	 * nested T_Node instance name. The tests reach these keys by index 0 to 2.
	 */
	private static final String NAME =
			"<INSTANCENAME CLASSNAME=\"T_Link\">"
			+ "<KEYBINDING NAME=\"Id\"><KEYVALUE VALUETYPE=\"string\">a&amp;b</KEYVALUE></KEYBINDING>"
			+ "<KEYBINDING NAME=\"Count\"><KEYVALUE VALUETYPE=\"numeric\">42</KEYVALUE></KEYBINDING>"
			+ "<KEYBINDING NAME=\"Ref\"><VALUE.REFERENCE><INSTANCENAME CLASSNAME=\"T_Node\">"
			+ "<KEYBINDING NAME=\"Name\"><KEYVALUE>n1</KEYVALUE></KEYBINDING>"
			+ "</INSTANCENAME></VALUE.REFERENCE></KEYBINDING>"
			+ "</INSTANCENAME>";

	/**
	 * Wraps IOException as UncheckedIOException so the helper fits in expressions and can be
	 * called from CannedOutput.sendRequest, which declares no checked exception.
	 */
	static XMLNode parse(String xml) {
		try {
			return new XMLParse(new StringReader(xml)).parse();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/**
	 * Casts the i-th element of the path's key Vector, so it fails with an index error when fewer
	 * than i+1 keys were read.
	 */
	static CIMProperty key(CIMObjectPath path, int i) {
		return (CIMProperty) path.getKeys().elementAt(i);
	}

	/**
	 * Reading twice into the same path must replace the key Vector, not add to it: after the
	 * second read the first Vector is a different object and still holds exactly 3 keys.
	 */
	@Test
	public void getInstanceNameReadsKeysIntoAFreshVectorEachCall() throws Exception {
		CIMObjectPath path = new CIMObjectPath();
		XMLClass.getInstanceName(parse(NAME), path);
		Vector first = path.getKeys();
		XMLClass.getInstanceName(parse(NAME), path);

		assertNotSame(first, path.getKeys());
		assertEquals(3, first.size());
		assertEquals("T_Link", path.getObjectName());
		assertEquals("Id", key(path, 0).getName());
		assertEquals("a&b", key(path, 0).getValue().getValue().toString());
		assertEquals("42", key(path, 1).getValue().getValue().toString());
		// The numeric binding must give a plain key, while the VALUE.REFERENCE binding must give a
		// reference-typed key.
		assertFalse(key(path, 1).getType().isReferenceType());
		assertTrue(key(path, 2).getType().isReferenceType());
	}

	@Test
	public void getInstanceNameRejectsOtherElements() {
		try {
			// A CLASSNAME element is not an instance name and must be refused with
			// CIM_ERR_INVALID_PARAMETER.
			XMLClass.getInstanceName(parse("<CLASSNAME NAME=\"T_Link\"/>"), new CIMObjectPath());
			fail("CLASSNAME accepted as an instance name");
		} catch (CIMException e) {
			assertEquals(CIMException.CIM_ERR_INVALID_PARAMETER, e.getID());
		}
	}

	@Test
	public void instanceNameToKeyParsesBack() throws Exception {
		CIMObjectPath path = new CIMObjectPath();
		XMLClass.getInstanceName(parse(NAME), path);

		// With a parameter name, instanceNameToKey wraps the INSTANCENAME in an IPARAMVALUE of
		// that NAME. Reading its child back must give the same class and the same key names, types
		// and value texts, including the escaped ampersand and the reference.
		XMLNode param = parse(XMLClass.instanceNameToKey(path, "InstanceName"));
		assertEquals(XMLNode.XML_ELEMENT_IPARAMVALUE, param.getToken());
		assertEquals("InstanceName", param.getAttribute("NAME"));
		CIMObjectPath back = new CIMObjectPath();
		XMLClass.getInstanceName(param.getChild(), back);

		assertEquals("T_Link", back.getObjectName());
		assertEquals(3, back.getKeys().size());
		for (int i = 0; i < 3; i++) {
			assertEquals(key(path, i).getName(), key(back, i).getName());
			assertEquals(key(path, i).getType().getType(), key(back, i).getType().getType());
			assertEquals(key(path, i).getValue().getValue().toString(),
					key(back, i).getValue().getValue().toString());
		}
		// Without a parameter name the bare INSTANCENAME is written (as inside LOCALINSTANCEPATH).
		assertEquals(XMLNode.XML_ELEMENT_INSTANCENAME,
				parse(XMLClass.instanceNameToKey(path, null)).getToken());
	}

	@Test
	public void errorReplyBecomesCIMExceptionWithMappedId() {
		// An ERROR with CODE 6 must become CIM_ERR_NOT_FOUND, and its DESCRIPTION must show up in
		// the exception message.
		CannedOutput out = new CannedOutput("<ERROR CODE=\"6\" DESCRIPTION=\"no class T_Gone\"/>");
		try {
			XMLDeleteClass.deleteClass(out, new CIMObjectPath("T_Gone", "root/test"));
			fail("ERROR reply did not throw");
		} catch (CIMException e) {
			assertEquals(CIMException.CIM_ERR_NOT_FOUND, e.getID());
			assertTrue(e.getMessage(), e.getMessage().contains("no class T_Gone"));
		}
		// println appends with no separator, so the expected element only matches if the ClassName
		// parameter was printed as adjacent text.
		assertTrue(out.request.toString(), out.request.toString().contains(
				"<IPARAMVALUE NAME=\"ClassName\"><CLASSNAME NAME=\"T_Gone\"/></IPARAMVALUE>"));
	}

	@Test
	public void valueObjectEntriesAreReadAsInstances() throws Exception {
		// The same canned body serves both enumInstances and execQuery; each must read the
		// INSTANCE wrapped in VALUE.OBJECT as a CIMInstance.
		CannedOutput out = new CannedOutput("<IRETURNVALUE><VALUE.OBJECT><INSTANCE CLASSNAME=\"T_Node\">"
				+ "<PROPERTY NAME=\"Name\" TYPE=\"string\"><VALUE>n1</VALUE></PROPERTY>"
				+ "</INSTANCE></VALUE.OBJECT></IRETURNVALUE>");
		CIMObjectPath path = new CIMObjectPath("T_Node", "root/test");
		CIMInstance ci = (CIMInstance) XMLEnumerateInstances.enumInstances(out, path, true, false).nextElement();
		assertEquals("n1", ci.getProperty("Name").getValue().getValue());
		ci = (CIMInstance) XMLQuery.execQuery(out, path, "SELECT * FROM T_Node", "WQL").nextElement();
		assertEquals("n1", ci.getProperty("Name").getValue().getValue());
	}

	@Test(expected = IOException.class)
	public void malformedDocumentFailsToParse() throws IOException {
		// The elements are never closed, so parse must throw IOException.
		new XMLParse(new StringReader("<CIM><MESSAGE ID=\"1\">")).parse();
	}

	/** Answers every request with the given IMETHODRESPONSE body, using the request's id. */
	static class CannedOutput implements HTTPOutput {
		final String body;
		final StringBuffer request = new StringBuffer();
		String id, method;

		CannedOutput(String body) { this.body = body; }

		/**
		 * Keeps the request id so that sendRequest can echo it back in the MESSAGE ID.
		 */
		public void makeHeader(String id) { this.id = id; }
		public void setMethod(String m) { method = m; }
		public void println(String s) { request.append(s); }
		/**
		 * The body is pasted in without escaping, so each test must pass well-formed CIM-XML.
		 */
		public XMLNode sendRequest(String payload) {
			return parse("<CIM CIMVERSION=\"2.0\" DTDVERSION=\"2.0\"><MESSAGE ID=\"" + id
					+ "\" PROTOCOLVERSION=\"1.0\"><SIMPLERSP><IMETHODRESPONSE NAME=\"" + method
					+ "\">" + body + "</IMETHODRESPONSE></SIMPLERSP></MESSAGE></CIM>");
		}
		/**
		 * No connection is ever made, so connection settings are dropped and both timeouts read as
		 * 0.
		 */
		public void setHostAndPort(String h, int p) { }
		public void setHostURL(String pr, String h, int p) { }
		public void setSSLContext(SSLContext c) { }
		public void setTimeout(int t) { }
		public int getTimeout() { return 0; }
		public void setConnectTimeout(int t) { }
		public int getConnectTimeout() { return 0; }
		public void authenticate(String u, String p) { }
		public void close() { }
		public void setObjectPath(String p) { }
		public String getFeatures() { return ""; }
	}
}
