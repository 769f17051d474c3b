/*
 * Implements a CIM client handle that turns each CIM operation into a call on a static helper in
 * the xml package, passing each helper the per-handle HTTPOutput connection held in output. The
 * constructor loads the HTTP client class named in GlobalConfig once, caches it in a static field,
 * creates a new instance for each handle and points it at the namespace's protocol, host and port.
 * Namespaces are not created, deleted or listed by dedicated requests; these are built as instance
 * operations on the __Namespace class in the parent namespace. After close() sets output to null,
 * methods that use it directly, such as setTimeout, throw NullPointerException.
 */
package org.ralraria.wbemcmd.cimom;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

import javax.net.ssl.SSLContext;

import org.ralraria.wbem.cim.CIMClass;
import org.ralraria.wbem.cim.CIMDataType;
import org.ralraria.wbem.cim.CIMException;
import org.ralraria.wbem.cim.CIMFlavor;
import org.ralraria.wbem.cim.CIMInstance;
import org.ralraria.wbem.cim.CIMNameSpace;
import org.ralraria.wbem.cim.CIMObjectPath;
import org.ralraria.wbem.cim.CIMProperty;
import org.ralraria.wbem.cim.CIMQualifier;
import org.ralraria.wbem.cim.CIMQualifierType;
import org.ralraria.wbem.cim.CIMValue;
import org.ralraria.wbemcfg.GlobalConfig;
import org.ralraria.wbemcmd.utils.Log;
import org.ralraria.wbemcmd.utils.SimpleEnum;
import org.ralraria.wbemcmd.xml.CannotCreateSocketException;
import org.ralraria.wbemcmd.xml.HTTPOutput;
import org.ralraria.wbemcmd.xml.XMLAssociatorNames;
import org.ralraria.wbemcmd.xml.XMLAssociators;
import org.ralraria.wbemcmd.xml.XMLCreateClass;
import org.ralraria.wbemcmd.xml.XMLCreateInstance;
import org.ralraria.wbemcmd.xml.XMLDeleteClass;
import org.ralraria.wbemcmd.xml.XMLDeleteInstance;
import org.ralraria.wbemcmd.xml.XMLDeleteQualifier;
import org.ralraria.wbemcmd.xml.XMLEnumerateClassNames;
import org.ralraria.wbemcmd.xml.XMLEnumerateClasses;
import org.ralraria.wbemcmd.xml.XMLEnumerateInstanceNames;
import org.ralraria.wbemcmd.xml.XMLEnumerateInstances;
import org.ralraria.wbemcmd.xml.XMLEnumerateQualifiers;
import org.ralraria.wbemcmd.xml.XMLFeatures;
import org.ralraria.wbemcmd.xml.XMLGetClass;
import org.ralraria.wbemcmd.xml.XMLGetInstance;
import org.ralraria.wbemcmd.xml.XMLGetProperty;
import org.ralraria.wbemcmd.xml.XMLGetQualifier;
import org.ralraria.wbemcmd.xml.XMLInvokeMethod;
import org.ralraria.wbemcmd.xml.XMLModifyClass;
import org.ralraria.wbemcmd.xml.XMLModifyInstance;
import org.ralraria.wbemcmd.xml.XMLQuery;
import org.ralraria.wbemcmd.xml.XMLReferenceNames;
import org.ralraria.wbemcmd.xml.XMLReferences;
import org.ralraria.wbemcmd.xml.XMLSetProperty;
import org.ralraria.wbemcmd.xml.XMLSetQualifier;

public class CIMOMHandleXML implements CIMOMHandleSNIA {
	/**
	 * Per-handle connection given to every xml helper; set once by the constructor and cleared by
	 * close().
	 */
	protected HTTPOutput output = null;
	/**
	 * HTTP client class shared by all handles, loaded on the first construction from
	 * GlobalConfig.httpClient and reused afterwards, so a later change to that setting does not
	 * affect new handles.
	 */
	static Class classForOutput = null;

	/**
	 * Plain connection with no SSL context; the two-argument constructor receives null for sslCtx.
	 */
	public CIMOMHandleXML(CIMNameSpace ns) {
		this(ns,null);
	}

	public CIMOMHandleXML(CIMNameSpace ns, SSLContext sslCtx) {

		// Load only once; later handles reuse the cached class.
		if (classForOutput == null) {
			String httpModule = GlobalConfig.httpClient;
			try {
				// Any failure here, such as ClassNotFoundException, is only logged; the null check
				// below then turns it into an InstantiationError.
				classForOutput = Class.forName(httpModule);
			} catch (Exception e) {
				Log.println("Failed to load class for http client:" + e);
			}
			if (classForOutput == null) {
				Log.println("Failed to load class:" + httpModule);
				throw new InstantiationError("Failed to load class:"
						+ httpModule);
			}
		}
		output = null;
		try {
			// newInstance needs an accessible no-argument constructor; a loaded class that is not
			// an HTTPOutput would raise a ClassCastException, which these catches do not handle.
			output = (HTTPOutput) classForOutput.newInstance();
		} catch (InstantiationException ie) {
		} catch (IllegalAccessException ie) {
		}

		// Reached when either catch above ran, because output then remains null.
		if (output == null) {
			throw new InstantiationError("Failed to create instance of "
					+ GlobalConfig.httpClient);
		}
		// Protocol and host come from the namespace itself, while the port is read from its host
		// URL.
		output.setHostURL(ns.getProtocol(), ns.getHost(), ns.getHostURL()
				.getPort());
		// The SSL context, which may be null, is always passed on; exceptions it raises are
		// dropped and construction still completes.
		try {
			output.setSSLContext(sslCtx);
		} catch (IOException e) {
		} catch (CannotCreateSocketException e) {
		}
	}

	public void authenticate(String userName, String password)
			throws CIMException {
		output.authenticate(userName, password);
	}

	public void setTimeout(int timeout) {
		output.setTimeout(timeout);
	}

	public void setConnectTimeout(int timeout) throws CIMException {
		output.setConnectTimeout(timeout);
	}

	public int getConnectTimeout() throws CIMException {
		return output.getConnectTimeout();

	}

	public int getTimeout() {
		return output.getTimeout();
	}

	/**
	 * A second call finds output null and skips output.close(), so repeated closing does not
	 * throw.
	 */
	public void close() throws CIMException {
		if (output != null) {
			output.close();
		}
		output = null;
	}

	/**
	 * Creates a namespace by creating a __Namespace instance in its parent; for "root/cimv2/test"
	 * the parent is "root/cimv2" and the new name is "test", while "root" has no slash and is
	 * rejected.
	 */
	public void createNameSpace(CIMNameSpace ns) throws CIMException {

		String nameSpace = ns.getNameSpace();
		int index = nameSpace.lastIndexOf('/');

		if (index == -1) {
			throw new CIMException("CIM_ERR_NOT_FOUND",
					"A Namespace must only be created in an existing Namespace");
		}

		String parentPath = nameSpace.substring(0, index);
		// Recomputes the same last slash position as index, keeping everything after it.
		String newNameSpace = nameSpace.substring(nameSpace.lastIndexOf('/') + 1);

		// Local class definition used only to produce an instance; this method never sends the
		// class itself to the server.
		CIMClass nsClass = new CIMClass("__Namespace");

		CIMQualifierType cqtc = new CIMQualifierType();
		cqtc.setType(CIMDataType.getPredefinedType(CIMDataType.STRING));
		// Provider qualifier naming the provider class, marked DISABLEOVERRIDE.
		CIMQualifier cqc = new CIMQualifier("Provider", cqtc);
		cqc.addFlavor(CIMFlavor.getFlavor(CIMFlavor.DISABLEOVERRIDE));
		CIMValue cvqc = new CIMValue(
				"org.ralraria.wbemcmd.providers.namespace.__Namespace");
		cqc.setValue(cvqc);
		nsClass.addQualifier(cqc);

		// make up a createInstance and call it..

		CIMValue cv = new CIMValue(newNameSpace, CIMDataType
				.getPredefinedType(CIMDataType.STRING));
		// Name is the single key property of the instance, tagged by a Key qualifier whose value
		// is "true".
		CIMProperty cp = new CIMProperty();
		cp.setName("Name");
		cp.setOriginClass("__Namespace");
		cp.setValue(cv);
		cp.setType(CIMDataType.getPredefinedType(CIMDataType.STRING));

		CIMQualifierType cqtp = new CIMQualifierType();
		cqtp.setType(CIMDataType.getPredefinedType(CIMDataType.STRING));
		CIMQualifier cqp = new CIMQualifier("Key", cqtp);
		cqp.addFlavor(CIMFlavor.getFlavor(CIMFlavor.DISABLEOVERRIDE));
		CIMValue cvpq = new CIMValue("true");
		cqp.setValue(cvpq);
		cp.addQualifier(cqp);
		nsClass.addProperty(cp);
		// The instance is made after Name is added to the class so it carries that property;
		// setProperty below assigns its value.
		CIMInstance cimInstance = nsClass.newInstance();

		Vector v = new Vector();
		v.addElement(cp);
		cimInstance.setProperty("Name", cv);
		// Path keyed by the same Name property and placed in the parent namespace, so the create
		// request is addressed there.
		CIMObjectPath cimPath = new CIMObjectPath("__Namespace", v);
		cimPath.setNameSpace(parentPath);
		createInstance(cimPath, cimInstance);
	}

	/**
	 * Mirrors createNameSpace: deletes the __Namespace instance whose Name key is the last path
	 * segment, within the parent namespace; names without a slash are rejected.
	 */
	public void deleteNameSpace(CIMNameSpace cns) throws CIMException {

		String nameSpace = cns.getNameSpace();
		int index = nameSpace.lastIndexOf('/');

		if (index == -1) {
			throw new CIMException("CIM_ERR_NOT_FOUND",
					"Invalid Namespace specified");
		}

		String parentPath = nameSpace.substring(0, index);
		String newNameSpace = nameSpace.substring(nameSpace.lastIndexOf('/') + 1);

		Vector v = new Vector();
		CIMValue cv = new CIMValue(newNameSpace, CIMDataType
				.getPredefinedType(CIMDataType.STRING));
		CIMProperty cp = new CIMProperty();
		cp.setName("Name");
		cp.setValue(cv);
		cp.setType(CIMDataType.getPredefinedType(CIMDataType.STRING));
		v.addElement(cp);
		// Only the key property is needed to address the instance, so no class or qualifiers are
		// built here.
		CIMObjectPath cop = new CIMObjectPath("__Namespace", v);
		cop.setNameSpace(parentPath);

		deleteInstance(cop);

	}

	// Collects the names of the namespaces below cop, descending further when deep is set.
	private void collectNameSpaces(CIMObjectPath cop, SimpleEnum enumValue,
			boolean deep) throws CIMException {

		// Each name returned is one child namespace of the namespace in cop.
		Enumeration e = XMLEnumerateInstanceNames.enumInstances(output, cop);
		while (e.hasMoreElements()) {
			CIMProperty cp = null;
			Object obj = e.nextElement();
			// Elements that are not object paths are skipped.
			if (obj instanceof CIMObjectPath) {
				CIMObjectPath childPath = (CIMObjectPath) obj;
				Vector keys = childPath.getKeys();
				// A single key is taken as the name whatever it is called; with several keys, the
				// first named Name, ignoring case, is used, and if none matches the whole listing
				// fails.
				if (keys.size() == 1) {
					cp = (CIMProperty) keys.elementAt(0);
				} else {
					for (int i = 0; i < keys.size(); i++) {
						CIMProperty pkey = (CIMProperty) keys.elementAt(i);
						if (pkey.getName().equalsIgnoreCase("Name")) {
							cp = pkey;
							break;
						}
					}
					if (cp == null) {
						throw new CIMException("CIM_ERR_FAILED",
								"Name of namespace not found");
					}
				}
				// Full name is parent plus child: namespace "root" with key value "cimv2" gives
				// "root/cimv2"; contains() stops a name reached twice from being added again.
				String name = cop.getNameSpace() + "/" + cp.getValue();
				if (!enumValue.contains(name)) {
					enumValue.addElement(name);
				}
				// Depth-first recursion into the child; a branch ends when its namespace yields no
				// __Namespace instance names, and the call depth grows with nesting.
				if (deep) {
					CIMObjectPath newObjPath = new CIMObjectPath(
							"__Namespace", cop.getNameSpace() + "/"
									+ cp.getValue());
					collectNameSpaces(newObjPath, enumValue, deep);
				}

			}
		}
		return;

	}


	/**
	 * Result lists the starting namespace first, then its children and, when deep is set, all
	 * descendants in discovery order.
	 */
	public Enumeration enumNameSpace(CIMObjectPath cop, boolean deep)
			throws CIMException {

		CIMObjectPath nsClassPath = new CIMObjectPath("__Namespace", cop
				.getNameSpace());

		SimpleEnum enumValue = new SimpleEnum();
		enumValue.addElement(cop.getNameSpace());
		collectNameSpaces(nsClassPath, enumValue, deep);
		return (enumValue);

	}


	/**
	 * Same result as enumNameSpace, with deepInheritance controlling the recursion.
	 */
	public Enumeration enumerateNameSpaces(CIMObjectPath path, boolean deepInheritance) throws CIMException {
		CIMObjectPath nsClassPath = new CIMObjectPath("__Namespace", path
				.getNameSpace());

		SimpleEnum enumValue = new SimpleEnum();
		enumValue.addElement(path.getNameSpace());
		collectNameSpaces(nsClassPath, enumValue, deepInheritance);
		return (enumValue);
	}



	public void deleteClass(CIMObjectPath cop) throws CIMException {
		XMLDeleteClass.deleteClass(output, cop);
	}

	public void deleteInstance(CIMObjectPath cop) throws CIMException {
		XMLDeleteInstance.deleteInstance(output, cop);
	}

	public void deleteQualifier(CIMObjectPath cop) throws CIMException {
		XMLDeleteQualifier.deleteQualifier(output, cop);
	}

	/**
	 * Sends the same request as deleteQualifier.
	 */
	public void deleteQualifierType(CIMObjectPath cop) throws CIMException {
		XMLDeleteQualifier.deleteQualifier(output, cop);
	}
	
	public Enumeration enumClass(CIMObjectPath cop, boolean bDeep,
			boolean bIncludeQualifiers) throws CIMException {
		return XMLEnumerateClasses.enumerateClasses(output, cop, bDeep,
				bIncludeQualifiers, true, false);
	}


	public Enumeration enumerateClasses(CIMObjectPath path, boolean deepInheritance, boolean localOnly, boolean includeQualifiers, boolean includeClassOrigin)
			throws CIMException {
		return XMLEnumerateClasses.enumerateClasses(output, path, deepInheritance,
				localOnly, includeQualifiers, includeClassOrigin);
	}

	/**
	 * This overload returns class names only, through the class-name request, not full classes.
	 */
	public Enumeration enumClass(CIMObjectPath path, boolean deepInheritance)
			throws CIMException {
		return XMLEnumerateClassNames
				.enumerateClassNames(output, path, deepInheritance);
	}

	public Enumeration enumerateClassNames(CIMObjectPath path, boolean deepInheritance)
			throws CIMException {
		return XMLEnumerateClassNames.enumerateClassNames(output, path, deepInheritance);
	}

	/**
	 * Full instances with includeQualifiers and includeClassOrigin false and a null property list.
	 */
	public Enumeration enumInstances(CIMObjectPath path, boolean deepInheritance,
			boolean localOnly) throws CIMException {

		return XMLEnumerateInstances.enumerateInstances(output, path,
				deepInheritance, localOnly, false, false, null);
	}

	public Enumeration enumerateInstances(CIMObjectPath path, boolean deepInheritance,
			boolean localOnly,
			boolean includeQualifiers, boolean includeClassOrigin,
			String[] propertyList) throws CIMException {

		return XMLEnumerateInstances.enumerateInstances(output, path,
				deepInheritance, localOnly, includeQualifiers, includeClassOrigin, propertyList);
	}

	/**
	 * This overload returns instance names; deepInheritance is not passed to the helper.
	 */
	public Enumeration enumInstances(CIMObjectPath path, boolean deepInheritance)
			throws CIMException {
		return XMLEnumerateInstanceNames.enumerateInstanceNames(output, path);
	}

	public Enumeration enumerateInstanceNames(CIMObjectPath path)
			throws CIMException {
		return XMLEnumerateInstanceNames.enumerateInstanceNames(output, path);
	}


	public Enumeration enumerateQualifiers(CIMObjectPath cop)
			throws CIMException {
		return XMLEnumerateQualifiers.enumerateQualifiers(output, cop);
	}
	
	/**
	 * Same request as enumerateQualifiers.
	 */
	public Enumeration enumQualifierTypes(CIMObjectPath cop)
			throws CIMException {
		return XMLEnumerateQualifiers.enumerateQualifiers(output, cop);
	}

	public CIMClass getClass(CIMObjectPath path, boolean localOnly,
			boolean includeQualifiers, boolean includeClassOrigin,
			String[] propertyList) throws CIMException {
		return XMLGetClass.getClass(output, path, localOnly, includeQualifiers,
				includeClassOrigin, propertyList);
	}

	/**
	 * Short form: qualifiers included, class origin excluded, null property list.
	 */
	public CIMClass getClass(CIMObjectPath path, boolean localOnly)
			throws CIMException {
		return XMLGetClass.getClass(output, path, localOnly, true, false, null);
	}

	public CIMInstance getInstance(CIMObjectPath cop, boolean bLocalOnly, boolean bQualifier , boolean bIncludeClassOrigin ,String[] propertyList)
			throws CIMException {
		return XMLGetInstance.getInstance(output, cop, bLocalOnly, bQualifier, bIncludeClassOrigin, propertyList);
	}

	/**
	 * Short form: no qualifiers, no class origin, null property list.
	 */
	public CIMInstance getInstance(CIMObjectPath cop, boolean bLocalOnly)
			throws CIMException {
		return XMLGetInstance.getInstance(output, cop, bLocalOnly, false, false, null);
	}

	/**
	 * Method name and both argument vectors are passed to the helper as given; its result is
	 * returned directly.
	 */
	public CIMValue invokeMethod(CIMObjectPath cop, String methodName,
			Vector vIn, Vector vOut) throws CIMException {
		return XMLInvokeMethod.invokeMethod(output, cop, methodName, vIn, vOut);
	}


	public CIMQualifierType getQualifier(CIMObjectPath cop) throws CIMException {
		return XMLGetQualifier.getQualifier(output, cop);
	}

	/**
	 * Same request as getQualifier.
	 */
	public CIMQualifierType getQualifierType(CIMObjectPath cop) throws CIMException {
		return XMLGetQualifier.getQualifier(output, cop);
	}

	public void setQualifier(CIMObjectPath cop, CIMQualifierType cqt)
			throws CIMException {
		XMLSetQualifier.setQualifier(output, cop, cqt);
	}

	public void setQualifierType(CIMObjectPath cop, CIMQualifierType cqt)
			throws CIMException {
		XMLSetQualifier.setQualifier(output, cop, cqt);
	}
	
	/**
	 * Creating a qualifier type sends the same request as setQualifier and setQualifierType.
	 */
	public void createQualifierType(CIMObjectPath cop, CIMQualifierType cqt)
			throws CIMException {
		XMLSetQualifier.setQualifier(output, cop, cqt);
	}

	
	public void createClass(CIMObjectPath path, CIMClass newClass)
			throws CIMException {
		XMLCreateClass.createClass(output, path, newClass);
	}

	public void modifyClass(CIMObjectPath path, CIMClass modifiedClass)
			throws CIMException {
		XMLModifyClass.modifyClass(output, path, modifiedClass);
	}

	/**
	 * Same request as modifyClass.
	 */
	public void setClass(CIMObjectPath path, CIMClass cimClass) throws CIMException {
		XMLModifyClass.modifyClass(output, path, cimClass);
	}

	public CIMObjectPath createInstance(CIMObjectPath path, CIMInstance ci)
			throws CIMException {
		return XMLCreateInstance.createInstance(output, path, ci);
	}

	public void modifyInstance(CIMObjectPath path, CIMInstance newInstance,
			boolean includeQualifiers, String[] propertyList)
			throws CIMException {
		XMLModifyInstance.modifyInstance(output, path, newInstance,
				includeQualifiers, propertyList);
	}

	/**
	 * Short form of modifyInstance with includeQualifiers true and a null property list.
	 */
	public void setInstance(CIMObjectPath path, CIMInstance cimInstance)
			throws CIMException {
		XMLModifyInstance
				.modifyInstance(output, path, cimInstance, true, null);
	}

	public CIMValue getProperty(CIMObjectPath path, String propName)
			throws CIMException {
		return XMLGetProperty.getProperty(output, path, propName);
	}

	public void setProperty(CIMObjectPath path, String propName,
			CIMValue newValue) throws CIMException {
		XMLSetProperty.setProperty(output, path, propName, newValue);
	}

	public Enumeration associatorNames(CIMObjectPath path, String assocClass,
			String resultClass, String role, String resultRole)
			throws CIMException {
		return XMLAssociatorNames.getNames(output, path, assocClass,
				resultClass, role, resultRole);
	}

	/**
	 * Takes the same filters as associatorNames, plus qualifier, class-origin and property-list
	 * options for the returned objects.
	 */
	public Enumeration associators(CIMObjectPath path, String assocClass,
			String resultClass, String role, String resultRole,
			boolean includeQualifiers, boolean includeClassOrigin,
			String[] propertyLists) throws CIMException {
		return XMLAssociators.getNames(output, path, assocClass, resultClass,
				role, resultRole, includeQualifiers, includeClassOrigin,
				propertyLists);
	}

	public Enumeration referenceNames(CIMObjectPath path, String resultClass,
			String role) throws CIMException {
		return XMLReferenceNames.getNames(output, path, resultClass, role);
	}

	/**
	 * Takes the same filters as referenceNames, plus qualifier, class-origin and property-list
	 * options for the returned objects.
	 */
	public Enumeration references(CIMObjectPath path, String resultClass,
			String role, boolean includeQualifiers, boolean includeClassOrigin,
			String[] propertyLists) throws CIMException {
		return XMLReferences.getNames(output, path, resultClass, role,
				includeQualifiers, includeClassOrigin, propertyLists);
	}

	public Enumeration execQuery(CIMObjectPath path, String query,
			String queryLanguage) throws CIMException {
		return XMLQuery.execQuery(output, path, query, queryLanguage);
	}

	/**
	 * A new XMLFeatures is filled from the server on every call and returned as the CIMFeatures
	 * result, so nothing is cached between calls.
	 */
	public CIMFeatures getServerFeatures() throws CIMException {
		XMLFeatures cf = new XMLFeatures();
		cf.getFeatures(output);
		return (cf);
	}
}
