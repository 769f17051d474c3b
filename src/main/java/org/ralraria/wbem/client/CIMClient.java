/*
 * Gives callers one object for the CIM operations on instances, classes, qualifier types,
 * associations, queries, methods, properties, namespaces and connection settings. The constructor
 * builds a CIM-XML handle for the namespace and authenticates on it before storing it in ch. After
 * that, every method passes its arguments unchanged to the method of the same name on ch, returns
 * its result and lets any CIMException from ch propagate uncaught. ch is the only state, so every
 * call made through one client goes to the same handle, and close hands the shutdown to it as
 * well.
 */
package org.ralraria.wbem.client;

import java.util.Enumeration;
import java.util.Vector;

import org.ralraria.wbem.cim.CIMClass;
import org.ralraria.wbem.cim.CIMException;
import org.ralraria.wbem.cim.CIMInstance;
import org.ralraria.wbem.cim.CIMNameSpace;
import org.ralraria.wbem.cim.CIMObjectPath;
import org.ralraria.wbem.cim.CIMQualifierType;
import org.ralraria.wbem.cim.CIMValue;
import org.ralraria.wbemcmd.cimom.CIMFeatures;
import org.ralraria.wbemcmd.cimom.CIMOMHandleXML;

/**
 * A WBEM client. Every operation is handed on to the CIMOMHandle in ch, which by default talks
 * CIM-XML through the transport named by GlobalConfig.httpClient; subclasses may replace ch.
 */
public class CIMClient {
	/**
	 * Set once by the constructor and read by every method with no null check, so a subclass that
	 * leaves it null makes each call throw NullPointerException.
	 */
	protected CIMOMHandle ch;

	/**
	 * Connects to the CIMOM of the namespace's host and authenticates
	 *
	 * @param name namespace and host to talk to
	 * @param userName user to authenticate as
	 * @param password password of the user
	 */
	public CIMClient(CIMNameSpace name, String userName, String password)
			throws CIMException {
		CIMOMHandleXML handle = new CIMOMHandleXML(name);
		// Authentication comes before ch is assigned, so if it throws, the constructor fails and
		// no client holding an unauthenticated handle exists.
		handle.authenticate(userName, password);
		ch = handle;
	}

	// Instances
	public CIMObjectPath createInstance(CIMObjectPath path, CIMInstance ci)
			throws CIMException {
		return ch.createInstance(path, ci);
	}

	public CIMInstance getInstance(CIMObjectPath path, boolean localOnly)
			throws CIMException {
		// The short form carries only localOnly; any value of includeQualifiers,
		// includeClassOrigin or propertyList it implies is chosen by ch, not here.
		return ch.getInstance(path, localOnly);
	}

	public CIMInstance getInstance(CIMObjectPath path, boolean localOnly,
			boolean includeQualifiers, boolean includeClassOrigin, String[] propertyList)
			throws CIMException {
		return ch.getInstance(path, localOnly, includeQualifiers, includeClassOrigin,
				propertyList);
	}

	public Enumeration enumInstances(CIMObjectPath path, boolean deepInheritance,
			boolean localOnly) throws CIMException {
		// Unlike enumerateInstances, this form passes no qualifier, class-origin or property-list
		// arguments, leaving those to ch.
		return ch.enumInstances(path, deepInheritance, localOnly);
	}

	public Enumeration enumerateInstances(CIMObjectPath path, boolean deepInheritance,
			boolean localOnly, boolean includeQualifiers, boolean includeClassOrigin,
			String[] propertyList) throws CIMException {
		return ch.enumerateInstances(path, deepInheritance, localOnly, includeQualifiers,
				includeClassOrigin, propertyList);
	}

	public Enumeration enumerateInstanceNames(CIMObjectPath path) throws CIMException {
		return ch.enumerateInstanceNames(path);
	}

	public void modifyInstance(CIMObjectPath path, CIMInstance ci, boolean includeQualifiers,
			String[] propertyList) throws CIMException {
		// propertyList and includeQualifiers go to ch as given, so a null list and an empty array
		// reach it as different values.
		ch.modifyInstance(path, ci, includeQualifiers, propertyList);
	}

	public void setInstance(CIMObjectPath path, CIMInstance ci) throws CIMException {
		ch.setInstance(path, ci);
	}

	public void deleteInstance(CIMObjectPath path) throws CIMException {
		ch.deleteInstance(path);
	}

	// Classes
	public void createClass(CIMObjectPath path, CIMClass cc) throws CIMException {
		ch.createClass(path, cc);
	}

	public CIMClass getClass(CIMObjectPath path, boolean localOnly) throws CIMException {
		return ch.getClass(path, localOnly);
	}

	public CIMClass getClass(CIMObjectPath path, boolean localOnly, boolean includeQualifiers,
			boolean includeClassOrigin, String[] propertyList) throws CIMException {
		return ch.getClass(path, localOnly, includeQualifiers, includeClassOrigin,
				propertyList);
	}

	public Enumeration enumerateClasses(CIMObjectPath path, boolean deepInheritance,
			boolean localOnly, boolean includeQualifiers, boolean includeClassOrigin)
			throws CIMException {
		return ch.enumerateClasses(path, deepInheritance, localOnly, includeQualifiers,
				includeClassOrigin);
	}

	public Enumeration enumerateClassNames(CIMObjectPath path, boolean deepInheritance)
			throws CIMException {
		return ch.enumerateClassNames(path, deepInheritance);
	}

	public void setClass(CIMObjectPath path, CIMClass cc) throws CIMException {
		// The path and class go to ch unchanged; nothing here compares the class name in cc with
		// the one in path.
		ch.setClass(path, cc);
	}

	public void deleteClass(CIMObjectPath path) throws CIMException {
		ch.deleteClass(path);
	}

	// Qualifier types
	public void createQualifierType(CIMObjectPath path, CIMQualifierType qt)
			throws CIMException {
		ch.createQualifierType(path, qt);
	}

	public CIMQualifierType getQualifierType(CIMObjectPath path) throws CIMException {
		return ch.getQualifierType(path);
	}

	public void setQualifierType(CIMObjectPath path, CIMQualifierType qt)
			throws CIMException {
		ch.setQualifierType(path, qt);
	}

	public void deleteQualifierType(CIMObjectPath path) throws CIMException {
		ch.deleteQualifierType(path);
	}

	public Enumeration enumQualifierTypes(CIMObjectPath path) throws CIMException {
		return ch.enumQualifierTypes(path);
	}

	// Associations
	public Enumeration associators(CIMObjectPath path, String assocClass, String resultClass,
			String role, String resultRole, boolean includeQualifiers,
			boolean includeClassOrigin, String[] propertyList) throws CIMException {
		return ch.associators(path, assocClass, resultClass, role, resultRole,
				includeQualifiers, includeClassOrigin, propertyList);
	}

	public Enumeration associatorNames(CIMObjectPath path, String assocClass,
			String resultClass, String role, String resultRole) throws CIMException {
		// Null filter strings are passed on as null; whether null means no filter is up to ch.
		return ch.associatorNames(path, assocClass, resultClass, role, resultRole);
	}

	public Enumeration references(CIMObjectPath path, String resultClass, String role,
			boolean includeQualifiers, boolean includeClassOrigin, String[] propertyList)
			throws CIMException {
		return ch.references(path, resultClass, role, includeQualifiers, includeClassOrigin,
				propertyList);
	}

	public Enumeration referenceNames(CIMObjectPath path, String resultClass, String role)
			throws CIMException {
		return ch.referenceNames(path, resultClass, role);
	}

	// Queries, methods and properties
	public Enumeration execQuery(CIMObjectPath path, String query, String queryLanguage)
			throws CIMException {
		// query and queryLanguage are handed over as plain strings; this class neither checks nor
		// parses them.
		return ch.execQuery(path, query, queryLanguage);
	}

	public CIMValue invokeMethod(CIMObjectPath path, String methodName, Vector inParams,
			Vector outParams) throws CIMException {
		// inParams and outParams are passed as the same Vector objects, so anything ch adds to
		// outParams is visible to the caller after the call returns.
		return ch.invokeMethod(path, methodName, inParams, outParams);
	}

	public CIMValue getProperty(CIMObjectPath path, String propertyName) throws CIMException {
		return ch.getProperty(path, propertyName);
	}

	public void setProperty(CIMObjectPath path, String propertyName, CIMValue newValue)
			throws CIMException {
		ch.setProperty(path, propertyName, newValue);
	}

	// Namespaces
	public void createNameSpace(CIMNameSpace ns) throws CIMException {
		ch.createNameSpace(ns);
	}

	public Enumeration enumNameSpace(CIMObjectPath path, boolean deep) throws CIMException {
		return ch.enumNameSpace(path, deep);
	}

	public void deleteNameSpace(CIMNameSpace ns) throws CIMException {
		ch.deleteNameSpace(ns);
	}

	// Connection
	public CIMFeatures getServerFeatures() throws CIMException {
		// Each call asks ch again; the result is not cached in this client.
		return ch.getServerFeatures();
	}

	public void setTimeout(int timeout) throws CIMException {
		// This class keeps no copy of the timeout, so getTimeout reports whatever ch returns, even
		// after a subclass replaces ch.
		ch.setTimeout(timeout);
	}

	public int getTimeout() throws CIMException {
		return ch.getTimeout();
	}

	public void setConnectTimeout(int timeout) throws CIMException {
		ch.setConnectTimeout(timeout);
	}

	public int getConnectTimeout() throws CIMException {
		return ch.getConnectTimeout();
	}

	public void close() throws CIMException {
		// After close, further calls still go to the same ch; this class does not mark itself
		// closed.
		ch.close();
	}
}
