/*
 * Builds the class Example_Disk locally, with a string key Name and a uint32 Size, and registers
 * it in root/cimv2 first, because both createInstance calls and the enumeration address that same
 * class path.
 */
import java.util.Enumeration;

import org.ralraria.wbem.cim.CIMClass;
import org.ralraria.wbem.cim.CIMDataType;
import org.ralraria.wbem.cim.CIMInstance;
import org.ralraria.wbem.cim.CIMNameSpace;
import org.ralraria.wbem.cim.CIMObjectPath;
import org.ralraria.wbem.cim.CIMProperty;
import org.ralraria.wbem.cim.CIMQualifier;
import org.ralraria.wbem.cim.CIMQualifierType;
import org.ralraria.wbem.cim.CIMValue;
import org.ralraria.wbem.client.CIMClient;
import org.ralraria.wbem.client.VsLocalCIMClient;

/**
 * Connects to the local CIMOM through wbemexec, creates a class and two instances of it, then
 * enumerates the instances and prints them.
 */
public class LocalClientExample {
    public static void main(String[] args) throws Exception {
        CIMClient client = new VsLocalCIMClient(new CIMNameSpace("localhost", "root/cimv2"));

        // The Key qualifier, set to the boolean value true, marks Name as the property that
        // identifies each instance, so the two rows below need distinct names.
        CIMQualifier key = new CIMQualifier("Key", new CIMQualifierType());
        key.setValue(new CIMValue("true", CIMDataType.getPredefinedType(CIMDataType.BOOLEAN)));
        CIMProperty name = new CIMProperty();
        name.setName("Name");
        name.setType(CIMDataType.getPredefinedType(CIMDataType.STRING));
        name.addQualifier(key);
        CIMProperty size = new CIMProperty();
        size.setName("Size");
        size.setType(CIMDataType.getPredefinedType(CIMDataType.UINT32));
        CIMClass disk = new CIMClass("Example_Disk");
        disk.addProperty(name);
        disk.addProperty(size);
        CIMObjectPath classPath = new CIMObjectPath("Example_Disk", "root/cimv2");
        client.createClass(classPath, disk);

        // Each row is a Name and a Size, and the size text, such as "500", is typed as uint32 when
        // the instance is filled.
        String[][] disks = { { "disk0", "500" }, { "disk1", "2000" } };
        for (int i = 0; i < disks.length; i++) {
            CIMInstance instance = disk.newInstance();
            instance.setProperty("Name", new CIMValue(disks[i][0]));
            instance.setProperty("Size", new CIMValue(disks[i][1],
                    CIMDataType.getPredefinedType(CIMDataType.UINT32)));
            client.createInstance(classPath, instance);
        }

        // Prints each instance the server returns for classPath as MOF text, then closes the
        // client.
        Enumeration e = client.enumerateInstances(classPath, true, false, false, false, null);
        while (e.hasMoreElements()) {
            System.out.print(((CIMInstance) e.nextElement()).toMOF());
        }
        client.close();
    }
}
