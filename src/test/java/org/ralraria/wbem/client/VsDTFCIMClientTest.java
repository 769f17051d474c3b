/*
 * Checks that instances written through the local client are read back through VsDTFCIMClient. It
 * also checks that a task that cannot run, or a wbemexec tool that exits non-zero, surfaces as
 * CIMCLIENT_ERR_CONNECTION_FAILED. Before each test the repository file named by
 * WBEMEXEC_REPOSITORY, or the /tmp default, is deleted so each test starts empty. The failure
 * tests point the wbem.install.dir system property at a scratch folder for one call, then put the
 * old value back.
 */
package org.ralraria.wbem.client;

import static org.junit.Assert.*;

import com.hp.vse.datamgr.VsSessionObjFactory;

import java.io.File;
import java.io.StringReader;
import java.nio.file.Files;
import java.util.Enumeration;
import java.util.TreeSet;

import org.junit.Before;
import org.junit.Test;
import org.ralraria.wbem.cim.CIMClass;
import org.ralraria.wbem.cim.CIMDataType;
import org.ralraria.wbem.cim.CIMException;
import org.ralraria.wbem.cim.CIMInstance;
import org.ralraria.wbem.cim.CIMNameSpace;
import org.ralraria.wbem.cim.CIMObjectPath;
import org.ralraria.wbem.cim.CIMValue;
import org.ralraria.wbemcmd.xml.XMLParse;

/**
 * VsDTFCIMClient sends each request as a remote task; here the task stand-in runs the wbemexec
 * stand-in on this machine.
 */
public class VsDTFCIMClientTest {
   private static final String NS = "root/cimv2";

   /**
    * A CIM-XML class with a Key-qualified string Name and a uint32 Cpus, parsed by XMLParse into
    * the Test_Host class that the first test creates.
    */
   private static final String CLASS =
      "<CLASS NAME=\"Test_Host\">"
      + "<PROPERTY NAME=\"Name\" TYPE=\"string\">"
      + "<QUALIFIER NAME=\"Key\" TYPE=\"boolean\"><VALUE>TRUE</VALUE></QUALIFIER></PROPERTY>"
      + "<PROPERTY NAME=\"Cpus\" TYPE=\"uint32\"/></CLASS>";

   private final CIMNameSpace ns = new CIMNameSpace("localhost", NS);

   @Before
   public void emptyRepository() {
      String repository = System.getenv("WBEMEXEC_REPOSITORY");
      // File.delete returns false rather than throwing when the file is absent, so a first run
      // with no repository goes through too.
      new File(repository != null ? repository : "/tmp/wbemexec-repository").delete();
   }

   @Test
   public void instancesCreatedLocallyAreReadThroughRemoteTask() throws Exception {
      CIMClient local = new VsLocalCIMClient(ns);
      CIMObjectPath classPath = new CIMObjectPath("Test_Host", NS);
      CIMClass cc = new CIMClass(new XMLParse(new StringReader(CLASS)).parse());
      local.createClass(classPath, cc);
      for (int i = 1; i <= 2; i++) {
         CIMInstance ci = cc.newInstance();
         ci.setProperty("Name", new CIMValue("host" + i));
         // Cpus is 4*i typed as UINT32, so host1 gets 4 and host2 gets 8, the pairs both
         // assertions expect.
         ci.setProperty("Cpus", new CIMValue(String.valueOf(4 * i),
               new CIMDataType(CIMDataType.UINT32)));
         local.createInstance(classPath, ci);
      }

      // This client must see what the local client just wrote, since both use the same repository.
      CIMClient dtf = new VsDTFCIMClient(ns, "user", null, new VsSessionObjFactory());
      // A TreeSet sorts the Name=Cpus strings, so the check does not depend on the order in which
      // the task returns instances.
      TreeSet found = new TreeSet();
      for (Enumeration e = dtf.enumerateInstances(classPath, true, false, false, false, null);
            e.hasMoreElements();) {
         CIMInstance ci = (CIMInstance) e.nextElement();
         found.add(ci.getProperty("Name").getValue().getValue() + "="
               + ci.getProperty("Cpus").getValue().getValue());
      }
      assertEquals("[host1=4, host2=8]", found.toString());

      // The second pass takes the path route: names first, then one getInstance per name, which
      // must give the same two pairs.
      found.clear();
      for (Enumeration e = dtf.enumerateInstanceNames(classPath); e.hasMoreElements();) {
         CIMInstance ci = dtf.getInstance((CIMObjectPath) e.nextElement(), false);
         found.add(ci.getProperty("Name").getValue().getValue() + "="
               + ci.getProperty("Cpus").getValue().getValue());
      }
      assertEquals("[host1=4, host2=8]", found.toString());
   }

   /**
    * Runs enumerateInstanceNames through a VsDTFCIMClient whose task finds the install folder
    * installDir, and gives the CIMException it raises.
    */
   private CIMException failWithInstallDir(File installDir) throws Exception {
      // Saved so that the finally block restores the property, clearing it if it was unset, and
      // later tests see the original install folder.
      String saved = System.getProperty("wbem.install.dir");
      System.setProperty("wbem.install.dir", installDir.getPath());
      try {
         new VsDTFCIMClient(ns, "user", null, new VsSessionObjFactory())
               .enumerateInstanceNames(new CIMObjectPath("Test_Host", NS));
         // fail throws an AssertionError, which passes through the CIMException catch, so the test
         // stops here when the call succeeds.
         fail("no CIMException");
         return null;
      } catch (CIMException e) {
         return e;
      } finally {
         if (saved == null) {
            System.clearProperty("wbem.install.dir");
         } else {
            System.setProperty("wbem.install.dir", saved);
         }
      }
   }

   @Test
   public void taskThatCannotRunGivesConnectionFailedWithItsError() throws Exception {
      // An empty temporary folder has no bin/wbemexec, so the task has no tool to start.
      File empty = Files.createTempDirectory("nowbem").toFile();
      CIMException e = failWithInstallDir(empty);
      // The folder is empty, so delete succeeds; its path is still used afterwards in the message
      // check.
      empty.delete();
      assertEquals(CIMException.CIMCLIENT_ERR_CONNECTION_FAILED, e.getID());
      // The message must name the tool the task tried to run: the install folder plus
      // /bin/wbemexec.
      assertTrue(e.getMessage(), e.getMessage().contains(empty.getPath() + "/bin/wbemexec"));
   }

   @Test
   public void toolExitingNonZeroGivesConnectionFailedWithItsStderr() throws Exception {
      File dir = Files.createTempDirectory("badwbem").toFile();
      File tool = new File(dir, "bin/wbemexec");
      tool.getParentFile().mkdirs();
      // A shell script that writes one line to stderr and exits with status 3; the expected
      // message is the error ID, a colon and that stderr line.
      Files.write(tool.toPath(), "#!/bin/sh\necho 'repository locked' >&2\nexit 3\n".getBytes());
      tool.setExecutable(true);
      CIMException e = failWithInstallDir(dir);
      tool.delete();
      tool.getParentFile().delete();
      dir.delete();
      assertEquals(CIMException.CIMCLIENT_ERR_CONNECTION_FAILED, e.getID());
      assertEquals("CIMCLIENT_ERR_CONNECTION_FAILED: repository locked", e.getMessage());
   }
}
