/*
 * Round-trip tests of the CIM model: CIM-XML is parsed into XMLNode trees, turned into instances,
 * paths, qualifier types, classes and values, and written back as CIM-XML, MOF or strings whose
 * exact text is checked. The shared INSTANCE fixture covers a key qualifier, a uint64, a string
 * array, a reference and escaped text. Other tests check error code mapping, refusal of a bad
 * namespace URL and value casting.
 */
package org.ralraria.wbem.cim;

import static org.junit.Assert.*;

import java.io.IOException;
import java.io.StringReader;
import java.util.Vector;

import org.junit.Test;
import org.ralraria.wbemcmd.cimom.CIMOMCast;
import org.ralraria.wbemcmd.xml.XMLNode;
import org.ralraria.wbemcmd.xml.XMLParse;

public class CIMModelTest {
   /**
    * Each call builds a new XMLParse, so tests that parse INSTANCE twice get two separate trees.
    */
   private static XMLNode parse(String xml) throws IOException {
      return new XMLParse(new StringReader(xml)).parse();
   }

   /**
    * The entities in DeviceID and Labels check that reading unescapes text and writing escapes it
    * again; DeviceID is the only property with a Key qualifier.
    */
   private static final String INSTANCE =
      "<INSTANCE CLASSNAME=\"Sample_Disk\">\n" +
      " <PROPERTY NAME=\"DeviceID\" TYPE=\"string\">" +
      "<QUALIFIER NAME=\"Key\" TYPE=\"boolean\"><VALUE>TRUE</VALUE></QUALIFIER>" +
      "<VALUE>disk&lt;0&gt;</VALUE></PROPERTY>\n" +
      " <PROPERTY NAME=\"Capacity\" TYPE=\"uint64\"><VALUE>1024</VALUE></PROPERTY>\n" +
      " <PROPERTY.ARRAY NAME=\"Labels\" TYPE=\"string\"><VALUE.ARRAY>" +
      "<VALUE>a</VALUE><VALUE>b&amp;c</VALUE></VALUE.ARRAY></PROPERTY.ARRAY>\n" +
      " <PROPERTY.REFERENCE NAME=\"Host\" REFERENCECLASS=\"Sample_Host\"><VALUE.REFERENCE>" +
      "<INSTANCENAME CLASSNAME=\"Sample_Host\"><KEYBINDING NAME=\"Name\">" +
      "<KEYVALUE VALUETYPE=\"string\">h1</KEYVALUE></KEYBINDING></INSTANCENAME>" +
      "</VALUE.REFERENCE></PROPERTY.REFERENCE>\n" +
      "</INSTANCE>";

   @Test
   public void instanceReadAndWrittenAsXmlAndMof() throws Exception {
      CIMInstance ci = new CIMInstance(parse(INSTANCE));

      // Escaped text is read back unescaped: disk&lt;0&gt; gives disk<0>.
      assertEquals("disk<0>", ci.getProperty("DeviceID").getValue().getValue());
      // A uint64 value comes back as a Long, so 1024 is compared to Long.valueOf rather than an
      // int.
      assertEquals(Long.valueOf(1024), ci.getProperty("Capacity").getValue().getValue());
      assertEquals(CIMDataType.UINT64, ci.getProperty("Capacity").getType().getType());
      CIMProperty labels = ci.getProperty("Labels");
      assertTrue(labels.getType().isArrayType());
      assertEquals("[a, b&c]", labels.getValue().getValue().toString());
      CIMObjectPath host = (CIMObjectPath) ci.getProperty("Host").getValue().getValue();
      assertEquals("Sample_Host.Name=\"h1\"", host.toString());

      String xml = ci.toXml();
      assertTrue(xml, xml.contains("<PROPERTY NAME=\"DeviceID\" TYPE=\"string\">"
            + "<QUALIFIER NAME=\"Key\" TYPE=\"boolean\"><VALUE>TRUE</VALUE></QUALIFIER>"
            + "<VALUE>disk&lt;0&gt;</VALUE></PROPERTY>"));
      assertTrue(xml, xml.contains("<PROPERTY NAME=\"Capacity\" TYPE=\"uint64\"><VALUE>1024</VALUE></PROPERTY>"));
      assertTrue(xml, xml.contains("<PROPERTY.ARRAY NAME=\"Labels\" TYPE=\"string\"><VALUE.ARRAY>"
            + "<VALUE>a</VALUE><VALUE>b&amp;c</VALUE></VALUE.ARRAY></PROPERTY.ARRAY>"));
      // Written keys gain a TYPE attribute beside VALUETYPE, so the written reference differs from
      // the input and only its start is checked.
      assertTrue(xml, xml.contains("<PROPERTY.REFERENCE NAME=\"Host\" REFERENCECLASS=\"Sample_Host\">"
            + "<VALUE.REFERENCE><INSTANCENAME CLASSNAME=\"Sample_Host\"><KEYBINDING NAME=\"Name\">"
            + "<KEYVALUE VALUETYPE=\"string\" TYPE=\"string\">h1</KEYVALUE>"));
      // Parsing the written XML and writing it again must give the same text.
      assertEquals(xml, new CIMInstance(parse(xml)).toXml());

      // In MOF, text is not XML-escaped, the Key qualifier goes in brackets before the name and
      // the reference is a quoted string with its inner quotes backslash-escaped.
      assertEquals("INSTANCE OF Sample_Disk\n{\n"
            + "    [Key] DeviceID = \"disk<0>\";\n"
            + "    Capacity = 1024;\n"
            + "    Labels = {\"a\", \"b&c\"};\n"
            + "    Host = \"Sample_Host.Name=\\\"h1\\\"\";\n"
            + "};\n", ci.toMOF());
   }

   @Test
   public void cachedKeysGiveTheSameNameAndTakeNewReferences() throws Exception {
      CIMInstance cached = new CIMInstance(parse(INSTANCE));
      CIMObjectPath host = (CIMObjectPath) cached.getProperty("Host").getValue().getValue();
      // getObjectPath runs before the checks so they see the instance after it has built its path.
      cached.getObjectPath();
      // The instance must give the same name as a freshly parsed one.
      assertEquals(new CIMInstance(parse(INSTANCE)).getName(), cached.getName());
      cached.setProperty("Backup", new CIMValue(host));
      // Three pairs are expected once the reference Backup is set, so keys read after
      // getObjectPath must include a reference property added later.
      assertEquals(3, cached.getKeyValuePairs().size());
   }

   @Test(expected = IllegalArgumentException.class)
   public void hostThatIsNoUrlIsRefused() {
      // A host with a scheme URL parsing does not know must be refused with
      // IllegalArgumentException.
      new CIMNameSpace("nosuch://cimom.example:5989/cimom");
   }

   @Test
   public void instanceNameWithTwoKeys() throws Exception {
      // Id is numeric and Tag has no VALUETYPE, so Tag is read as a string.
      CIMObjectPath cop = new CIMObjectPath(parse(
         "<INSTANCENAME CLASSNAME=\"Sample_Link\">"
         + "<KEYBINDING NAME=\"Id\"><KEYVALUE VALUETYPE=\"numeric\">42</KEYVALUE></KEYBINDING>"
         + "<KEYBINDING NAME=\"Tag\"><KEYVALUE>x\"y</KEYVALUE></KEYBINDING></INSTANCENAME>"));

      Vector keys = cop.getKeys();
      assertEquals("Sample_Link", cop.getObjectName());
      assertEquals(2, keys.size());
      assertEquals("Id", ((CIMProperty) keys.elementAt(0)).getName());
      // A numeric key value is read as a Long.
      assertEquals(Long.valueOf(42), ((CIMProperty) keys.elementAt(0)).getValue().getValue());
      assertEquals("x\"y", ((CIMProperty) keys.elementAt(1)).getValue().getValue());
      // Writing adds types: numeric 42 gets TYPE sint64, the untyped Tag gets VALUETYPE and TYPE
      // string, and its quote becomes &quot;.
      assertEquals("<INSTANCENAME CLASSNAME=\"Sample_Link\">"
         + "<KEYBINDING NAME=\"Id\"><KEYVALUE VALUETYPE=\"numeric\" TYPE=\"sint64\">42</KEYVALUE></KEYBINDING>"
         + "<KEYBINDING NAME=\"Tag\"><KEYVALUE VALUETYPE=\"string\" TYPE=\"string\">x&quot;y</KEYVALUE>"
         + "</KEYBINDING></INSTANCENAME>", cop.toXml());
      // In the string form numbers stand bare and string values are quoted with inner quotes
      // backslash-escaped.
      assertEquals("Sample_Link.Id=42,Tag=\"x\\\"y\"", cop.toString());
      // A path with no keys is written as a bare CLASSNAME, not an INSTANCENAME.
      assertEquals("<CLASSNAME NAME=\"Sample_Link\"/>", new CIMObjectPath("Sample_Link", "root").toXml());
   }

   @Test
   public void errorCodesMapToIds() {
      CIMException ce = new CIMException();
      // getXmlCode maps a numeric CIM-XML code to an error id; 18 maps to CIM_ERR_FAILED just as 1
      // does.
      assertEquals(CIMException.CIM_ERR_FAILED, ce.getXmlCode(1));
      assertEquals(CIMException.CIM_ERR_NOT_FOUND, ce.getXmlCode(6));
      assertEquals(CIMException.CIM_ERR_METHOD_NOT_FOUND, ce.getXmlCode(17));
      assertEquals(CIMException.CIM_ERR_FAILED, ce.getXmlCode(18));
      // Mapping 6 to an id and building an exception from it gives code 6 again.
      assertEquals(6, new CIMException(ce.getXmlCode(6), "x").getCode());
      // The message joins the error id and the text with a colon and a space.
      assertEquals("CIM_ERR_NOT_FOUND: Class was null",
                   new CIMException("CIM_ERR_NOT_FOUND", "Class was null").getMessage());
   }

   @Test
   public void qualifierDeclarationFlavorsAndScopes() throws Exception {
      String decl = "<QUALIFIER.DECLARATION NAME=\"ValueMap\" TYPE=\"string\" ISARRAY=\"true\""
         + " OVERRIDABLE=\"false\" TRANSLATABLE=\"true\">"
         + "<SCOPE PROPERTY=\"true\" METHOD=\"true\"></SCOPE>"
         + "<VALUE.ARRAY><VALUE>0</VALUE><VALUE>1</VALUE></VALUE.ARRAY></QUALIFIER.DECLARATION>";
      // toXml must reproduce the declaration exactly, keeping its flavors, both scope flags and
      // the array value.
      CIMQualifierType qt = new CIMQualifierType(parse(decl));
      // ISARRAY true with TYPE string gives STRING_ARRAY.
      assertEquals(CIMDataType.STRING_ARRAY, qt.getType().getType());
      assertEquals(decl, qt.toXml());
   }

   @Test
   public void classLocalOnlyAndPropertyList() throws Exception {
      CIMClass cc = new CIMClass(parse(
         "<CLASS NAME=\"Sub\" SUPERCLASS=\"Base\">"
         + "<PROPERTY NAME=\"Name\" TYPE=\"string\" CLASSORIGIN=\"Base\" PROPAGATED=\"true\"/>"
         + "<PROPERTY NAME=\"Size\" TYPE=\"uint32\" CLASSORIGIN=\"Sub\"><VALUE>3</VALUE></PROPERTY>"
         + "<METHOD NAME=\"Reset\" TYPE=\"uint32\"><PARAMETER NAME=\"Force\" TYPE=\"boolean\"/></METHOD>"
         + "</CLASS>"));

      // With the first flag true the propagated Name is left out; with the qualifier and class
      // origin flags false no CLASSORIGIN attribute is written.
      assertEquals("<CLASS NAME=\"Sub\" SUPERCLASS=\"Base\">"
         + "<PROPERTY NAME=\"Size\" TYPE=\"uint32\"><VALUE>3</VALUE></PROPERTY>"
         + "<METHOD NAME=\"Reset\" TYPE=\"uint32\" ><PARAMETER NAME=\"Force\" TYPE=\"boolean\"></PARAMETER>"
         + "</METHOD></CLASS>", cc.toXml(true, false, false, null));
      // The property list is matched ignoring case: "name" keeps Name, and Size is left out.
      String xml = cc.toXml(false, true, true, new String[] { "name" });
      assertTrue(xml, xml.contains("<PROPERTY NAME=\"Name\" TYPE=\"string\" CLASSORIGIN=\"Base\" PROPAGATED=\"true\">"));
      assertFalse(xml, xml.contains("Size"));
      CIMInstance ci = cc.newInstance();
      assertEquals("Sub", ci.getClassName());
      // newInstance must not hand the class's own property objects to the instance.
      assertNotSame(cc.getProperty("Size"), ci.getProperty("Size"));
   }

   @Test
   public void castConvertsParameterValues() throws Exception {
      CIMValue arr = new CIMValue(parse("<VALUE.ARRAY><VALUE>7</VALUE><VALUE>9</VALUE></VALUE.ARRAY>"));
      // A value parsed without a type is cast to the target type; uint16 elements still come back
      // as Long.
      CIMValue cast = CIMOMCast.castDataType(arr, new CIMDataType(CIMDataType.UINT16_ARRAY));
      assertEquals("[7, 9]", cast.getValue().toString());
      assertEquals(Long.valueOf(7), ((Vector) cast.getValue()).elementAt(0));
      assertEquals(Boolean.TRUE,
         CIMOMCast.castDataType(new CIMValue("true"), new CIMDataType(CIMDataType.BOOLEAN)).getValue());
      try {
         // Text that is no number cannot become a uint8 and must give CIM_ERR_TYPE_MISMATCH.
         CIMOMCast.castDataType(new CIMValue("x"), new CIMDataType(CIMDataType.UINT8));
         fail();
      } catch (CIMException e) {
         assertEquals(CIMException.CIM_ERR_TYPE_MISMATCH, e.getID());
      }
   }
}
