// Stand-in for a CIMOM (wbemexec) that cannot be had here: the data it keeps between runs.
package org.ralraria.wbemcmd.cimom;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.StringReader;
import java.io.Writer;
import java.math.BigDecimal;
import java.util.Enumeration;
import java.util.TreeSet;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.ralraria.wbem.cim.CIMClass;
import org.ralraria.wbem.cim.CIMException;
import org.ralraria.wbem.cim.CIMInstance;
import org.ralraria.wbem.cim.CIMMethod;
import org.ralraria.wbem.cim.CIMNameSpace;
import org.ralraria.wbem.cim.CIMObjectPath;
import org.ralraria.wbem.cim.CIMParameter;
import org.ralraria.wbem.cim.CIMProperty;
import org.ralraria.wbem.cim.CIMQualifierType;
import org.ralraria.wbem.cim.CIMValue;
import org.ralraria.wbemcmd.utils.SimpleEnum;
import org.ralraria.wbemcmd.xml.XMLCIM;
import org.ralraria.wbemcmd.xml.XMLNode;
import org.ralraria.wbemcmd.xml.XMLParse;

/**
 * The repository of the wbemexec stand-in: namespaces, each with its classes, qualifier types and
 * instances, kept as CIM-XML in one file that lasts between runs. No file is the empty start, with
 * the namespaces root and root/cimv2. A namespace shows as a __Namespace instance, keyed by Name,
 * in its parent. Queries: SELECT * FROM class [WHERE property = value]. Methods: the sum of the
 * in-parameters is the return value and is added to each property of the target instance named
 * like an out-parameter, which gets the new value (or the sum when there is no such property).
 */
public class WbemExecRepository implements CIMImplementation {

    private static final String NAMESPACE_CLASS =
        "<CLASS NAME=\"__Namespace\"><PROPERTY NAME=\"Name\" TYPE=\"string\">"
        + "<QUALIFIER NAME=\"Key\" TYPE=\"boolean\"><VALUE>TRUE</VALUE></QUALIFIER>"
        + "</PROPERTY></CLASS>";

    private static final Pattern QUERY = Pattern.compile("\\s*SELECT\\s+\\*\\s+FROM\\s+(\\w+)"
        + "(?:\\s+WHERE\\s+(\\w+)\\s*=\\s*(?:'([^']*)'|\"([^\"]*)\"|(\\S+)))?\\s*",
        Pattern.CASE_INSENSITIVE);

    /** A namespace and what it holds. */
    private static class Space {
        String name;
        Vector classes = new Vector();
        Vector qualifierTypes = new Vector();
        Vector instances = new Vector();

        Space(String name) {
            this.name = name;
        }
    }

    private File file;
    private Vector spaces = new Vector();
    private boolean changed = false;

    public WbemExecRepository(String fileName) throws IOException, CIMException {
        file = new File(fileName);
        if (!file.exists()) {
            spaces.addElement(new Space("root"));
            spaces.addElement(new Space("root/cimv2"));
            return;
        }
        Reader in = new InputStreamReader(new FileInputStream(file), "UTF-8");
        XMLNode top = parse(in);
        in.close();
        for (XMLNode ns = top.getChild(); ns != null; ns = ns.getNext()) {
            Space s = new Space(ns.mustGetAttribute("NAME"));
            spaces.addElement(s);
            for (XMLNode n = ns.getChild(); n != null; n = n.getNext()) {
                if (n.getToken() == XMLNode.XML_ELEMENT_CLASS)
                    s.classes.addElement(new CIMClass(n));
                else if (n.getToken() == XMLNode.XML_ELEMENT_QUALIFIER_DECLARATION)
                    s.qualifierTypes.addElement(new CIMQualifierType(n));
                else if (n.getToken() == XMLNode.XML_ELEMENT_INSTANCE)
                    s.instances.addElement(new CIMInstance(n));
            }
        }
    }

    /**
     * Writes the repository file if an operation changed anything.
     */
    public void save() throws IOException {
        if (!changed)
            return;
        StringBuffer text = new StringBuffer("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<REPOSITORY>\n");
        for (int i = 0; i < spaces.size(); i++) {
            Space s = (Space) spaces.elementAt(i);
            text.append("<NAMESPACE NAME=\"" + XMLCIM.xmlCIMEscape.XMLEscape(s.name) + "\">\n");
            for (int j = 0; j < s.classes.size(); j++)
                text.append(((CIMClass) s.classes.elementAt(j)).toXml(false, true, true, null) + "\n");
            for (int j = 0; j < s.qualifierTypes.size(); j++)
                text.append(((CIMQualifierType) s.qualifierTypes.elementAt(j)).toXml() + "\n");
            for (int j = 0; j < s.instances.size(); j++)
                text.append(((CIMInstance) s.instances.elementAt(j)).toXml(null, false, true, true, null) + "\n");
            text.append("</NAMESPACE>\n");
        }
        text.append("</REPOSITORY>\n");
        Writer out = new OutputStreamWriter(new FileOutputStream(file), "UTF-8");
        out.write(text.toString());
        out.close();
    }

    private static XMLNode parse(Reader in) throws CIMException {
        XMLNode node;
        try {
            node = new XMLParse(in).parse();
        } catch (IOException e) {
            node = null;
        }
        if (node == null)
            throw new CIMException(CIMException.CIM_ERR_FAILED, "Unreadable repository");
        return node;
    }

    /*********************************************************************/
    /*                            lookups                                */
    /*********************************************************************/

    private Space findSpace(String name) {
        for (int i = 0; i < spaces.size(); i++) {
            Space s = (Space) spaces.elementAt(i);
            if (s.name.equalsIgnoreCase(name))
                return s;
        }
        return null;
    }

    private Space space(String name) throws CIMException {
        Space s = findSpace(name);
        if (s == null)
            throw new CIMException("CIM_ERR_INVALID_NAMESPACE", "Namespace " + name);
        return s;
    }

    private Space space(CIMObjectPath path) throws CIMException {
        return space(path.getNameSpace());
    }

    /** True if name is below parent, directly (or at any depth when deep). */
    private static boolean below(String name, String parent, boolean deep) {
        String prefix = parent + "/";
        return name.regionMatches(true, 0, prefix, 0, prefix.length())
            && (deep || name.indexOf('/', prefix.length()) < 0);
    }

    private CIMClass findClass(Space s, String name) throws CIMException {
        if ("__Namespace".equalsIgnoreCase(name))
            return new CIMClass(parse(new StringReader(NAMESPACE_CLASS)));
        for (int i = 0; i < s.classes.size(); i++) {
            CIMClass c = (CIMClass) s.classes.elementAt(i);
            if (c.getName().equalsIgnoreCase(name))
                return c;
        }
        return null;
    }

    private CIMClass mustClass(Space s, String name, String error) throws CIMException {
        CIMClass c = findClass(s, name);
        if (c == null)
            throw new CIMException(error, "Class " + name);
        return c;
    }

    /** True if className is ancestor or one of its subclasses. */
    private boolean isA(Space s, String className, String ancestor) throws CIMException {
        while (className != null) {
            if (className.equalsIgnoreCase(ancestor))
                return true;
            CIMClass c = findClass(s, className);
            className = c == null ? null : c.getSuperClass();
        }
        return false;
    }

    /** The classes whose superclass is name (the top classes if name is empty), and below when deep. */
    private Vector subclasses(Space s, String name, boolean deep) {
        Vector result = new Vector();
        for (int i = 0; i < s.classes.size(); i++) {
            CIMClass c = (CIMClass) s.classes.elementAt(i);
            String sup = c.getSuperClass();
            if (name == null || name.length() == 0 ? sup == null || sup.length() == 0
                    : name.equalsIgnoreCase(sup)) {
                result.addElement(c);
                if (deep)
                    result.addAll(subclasses(s, c.getName(), true));
            }
        }
        return result;
    }

    /** Gives cc the properties of its superclass that it does not define itself. */
    private CIMClass inherit(Space s, CIMClass cc) throws CIMException {
        String sup = cc.getSuperClass();
        if (sup == null || sup.length() == 0)
            return cc;
        Vector props = mustClass(s, sup, "CIM_ERR_INVALID_SUPERCLASS").getProperties();
        for (int i = 0; i < props.size(); i++) {
            CIMProperty p = (CIMProperty) props.elementAt(i);
            if (cc.getProperty(p.getName()) == null) {
                CIMProperty copy = (CIMProperty) p.clone();
                if (copy.getOriginClass() == null)
                    copy.setOriginClass(sup);
                copy.setPropagated(true);
                cc.addProperty(copy);
            }
        }
        return cc;
    }

    /** The path of an instance: its class name and the values of its class's key properties. */
    private CIMObjectPath pathOf(Space s, CIMInstance ci) throws CIMException {
        Vector props = mustClass(s, ci.getClassName(), CIMException.CIM_ERR_INVALID_CLASS).getProperties();
        Vector keys = new Vector();
        for (int i = 0; i < props.size(); i++) {
            CIMProperty p = (CIMProperty) props.elementAt(i);
            if (p.getQualifier("Key") != null || p.getType().isReferenceType()) {
                CIMProperty key = ci.getProperty(p.getName());
                if (key == null || key.getValue() == null)
                    throw new CIMException(CIMException.CIM_ERR_INVALID_PARAMETER,
                        "No value for key " + p.getName());
                keys.addElement(key.clone());
            }
        }
        CIMObjectPath path = new CIMObjectPath(ci.getClassName(), keys);
        path.setNameSpace(s.name);
        return path;
    }

    /** Class and key values of a path, in a form that compares equal for the same instance. */
    private static String keyText(CIMObjectPath path) {
        TreeSet keys = new TreeSet();
        Vector v = path.getKeys();
        for (int i = 0; v != null && i < v.size(); i++) {
            CIMProperty k = (CIMProperty) v.elementAt(i);
            Object value = k.getValue() == null ? null : k.getValue().getValue();
            keys.add(k.getName().toLowerCase() + "="
                + (value instanceof CIMObjectPath ? keyText((CIMObjectPath) value) : String.valueOf(value)));
        }
        return String.valueOf(path.getObjectName()).toLowerCase() + keys;
    }

    /** The instances of className (or the __Namespace instances) before any class filtering. */
    private Vector candidates(Space s, String className) throws CIMException {
        if (!"__Namespace".equalsIgnoreCase(className))
            return s.instances;
        Vector result = new Vector();
        for (int i = 0; i < spaces.size(); i++) {
            String name = ((Space) spaces.elementAt(i)).name;
            if (below(name, s.name, false)) {
                CIMInstance ci = findClass(s, className).newInstance();
                ci.setProperty("Name", new CIMValue(name.substring(s.name.length() + 1)));
                result.addElement(ci);
            }
        }
        return result;
    }

    /** The instances of className, and of its subclasses when deep, with their keys set. */
    private Vector instancesOf(Space s, String className, boolean deep) throws CIMException {
        mustClass(s, className, CIMException.CIM_ERR_INVALID_CLASS);
        Vector all = candidates(s, className);
        Vector result = new Vector();
        for (int i = 0; i < all.size(); i++) {
            CIMInstance ci = (CIMInstance) all.elementAt(i);
            if (deep ? isA(s, ci.getClassName(), className)
                    : ci.getClassName().equalsIgnoreCase(className)) {
                ci.setKeys(pathOf(s, ci).getKeys());
                result.addElement(ci);
            }
        }
        return result;
    }

    private CIMInstance findInstance(Space s, CIMObjectPath path) throws CIMException {
        String key = keyText(path);
        Vector all = candidates(s, path.getObjectName());
        for (int i = 0; i < all.size(); i++) {
            CIMInstance ci = (CIMInstance) all.elementAt(i);
            if (keyText(pathOf(s, ci)).equals(key))
                return ci;
        }
        return null;
    }

    private CIMInstance mustInstance(Space s, CIMObjectPath path) throws CIMException {
        CIMInstance ci = findInstance(s, path);
        if (ci == null)
            throw new CIMException(CIMException.CIM_ERR_NOT_FOUND, "Instance " + keyText(path));
        return ci;
    }

    private static CIMProperty mustProperty(CIMInstance ci, String name) throws CIMException {
        CIMProperty p = ci.getProperty(name);
        if (p == null)
            throw new CIMException("CIM_ERR_NO_SUCH_PROPERTY", name);
        return p;
    }

    /** Sets the values of from's properties on to; each must be a property of to. */
    private static void copyValues(CIMInstance from, CIMInstance to) throws CIMException {
        Vector props = from.getProperties();
        for (int i = 0; i < props.size(); i++) {
            CIMProperty p = (CIMProperty) props.elementAt(i);
            mustProperty(to, p.getName());
            to.updatePropertyValue(p);
        }
    }

    private static SimpleEnum enumOf(Vector v) {
        SimpleEnum result = new SimpleEnum();
        for (int i = 0; i < v.size(); i++)
            result.addElement(v.elementAt(i));
        return result;
    }

    private SimpleEnum pathsOf(Space s, Vector instances) throws CIMException {
        SimpleEnum result = new SimpleEnum();
        for (int i = 0; i < instances.size(); i++)
            result.addElement(pathOf(s, (CIMInstance) instances.elementAt(i)));
        return result;
    }

    private static BigDecimal number(CIMValue v) throws CIMException {
        try {
            return new BigDecimal(String.valueOf(v.getValue()));
        } catch (NumberFormatException e) {
            throw new CIMException("CIM_ERR_TYPE_MISMATCH", "Not a number: " + v.getValue());
        }
    }

    /*********************************************************************/
    /*                          CIMImplementation                        */
    /*********************************************************************/

    /** A local request needs no credentials. */
    public void authenticate(String userName, String password) {
    }

    public void createNameSpace(CIMNameSpace ns) throws CIMException {
        String name = ns.getNameSpace();
        if (findSpace(name) != null)
            throw new CIMException("CIM_ERR_ALREADY_EXISTS", "Namespace " + name);
        int slash = name.lastIndexOf('/');
        if (slash >= 0)
            space(name.substring(0, slash));
        spaces.addElement(new Space(name));
        changed = true;
    }

    /** Deletes the namespace and all below it. */
    public void deleteNameSpace(CIMNameSpace ns) throws CIMException {
        String name = ns.getNameSpace();
        if (findSpace(name) == null)
            throw new CIMException(CIMException.CIM_ERR_NOT_FOUND, "Namespace " + name);
        for (int i = spaces.size() - 1; i >= 0; i--) {
            String other = ((Space) spaces.elementAt(i)).name;
            if (other.equalsIgnoreCase(name) || below(other, name, true))
                spaces.removeElementAt(i);
        }
        changed = true;
    }

    /** The namespace of path, then those below it (all levels when deep). */
    public Enumeration enumNameSpace(CIMObjectPath path, boolean deep) throws CIMException {
        Space s = space(path);
        SimpleEnum result = new SimpleEnum();
        result.addElement(s.name);
        for (int i = 0; i < spaces.size(); i++) {
            String name = ((Space) spaces.elementAt(i)).name;
            if (below(name, s.name, deep))
                result.addElement(name);
        }
        return result;
    }

    /** The subclasses of the class of path (the top classes if it has none), all levels when deep. */
    private Vector classesOf(CIMObjectPath path, boolean deep) throws CIMException {
        Space s = space(path);
        String name = path.getObjectName();
        if (name != null && name.length() > 0)
            mustClass(s, name, CIMException.CIM_ERR_INVALID_CLASS);
        return subclasses(s, name, deep);
    }

    public Enumeration enumClass(CIMObjectPath path, boolean deep) throws CIMException {
        Vector classes = classesOf(path, deep);
        SimpleEnum result = new SimpleEnum();
        for (int i = 0; i < classes.size(); i++)
            result.addElement(new CIMObjectPath(((CIMClass) classes.elementAt(i)).getName(),
                path.getNameSpace()));
        return result;
    }

    /**
     * localOnly is ignored here: the stored classes come back whole, with the superclass
     * properties that inherit copied in at creation. A CIM server would leave out inherited
     * elements when LocalOnly is true.
     */
    public Enumeration enumClass(CIMObjectPath path, boolean deep, boolean localOnly)
            throws CIMException {
        return enumOf(classesOf(path, deep));
    }

    /**
     * localOnly is ignored here as well; the stored class keeps its inherited, propagated
     * properties, which a CIM server leaves out of a LocalOnly GetClass reply.
     */
    public CIMClass getClass(CIMObjectPath path, boolean localOnly) throws CIMException {
        return mustClass(space(path), path.getObjectName(), CIMException.CIM_ERR_NOT_FOUND);
    }

    public void createClass(CIMObjectPath path, CIMClass cc) throws CIMException {
        Space s = space(path);
        if (findClass(s, cc.getName()) != null)
            throw new CIMException("CIM_ERR_ALREADY_EXISTS", "Class " + cc.getName());
        s.classes.addElement(inherit(s, cc));
        changed = true;
    }

    public void setClass(CIMObjectPath path, CIMClass cc) throws CIMException {
        Space s = space(path);
        CIMClass old = mustClass(s, cc.getName(), CIMException.CIM_ERR_NOT_FOUND);
        s.classes.setElementAt(inherit(s, cc), s.classes.indexOf(old));
        changed = true;
    }

    /** Deletes the class, its subclasses and their instances. */
    public void deleteClass(CIMObjectPath path) throws CIMException {
        Space s = space(path);
        CIMClass c = mustClass(s, path.getObjectName(), CIMException.CIM_ERR_NOT_FOUND);
        s.classes.removeAll(subclasses(s, c.getName(), true));
        s.classes.removeElement(c);
        for (int i = s.instances.size() - 1; i >= 0; i--) {
            if (findClass(s, ((CIMInstance) s.instances.elementAt(i)).getClassName()) == null)
                s.instances.removeElementAt(i);
        }
        changed = true;
    }

    public Enumeration enumInstances(CIMObjectPath path, boolean deep) throws CIMException {
        Space s = space(path);
        return pathsOf(s, instancesOf(s, path.getObjectName(), deep));
    }

    public Enumeration enumInstances(CIMObjectPath path, boolean deep, boolean localOnly)
            throws CIMException {
        return enumOf(instancesOf(space(path), path.getObjectName(), deep));
    }

    public CIMInstance getInstance(CIMObjectPath path, boolean localOnly) throws CIMException {
        Space s = space(path);
        CIMInstance ci = mustInstance(s, path);
        ci.setKeys(pathOf(s, ci).getKeys());
        return ci;
    }

    /** Stores a new instance built from its class; a __Namespace instance makes a namespace. */
    public CIMObjectPath createInstance(CIMObjectPath path, CIMInstance ci) throws CIMException {
        Space s = space(path);
        CIMInstance stored = mustClass(s, ci.getClassName(), CIMException.CIM_ERR_INVALID_CLASS).newInstance();
        copyValues(ci, stored);
        CIMObjectPath newPath = pathOf(s, stored);
        if ("__Namespace".equalsIgnoreCase(ci.getClassName())) {
            createNameSpace(new CIMNameSpace(null,
                s.name + "/" + stored.getProperty("Name").getValue().getValue()));
            return newPath;
        }
        if (findInstance(s, newPath) != null)
            throw new CIMException("CIM_ERR_ALREADY_EXISTS", "Instance " + keyText(newPath));
        s.instances.addElement(stored);
        changed = true;
        return newPath;
    }

    public void setInstance(CIMObjectPath path, CIMInstance ci) throws CIMException {
        copyValues(ci, mustInstance(space(path), path));
        changed = true;
    }

    public void deleteInstance(CIMObjectPath path) throws CIMException {
        Space s = space(path);
        CIMInstance ci = mustInstance(s, path);
        if ("__Namespace".equalsIgnoreCase(path.getObjectName()))
            deleteNameSpace(new CIMNameSpace(null,
                s.name + "/" + ci.getProperty("Name").getValue().getValue()));
        s.instances.removeElement(ci);
        changed = true;
    }

    public CIMValue getProperty(CIMObjectPath path, String propertyName) throws CIMException {
        return mustProperty(mustInstance(space(path), path), propertyName).getValue();
    }

    public void setProperty(CIMObjectPath path, String propertyName, CIMValue newValue)
            throws CIMException {
        CIMProperty p = mustProperty(mustInstance(space(path), path), propertyName);
        p.setValue(newValue == null ? null : CIMOMCast.castDataType(newValue, p.getType()));
        changed = true;
    }

    public CIMQualifierType getQualifierType(CIMObjectPath path) throws CIMException {
        CIMQualifierType qt = findQualifierType(space(path), path.getObjectName());
        if (qt == null)
            throw new CIMException(CIMException.CIM_ERR_NOT_FOUND, "Qualifier " + path.getObjectName());
        return qt;
    }

    private static CIMQualifierType findQualifierType(Space s, String name) {
        for (int i = 0; i < s.qualifierTypes.size(); i++) {
            CIMQualifierType qt = (CIMQualifierType) s.qualifierTypes.elementAt(i);
            if (qt.getName().equalsIgnoreCase(name))
                return qt;
        }
        return null;
    }

    public void createQualifierType(CIMObjectPath path, CIMQualifierType qt) throws CIMException {
        Space s = space(path);
        if (findQualifierType(s, qt.getName()) != null)
            throw new CIMException("CIM_ERR_ALREADY_EXISTS", "Qualifier " + qt.getName());
        s.qualifierTypes.addElement(qt);
        changed = true;
    }

    /** Adds the qualifier type, or replaces the one of the same name. */
    public void setQualifierType(CIMObjectPath path, CIMQualifierType qt) throws CIMException {
        Space s = space(path);
        CIMQualifierType old = findQualifierType(s, qt.getName());
        if (old == null)
            s.qualifierTypes.addElement(qt);
        else
            s.qualifierTypes.setElementAt(qt, s.qualifierTypes.indexOf(old));
        changed = true;
    }

    public void deleteQualifierType(CIMObjectPath path) throws CIMException {
        space(path).qualifierTypes.removeElement(getQualifierType(path));
        changed = true;
    }

    public Enumeration enumQualifierTypes(CIMObjectPath path) throws CIMException {
        return enumOf(space(path).qualifierTypes);
    }

    /*********************************************************************/
    /*                           associations                            */
    /*********************************************************************/

    /** Instances (of assocClass, if given) with a reference (named role, if given) to path. */
    private Vector referencing(Space s, CIMObjectPath path, String assocClass, String role)
            throws CIMException {
        String target = keyText(path);
        Vector result = new Vector();
        for (int i = 0; i < s.instances.size(); i++) {
            CIMInstance ci = (CIMInstance) s.instances.elementAt(i);
            if (assocClass != null && !isA(s, ci.getClassName(), assocClass))
                continue;
            Vector props = ci.getProperties();
            for (int j = 0; j < props.size(); j++) {
                CIMProperty p = (CIMProperty) props.elementAt(j);
                if (p.getType().isReferenceType() && p.getValue() != null
                        && (role == null || role.equalsIgnoreCase(p.getName()))
                        && target.equals(keyText((CIMObjectPath) p.getValue().getValue()))) {
                    ci.setKeys(pathOf(s, ci).getKeys());
                    result.addElement(ci);
                    break;
                }
            }
        }
        return result;
    }

    /** The instances the other references (named resultRole, if given) of those associations name. */
    private Vector associated(Space s, CIMObjectPath path, String assocClass, String resultClass,
            String role, String resultRole) throws CIMException {
        String target = keyText(path);
        Vector assocs = referencing(s, path, assocClass, role);
        Vector result = new Vector();
        for (int i = 0; i < assocs.size(); i++) {
            Vector props = ((CIMInstance) assocs.elementAt(i)).getProperties();
            for (int j = 0; j < props.size(); j++) {
                CIMProperty p = (CIMProperty) props.elementAt(j);
                if (!p.getType().isReferenceType() || p.getValue() == null
                        || (resultRole != null && !resultRole.equalsIgnoreCase(p.getName())))
                    continue;
                CIMObjectPath other = (CIMObjectPath) p.getValue().getValue();
                if (keyText(other).equals(target)
                        || (resultClass != null && !isA(s, other.getObjectName(), resultClass)))
                    continue;
                CIMInstance ci = findInstance(s, other);
                if (ci != null && !result.contains(ci)) {
                    ci.setKeys(pathOf(s, ci).getKeys());
                    result.addElement(ci);
                }
            }
        }
        return result;
    }

    /**
     * includeQualifiers, includeClassOrigin and propertyList are ignored, so each instance comes
     * back with all its properties. A CIM server limits the returned properties to a non-null
     * PropertyList.
     */
    public Enumeration associators(CIMObjectPath path, String assocClass, String resultClass,
            String role, String resultRole, boolean includeQualifiers, boolean includeClassOrigin,
            String[] propertyList) throws CIMException {
        return enumOf(associated(space(path), path, assocClass, resultClass, role, resultRole));
    }

    public Enumeration associatorNames(CIMObjectPath path, String assocClass, String resultClass,
            String role, String resultRole) throws CIMException {
        Space s = space(path);
        return pathsOf(s, associated(s, path, assocClass, resultClass, role, resultRole));
    }

    /**
     * The same three options are ignored here: whole association instances are returned even when
     * a propertyList is given.
     */
    public Enumeration references(CIMObjectPath path, String resultClass, String role,
            boolean includeQualifiers, boolean includeClassOrigin, String[] propertyList)
            throws CIMException {
        return enumOf(referencing(space(path), path, resultClass, role));
    }

    public Enumeration referenceNames(CIMObjectPath path, String resultClass, String role)
            throws CIMException {
        Space s = space(path);
        return pathsOf(s, referencing(s, path, resultClass, role));
    }

    /*********************************************************************/
    /*                        queries and methods                        */
    /*********************************************************************/

    /** SELECT * FROM class [WHERE property = value] in WQL (1). */
    public Enumeration execQuery(CIMObjectPath path, String query, int ql) throws CIMException {
        if (ql != 1)
            throw new CIMException("CIM_ERR_QUERY_LANGUAGE_NOT_SUPPORTED", "Query language " + ql);
        Matcher m = QUERY.matcher(query);
        if (!m.matches())
            throw new CIMException("CIM_ERR_INVALID_QUERY", query);
        String literal = m.group(3) != null ? m.group(3) : m.group(4) != null ? m.group(4) : m.group(5);
        Vector all = instancesOf(space(path), m.group(1), true);
        SimpleEnum result = new SimpleEnum();
        for (int i = 0; i < all.size(); i++) {
            CIMInstance ci = (CIMInstance) all.elementAt(i);
            CIMProperty p = m.group(2) == null ? null : ci.getProperty(m.group(2));
            if (m.group(2) == null || (p != null && p.getValue() != null
                    && literal.equals(String.valueOf(p.getValue().getValue()))))
                result.addElement(ci);
        }
        return result;
    }

    /** Runs the method as the class comment says, on the instance or (without keys) the class. */
    public CIMValue invokeMethod(CIMObjectPath path, String methodName, Vector inParams,
            Vector outParams) throws CIMException {
        Space s = space(path);
        CIMMethod method = mustClass(s, path.getObjectName(), CIMException.CIM_ERR_NOT_FOUND)
            .getMethod(methodName);
        if (method == null)
            throw new CIMException("CIM_ERR_METHOD_NOT_FOUND", methodName);
        Vector keys = path.getKeys();
        CIMInstance target = keys == null || keys.isEmpty() ? null : mustInstance(s, path);
        Vector params = method.getParameters();
        BigDecimal sum = BigDecimal.ZERO;
        for (int i = 0; i < inParams.size(); i++) {
            CIMProperty in = (CIMProperty) inParams.elementAt(i);
            CIMParameter param = parameter(params, in.getName());
            if (param == null)
                throw new CIMException(CIMException.CIM_ERR_INVALID_PARAMETER, in.getName());
            if (in.getValue() != null)
                sum = sum.add(number(CIMOMCast.castDataType(in.getValue(), param.getType())));
        }
        for (int i = 0; i < params.size(); i++) {
            CIMParameter param = (CIMParameter) params.elementAt(i);
            if (param.getQualifier("OUT") == null)
                continue;
            BigDecimal value = sum;
            CIMProperty p = target == null ? null : target.getProperty(param.getName());
            if (p != null) {
                if (p.getValue() != null)
                    value = value.add(number(p.getValue()));
                p.setValue(new CIMValue(value.toPlainString(), p.getType()));
                changed = true;
            }
            outParams.addElement(new CIMProperty(param.getName(),
                new CIMValue(value.toPlainString(), param.getType())));
        }
        return method.getType() == null ? null : new CIMValue(sum.toPlainString(), method.getType());
    }

    private static CIMParameter parameter(Vector params, String name) {
        for (int i = 0; i < params.size(); i++) {
            CIMParameter p = (CIMParameter) params.elementAt(i);
            if (p.getName().equalsIgnoreCase(name))
                return p;
        }
        return null;
    }
}
