package org.ralraria.wbem.cim;

import java.io.Serializable;
import java.net.MalformedURLException;
import java.net.URL;

import org.ralraria.wbemcmd.xml.XMLCIM;

/**
 * The CIMNameSpace represents the objects name space and an optional host
 * name.
 *
 */
public class CIMNameSpace implements Serializable {
   /**
    * The port used when none is given, or when a host URL carries no port.
    */
   public static final int DEFAULT_PORT         = 5988;

   public static final String DEFAULT_NAMESPACE = "root/cimv2";

   String            nameSpace                  = DEFAULT_NAMESPACE;

   String            hostName                   = "localhost";

   int               portNumber                 = DEFAULT_PORT;

   String            protocol                   = new String("http");

   String            fileName                   = new String("/cimom");

   /**
    * Class constructor.
    */
   public CIMNameSpace() {
   }

   public CIMNameSpace(String host) {
      this(host, null);
   }

   public CIMNameSpace(String host, String ns) {
      try {
         if (host != null) {
            if (host.indexOf('/') == -1) {
               hostName = host;
            } else {
               URL context = new URL(protocol, host, fileName);
               URL url = new URL(context, host);
               hostName = url.getHost();
               protocol = url.getProtocol();
               portNumber = url.getPort();
               // URL.getPort returns -1 when the spec carries no port.
               if (portNumber == -1) {
                  portNumber = DEFAULT_PORT;
               }
               fileName = url.getFile();
            }
         }
      } catch (MalformedURLException me) {
         System.out.println("Exception: " + me);
         throw new IllegalArgumentException("Invalid host " + host, me);
      }

      if (ns != null) {
         nameSpace = ns;
      }
   }

   /**
    * Get the name space.
    *
    * @return The name space.
    */
   public String getNameSpace() {
      return nameSpace;
   }

   /**
    * Get the host name.
    *
    * @return The host name.
    */
   public String getHost() {
      return hostName;
   }

   /**
    * Get the host as a URL.
    *
    * @return The host URL, or null if it cannot be built.
    */
   public URL getHostURL() {
      // Returns null if the parts cannot form a URL.
      URL hostURL;
      try {
         hostURL = new URL(protocol, hostName, portNumber, fileName);
      } catch (MalformedURLException me) {
         hostURL = null;
      }
      return(hostURL);
   }
   
   /**
    * Only converts the given string, e.g. "root/cimv2" becomes "root\cimv2". No field changes.
    */
   public String parse(String p) {
      return p.replace('/', '\\');
   }

   /**
    * Set the name space.
    *
    * @param ns The name space.
    */
   public void setNameSpace(String ns) {
      nameSpace = ns;
   }

   /**
    * Set the host name.
    *
    * @param h The host name.
    */
   public void setHost(String h) {
      hostName = h;
   }

   /**
    * Convert and object to a readable string.
    *
    * @return A string showing the readable format of the CIMNameSpace.
    */
	public String toString() {
      return "CIMNameSpace=" + nameSpace + " [host " + hostName + "]";
   }

   public String toXml() throws MalformedURLException {
      return toXml(false);
   }

   /**
    * The namespace is split at '/' or '\', and each segment becomes its own NAMESPACE element. So
    * "root/cimv2" yields NAME="root" and then NAME="cimv2". A null namespace throws
    * MalformedURLException.
    */
   public String toXml(boolean dolocal) throws MalformedURLException {
      StringBuffer nameSpaceXML = new StringBuffer();
      String name = nameSpace;
      
      if (name == null) {
         throw new MalformedURLException("Namespace not set");
      }
      while (true) {
         int index = name.indexOf('/');
         if (index == -1) {
            index = name.indexOf('\\');
         }
         if (index == -1) {
            nameSpaceXML.append("<NAMESPACE " + "NAME=" + "\"" + XMLCIM.xmlCIMEscape.XMLEscape(name) + "\"" + "></NAMESPACE>");
            break;
         } else {
            String token = name.substring(0, index);
            name = name.substring(index + 1);
            nameSpaceXML.append("<NAMESPACE " + "NAME=" + "\"" + XMLCIM.xmlCIMEscape.XMLEscape(token) + "\"" + "></NAMESPACE>");
         }
      }
      // dolocal gives only the local path. Otherwise the escaped host name is added, and the port
      // is not written.
      if (dolocal) {
      	return "<LOCALNAMESPACEPATH>" + nameSpaceXML + "</LOCALNAMESPACEPATH>";
      }
      return "<NAMESPACEPATH>" + "<HOST>" + XMLCIM.xmlCIMEscape.XMLEscape(hostName) + "</HOST>" + "<LOCALNAMESPACEPATH>" + nameSpaceXML + "</LOCALNAMESPACEPATH>" + "</NAMESPACEPATH>";      	
	}
   public int getPortNumber() {
	  return portNumber;
   }
   
   public String getProtocol() {
	  return protocol;
   }
   
   public String getFileName() {
   	  return fileName;
   }
} // CIMNameSpace
