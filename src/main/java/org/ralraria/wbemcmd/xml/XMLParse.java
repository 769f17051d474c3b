package org.ralraria.wbemcmd.xml;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.util.Vector;

import org.ralraria.wbemcfg.GlobalConfig;
import org.ralraria.wbemcmd.utils.Log;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

/**
 * A SAX parser of a XML document.
 */
public class XMLParse extends DefaultHandler {
	private final static String parserName =
			"org.apache.xerces.parsers.SAXParser";
	XMLReader parser;
	XMLNode currentNode = null;
	XMLNode topNode = null;
	Vector nodeStack = new Vector();
	InputSource inputSource;
	StringBuffer valueBuffer = null;


	/**
	 * Receive notification of the beginning of the document.
	 */
	@Override
	public void startDocument() {
		return;
	}


	/**
	 * Receive notification of the beginning of an element.
	 *
	 * @param uri The element's Namespace URI, or the empty string.
	 * @param local The element's local name, or the empty string.
	 * @param name The element's qualified name, if Namespace processing is not
	 *      performed.
	 * @param attrs The element's attribute specifications.
	 */
	@Override
	public void startElement(String uri,
							 String local,
							 String name,
							 Attributes attrs) {
		// Any text gathered for the previous element is dropped, so a parent's text that comes
		// before a child element is not kept.
		valueBuffer = null;
		// The first element seen becomes the root that parse returns.
		currentNode = new XMLNode(name, attrs);
		if (topNode == null)
			topNode = currentNode;
		if (nodeStack.size() > 0) {
			// The top of the stack is the open parent. setChild is called for each child element
			// in document order.
			XMLNode parent = (XMLNode) nodeStack.elementAt(nodeStack.size() - 1);
			parent.setChild(currentNode);
		}
		nodeStack.addElement(currentNode);
		if (GlobalConfig.DEBUG_XMLDECODE)
			Log.println("processing " + name);
		return;
	}


	/**
	 * Receive notification of the end of an element.
	 *
	 * @param uri The element's Namespace URI, or the empty string.
	 * @param local The element's local name, or the empty string.
	 * @param name The element's qualified name, if Namespace processing is not
	 *      performed.
	 */
	@Override
	public void endElement(String uri,
						   String local,
						   String name) {
		if (nodeStack.size() > 0) {
			if (valueBuffer != null) {
				// Text is attached only if it holds something other than whitespace. This text is
				// what is collected since the last start or end tag, so only the last run before
				// the closing tag counts.
				String value = new String(valueBuffer);
				if (GlobalConfig.DEBUG_XMLDECODE)
					Log.println("EndElement-Value|" + value + "|");
				if (value.trim().length() > 0)
					((XMLNode) nodeStack.lastElement()).assignText(value);
			}
			// Pops the element being closed. The size check keeps the stack from underflowing on
			// an unbalanced end event.
			nodeStack.removeElementAt(nodeStack.size() - 1);
		}
		valueBuffer = null;
		if (GlobalConfig.DEBUG_XMLDECODE)
			Log.println("finished " + name);
		return;
	}


	/**
	 * Receive notification of character data inside an element.
	 *
	 * @param ch The characters.
	 * @param start The start position in the character array.
	 * @param length The number of characters to use from the character array.
	 */
	@Override
	public void characters(char ch[],
						   int start,
						   int length) {
		// SAX may deliver one element's text in several calls, so the pieces are appended in
		// valueBuffer until endElement.
		String line = new String(ch, start, length);
		if (length > 0) {
			// A call that carries only a single newline is dropped, which keeps line breaks
			// between tags out of the text.
			if ((ch[start] == '\n') && (length == 1))
				return;
			if (valueBuffer == null)
				valueBuffer = new StringBuffer(line);
			else
				valueBuffer.append(line);
		}
		return;
	}


	/**
	 * Receive notification of ignorable whitespace in element content.
	 *
	 * @param ch The characters.
	 * @param start The start position in the character array.
	 * @param length The number of characters to use from the character array.
	 */
	@Override
	public void ignorableWhitespace(char ch[],
									int start,
									int length) {
		// Ignorable whitespace is dropped on purpose.
		return;
	}


	/**
	 * Utility method for errors
	 *
	 * @param ex sax exception
	 * @return line and column of the error
	 */
	private String errorInfo(SAXParseException ex) {
		return "Line:" + ex.getLineNumber() + "(" + ex.getColumnNumber() + ")";
	}


	/**
	 * Warning on parsing
	 *
	 * @param ex sax exception
	 */
	@Override
	public void warning(SAXParseException ex) {
		Log.println("WARNING: " + errorInfo(ex) + ": " + ex.getMessage());
		return;
	}


	/**
	 * Error on parsing
	 *
	 * @param ex sax exception
	 */
	@Override
	public void error(SAXParseException ex) {
		// Recoverable errors are only logged, and parsing continues.
		Log.println("ERROR: " + errorInfo(ex) + ": " + ex.getMessage());
		return;
	}


	/**
	 * Fatal error on parsing (will abort)
	 *
	 * @param ex sax
	 * @exception SAXException the given exception
	 */
	@Override
	public void fatalError(SAXParseException ex) throws SAXException {
		Log.println("FATAL: " + errorInfo(ex) + ": " + ex.getMessage());
		// Rethrowing stops parsing. parse logs the exception and throws it on as an IOException.
		throw ex;
	}


	/**
	 * Turns off loading of external entities and DTDs
	 */
	private void disableExternalEntities() {
		try {
			parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
			parser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			parser.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		}
		catch (SAXException ce) {
			Log.println("Failed to set parser feature: " + ce);
		}
	}


	/**
	 * Creates a XML parser based off of input stream
	 *
	 * @param in input stream
	 */
	public XMLParse(InputStream in) {
		try {
			// The parser class is loaded by name at run time. If it is missing, parser stays null
			// and parse throws InstantiationError later instead of the constructor failing.
			parser = (XMLReader) Class.forName(
					parserName).newInstance();
			if (parser == null)
				throw new InstantiationException("Failed to create parser");
			parser.setContentHandler(this);
			parser.setErrorHandler(this);
			// These features are set after the handlers are registered and before any parse call.
			disableExternalEntities();
		}
		catch (ClassNotFoundException ce) {
			Log.println("Failed to create parser: " + ce);
		}
		catch (IllegalAccessException ce) {
			Log.println("Failed to create parser: " + ce);
		}
		catch (InstantiationException ce) {
			Log.println("Failed to create parser: " + ce);
		}
		inputSource = new InputSource(in);
		return;
	}


	/**
	 * Creates a XML parser based off of input reader
	 *
	 * @param reader input reader
	 */
	public XMLParse(Reader reader) {
		try {
			parser = (XMLReader) Class.forName(
					parserName).newInstance();
			if (parser == null)
				throw new InstantiationException("Failed to create parser");
			parser.setContentHandler(this);
			parser.setErrorHandler(this);
			disableExternalEntities();
		}
		catch (ClassNotFoundException ce) {
			Log.println("Failed to create parser: " + ce);
		}
		catch (IllegalAccessException ce) {
			Log.println("Failed to create parser: " + ce);
		}
		catch (InstantiationException ce) {
			Log.println("Failed to create parser: " + ce);
		}
		inputSource = new InputSource(reader);
		return;
	}


	/**
	 * Creates a XML parser without an input source
	 */
	XMLParse() {
		try {
			parser = (XMLReader) Class.forName(
					parserName).newInstance();
			if (parser == null)
				throw new InstantiationException("Failed to create parser");
			parser.setContentHandler(this);
			parser.setErrorHandler(this);
			disableExternalEntities();
		}
		catch (ClassNotFoundException ce) {
			Log.println("Failed to create parser: " + ce);
		}
		catch (IllegalAccessException ce) {
			Log.println("Failed to create parser: " + ce);
		}
		catch (InstantiationException ce) {
			Log.println("Failed to create parser: " + ce);
		}
		// With no input source, only parse(String) can be used.
		inputSource = null;
		return;
	}


	/**
	 * Parse a xml file
	 *
	 * @param fileName file to parse
	 *
	 * @exception InstantiationError if the parser could not be created
	 * @exception IOException if the file cannot be read or is not well-formed
	 * @return organized xmlnode containing the data
	 */
	public XMLNode parse(String fileName)
			throws InstantiationError, IOException {
		// The tree state is reset so the same object can parse more than once without joining the
		// trees.
		currentNode = null;
		topNode = null;
		nodeStack = new Vector();

		if (parser == null)
			throw new InstantiationError(
					"Failed to create parser " + parserName +
					"! Perhaps you do not have the xerces.jar file defined " +
					"in your CLASSPATH? ");
		try {
			parser.parse(fileName);
		}
		catch (SAXException ce) {
			Log.println("sax exception " + ce);
			throw new IOException(ce.getMessage(), ce);
		}
		catch (IOException ce) {
			Log.println("IO exception " + ce);
			throw ce;
		}
		return topNode;
	}


	/**
	 * Parse the input given to the constructor
	 *
	 * @return organized xmlnode containing the data
	 * @exception InstantiationError if the parser could not be created
	 * @exception IOException if the input cannot be read or is not well-formed
	 */
	public XMLNode parse()
			throws InstantiationError, IOException {
		currentNode = null;
		topNode = null;
		nodeStack = new Vector();
		if (parser == null)
			throw new InstantiationError(
					"Failed to create parser " + parserName +
					"! Perhaps you do not have the xerces.jar file defined " +
					"in your CLASSPATH? ");
		try {
			parser.parse(inputSource);
		}
		catch (SAXException ce) {
			Log.println("sax exception " + ce);
			throw new IOException(ce.getMessage(), ce);
		}
		catch (IOException ce) {
			Log.println("IO exception " + ce);
			throw ce;
		}
		return topNode;
	}
}
