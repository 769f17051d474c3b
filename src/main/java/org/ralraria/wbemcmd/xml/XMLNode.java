/*
 * Represents one element of a CIM-XML message as a lightweight tree node, and maps each element
 * name to an integer token through a static table bucketed by first letter. Each node holds its
 * attributes, its text, a link to its next sibling and links to its first and last child. setChild
 * appends to a singly linked child list and setNext sets the sibling link, so navigation follows
 * nextNode only. Lookup helpers walk the sibling chain or the first child's chain and compare
 * tokens; the must variants throw CIMException where the plain ones return null. The extract
 * methods find sibling IPARAMVALUE elements by their parameter-name attribute and read values from
 * the nested VALUE or VALUE.ARRAY elements.
 */
package org.ralraria.wbemcmd.xml;

import java.util.Vector;

import org.apache.xerces.dom.NodeImpl;
import org.ralraria.wbem.cim.CIMException;
import org.w3c.dom.DOMException;
import org.w3c.dom.Node;
import org.w3c.dom.UserDataHandler;
import org.xml.sax.Attributes;

public class XMLNode
    extends NodeImpl
{

	private static final long serialVersionUID = 6928115451352601759L;

	/**
	 * Token codes for element names, all distinct, so one token identifies one name. The static
	 * block copies these values into the lookup table when the class initialises, so changing a
	 * constant later would not change the tokens given to new nodes.
	 */
	public static int XML_ELEMENT_UNKNOWN = 0;
    public static int XML_ELEMENT_CIM = 1;
    public static int XML_ELEMENT_MESSAGE = 2;
    public static int XML_ELEMENT_SIMPLEREQ = 3;
    public static int XML_ELEMENT_IMETHODCALL = 4;
    public static int XML_ELEMENT_LOCALNAMESPACEPATH = 5;
    public static int XML_ELEMENT_NAMESPACE = 6;
    public static int XML_ELEMENT_MULTIREQ = 7;
    public static int XML_ELEMENT_IMETHODRESPONSE = 8;
    public static int XML_ELEMENT_IRETURNVALUE = 10;
    public static int XML_ELEMENT_CLASS = 12;
    public static int XML_ELEMENT_QUALIFIER = 13;
    public static int XML_ELEMENT_SIMPLERSP = 15;
    public static int XML_ELEMENT_PROPERTY = 16;
    public static int XML_ELEMENT_PROPERTY_ARRAY = 17;    
    public static int XML_ELEMENT_PARAMETER_REFERENCE = 19;
    public static int XML_ELEMENT_PARAMETER_ARRAY = 20;
    public static int XML_ELEMENT_PARAMETER_REFARRAY = 21;
    public static int XML_ELEMENT_PARAMETER = 22;
    public static int XML_ELEMENT_METHOD = 23;
    public static int XML_ELEMENT_INSTANCE = 24;
    public static int XML_ELEMENT_INSTANCENAME = 25;
    public static int XML_ELEMENT_KEYBINDING = 26;
    public static int XML_ELEMENT_KEYVALUE = 27;
    public static int XML_ELEMENT_IMPLICITKEY = 30;
    public static int XML_ELEMENT_METHODCALL = 33;
    public static int XML_ELEMENT_RETURNVALUE = 34;
    public static int XML_ELEMENT_METHODRESPONSE = 35;
    public static int XML_ELEMENT_PROPERTY_REF = 36;
    public static int XML_ELEMENT_ERROR = 37;
    public static int XML_ELEMENT_QUALIFIER_DECLARATION = 38;
    public static int XML_ELEMENT_SCOPE = 39;
    public static int XML_ELEMENT_DECLARATION = 40;
    public static int XML_ELEMENT_DECLGROUP = 2000;
    public static int XML_ELEMENT_DECLGROUP_WITHNAME = 2001;

    public static int XML_ELEMENT_PARAMVALUE = 41;
    public static int XML_ELEMENT_IPARAMVALUE = 42;

    public static int XML_ELEMENT_CLASSPATH = 1000;
    public static int XML_ELEMENT_LOCALCLASSPATH = 1001;
    public static int XML_ELEMENT_CLASSNAME = 1002;
    public static int XML_ELEMENT_INSTANCEPATH = 1003;
    public static int XML_ELEMENT_LOCALINSTANCEPATH = 1004;
    public static int XML_ELEMENT_HOST = 1005;
    public static int XML_ELEMENT_NAMESPACEPATH = 1006;
    public static int XML_ELEMENT_OBJECTPATH = 1007;

    public static int XML_ELEMENT_VALUE = 4000;
    public static int XML_ELEMENT_VALUE_ARRAY = 4001;
    public static int XML_ELEMENT_VALUE_NAMEDOBJECT = 4002;
    public static int XML_ELEMENT_VALUE_REFERENCE = 4003;
    public static int XML_ELEMENT_VALUE_OBJECT = 4004;
    public static int XML_ELEMENT_VALUE_OBJECTWITHLOCALPATH = 4005;
    public static int XML_ELEMENT_VALUE_OBJECTWITHPATH = 4006;
    public static int XML_ELEMENT_DECLGROUP_WITHPATH = 10000;
    public static int XML_ELEMENT_VALUE_NAMEDINSTANCE = 4007;
    public static int XML_ELEMENT_VALUE_REFARRAY = 4008;

    /**
     * Export elements
     */
    public static int XML_ELEMENT_SIMPLEEXPREQ   = 3999;
    public static int XML_ELEMENT_SIMPLEEXPRSP   = 3998;
    public static int XML_ELEMENT_EXPMETHODCALL   = 3997;
    public static int XML_ELEMENT_EXPMETHODRESPONSE   = 3996;
    public static int XML_ELEMENT_EXPPARAMVALUE  = 3995;
    public static int XML_ELEMENT_MULTIEXPREQ  = 3994;
    public static int XML_ELEMENT_MULTIEXPRSP  = 3993;

    /**
     * Tree links: nextNode is the following sibling, childNode the first child and lastChildNode
     * the last child. lastChildNode lets setChild append without walking the list.
     */
    XMLNode nextNode = null;
    XMLNode childNode = null;
    XMLNode lastChildNode = null;

    // The token is set from the element name to one of the above 
    // XML_ELEMENT_xxx
    int token = XMLNode.XML_ELEMENT_UNKNOWN;

    /**
     * Attributes as XMLAttribute objects in document order. The field stays null when the element
     * had none, and getAttribute and the extract methods check for that.
     */
    Vector attrs = null;
    /**
     * Character content as passed to assignText; getUnescapeText returns its unescaped form.
     */
    String text;

    /**
     * Name lookup table with 26 buckets for first letters A to Z, plus a last bucket at index 26
     * for any other first character. Each bucket holds up to MAX_HITS names, with their tokens at
     * matching positions, and stringMapIndex counts the filled slots per bucket.
     */
    static int MAX_ARR_SIZE = 27;
    static int MAX_HITS = 10;
    static String stringMap[][] = new String[XMLNode.MAX_ARR_SIZE][XMLNode.MAX_HITS];
    static int stringMapTokens[][] = new int[XMLNode.MAX_ARR_SIZE][XMLNode.MAX_HITS];
    static int stringMapIndex[] = new int[XMLNode.MAX_ARR_SIZE];


    static {
        // Registers every element name the constructor can recognise. The fullest bucket, V, holds
        // nine names (VALUE and its eight dotted forms), one under the limit of ten.
        addToMap( "CIM",XML_ELEMENT_CIM);
        addToMap( "MESSAGE",XML_ELEMENT_MESSAGE);
        addToMap( "SIMPLEREQ",XML_ELEMENT_SIMPLEREQ);
        addToMap( "MULTIREQ",XML_ELEMENT_MULTIREQ);
        addToMap( "IMETHODCALL",XML_ELEMENT_IMETHODCALL);
        addToMap( "LOCALNAMESPACEPATH",XML_ELEMENT_LOCALNAMESPACEPATH);
        addToMap( "NAMESPACEPATH",XML_ELEMENT_NAMESPACEPATH);
        addToMap( "NAMESPACE",XML_ELEMENT_NAMESPACE);
        addToMap( "PARAMVALUE",XML_ELEMENT_PARAMVALUE);
        addToMap( "IMETHODRESPONSE",XML_ELEMENT_IMETHODRESPONSE);
        addToMap( "VALUE",XML_ELEMENT_VALUE);
        addToMap( "IRETURNVALUE",XML_ELEMENT_IRETURNVALUE);
        addToMap( "VALUE.NAMEDOBJECT",XML_ELEMENT_VALUE_NAMEDOBJECT);
        addToMap( "CLASS",XML_ELEMENT_CLASS);
        addToMap( "QUALIFIER",XML_ELEMENT_QUALIFIER);
        addToMap( "VALUE.ARRAY",XML_ELEMENT_VALUE_ARRAY);    
        addToMap( "SIMPLERSP",XML_ELEMENT_SIMPLERSP);
        addToMap( "PROPERTY.ARRAY",XML_ELEMENT_PROPERTY_ARRAY);    
        addToMap( "PROPERTY",XML_ELEMENT_PROPERTY);    
        addToMap( "PARAMETER.REFERENCE",XML_ELEMENT_PARAMETER_REFERENCE);    
        addToMap( "PARAMETER.ARRAY",XML_ELEMENT_PARAMETER_ARRAY);        
        addToMap( "PARAMETER.REFARRAY",XML_ELEMENT_PARAMETER_REFARRAY);    
        addToMap( "PARAMETER",XML_ELEMENT_PARAMETER);    
        addToMap( "METHOD",XML_ELEMENT_METHOD);
        addToMap( "INSTANCE",XML_ELEMENT_INSTANCE);
        addToMap( "INSTANCENAME",XML_ELEMENT_INSTANCENAME);
        addToMap( "KEYBINDING",XML_ELEMENT_KEYBINDING);
        addToMap( "KEYVALUE",XML_ELEMENT_KEYVALUE);
        addToMap( "IMPLICITKEY",XML_ELEMENT_IMPLICITKEY);
        addToMap( "METHODCALL",XML_ELEMENT_METHODCALL);
        addToMap( "RETURNVALUE",XML_ELEMENT_RETURNVALUE);
        addToMap( "METHODRESPONSE",XML_ELEMENT_METHODRESPONSE);
        addToMap( "PROPERTY.REFERENCE",XML_ELEMENT_PROPERTY_REF);
        addToMap( "ERROR",XML_ELEMENT_ERROR);
        addToMap( "QUALIFIER.DECLARATION",XML_ELEMENT_QUALIFIER_DECLARATION);
        addToMap( "SCOPE",XML_ELEMENT_SCOPE);
        addToMap( "VALUE.OBJECT",XML_ELEMENT_VALUE_OBJECT);
        addToMap( "IPARAMVALUE",XML_ELEMENT_IPARAMVALUE);
        addToMap( "VALUE.REFERENCE",XML_ELEMENT_VALUE_REFERENCE);
        addToMap( "CLASSPATH",XML_ELEMENT_CLASSPATH);
        addToMap( "LOCALCLASSPATH",XML_ELEMENT_LOCALCLASSPATH);
        addToMap( "CLASSNAME",XML_ELEMENT_CLASSNAME);
        addToMap( "INSTANCEPATH",XML_ELEMENT_INSTANCEPATH);
        addToMap( "LOCALINSTANCEPATH",XML_ELEMENT_LOCALINSTANCEPATH);
        addToMap( "HOST",XML_ELEMENT_HOST);
        addToMap( "VALUE.OBJECTWITHLOCALPATH",XML_ELEMENT_VALUE_OBJECTWITHLOCALPATH);
        addToMap( "VALUE.OBJECTWITHPATH",XML_ELEMENT_VALUE_OBJECTWITHPATH);
        addToMap( "DECLARATION",XML_ELEMENT_DECLARATION);
        addToMap( "DECLGROUP",XML_ELEMENT_DECLGROUP);
        addToMap( "DECLGROUP.WITHNAME",XML_ELEMENT_DECLGROUP_WITHNAME);
        addToMap( "DECLGROUP.WITHPATH",XML_ELEMENT_DECLGROUP_WITHPATH);
        addToMap( "OBJECTPATH",XML_ELEMENT_OBJECTPATH);
        addToMap( "VALUE.NAMEDINSTANCE",XML_ELEMENT_VALUE_NAMEDINSTANCE);
        addToMap( "VALUE.REFARRAY",XML_ELEMENT_VALUE_REFARRAY);

        /*
         * Export elements
         */
        addToMap("SIMPLEEXPREQ",XML_ELEMENT_SIMPLEEXPREQ);
        addToMap("SIMPLEEXPRSP",XML_ELEMENT_SIMPLEEXPRSP);
        addToMap("EXPMETHODCALL",XML_ELEMENT_EXPMETHODCALL);
        addToMap("EXPMETHODRESPONSE",XML_ELEMENT_EXPMETHODRESPONSE);        
        addToMap("EXPPARAMVALUE",XML_ELEMENT_EXPPARAMVALUE);        
        addToMap("MULTIEXPREQ",XML_ELEMENT_MULTIEXPREQ);        
        addToMap("MULTIEXPRSP",XML_ELEMENT_MULTIEXPRSP);        
    }

    /**
     * Appends a name and its token to the bucket picked by the upper-cased first letter. For
     * example, "KEYVALUE" starts with 'K', and 'K'-'A' = 10, so it lands in the next free slot of
     * bucket 10. An eleventh name in one bucket would throw ArrayIndexOutOfBoundsException during
     * class initialisation.
     */
    static void addToMap(String str,int tkid)
    {
        
          char[] values= str.toUpperCase().toCharArray();
          
          if (str.length()<0) return;
          int i = 0;
          char c = values[0];
          if ((c>='A')&&(c<='Z')) 
              i = (int)c-(int)'A';
          else 
              i = XMLNode.MAX_ARR_SIZE-1;

          // The name is stored as given, not upper-cased, so the constructor's lookup must match
          // its exact case.
          stringMap[i][stringMapIndex[i]] = str;
          stringMapTokens[i][stringMapIndex[i]] = tkid;
          stringMapIndex[i]++;
    }


    /**
     * Builds a node from an element name and its SAX attributes, copying each attribute's
     * qualified name and value, then sets the token by looking up the name. The lookup is
     * case-sensitive: "value" starts with 'v' and falls into catch-all bucket 26, which no
     * registered name uses, so the token stays XML_ELEMENT_UNKNOWN.
     */
    public XMLNode(String name,Attributes iAttrs)
    {
        if ((iAttrs!=null)&&(iAttrs.getLength()!=0)) {
	    int tsize = iAttrs.getLength();
            attrs = new Vector();
            for (int i=0;i<tsize;i++)
            {
                attrs.addElement(new XMLAttribute(iAttrs.getQName(i),iAttrs.getValue(i)));
            }
        }

        // Look up the token for the element name in the table
        // bucketed by first letter
        int i=0;
        // An empty name leaves the token at UNKNOWN; the attributes have already been copied by
        // this point.
        if (name.length()<1) return;
        char c = name.charAt(0);

        if ((c>='A')&&(c<='Z')) 
            i = (int)c-(int)'A';
        else 
            i = MAX_ARR_SIZE-1;

        String str[] = stringMap[i];
        int number = stringMapIndex[i];

        // Scans only the filled slots of the bucket and stops at the first exact match.
        for (int i1=0;i1<number;i1++)
        {
            if (str[i1].equals(name)) 
              {
                token = stringMapTokens[i][i1];
                break;
              }
        }

    }
    
    


    public void assignText(String iText) {
        text = iText;
    }

	/**
	 * Returns the value of the first attribute whose name matches ignoring case, or null when none
	 * matches or the element has no attributes.
	 */
	public String getAttribute(String name) {
        if (attrs == null) return null;

	    int tsize = attrs.size();
        for (int i=0;i<tsize;i++)
        {
            XMLAttribute attr;
            if ((attr = (XMLAttribute) attrs.elementAt(i)).
            getName().equalsIgnoreCase(name))
            {
                return attr.getValue();
            }
        }
        return null;
    }


    /**
     * Matches the same way as getAttribute, but a missing attribute raises CIMException with
     * CIM_ERR_NOT_FOUND and the attribute name as the message.
     */
    public String mustGetAttribute(String name) 
    throws CIMException
    {
        if (attrs != null) {
	    int tsize = attrs.size();
        for (int i=0;i<tsize;i++)
        {
            XMLAttribute attr;
            if ((attr = (XMLAttribute) attrs.elementAt(i)).
            getName().equalsIgnoreCase(name))
            {
                return attr.getValue();
            }
        }
        }
        throw new CIMException("CIM_ERR_NOT_FOUND",name);

    }

    public Vector getAttrs() {
        return attrs;
    }

    public String getText() {
        return text;
    }
    
    
    /**
     * Returns null for a node without text; otherwise returns the CIM-XML unescape helper's result
     * for the stored text.
     */
    public String getUnescapeText()
    {
        if (text==null) return text;
        return XMLCIM.xmlCIMEscape.xmlCIMUnescape(text);
        
    }

    /**
    *  This returns the token and should  be used for Comparaison
    *  using one of the XML_ELEMENT_xxxx from above.
    */
    public int getToken() {
        return token;
    }

    /**
     * Searches the sibling chain starting with this node itself, so a matching receiver is
     * returned without moving. Returns null when no node up to the end of the chain has the token.
     */
    public XMLNode findElement(int elementToken) {
        XMLNode child = this;
        while(child != null) {
            if(child.token == elementToken) { return child; }
            child = child.nextNode;
        }
        return null;
    }

    /**
     * Searches the same way as findElement, but no match raises CIMException with CIM_ERR_FAILED
     * and the wanted token id.
     */
    public XMLNode mustFindElement(int elementToken) 
    throws CIMException
    {
        XMLNode child = this;
        while(child != null)
        {
            if(child.token == elementToken) { return child; }
            child = child.nextNode;
        }
        throw new CIMException("CIM_ERR_FAILED","Token id ="
        +elementToken);
    }


    /**
     * Checks only the immediate next sibling, not anything further along the chain. Returns null
     * if that sibling is absent or has another token.
     */
    public XMLNode nextElement(int elementToken) 
    throws CIMException
    {
        if (nextNode==null) return null;
        if (nextNode.token == elementToken) { return nextNode; }
        return null;
    }

    /**
     * Returns null when there is no next sibling. Throws CIMException only when a next sibling
     * exists with a different token, reporting both token ids.
     */
    public XMLNode mustNextElement(int elementToken) 
    throws CIMException
    {
        if (nextNode==null) return null;
        if (nextNode.token == elementToken) { return nextNode; }
        throw new CIMException("CIM_ERR_FAILED","Needed tokenid="+elementToken+",found tokenid="+nextNode.token);
    }

    /**
     * Checks this node's own token and throws CIMException on a mismatch; on success it returns
     * nothing.
     */
    public void mustElement(int elementToken) 
    throws CIMException
    {
        if(token != elementToken)
        {
            throw new CIMException("CIM_ERR_FAILED","Token id ="+elementToken+", found="+token);
        }
    }

    /**
     * Requires this node to have the given token and at least one child, then returns the first
     * child.
     */
    public XMLNode mustElementChild(int elementToken)
	throws CIMException {
        if (token != elementToken) {
            throw new CIMException("CIM_ERR_FAILED",
                "Token id =" + elementToken +
                ", found=" + getToken());
        }
        if (childNode == null) {
	    throw new CIMException("CIM_ERR_FAILED",
                "Token id =" + elementToken);
        }
        return childNode;
	}

    /**
     * Requires the first child itself, not a later one, to carry the token, and returns it.
     */
    public XMLNode mustChildElement(int elementToken) 
    throws CIMException
    {
        if(childNode == null)
        {
            throw new CIMException("CIM_ERR_FAILED","Token id ="
            +elementToken);
        }
        if(childNode.token != elementToken)
        {
            throw new CIMException("CIM_ERR_FAILED","Token id ="+elementToken+", found="+childNode.getToken());
        }
        return childNode;
    }


    /**
     * Descends two levels: the first child must carry the token and must itself have a child,
     * which is returned.
     */
    public XMLNode mustChildElementChild(int elementToken) 
    throws CIMException
    {
        if(childNode == null)
        {
            throw new CIMException("CIM_ERR_FAILED","Token id ="
            +elementToken);
        }
        if(childNode.token != elementToken)
        {
            throw new CIMException("CIM_ERR_FAILED","Token id ="+elementToken+", found="+childNode.getToken());
        }
        if(childNode.childNode == null)
        {
            throw new CIMException("CIM_ERR_FAILED","Token id ="
            +elementToken);
        }
        return childNode.childNode;
    }


    /**
     * Searches all children, starting at the first and following nextNode, and returns the first
     * one with the token. Throws when there are no children or none matches.
     */
    public XMLNode mustChildFindElement(int elementToken) 
    throws CIMException
    {
        if(childNode == null)
        {
            throw new CIMException("CIM_ERR_FAILED","Token id ="
            +elementToken);
        }
        XMLNode child = childNode;
        while(child != null)
        {
            if(child.token == elementToken) { return child; }
            child = child.nextNode;
        }
        throw new CIMException("CIM_ERR_FAILED","Token id ="
        +elementToken);
    }

    /**
     * Non-throwing form of mustChildFindElement; returns null when there are no children or no
     * match.
     */
    public XMLNode childFindElement(int elementToken) {
        XMLNode child = childNode;
        while(child != null) {
            if(child.token == elementToken) { return child; }
            child = child.nextNode;
        }
        return null;
    }

    /**
    *  Finds the first XMLNode that has the specified elementToken.
    *  When found an if the found element has a child then that 
    *  child is returned.
    */ 
    XMLNode findElementChild(int elementToken) {
        // A matching node without children also yields null, so the caller cannot tell it apart
        // from no match at all.
        XMLNode child = this;

        while(child != null)
        {
            if(child.token == elementToken) { return child.childNode; }
            child = child.nextNode;
        }
        return null;
    }

    /**
     * Works like findElementChild but throws when no node in the chain has the token. A matching
     * node with no children still returns null.
     */
    XMLNode mustFindElementChild(int elementToken) 
    throws CIMException
    {
        XMLNode child = this;

        while(child != null)
        {
            if(child.token == elementToken) { return child.childNode; }
            child = child.nextNode;
        }
        throw new CIMException("CIM_ERR_FAILED","Token id ="
        +elementToken);
    }


    /**
     * Searches the children for the token and returns that child's first child, which may be null.
     * Throws when there are no children or no match.
     */
    XMLNode mustChildFindElementChild(int elementToken) 
    throws CIMException
    {
        if(childNode == null)
        {
            throw new CIMException("CIM_ERR_FAILED","Token id ="
            +elementToken);
        }
        XMLNode child = childNode;
        while(child != null)
        {
            if(child.token == elementToken) { return child.childNode; }
            child = child.nextNode;
        }
        throw new CIMException("CIM_ERR_FAILED","Token id ="
        +elementToken);
    }

    /**
    * This will find a code element that is <IPARAMVALUE>
    * that has and attribute that has been set to the ipname
    * that is passd as input.
    */
    protected XMLNode findElementAndParameter(String nameOfParameter) 
    throws CIMException
    {
        // Walks the sibling chain from this node. For each IPARAMVALUE it looks for an attribute
        // named XMLClass.paramName whose value equals the wanted parameter, both compared ignoring
        // case, and returns the first child of the first such element, which may be null.
        for (XMLNode tmpNode=this;tmpNode!=null;
        tmpNode=tmpNode.nextNode)
        {
            if (tmpNode.token == XML_ELEMENT_IPARAMVALUE)
            {
                Vector nodeattrs = tmpNode.getAttrs();
                // An IPARAMVALUE without attributes cannot carry a parameter name, so it is
                // skipped.
                if (nodeattrs==null) continue;
                for (int j=0;j<nodeattrs.size();j++)
                {
                    org.ralraria.wbemcmd.xml.XMLAttribute nattr =
                        (org.ralraria.wbemcmd.xml.XMLAttribute)
                        nodeattrs.elementAt(j);

                    if ((nattr.getName().equalsIgnoreCase(XMLClass.paramName))
                    &&(nattr.getValue().equalsIgnoreCase(nameOfParameter)))
                    {
                        return tmpNode.childNode;

                    }
                }
            }
        }

        return null; 

    }


    /**
     * Finds the first IPARAMVALUE named value in the sibling chain and returns the unescaped text
     * of the first VALUE among its children. The default is returned when the parameter is absent
     * or has no children. A parameter whose children contain no VALUE raises
     * CIM_ERR_INVALID_PARAMETER.
     */
    protected String extractParameterValue(String value,String defaultValue)
    throws CIMException
    {
        XMLNode rtn;
        for (XMLNode tmpNode=this;tmpNode!=null;tmpNode=tmpNode.nextNode)
        {
            if (tmpNode.token == XML_ELEMENT_IPARAMVALUE)
            {
                Vector nodeattrs = tmpNode.getAttrs();
                if (nodeattrs==null) continue;
                for (int j=0;j<nodeattrs.size();j++)
                    {
                    org.ralraria.wbemcmd.xml.XMLAttribute nattr =
                                        (org.ralraria.wbemcmd.xml.XMLAttribute)
				        nodeattrs.elementAt(j);
    
                    if ((nattr.getName().equalsIgnoreCase(XMLClass.paramName))
                    &&(nattr.getValue().equalsIgnoreCase(value)))
                    {
                        rtn= tmpNode.childNode;
                        if (rtn==null) return defaultValue;
                        // findElement searches from the first child along its siblings, so the
                        // VALUE need not be the first child.
                        rtn = rtn.findElement(XML_ELEMENT_VALUE);
                        if (rtn==null) throw new CIMException
                  ("CIM_ERR_INVALID_PARAMETER",
                  "Could not find <VALUE> element for parameter "+value);
    
    
                        // Only the first matching IPARAMVALUE is used; later ones with the same
                        // name are never reached. The result is null if the VALUE has no text.
                        return rtn.getUnescapeText();
                    }
                }
            }
        }
        return defaultValue;
    }




    protected String mustExtractParameterValue(String value)
    throws CIMException
    {
    
        // Passes a null default, so an absent parameter, a parameter with no children or a VALUE
        // with no text all end in CIM_ERR_INVALID_PARAMETER.
        String ret = this.extractParameterValue(value,(String)null);
        if (ret==null) 
        	throw new CIMException("CIM_ERR_INVALID_PARAMETER",
                "Missing required parameter");
        return ret;
    }


    /**
    * The default value is used when we can not find a value parameter
    * @param  value - the value we are looking for
    * @param  defaultValue - the value to return  if we can not find value
    * @result true if the parameter value is "TRUE", otherwise false,
    *         or the defaultValue if the parameter is not found
    * @exception CIMException
    */
    protected boolean  extractParameterValue(String value,boolean defaultValue)
    throws CIMException
    {

	// Only "TRUE" in any letter case gives true: "true" or "True" give true, while "yes" or "1"
	// give false. defaultValue comes back when the parameter is absent, has no children, or its
	// VALUE has no text.
	String res = extractParameterValue(value, (String) null);
        if (res == null) return defaultValue;
        if (res.equalsIgnoreCase("TRUE")) return true;
        return false;
    }



    /**
     * Finds the first IPARAMVALUE named value and returns, in order, the unescaped texts of the
     * VALUE elements under its VALUE.ARRAY. Returns null when the parameter is absent or has no
     * children, throws CIM_ERR_INVALID_PARAMETER when no VALUE.ARRAY is among the children, and
     * returns a zero-length array for an empty VALUE.ARRAY.
     */
    protected String[] extractParameterStringArray(String value)
    throws CIMException
    {
    for (XMLNode tmpNode = this;tmpNode!=null;tmpNode=tmpNode.nextNode)
    {
        if (tmpNode.token == XML_ELEMENT_IPARAMVALUE) {
            Vector nodeattrs = tmpNode.getAttrs();
            if (nodeattrs==null) continue;
            for (int j1=0;j1<nodeattrs.size();j1++)
            {
                org.ralraria.wbemcmd.xml.XMLAttribute nattr =
                    (org.ralraria.wbemcmd.xml.XMLAttribute)
                    nodeattrs.elementAt(j1);

                    if ((nattr.getName().equalsIgnoreCase(XMLClass.paramName))
                    &&(nattr.getValue().equalsIgnoreCase(value)))
                    {
                        // tmpNode is reused as the cursor from here on. Every path below returns
                        // or throws, so the outer loop never resumes with the changed value.
                        tmpNode=tmpNode.childNode;
                        if (tmpNode==null) return null;
                        tmpNode = tmpNode.findElement(XML_ELEMENT_VALUE_ARRAY);
                        if (tmpNode==null) throw new CIMException( "CIM_ERR_INVALID_PARAMETER","Missing paramter 2");

                        Vector v = new Vector();

                        // Collect the <VALUE> children of <VALUE.ARRAY>
                        tmpNode = tmpNode.childNode;
                        while(true)
                        {
                            // findElement skips any non-VALUE siblings, and the cursor then moves
                            // past the VALUE it found. For example, children VALUE "a", VALUE "b"
                            // give {"a","b"}.
                            if (tmpNode!=null) tmpNode = tmpNode.findElement(XML_ELEMENT_VALUE);
                            if (tmpNode==null) break;
                            v.addElement(tmpNode.getUnescapeText());
                            tmpNode = tmpNode.nextNode;
                        }

                        String[] strings = new String[v.size()];
                        v.copyInto(strings);
                        return strings;

                    }
            }
        }
    }
    return null;
    }


    /**
    * This should find a child element of the current node and then
    * return and attribute value from that child element.
    * @param iparamName is the parameter hat we are looking.
    * @param  tokenid is the token of the element we are looking for
      @result the String value of the attribute that is in the tokenid

    */
    String extractParameterValueAttr(String iparamName,int tokenid,
    String attrName) 
    throws CIMException
    {
        // Walks the sibling chain for an IPARAMVALUE whose paramName attribute matches iparamName
        // ignoring case. Its first child must exist or CIM_ERR_FAILED is thrown. When that child
        // has token tokenid, its NAME attribute is returned, and a missing NAME raises
        // CIMException.
        XMLNode tmpNode;

        for (tmpNode = this;tmpNode!=null;tmpNode=tmpNode.nextNode)
        {
            if (tmpNode.token == XML_ELEMENT_IPARAMVALUE) {
                String attr = tmpNode.getAttribute(XMLClass.paramName);
                if (attr==null) continue;
                if (attr.equalsIgnoreCase(iparamName))
                {
                    tmpNode = tmpNode.childNode;
                    if (tmpNode==null) throw new CIMException
                                            ("CIM_ERR_FAILED",
                    "Needed a child for <IPARAMVALUE>");
                    if (tmpNode.token == tokenid) {
                        return tmpNode.mustGetAttribute("NAME");
                    }
                } // End if found right parameter
            } // End if right element
        } // end for


        return null; // failed to find the thing
    }








    /**
     * Sets the following sibling directly and replaces any existing link; it changes no
     * lastChildNode.
     */
    public void setNext(XMLNode ptr) {
        nextNode = ptr;
    }


   public XMLNode getNext() {
        return nextNode;
    }


    //////////////////////////////////////////////////////////////////////
    //                      Oter methods
    //////////////////////////////////////////////////////////////////////
    
    /**
    * if the input is a subclass of XMLNode then return 
    * input, oterwise throw an InternalError;
    * If s null is passed in then return null
    */
    public static XMLNode getXMLNode(org.w3c.dom.Node n)
    {
        // The instanceof test is false for null, so null falls through to the next check and is
        // returned rather than thrown on.
        if (n instanceof XMLNode) return (XMLNode)n; 
        if (n==null) return null;
        throw new InternalError("Regular org.w3c.dom.Node instances not supported");
    }





    /**
     * Appends ptr as the last child: the first call sets both childNode and lastChildNode, and
     * later calls link the old last child to ptr. For example, setChild(a) then setChild(b) gives
     * childNode=a, a.nextNode=b and lastChildNode=b.
     */
    public void setChild(XMLNode ptr) {
        if (childNode == null) {
            childNode = ptr;
            lastChildNode = ptr;
        } else {
            lastChildNode.nextNode = ptr;
            lastChildNode = ptr;
        }
    }


    /**
     * Returns the first child, or throws CIM_ERR_FAILED when there is none.
     */
    public XMLNode mustGetChild() 
    throws CIMException
    {
        if (childNode==null) 
            throw new CIMException
            ("CIM_ERR_FAILED","Could not find child element");
        return childNode;
    }

    public XMLNode getChild() {
        return childNode;
    }

	/**
	 * The DOM Node methods from here on return fixed values (null, 0 or false) or do nothing.
	 * Navigation in this class goes through the token and the nextNode and childNode links
	 * instead.
	 */
	public String getNodeName() {
		return null;
	}

	public short getNodeType() {
		return 0;
	}

	public short compareDocumentPosition(Node other) throws DOMException {
		return 0;
	}

	public String getBaseURI() {
		return null;
	}

	public Object getFeature(String feature, String version) {
		return null;
	}

	public String getTextContent() throws DOMException {
		return null;
	}

	public Object getUserData(String key) {
		return null;
	}

	public boolean isDefaultNamespace(String namespaceURI) {
		return false;
	}

	public boolean isEqualNode(Node other) {
		return false;
	}

	public boolean isSameNode(Node other) {
		return false;
	}

	public String lookupNamespaceURI(String prefix) {
		return null;
	}

	public String lookupPrefix(String namespaceURI) {
		return null;
	}

	public void setTextContent(String textContent) throws DOMException {
		
	}

	/**
	 * Stores nothing and returns null, which matches getUserData returning null for any key.
	 */
	public Object setUserData(String key, Object data, UserDataHandler handler) {
		return null;
	}

}
