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
 * Generic CIMOMHandle implementation. This class maps the interface to an
 * underlying CIMImplementation.
 * 
 */
public abstract class CIMOMHandleGeneric implements CIMOMHandleSNIA {
    /**
     * Every CIM operation here is forwarded to this field, but this class never assigns it. A
     * subclass or code in this package must set it before the first operation, or that call fails
     * with NullPointerException.
     */
    CIMImplementation implementation;

    public static String CIMOMName = "OpenCIMOM";

    /*
     * (non-Javadoc)
     * 
     * @see org.ralraria.wbemcmd.cimom.CIMOMHandleSNIA#authenticate(java.lang.String,
     * java.lang.String)
     */
    public void authenticate(String userName, String password)
            throws CIMException {
        try {
            implementation.authenticate(userName, password);
        } catch (RemoteException re) {
            // Only RemoteException is translated here, and this holds for every method below as
            // well. Any other exception from implementation, including CIMException, reaches the caller
            // unchanged. The message is the RemoteException's toString() text with no prefix.
            throw new CIMException("CIM_ERR_FAILED", re.toString());
        }
    }

    /**
     * Add a CIMNameSpace to the CIMOM
     * 
     * @param ns
     *            CIMNameSpace to be created.
     * @throws org.ralraria.wbem.cim.CIMException
     */
    public void createNameSpace(CIMNameSpace ns) throws CIMException {
        try {
            implementation.createNameSpace(ns);
        } catch (RemoteException re) {
            throw new CIMException("CIM_ERR_FAILED", re.toString());
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.ralraria.wbemcmd.cimom.CIMOMHandleSNIA#setTimeout(int)
     */
    public void setTimeout(int timeout) {
        // The operation timeout is not stored. The argument is discarded, and getTimeout keeps
        // returning 0.
        return;
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.ralraria.wbemcmd.cimom.CIMOMHandleSNIA#getTimeout()
     */
    public int getTimeout() {
        // This returns 0 whatever value was passed to setTimeout.
        return 0;
    }

    /**
     * Close method for the interface; releases the underlying implementation.
     */
    public void close() throws CIMException {
        // After close, every delegating method dereferences a null implementation and throws
        // NullPointerException. That exception is not caught, so it never becomes a CIMException.
        // Treat close as the last call on the handle; calling it a second time does nothing
        // further.
        implementation = null;
    }

    /**
     * Delete an existing CIMNameSpace from the CIMOM
     * 
     * @param cns
     *            CIMNameSpace to be deleted.
     * @throws org.ralraria.wbem.cim.CIMException
     */
    public void deleteNameSpace(CIMNameSpace cns) throws CIMException {
        try {
            implementation.deleteNameSpace(cns);
        } catch (RemoteException re) {
            throw new CIMException("CIM_ERR_FAILED", re.toString());
        }

    }

    /**
     * Deletes an existing class from the CIMOM.
     * 
     * @param path
     *            CIMObjectPath fully specifying the class
     * @throws org.ralraria.wbem.cim.CIMException
     */
    public void deleteClass(CIMObjectPath path) throws CIMException {
        try {
            implementation.deleteClass(path);
        } catch (RemoteException re) {
            throw new CIMException("CIM_ERR_FAILED", re.toString());
        }
    }

    /**
     * Deletes an existing instance from the CIMOM.
     * 
     * @param path
     *            CIMObjectPath fully specifying instance
     * @throws org.ralraria.wbem.cim.CIMException
     */
    public void deleteInstance(CIMObjectPath path) throws CIMException {
        try {
            implementation.deleteInstance(path);
        } catch (RemoteException re) {
            throw new CIMException("CIM_ERR_FAILED", re.toString());
        }
    }

    /**
     * Deletes a qualifier type from the CIMOM.
     * 
     * @param path
     *            CIMObjectPath fully specifying the qualifier type
     * @throws org.ralraria.wbem.cim.CIMException
     */
    public void deleteQualifierType(CIMObjectPath path) throws CIMException {
        try {
            implementation.deleteQualifierType(path);
        } catch (RemoteException re) {
            throw new CIMException("CIM_ERR_FAILED", re.toString());
        }
    }

    /**
     * Deletes a qualifier type from the CIMOM.
     * 
     * @param path
     *            CIMObjectPath fully specifying the qualifier type
     * @throws org.ralraria.wbem.cim.CIMException
     */
    public void deleteQualifier(CIMObjectPath path) throws CIMException {
        try {
            // This routes to deleteQualifierType, so deleteQualifier and deleteQualifierType do
            // the same thing for the same path.
            implementation.deleteQualifierType(path);
        } catch (RemoteException re) {
            throw new CIMException("CIM_ERR_FAILED", re.toString());
        }
    }

    /**
     * enumerates all namespaces.
     * 
     * @param path
     *            CIMObjectPath of the root namespace
     * @param deep
     *            include subordinate namespaces
     * @return Enumeration of namespaces
     * @throws org.ralraria.wbem.cim.CIMException
     */
    public Enumeration enumNameSpace(CIMObjectPath path, boolean deep)
            throws CIMException {
        try {
            return implementation.enumNameSpace(path, deep);
        } catch (RemoteException re) {
            throw new CIMException("CIM_ERR_FAILED", re.toString());
        }
    }

    /**
     * enumerateNameSpaces - same as enumNameSpace.
     */
    public Enumeration enumerateNameSpaces(CIMObjectPath path, boolean deepInheritance)
            throws CIMException {
        try {
            // This is the same call as enumNameSpace, with deepInheritance passed as deep.
            return implementation.enumNameSpace(path, deepInheritance);
        } catch (RemoteException re) {
            throw new CIMException("CIM_ERR_FAILED", re.toString());
        }
    }

    /**
     * enumerates all registered classes.
     * 
     * @param path
     *            CIMObjectPath namespace specification for the class
     * @param deep
     *            enumerate subclasses
     * @param localOnly
     *            for each of the classes under path
     * @return Enumeration of fully specified CIMClass
     * @throws org.ralraria.wbem.cim.CIMException
     */
    public Enumeration enumClass(CIMObjectPath path, boolean deep,
            boolean localOnly) throws CIMException {
        try {
            return implementation.enumClass(path, deep, localOnly);
        } catch (RemoteException re) {
            throw new CIMException("CIM_ERR_FAILED", re.toString());
        }
    }

    /**
     * enumerateClasses
     * 
     * @param path
     *            CIMObjectPath namespace specification for the class
     * @param deepInheritance
     *            enumerate subclasses
     * @param localOnly
     *            for each of the classes under path
     * @param includeQualifiers
     *            ignored
     * @param includeClassOrigin
     *            ignored
     * @return Enumeration of fully specified CIMClass
     * @throws org.ralraria.wbem.cim.CIMException
     */
    public Enumeration enumerateClasses(CIMObjectPath path,
            boolean deepInheritance, boolean localOnly,
            boolean includeQualifiers, boolean includeClassOrigin)
            throws CIMException {
        try {
            // includeQualifiers and includeClassOrigin are not passed on. The result depends only
            // on path, deepInheritance and localOnly.
            return implementation.enumClass(path, deepInheritance, localOnly);
        } catch (RemoteException re) {
            throw new CIMException("CIM_ERR_FAILED", re.toString());
        }
    }

    /**
     * enumerates all registered classes.
     * 
     * @param path
     *            CIMObjectPath namespace specification for the class
     * @param deep
     *            enumerate subclasses
     * @return Enumeration of classes
     * @throws org.ralraria.wbem.cim.CIMException
     */
    public Enumeration enumClass(CIMObjectPath path, boolean deep)
            throws CIMException {
        try {
            return implementation.enumClass(path, deep);
        } catch (RemoteException re) {
            throw new CIMException("CIM_ERR_FAILED", re.toString());
        }
    }

    /**
     * enumerateClassNames
     * 
     * @param path
     *            CIMObjectPath
     * @param deepInheritance
     *            boolean
     * @return Enumeration
     * @throws CIMException
     */
    public Enumeration enumerateClassNames(CIMObjectPath path, boolean deepInheritance)
            throws CIMException {
        try {
            // This is the same two-argument enumClass call that enumClass(path, deep) makes. Any
            // narrowing of the result to names is left to implementation.
            return implementation.enumClass(path, deepInheritance);
        } catch (RemoteException re) {
            throw new CIMException("CIM_ERR_FAILED", re.toString());
        }
    }

    /**
     * enumerates all instances.
     * 
     * @param path
     *            CIMObjectPath of the class to enumerate
     * @param deep
     *            include subclasses in the enumeration.
     * @return Enumeration of instances
     * @throws org.ralraria.wbem.cim.CIMException
     */
    public Enumeration enumInstances(CIMObjectPath path, boolean deep)
            throws CIMException {
        try {
            return implementation.enumInstances(path, deep);
        } catch (RemoteException re) {
            throw new CIMException("CIM_ERR_FAILED", re.toString());
        }
    }

    /**
     * enumerateInstanceNames
     * 
     * @param path
     *            CIMObjectPath
     * @return Enumeration
     * @throws CIMException
     */
    public Enumeration enumerateInstanceNames(CIMObjectPath path) throws CIMException {
        try {
            // This makes the same call as enumInstances with deep fixed to false, so instances of
            // subclasses are left out. The elements are whatever that call returns; nothing here
            // reduces them to object paths.
            return implementation.enumInstances(path, false);
        } catch (RemoteException re) {
            throw new CIMException("CIM_ERR_FAILED", re.toString());
        }
    }

    /**
     * enumerates all instances.
     * 
     * @param path
     *            CIMObjectPath of the class to enumerate
     * @param deep
     *            include subclasses in the enumeration.
     * @param localOnly
     *            for each instance enumerated
     * @return Enumeration of CIMInstance
     * @throws org.ralraria.wbem.cim.CIMException
     */
    public Enumeration enumInstances(CIMObjectPath path, boolean deep,
            boolean localOnly) throws CIMException {
        try {
            return implementation.enumInstances(path, deep, localOnly);
        } catch (RemoteException re) {
            throw new CIMException("CIM_ERR_FAILED", re.toString());
        }
    }

    /**
     * enumerateInstances
     * 
     * @param path
     *            CIMObjectPath
     * @param deepInheritance
     *            boolean
     * @param localOnly
     *            boolean
     * @param includeQualifiers
     *            boolean
     * @param includeClassOrigin
     *            boolean
     * @param propertyList
     *            String[]
     * @return Enumeration
     * @throws CIMException
     */
    public Enumeration enumerateInstances(CIMObjectPath path,
            boolean deepInheritance, boolean localOnly, boolean includeQualifiers,
            boolean includeClassOrigin, String[] propertyList)
            throws CIMException {
        try {
            // Only path, deepInheritance and localOnly reach implementation. includeQualifiers,
            // includeClassOrigin and propertyList have no effect, so any property filtering must
            // be done on the returned instances.
            return implementation.enumInstances(path, deepInheritance, localOnly);
        } catch (RemoteException re) {
            throw new CIMException("CIM_ERR_FAILED", re.toString());
        }
    }

    /**
     * enumerates all registered qualifier types.
     * 
     * @param path
     *            CIMObjectPath namespace specification for the qualifier type
     * @return Enumeration of fully specified CIMQualifierType(s)
     * @throws org.ralraria.wbem.cim.CIMException
     */
    public Enumeration enumQualifierTypes(CIMObjectPath path)
            throws CIMException {
        try {
            return implementation.enumQualifierTypes(path);
        } catch (RemoteException re) {
            throw new CIMException("CIM_ERR_FAILED", re.toString());
        }
    }

    /**
     * enumerateQualifiers gets the enumeration of qualifier types.
     * 
     * @param path
     *            CIMObjectPath depicting root of the namespace
     * @return Enumeration of CIMQualifierType
     * @throws org.ralraria.wbem.cim.CIMException
     */
    public Enumeration enumerateQualifiers(CIMObjectPath path) throws CIMException {
        try {
            // This is the same call as enumQualifierTypes, so both methods return the same
            // enumeration for a given path.
            return implementation.enumQualifierTypes(path);
        } catch (RemoteException re) {
            throw new CIMException("CIM_ERR_FAILED", re.toString());
        }
    }

    /**
     * getClass
     * 
     * @param name
     *            CIMObjectPath
     * @param localOnly
     *            boolean
     * @return CIMClass
     * @throws CIMException
     */
    public CIMClass getClass(CIMObjectPath name, boolean localOnly) throws CIMException {
        try {
            return implementation.getClass(name, localOnly);
        } catch (RemoteException re) {
            throw new CIMException("CIM_ERR_FAILED", re.toString());
        }
    }

    /**
     * getClass
     * 
     * @param path
     *            CIMObjectPath
     * @param localOnly
     *            boolean
     * @param includeQualifiers
     *            boolean
     * @param includeClassOrigin
     *            boolean
     * @param propertyList
     *            String[]
     * @return CIMClass
     * @throws CIMException
     */
    public CIMClass getClass(CIMObjectPath path, boolean localOnly, boolean includeQualifiers,
            boolean includeClassOrigin, String[] propertyList) throws CIMException {
        try {
            // Only path and localOnly are forwarded. The qualifier, class-origin and property-list
            // arguments have no effect on the returned class.
            return implementation.getClass(path, localOnly);
        } catch (RemoteException re) {
            throw new CIMException("CIM_ERR_FAILED", re.toString());
        }
    }

    /**
     * getInstance
     * 
     * @param name
     *            CIMObjectPath
     * @param localOnly
     *            boolean
     * @return CIMInstance
     * @throws CIMException
     */
    public CIMInstance getInstance(CIMObjectPath name, boolean localOnly)
            throws CIMException {
        try {
            return implementation.getInstance(name, localOnly);
        } catch (RemoteException re) {
            throw new CIMException("CIM_ERR_FAILED", re.toString());
        }
    }

    /**
     * getInstance
     * 
     * @param path
     *            CIMObjectPath
     * @param localOnly
     *            boolean
     * @param includeQualifiers
     *            boolean
     * @param includeClassOrigin
     *            boolean
     * @param propertyList
     *            String[]
     * @return CIMInstance
     * @throws CIMException
     */
    public CIMInstance getInstance(CIMObjectPath path, boolean localOnly,
            boolean includeQualifiers, boolean includeClassOrigin,
            String[] propertyList) throws CIMException {
        try {
            // Only path and localOnly are forwarded. The qualifier, class-origin and property-list
            // arguments have no effect on the returned instance.
            return implementation.getInstance(path, localOnly);
        } catch (RemoteException re) {
            throw new CIMException("CIM_ERR_FAILED", re.toString());
        }
    }

    /**
     * invokeMethod
     * 
     * @param name
     *            CIMObjectPath
     * @param methodName
     *            String
     * @param inParams
     *            Vector
     * @param outParams
     *            Vector
     * @return CIMValue
     * @throws CIMException
     */
    public CIMValue invokeMethod(CIMObjectPath name, String methodName, Vector inParams, Vector outParams)
            throws CIMException {
        try {
            return implementation.invokeMethod(name, methodName, inParams, outParams);
        } catch (RemoteException re) {
            // From this method on, the message has an "Error:" prefix before the exception text.
            // For example, a connection failure reads "Error:java.rmi.ConnectException: ..." here,
            // but "java.rmi.ConnectException: ..." from the methods above. Code that matches on
            // message text must allow for both forms.
            throw new CIMException("CIM_ERR_FAILED", "Error:" + re);
        }
    }

    /**
     * getQualifierType
     * 
     * @param name
     *            CIMObjectPath
     * @return CIMQualifierType
     * @throws CIMException
     */
    public CIMQualifierType getQualifierType(CIMObjectPath name)
            throws CIMException {
        try {
            return implementation.getQualifierType(name);
        } catch (RemoteException re) {
            throw new CIMException("CIM_ERR_FAILED", "Error:" + re);
        }
    }

    /**
     * getQualifier
     * 
     * @param path
     *            CIMObjectPath
     * @return CIMQualifierType
     * @throws CIMException
     */
    public CIMQualifierType getQualifier(CIMObjectPath path)
            throws CIMException {
        try {
            // This is the same lookup as getQualifierType.
            return implementation.getQualifierType(path);
        } catch (RemoteException re) {
            throw new CIMException("CIM_ERR_FAILED", "Error:" + re);
        }
    }

    /**
     * Creates a new qualifier type on the server.
     * 
     * @param name
     *            CIMObjectPath of the qualifier type
     * @param qt
     *            CIMQualifierType to create
     * @throws org.ralraria.wbem.cim.CIMException
     */
    public void createQualifierType(CIMObjectPath name, CIMQualifierType qt)
            throws CIMException {
        try {
            implementation.createQualifierType(name, qt);
        } catch (RemoteException re) {
            throw new CIMException("CIM_ERR_FAILED", "Error:" + re);
        }
    }

    /**
     * Modifies a qualifier type on the server.
     * 
     * @param name
     *            CIMObjectPath of the qualifier type
     * @param qt
     *            CIMQualifierType to modify
     * @throws org.ralraria.wbem.cim.CIMException
     */
    public void setQualifierType(CIMObjectPath name, CIMQualifierType qt)
            throws CIMException {
        try {
            implementation.setQualifierType(name, qt);
        } catch (RemoteException re) {
            throw new CIMException("CIM_ERR_FAILED", "Error:" + re);
        }
    }

    /**
     * setQualifier
     * 
     * @param path
     *            CIMObjectPath
     * @param qt
     *            CIMQualifierType
     * @throws CIMException
     */
    public void setQualifier(CIMObjectPath path, CIMQualifierType qt)
            throws CIMException {
        try {
            // This is the same call as setQualifierType.
            implementation.setQualifierType(path, qt);
        } catch (RemoteException re) {
            throw new CIMException("CIM_ERR_FAILED", "Error:" + re);
        }
    }

    /**
     * Creates a new class on the server.
     * 
     * @param name
     *            CIMObjectPath of the class
     * @param cc
     *            CIMClass to create
     * @throws org.ralraria.wbem.cim.CIMException
     */
    public void createClass(CIMObjectPath name, CIMClass cc) throws CIMException {
        try {
            implementation.createClass(name, cc);
        } catch (RemoteException re) {
            throw new CIMException("CIM_ERR_FAILED", "Error:" + re);
        }
    }

    /**
     * Modifies a class on the server.
     * 
     * @param name
     *            CIMObjectPath of the class
     * @param cc
     *            CIMClass modified class
     * @throws org.ralraria.wbem.cim.CIMException
     */
    public void setClass(CIMObjectPath name, CIMClass cc) throws CIMException {
        try {
            implementation.setClass(name, cc);
        } catch (RemoteException re) {
            throw new CIMException("CIM_ERR_FAILED", "Error:" + re);
        }
    }

    /**
     * modifyClass
     * 
     * @param path
     *            CIMObjectPath
     * @param cc
     *            CIMClass
     * @throws CIMException
     */
    public void modifyClass(CIMObjectPath path, CIMClass cc) throws CIMException {
        try {
            // This is the same call as setClass.
            implementation.setClass(path, cc);
        } catch (RemoteException re) {
            throw new CIMException("CIM_ERR_FAILED", "Error:" + re);
        }
    }

    /**
     * Creates a new instance on the server.
     * 
     * @param name
     *            CIMObjectPath of the instance
     * @param ci
     *            CIMInstance to create
     * @return CIMObjectPath of created instance
     * @throws org.ralraria.wbem.cim.CIMException
     */
    public CIMObjectPath createInstance(CIMObjectPath name, CIMInstance ci)
            throws CIMException {
        try {
            return implementation.createInstance(name, ci);
        } catch (RemoteException re) {
            throw new CIMException("CIM_ERR_FAILED", "Error:" + re);
        }
    }

    /**
     * Modifies an instance on the server.
     * 
     * @param path
     *            CIMObjectPath of the instance
     * @param ci
     *            CIMInstance to modify
     * @throws org.ralraria.wbem.cim.CIMException
     */
    public void setInstance(CIMObjectPath path, CIMInstance ci)
            throws CIMException {
        try {
            implementation.setInstance(path, ci);
        } catch (RemoteException re) {
            throw new CIMException("CIM_ERR_FAILED", "Error:" + re);
        }
    }

    /**
     * modifyInstance
     * 
     * @param path
     *            CIMObjectPath
     * @param modifiedInstance
     *            CIMInstance
     * @param includeQualifiers
     *            boolean
     * @param propertyList
     *            String[]
     * @throws CIMException
     */
    public void modifyInstance(CIMObjectPath path, CIMInstance modifiedInstance,
            boolean includeQualifiers, String[] propertyList)
            throws CIMException {
        try {
            // includeQualifiers and propertyList are dropped. The whole modifiedInstance goes to
            // setInstance, not only the listed properties.
            implementation.setInstance(path, modifiedInstance);
        } catch (RemoteException re) {
            throw new CIMException("CIM_ERR_FAILED", "Error:" + re);
        }
    }

    /**
     * Gets instance property
     * 
     * @param name
     *            CIMObjectPath
     * @param propertyName
     *            String
     * @return CIMValue
     * @throws CIMException
     */
    public CIMValue getProperty(CIMObjectPath name, String propertyName)
            throws CIMException {
        try {
            return implementation.getProperty(name, propertyName);
        } catch (RemoteException re) {
            throw new CIMException("CIM_ERR_FAILED", "Error:" + re);
        }
    }

    /**
     * Sets instance property
     * 
     * @param name
     *            CIMObjectPath
     * @param propertyName
     *            String
     * @param newValue
     *            CIMValue
     * @throws CIMException
     */
    public void setProperty(CIMObjectPath name, String propertyName, CIMValue newValue)
            throws CIMException {
        try {
            implementation.setProperty(name, propertyName, newValue);
        } catch (RemoteException re) {
            throw new CIMException("CIM_ERR_FAILED", "Error:" + re);
        }
    }

    /**
     * associatorNames
     * 
     * @param path
     *            CIMObjectPath
     * @param assocClass
     *            String
     * @param resultClass
     *            String
     * @param role
     *            String
     * @param resultRole
     *            String
     * @return Enumeration
     * @throws CIMException
     */
    public Enumeration associatorNames(CIMObjectPath path, String assocClass,
            String resultClass, String role, String resultRole)
            throws CIMException {
        try {
            return implementation.associatorNames(path, assocClass, resultClass, role, resultRole);
        } catch (RemoteException re) {
            throw new CIMException("CIM_ERR_FAILED", "Error:" + re);
        }
    }

    /**
     * associators
     * 
     * @param path
     *            CIMObjectPath
     * @param assocClass
     *            String
     * @param resultClass
     *            String
     * @param role
     *            String
     * @param resultRole
     *            String
     * @param includeQualifiers
     *            boolean
     * @param includeClassOrigin
     *            boolean
     * @param propertyList
     *            String[]
     * @return Enumeration
     * @throws CIMException
     */
    public Enumeration associators(CIMObjectPath path, String assocClass,
            String resultClass, String role, String resultRole,
            boolean includeQualifiers, boolean includeClassOrigin,
            String[] propertyList) throws CIMException {
        try {
            // Unlike getClass, getInstance and enumerateInstances, this forwards the qualifier,
            // class-origin and property-list options unchanged.
            return implementation.associators(path, assocClass, resultClass, role,
                    resultRole, includeQualifiers, includeClassOrigin,
                    propertyList);
        } catch (RemoteException re) {
            throw new CIMException("CIM_ERR_FAILED", "Error:" + re);
        }
    }

    /**
     * referenceNames
     * 
     * @param path
     *            CIMObjectPath
     * @param resultClass
     *            String
     * @param role
     *            String
     * @return Enumeration
     * @throws CIMException
     */
    public Enumeration referenceNames(CIMObjectPath path, String resultClass,
            String role) throws CIMException {
        try {
            return implementation.referenceNames(path, resultClass, role);
        } catch (RemoteException re) {
            throw new CIMException("CIM_ERR_FAILED", "Error:" + re);
        }
    }

    /**
     * references
     * 
     * @param path
     *            CIMObjectPath
     * @param resultClass
     *            String
     * @param role
     *            String
     * @param includeQualifiers
     *            boolean
     * @param includeClassOrigin
     *            boolean
     * @param propertyList
     *            String[]
     * @return Enumeration
     * @throws CIMException
     */
    public Enumeration references(CIMObjectPath path, String resultClass,
            String role, boolean includeQualifiers, boolean includeClassOrigin,
            String[] propertyList) throws CIMException {
        try {
            // All options, including propertyList, are forwarded unchanged, as in associators.
            return implementation.references(path, resultClass, role, includeQualifiers,
                    includeClassOrigin, propertyList);
        } catch (RemoteException re) {
            throw new CIMException("CIM_ERR_FAILED", "Error:" + re);
        }
    }

    /**
     * Returns the data unchanged.
     */
    public String encryptData(String data) throws CIMException {
        // The returned string is the argument itself, so a null argument gives a null result.
        return data; // NO-OP
    }

    /**
     * Executes a query on the CIMOM
     * 
     * @param cop
     *            CIMObjectPath
     * @param query
     *            String
     * @param ql
     *            int
     * @return Enumeration
     * @throws CIMException
     */
    public Enumeration execQuery(CIMObjectPath cop, String query, int ql)
            throws CIMException {
        try {
            return implementation.execQuery(cop, query, ql);
        } catch (RemoteException re) {
            throw new CIMException("CIM_ERR_FAILED", "Error:" + re);
        }
    }

    /**
     * (non-Javadoc)
     * 
     * @see org.ralraria.wbemcmd.cimom.CIMOMHandleSNIA#getServerFeatures()
     */
    public CIMFeatures getServerFeatures() throws CIMException {
        // A new CIMOMFeatures is built on every call without consulting implementation. It therefore works
        // before implementation is set and after close, and two calls never return the same object.
        return new CIMOMFeatures();
    }

}
