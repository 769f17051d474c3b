package org.ralraria.wbemcmd.xml;

import java.net.MalformedURLException;
import java.util.Vector;

import org.ralraria.wbem.cim.CIMException;
import org.ralraria.wbem.cim.CIMObjectPath;
import org.ralraria.wbem.client.CIMOMHandle;

/**
 * Base for WBEM client operations. It builds CIM-XML request bodies, sends them through HTTPOutput
 * and checks the reply envelope before handing back the payload node.
 */
public abstract class XMLOperationGeneric extends XMLParameters
		implements XMLOperation {
	static final String
			CIMVERSION = "CIMVERSION",
			DTDVERSION = "DTDVERSION",
			MSG_ID = "ID",
			PROTOCOLVERSION = "PROTOCOLVERSION",

			CIMVERSION_VALUE = "2.0",
			DTDVERSION_VALUE = "2.0",
			PROTOCOLVERSION_VALUE = "1.0";

	/**
	 * Shared by all operations and stepped by doMessage. It stays within 0..0xffff, and replies
	 * are matched against the id it produced.
	 */
	static int messageid = 0;                // id for each sent message

	private static String
			paramErrorCode = "CODE",
			paramErrorDescription = "DESCRIPTION";


	/**
	 * Process a extrinsic method
	 *
	 * @param pw Output stream to write on
	 * @exception CIMException always, extrinsic methods are not supported here
	 */
	@Override
	public void extrinsicMethod(HTTPWriter pw, XMLNode path,
								String method, CIMOMHandle hdl)
			throws CIMException, MalformedURLException {
		throw new CIMException(CIMException.CIM_ERR_NOT_SUPPORTED);
	}


	/**
	 * Writes the message header with the next message id
	 *
	 * @param h HTTP interface to use
	 * @return the message id used
	 */
	private static String doMessage(HTTPOutput h)
			throws CIMException {
		// The id for this message is taken before the increment. Once the counter passes 0xffff it
		// wraps to 0, so ids run 0 up to 65535 and then start again at 0.
		int msgID = messageid++;
		if (messageid > 0xffff) {
			messageid = 0;
		}
		String messageStr = new Integer(msgID).toString();
		// The header must carry the same id string that processReturnStream later compares with
		// the reply's MESSAGE ID attribute.
		h.makeHeader(messageStr);
		return messageStr;
	}


	/**
	 * Process an intrinsic method request
	 *
	 * @param h HTTP interface to use
	 * @param path objectpath
	 * @param operation operation to call
	 * @param vals string of additional parameters to put on call (usually null)
	 */
	protected static XMLNode intrinsicMethod(HTTPOutput h, CIMObjectPath path,
											 String operation, String vals)
			throws CIMException {

		// The header and id come first, so the body lines below follow it in the output.
		String msgid = doMessage(h);
		// Intrinsic calls target only the namespace, not a specific object.
		h.setObjectPath(path.getNameSpace());


		try {
			h.println("<SIMPLEREQ><IMETHODCALL NAME=\"" + operation + "\">"
					+ path.getFullNameSpace().toXml(true)
			);
		}
		catch (java.net.MalformedURLException e) {
			// A namespace that cannot be rendered as XML is reported as a generic CIM failure,
			// with the cause attached.
			throw new CIMException(CIMException.CIM_ERR_FAILED, e);
		}
		if (vals != null)
			h.println(vals);
		h.println("</IMETHODCALL></SIMPLEREQ>");
		// Passing null sends what was already printed to h. A null reply is passed on to the
		// caller as null, with no envelope checks.
		XMLNode reply = h.sendRequest(null);
		if (reply == null)
			return null;
		return processReturnStream(reply, false, operation, msgid);
	}


	/**
	 * Process an intrinsic method request with parameters and additional data to
	 * send to method
	 *
	 * @param h HTTP interface to use
	 * @param path objectpath
	 * @param operation WBEM Operation to call
	 * @param params parameters to put on call
	 * @param extra additional data to put on call (may be null)
	 */
	protected static XMLNode intrinsicMethod(HTTPOutput h, CIMObjectPath path,
											 String operation,
											 java.util.Vector params,
											 String extra)
			throws CIMException {

		String msgid = doMessage(h);
		h.setObjectPath(path.getNameSpace());
		try {
			h.println("<SIMPLEREQ><IMETHODCALL NAME=\"" + operation + "\">"
					+ path.getFullNameSpace().toXml(true)
			);
		}
		catch (java.net.MalformedURLException e) {
			throw new CIMException(CIMException.CIM_ERR_FAILED, e);
		}

		// Every element must be a Param. Names and values are written as they are, so the values
		// must already be valid XML fragments.
		for (int i = 0; i < params.size(); i++) {
			Param p = (Param) params.elementAt(i);
			h.println("<IPARAMVALUE NAME=\"" + p.getArgName() + "\">" +
					p.getArgValue() +
					"</IPARAMVALUE>");
		}
		if (extra != null)
			h.println(extra);

		h.println("</IMETHODCALL></SIMPLEREQ>");
		XMLNode reply = h.sendRequest(null);
		if (reply == null)
			return null;
		return processReturnStream(reply, false, operation, msgid);
	}


	/**
	 * Process an intrinsic method request with parameters
	 *
	 * @param h HTTP interface to use
	 * @param path objectpath
	 * @param operation WBEM Operation to call
	 * @param params parameters to put on call
	 */
	protected static XMLNode intrinsicMethod(HTTPOutput h, CIMObjectPath path,
											 String operation,
											 java.util.Vector params)
			throws CIMException {
		// Same as the full form with no extra data.
		return intrinsicMethod(h, path, operation, params, null);
	}


	/**
	 * Starts a intrinsic method header; call intrinsicMethodTail when finished
	 * to send
	 *
	 * @param h HTTP interface to use
	 * @param path objectpath
	 * @param operation WBEM Operation to call
	 * @return the message id used
	 */
	protected static String intrinsicMethodHeader(HTTPOutput h,
												  CIMObjectPath path,
												  String operation)
			throws CIMException {

		// Only the opening part is written. The caller adds body lines and then passes the
		// returned id to intrinsicMethodTail so the reply can be matched.
		String msgid = doMessage(h);
		h.setObjectPath(path.getNameSpace());
		h.println("<SIMPLEREQ><IMETHODCALL NAME=\"" + operation + "\">");
		try {
			h.println(path.getFullNameSpace().toXml(true));
		}
		catch (java.net.MalformedURLException e) {
			throw new CIMException(CIMException.CIM_ERR_FAILED, e);
		}
		return msgid;
	}


	/**
	 * Ends a intrinsic method and sends to WBEM server
	 *
	 * @param h HTTP interface to use
	 * @param msgid outgoing msg id
	 * @param operation WBEM Operation to call
	 */
	protected static XMLNode intrinsicMethodTail(HTTPOutput h, String operation,
												 String msgid)
			throws CIMException {
		// Closes the elements opened by intrinsicMethodHeader.
		h.println("</IMETHODCALL></SIMPLEREQ>");
		if (h != null) {
			XMLNode reply = h.sendRequest(null);
			if (reply == null)
				return null;
			return processReturnStream(reply, false, operation, msgid);
		}
		return null;
	}


	/**
	 * Process an extrinsic method with parameters
	 *
	 * @param h HTTP interface to use
	 * @param path objectpath
	 * @param operation WBEM Operation to call
	 * @param extra data to send as parameters
	 */
	protected static XMLNode extrinsicMethod(HTTPOutput h, CIMObjectPath path,
											 String operation, String extra)
			throws CIMException {
		// Extrinsic calls address one object, so the path is the namespace and the object path
		// joined by ":".
		h.setObjectPath(path.getNameSpace() + ":" + path.toString());

		String msgid = doMessage(h);
		// The body is built as a string and given to sendRequest, unlike the intrinsic forms,
		// which print it line by line.
		String text = "<SIMPLEREQ><METHODCALL NAME=\"" + operation + "\">";
		if (extra != null)
			text = text.concat(extra);
		text = text.concat("</METHODCALL></SIMPLEREQ>");
		if (h != null) {
			XMLNode reply = h.sendRequest(text);
			if (reply == null)
				return null;
			// true selects METHODRESPONSE/RETURNVALUE checking, and the node after the method
			// response is returned as it is.
			return processReturnStream(reply, true, operation, msgid);
		}
		return null;
	}


	/**
	 * Process a return stream of data
	 *
	 * @param reply XMLNode representing reply
	 * @param extrinsic is this a extrinsic method
	 * @param operation WBEM Operation that we made the call for
	 * @param origMsgID id of the outgoing message
	 */
	private static XMLNode processReturnStream(XMLNode reply,
											   boolean extrinsic,
											   String operation,
											   String origMsgID)
			throws CIMException {
		// The response element and return element to look for depend on whether the call was
		// intrinsic or extrinsic.
		int tokenMsgType, tokenRetType;
		if (extrinsic) {
			tokenMsgType = XML_ELEMENT_METHODRESPONSE;
			tokenRetType = XML_ELEMENT_RETURNVALUE;
		} else {
			tokenMsgType = XML_ELEMENT_IMETHODRESPONSE;
			tokenRetType = XML_ELEMENT_IRETURNVALUE;
		}

		// Each check below throws CIM_ERR_INVALID_PARAMETER on a mismatch, so only a reply in the
		// exact expected envelope yields data.
		reply = reply.mustFindElement(XML_ELEMENT_CIM);
		String cimattr = reply.mustGetAttribute(CIMVERSION);
		if (!cimattr.equals(CIMVERSION_VALUE))
			throw new CIMException(CIMException.CIM_ERR_INVALID_PARAMETER,
					"Return is for " + CIMVERSION + " " + cimattr);

		cimattr = reply.mustGetAttribute(DTDVERSION);
		if (!cimattr.equals(DTDVERSION_VALUE))
			throw new CIMException(CIMException.CIM_ERR_INVALID_PARAMETER,
					"Return is for " + DTDVERSION + " " + cimattr);
		reply = reply.mustChildFindElement(XML_ELEMENT_MESSAGE);

		// A reply whose id differs from the one sent is rejected. This guards against reading a
		// response that belongs to another message.
		cimattr = reply.mustGetAttribute(MSG_ID);
		if (!cimattr.equals(origMsgID))
			throw new CIMException(CIMException.CIM_ERR_INVALID_PARAMETER,
					"Return messageid=" + cimattr + ", expected=" +
							origMsgID);


		cimattr = reply.mustGetAttribute(PROTOCOLVERSION);
		if (!cimattr.equals(PROTOCOLVERSION_VALUE))
			throw new CIMException(CIMException.CIM_ERR_INVALID_PARAMETER,
					"Return is for " + PROTOCOLVERSION + " " + cimattr);

		reply = reply.getChild();

		// The message must have a child before SIMPLERSP is searched for.
		if (reply == null) {
			throw new CIMException(CIMException.CIM_ERR_INVALID_PARAMETER,
					"No XML_ELEMENT_IRETURNVALUE (22)");
		}

		reply = reply.findElementChild(XML_ELEMENT_SIMPLERSP);
		if (reply == null)
			throw new CIMException(CIMException.CIM_ERR_INVALID_PARAMETER,
					"No XML_ELEMENT_SIMPLERSP");
		reply = reply.mustFindElement(tokenMsgType);
		String nameOfMethod = reply.getAttribute("NAME");
		if (nameOfMethod == null)
			throw new CIMException(CIMException.CIM_ERR_INVALID_PARAMETER,
					"Response had no method name");
		// The method name is compared case-insensitively.
		if (!nameOfMethod.equalsIgnoreCase(operation))
			throw new CIMException(CIMException.CIM_ERR_INVALID_PARAMETER,
					"Called " + operation + " but response was for " +
							nameOfMethod);

		// A response element with no child is a valid empty result and comes back as null.
		reply = reply.getChild();
		if (reply == null)
			return null;

		XMLNode errorNode;
		// An ERROR element is turned into a thrown CIMException. Its numeric CODE is mapped
		// through getXmlCode, and its DESCRIPTION becomes the message. A non-numeric CODE raises
		// NumberFormatException.
		errorNode = reply.findElement(XML_ELEMENT_ERROR);
		if (errorNode != null) {
			CIMException ce = new CIMException();
			String errCode = errorNode.mustGetAttribute(paramErrorCode);
			String description = errorNode.mustGetAttribute(
					paramErrorDescription);
			throw new CIMException(ce.getXmlCode(
					new Integer(errCode).intValue()),
					description);

		}

		if (extrinsic) {
			return reply;
		} else {
			// Intrinsic replies are unwrapped to the IRETURNVALUE child. A missing IRETURNVALUE
			// throws inside mustFindElementChild.
			return reply.mustFindElementChild(tokenRetType);
		}
	}


	/**
	 * Checks the versions of a &lt;CIM&gt; element and returns its child
	 *
	 * @param node the &lt;CIM&gt; element
	 * @return the first child of the element
	 */
	public static XMLNode XMLGetCIMElement(XMLNode node)
			throws CIMException {
		// Version mismatches here are reported as CIM_ERR_NOT_SUPPORTED, whereas
		// processReturnStream uses CIM_ERR_INVALID_PARAMETER.
		if (node.getToken() != XML_ELEMENT_CIM)
			throw new CIMException(CIMException.CIM_ERR_FAILED,
					"Could not find <CIM> element");
		String attr = node.mustGetAttribute(CIMVERSION);
		if (!attr.equals(CIMVERSION_VALUE))
			throw new CIMException(CIMException.CIM_ERR_NOT_SUPPORTED,
					"Unsupported version of CIMVERSION");
		attr = node.mustGetAttribute(DTDVERSION);
		if (!attr.equals(DTDVERSION_VALUE))
			throw new CIMException(CIMException.CIM_ERR_NOT_SUPPORTED,
					"Unsupported version of DTDVERSION");
		node = node.getChild();
		if (node == null)
			throw new CIMException(CIMException.CIM_ERR_FAILED,
					"No child for <CIM> element");
		return node;
	}
}
