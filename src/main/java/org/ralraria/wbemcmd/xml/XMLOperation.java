package org.ralraria.wbemcmd.xml;

import java.net.MalformedURLException;

import org.ralraria.wbem.cim.CIMException;
import org.ralraria.wbem.cim.CIMObjectPath;
import org.ralraria.wbem.client.CIMOMHandle;

/**
 * A CIM-XML operation as the server side sees it: one intrinsic method answered through a
 * CIMOMHandle, with the IRETURNVALUE body written to an HTTPWriter.
 */
public interface XMLOperation {

	/**
	 * Answers an intrinsic method request
	 *
	 * @param pw writer the IRETURNVALUE body lines are printed to
	 * @param node first IPARAMVALUE of the request (null when it has none)
	 * @param path target path, holding the namespace of the request
	 * @param hdl handle the operation is carried out through
	 */
	void execute(HTTPWriter pw, XMLNode node, CIMObjectPath path, CIMOMHandle hdl)
			throws CIMException, MalformedURLException;

	/**
	 * Answers an extrinsic method request
	 *
	 * @param pw writer the reply body is printed to
	 * @param path the METHODCALL node
	 * @param method name of the method
	 * @param hdl handle the method is run through
	 */
	void extrinsicMethod(HTTPWriter pw, XMLNode path, String method, CIMOMHandle hdl)
			throws CIMException, MalformedURLException;
}
