/*
 * Declares the CIM operations a client program calls on a CIMOM, grouped as instances, classes,
 * qualifier types, associations, queries with methods and properties, namespaces, and connection
 * settings. Every operation reports failure only as CIMException. Results of more than one item
 * come back as untyped Enumerations, so callers cast each element to the type that a method's
 * comment names. Several operations come in a short and a long overload. The connection methods
 * act on the handle itself, not on a path.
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

/**
 * A handle to a CIMOM: the CIM operations, each carried out in the namespace of the path given.
 */
public interface CIMOMHandle {

	// Instances
	CIMObjectPath createInstance(CIMObjectPath path, CIMInstance ci) throws CIMException;

	/**
	 * Short form of the overload below, with no includeQualifiers, includeClassOrigin or
	 * propertyList, so what it returns for those is left to the implementation.
	 */
	CIMInstance getInstance(CIMObjectPath path, boolean localOnly) throws CIMException;

	CIMInstance getInstance(CIMObjectPath path, boolean localOnly, boolean includeQualifiers,
			boolean includeClassOrigin, String[] propertyList) throws CIMException;

	/**
	 * Instances (CIMInstance) of the class named by path
	 */
	Enumeration enumInstances(CIMObjectPath path, boolean deepInheritance, boolean localOnly)
			throws CIMException;

	/**
	 * Long form of enumInstances above, adding includeQualifiers, includeClassOrigin and
	 * propertyList; like it, it returns an untyped Enumeration.
	 */
	Enumeration enumerateInstances(CIMObjectPath path, boolean deepInheritance,
			boolean localOnly, boolean includeQualifiers, boolean includeClassOrigin,
			String[] propertyList) throws CIMException;

	/**
	 * Instance names (CIMObjectPath) of the class named by path
	 */
	Enumeration enumerateInstanceNames(CIMObjectPath path) throws CIMException;

	/**
	 * Unlike setInstance below, this takes includeQualifiers and a propertyList, so the caller can
	 * name which properties of ci the change covers.
	 */
	void modifyInstance(CIMObjectPath path, CIMInstance ci, boolean includeQualifiers,
			String[] propertyList) throws CIMException;

	void setInstance(CIMObjectPath path, CIMInstance ci) throws CIMException;

	void deleteInstance(CIMObjectPath path) throws CIMException;

	// Classes
	void createClass(CIMObjectPath path, CIMClass cc) throws CIMException;

	/**
	 * Short form of the overload below, with only localOnly; the qualifier, class-origin and
	 * property-list choices are left to the implementation.
	 */
	CIMClass getClass(CIMObjectPath path, boolean localOnly) throws CIMException;

	CIMClass getClass(CIMObjectPath path, boolean localOnly, boolean includeQualifiers,
			boolean includeClassOrigin, String[] propertyList) throws CIMException;

	/**
	 * Unlike enumerateClassNames below, this returns whole classes, which is why it also takes
	 * localOnly, includeQualifiers and includeClassOrigin.
	 */
	Enumeration enumerateClasses(CIMObjectPath path, boolean deepInheritance, boolean localOnly,
			boolean includeQualifiers, boolean includeClassOrigin) throws CIMException;

	/**
	 * Class names (CIMObjectPath) below the class named by path
	 */
	Enumeration enumerateClassNames(CIMObjectPath path, boolean deepInheritance)
			throws CIMException;

	void setClass(CIMObjectPath path, CIMClass cc) throws CIMException;

	void deleteClass(CIMObjectPath path) throws CIMException;

	// Qualifier types, named by the object name of path
	void createQualifierType(CIMObjectPath path, CIMQualifierType qt) throws CIMException;

	CIMQualifierType getQualifierType(CIMObjectPath path) throws CIMException;

	void setQualifierType(CIMObjectPath path, CIMQualifierType qt) throws CIMException;

	void deleteQualifierType(CIMObjectPath path) throws CIMException;

	Enumeration enumQualifierTypes(CIMObjectPath path) throws CIMException;

	// Associations
	Enumeration associators(CIMObjectPath path, String assocClass, String resultClass,
			String role, String resultRole, boolean includeQualifiers,
			boolean includeClassOrigin, String[] propertyList) throws CIMException;

	/**
	 * Name-only counterpart of associators above: the same four filters on path, without the
	 * include flags and propertyList.
	 */
	Enumeration associatorNames(CIMObjectPath path, String assocClass, String resultClass,
			String role, String resultRole) throws CIMException;

	/**
	 * Unlike associators, this takes no assocClass or resultRole; resultClass and role are its
	 * only filters.
	 */
	Enumeration references(CIMObjectPath path, String resultClass, String role,
			boolean includeQualifiers, boolean includeClassOrigin, String[] propertyList)
			throws CIMException;

	/**
	 * Name-only counterpart of references, keeping its resultClass and role filters.
	 */
	Enumeration referenceNames(CIMObjectPath path, String resultClass, String role)
			throws CIMException;

	// Queries, methods and properties
	Enumeration execQuery(CIMObjectPath path, String query, String queryLanguage)
			throws CIMException;

	/**
	 * Runs a method; inParams and outParams hold CIMProperty
	 */
	CIMValue invokeMethod(CIMObjectPath path, String methodName, Vector inParams,
			Vector outParams) throws CIMException;

	CIMValue getProperty(CIMObjectPath path, String propertyName) throws CIMException;

	void setProperty(CIMObjectPath path, String propertyName, CIMValue newValue)
			throws CIMException;

	// Namespaces
	void createNameSpace(CIMNameSpace ns) throws CIMException;

	/**
	 * Names (String) of the namespace of path and of those below it
	 */
	Enumeration enumNameSpace(CIMObjectPath path, boolean deep) throws CIMException;

	/**
	 * Like createNameSpace, this takes a CIMNameSpace rather than a path, while enumNameSpace
	 * above works from a path.
	 */
	void deleteNameSpace(CIMNameSpace ns) throws CIMException;

	// Connection
	CIMFeatures getServerFeatures() throws CIMException;

	/**
	 * The timeout setters and getters may throw CIMException, so an implementation can refuse them
	 * instead of storing the value.
	 */
	void setTimeout(int timeout) throws CIMException;

	int getTimeout() throws CIMException;

	void setConnectTimeout(int timeout) throws CIMException;

	int getConnectTimeout() throws CIMException;

	void close() throws CIMException;
}
