/*
 * Declares the operations of a CIMOM at the layer below the client handle, each able to fail with
 * RemoteException or CIMException. Its signatures are narrower than CIMOMHandle's. getClass and
 * getInstance take only localOnly. The enumClass and enumInstances overloads return names or whole
 * objects depending on whether localOnly is passed. execQuery takes the query language as an int
 * rather than a String. authenticate is declared here, and CIMOMHandle has no matching method.
 */
package org.ralraria.wbemcmd.cimom;

import java.rmi.RemoteException;
import java.util.Enumeration;
import java.util.Vector;

import org.ralraria.wbem.cim.CIMClass;
import org.ralraria.wbem.cim.CIMException;
import org.ralraria.wbem.cim.CIMInstance;
import org.ralraria.wbem.cim.CIMNameSpace;
import org.ralraria.wbem.cim.CIMObjectPath;
import org.ralraria.wbem.cim.CIMQualifierType;
import org.ralraria.wbem.cim.CIMValue;

/**
 * The CIMOM behind a CIMOMHandleGeneric. Each method carries out one CIM operation; a
 * RemoteException means the CIMOM could not be reached, a CIMException is the CIMOM's answer.
 */
public interface CIMImplementation {

	/**
	 * Takes credentials as plain strings; nothing in this interface says which other calls depend
	 * on it having been called.
	 */
	void authenticate(String userName, String password)
			throws RemoteException, CIMException;

	// Namespaces
	void createNameSpace(CIMNameSpace ns) throws RemoteException, CIMException;

	void deleteNameSpace(CIMNameSpace ns) throws RemoteException, CIMException;

	/**
	 * Takes a path and a deep flag, while createNameSpace and deleteNameSpace above take a
	 * CIMNameSpace.
	 */
	Enumeration enumNameSpace(CIMObjectPath path, boolean deep)
			throws RemoteException, CIMException;

	// Classes
	void createClass(CIMObjectPath path, CIMClass cc) throws RemoteException, CIMException;

	/**
	 * Only localOnly is passed, so the includeQualifiers, includeClassOrigin and propertyList of
	 * CIMOMHandle's long getClass have no place in this signature.
	 */
	CIMClass getClass(CIMObjectPath path, boolean localOnly)
			throws RemoteException, CIMException;

	void setClass(CIMObjectPath path, CIMClass cc) throws RemoteException, CIMException;

	void deleteClass(CIMObjectPath path) throws RemoteException, CIMException;

	/**
	 * Class names below path
	 */
	Enumeration enumClass(CIMObjectPath path, boolean deep)
			throws RemoteException, CIMException;

	/**
	 * Classes below path
	 */
	Enumeration enumClass(CIMObjectPath path, boolean deep, boolean localOnly)
			throws RemoteException, CIMException;

	// Instances
	CIMObjectPath createInstance(CIMObjectPath path, CIMInstance ci)
			throws RemoteException, CIMException;

	/**
	 * As with getClass, only localOnly is passed; CIMOMHandle's long getInstance options have no
	 * counterpart here.
	 */
	CIMInstance getInstance(CIMObjectPath path, boolean localOnly)
			throws RemoteException, CIMException;

	/**
	 * There is no modifyInstance in this interface; setInstance takes the whole instance, with no
	 * includeQualifiers or propertyList.
	 */
	void setInstance(CIMObjectPath path, CIMInstance ci) throws RemoteException, CIMException;

	void deleteInstance(CIMObjectPath path) throws RemoteException, CIMException;

	/**
	 * Instance names (CIMObjectPath) of the class of path
	 */
	Enumeration enumInstances(CIMObjectPath path, boolean deep)
			throws RemoteException, CIMException;

	/**
	 * Instances of the class of path
	 */
	Enumeration enumInstances(CIMObjectPath path, boolean deep, boolean localOnly)
			throws RemoteException, CIMException;

	CIMValue getProperty(CIMObjectPath path, String propertyName)
			throws RemoteException, CIMException;

	void setProperty(CIMObjectPath path, String propertyName, CIMValue newValue)
			throws RemoteException, CIMException;

	/**
	 * Runs a method; outParams receives the out parameters as CIMProperty
	 */
	CIMValue invokeMethod(CIMObjectPath path, String methodName, Vector inParams,
			Vector outParams) throws RemoteException, CIMException;

	/**
	 * Instances matching the query; ql is the query language number
	 */
	Enumeration execQuery(CIMObjectPath path, String query, int ql)
			throws RemoteException, CIMException;

	// Qualifier types
	void createQualifierType(CIMObjectPath path, CIMQualifierType qt)
			throws RemoteException, CIMException;

	CIMQualifierType getQualifierType(CIMObjectPath path) throws RemoteException, CIMException;

	void setQualifierType(CIMObjectPath path, CIMQualifierType qt)
			throws RemoteException, CIMException;

	void deleteQualifierType(CIMObjectPath path) throws RemoteException, CIMException;

	Enumeration enumQualifierTypes(CIMObjectPath path) throws RemoteException, CIMException;

	// Associations
	Enumeration associators(CIMObjectPath path, String assocClass, String resultClass,
			String role, String resultRole, boolean includeQualifiers,
			boolean includeClassOrigin, String[] propertyList)
			throws RemoteException, CIMException;

	/**
	 * As with associators above, this association method keeps CIMOMHandle's parameter list
	 * exactly and adds only RemoteException.
	 */
	Enumeration associatorNames(CIMObjectPath path, String assocClass, String resultClass,
			String role, String resultRole) throws RemoteException, CIMException;

	/**
	 * Same parameters as CIMOMHandle.references, with RemoteException added.
	 */
	Enumeration references(CIMObjectPath path, String resultClass, String role,
			boolean includeQualifiers, boolean includeClassOrigin, String[] propertyList)
			throws RemoteException, CIMException;

	/**
	 * Same parameters as CIMOMHandle.referenceNames, with RemoteException added.
	 */
	Enumeration referenceNames(CIMObjectPath path, String resultClass, String role)
			throws RemoteException, CIMException;
}
