package com.zennoro.inform.comm.tcl.event.xml;

import com.hp.tpd.share.logger.Logger;
import com.zennoro.inform.comm.tcl.event.TPDRefreshEvent;
import com.zennoro.inform.util.TPDStringUtil;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Acts as its own SAX handler and passes elements to a TPDEventXmlHandler only while handle is
 * set.
 */
public class TPDEventsXmlParser extends DefaultHandler {

	private Logger logger = null;
	private SAXParser saxParser = null;
	private TPDEventXmlHandler handler = null;
	/**
	 * Set by processingInstruction, and stays set across parses until another instruction changes
	 * it.
	 */
	private boolean handle = false;
	private String system = null;

	public static final String PI_EVT_LIST = "<?InForm EventList?>";
	public static final String STAG_EVT_LIST = "<EventList>";
	public static final String ETAG_EVT_LIST = "</EventList>";

	TPDEventsXmlParser(String arrayUID, String system,
			SAXParserFactory saxFactory) {
		super();

		logger = Logger.getLogger(TPDEventsXmlParser.class.getName());

		this.system = system;

		try {
			// If this fails saxParser stays null, and every parse then logs the exception and
			// returns null.
			saxParser = saxFactory.newSAXParser();
		} catch (Exception ex) {
			logger.error(system + ":" + "Failed to initialize parser", ex);
		}

		handler = new TPDEventXmlHandler(arrayUID);
	}

	public List<TPDRefreshEvent> getResultList() {
		return handler.getResults();
	}

	/**
	 * Splits the input into EventList blocks, strips Els sections, parses each block and tags
	 * every event with this system; blocks that fail to parse add nothing.
	 */
	public List<TPDRefreshEvent> parse(String input) {
		List<TPDRefreshEvent> events = Collections
				.synchronizedList(new ArrayList<TPDRefreshEvent>());

		if (logger.isInfoEnabled())
			logger.info(system + ":" + "RAW XML: " + input);
		List<String> lists = splitLists(input);
		for (String list : lists) {
			String procList = processXMLMessage(list);
			// Converted as UTF-8, which the parser assumes without a declaration.
			List<TPDRefreshEvent> objList = parse(procList.getBytes(StandardCharsets.UTF_8));
			if (logger.isInfoEnabled())
				logger.info(system + ":" + "EVENTS PARSED: "
						+ (objList == null ? 0 : objList.size()));
			if (objList != null)
				events.addAll(objList);
		}

		// Tag each event with the system it came from
		events.forEach((e) -> e.setSystem(system));

		if (logger.isDebugEnabled()) {
			boolean hasUnknownSource = false;
			for (TPDRefreshEvent refreshEvent : events) {
				if (refreshEvent.isUnknownSource()) {
					hasUnknownSource = true;
					break;
				}
			}
			if (hasUnknownSource) {
				logger.debug("================================================================================");
				logger.debug(system
						+ ": One of the events in the XML response has unknown event type:");
				logger.debug("================================================================================");
				logger.debug(input);
				logger.debug("================================================================================");
			}
		}

		return events;
	}

	// Remove the <Els> ... </Els> tag
	private String processXMLMessage(String input) {

		// Element content between Els tags is removed before the SAX parser sees it.
		String xml = removeXMLTag(input, "<Els>", "</Els>");

		// return the processed XML to the parser to be parsed
		return xml;
	}

	/**
	 * Removes each startTag through the matching endTag; stops at the first unclosed start tag and
	 * leaves it in place. Input without startTag is returned unchanged.
	 */
	private String removeXMLTag(String input, String startTag, String endTag) {

		if (input.contains(startTag)) {
			int startIndex = 0;
			StringBuffer copy = new StringBuffer(input);
			while (true) {
				startIndex = copy.indexOf(startTag, startIndex);
				if (startIndex >= 0) {

					int endIndex = copy.indexOf(endTag, startIndex);
					if (endIndex >= 0) {
						endIndex += endTag.length();
						// Search resumes at the same index, since the following text has moved
						// into the deleted range.
						copy.delete(startIndex, endIndex);
					} else {
						logger.warn(
								5,
								system + ":" + "Unable to find closing tag: "
										+ endTag);
						break;
					}
				} else {
					break;
				}
			}
			return copy.toString();
		}
		return input;
	}

	private List<String> splitLists(String input) {
		List<String> lists = new ArrayList<String>();
		int startIndex = 0;

		while (true) {
			// Each block gets its own PI prefix so handling is switched on for every parse, not
			// just the first.
			startIndex = input.indexOf(STAG_EVT_LIST, startIndex);
			if (startIndex < 0)
				break;
			int endIndex = input.indexOf(ETAG_EVT_LIST, startIndex);
			if (endIndex >= 0) {
				endIndex += ETAG_EVT_LIST.length();
				StringBuilder eventBuf = new StringBuilder(PI_EVT_LIST);
				eventBuf.append(new String(input.substring(startIndex,
						endIndex)));
				lists.add(eventBuf.toString());
				startIndex = endIndex;
			} else {
				logger.warn(
						5,
						system + ":" + "Unable to find " + ETAG_EVT_LIST);
				logger.warn(5, "XML: "
						+ new String(input.substring(startIndex)));
				// Text from an unclosed EventList onward is logged and dropped.
				break;
			}
		}
		return lists;
	}

	private List<TPDRefreshEvent> parse(byte[] bytes) {
		// Use an instance of ourselves as the SAX event handler

		if (logger.isDebugEnabled()) {
			logger.debug(system + ":" + "PARSING XML: " + new String(bytes));
		}

		try {
			ByteArrayInputStream stream = new ByteArrayInputStream(bytes);
			// The same parser serves every call, so calls on one instance must not overlap.
			saxParser.parse(stream, this);
			// Skipped when parse throws, so the parser is reset only after a successful parse.
			saxParser.reset();
		} catch (Exception ex) {
			logger.error(
					5,
					system + ":" + "Failed to parse: " + new String(bytes), ex);

			logger.error(5, system + ":" + "Failed to parse: "
					+ TPDStringUtil.dumpString(new String(bytes)), ex);

			return null;
		}

		if (handler == null) {
			logger.error(5, system + ":" + "No handler is set.");
			return null;
		}

		return handler.getResults();
	}

	// = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = =
	// SAX DocumentHandler methods
	// = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = =

	/**
	 * Receive notification of the beginning of the document.
	 * 
	 * @see org.xml.sax.ContentHandler#startDocument
	 */
	@Override
	public void startDocument() throws SAXException {
		handler.startDocument();
	}

	/**
	 * Receive notification of the end of the document.
	 * 
	 * @see org.xml.sax.ContentHandler#endDocument
	 */
	@Override
	public void endDocument() throws SAXException {
	}

	/**
	 * Receive notification of the beginning of a document element
	 * 
	 * @see org.xml.sax.ContentHandler#startElement
	 * 
	 * @param namespaceURI
	 *            The Namespace URI, or the empty string if the element has no
	 *            Namespace URI or if Namespace processing is not being
	 *            performed.
	 * @param lName
	 *            The local name (without prefix), or the empty string if
	 *            Namespace processing is not being performed.
	 * @param qName
	 *            The qualified name (with prefix), or the empty string if
	 *            qualified names are not available.
	 * @param attrs
	 *            The attributes attached to the element. If there are no
	 *            attributes, it shall be an empty Attributes object.
	 * @throws org.xml.sax.SAXException
	 *             Any SAX exception, possibly wrapping another exception.
	 */
	@Override
	public void startElement(String namespaceURI, String lName, // local name
			String qName, // qualified name
			Attributes attrs) throws SAXException {

		if (handle) {
			handler.startElement(qName, attrs);
		}

	}

	/**
	 * Receive notification of the end of an element.
	 * 
	 * @see org.xml.sax.ContentHandler#endElement
	 * 
	 * @param namespaceURI
	 *            The Namespace URI, or the empty string if the element has no
	 *            Namespace URI or if Namespace processing is not being
	 *            performed.
	 * @param sName
	 *            The simple name (without prefix), or the empty string if
	 *            Namespace processing is not being performed.
	 * @param qName
	 *            The qualified name (with prefix), or the empty string if
	 *            qualified names are not available.
	 * @throws org.xml.sax.SAXException
	 *             Any SAX exception, possibly wrapping another exception.
	 */
	@Override
	public void endElement(String namespaceURI, String sName, // simple name
			String qName // qualified name
	) throws SAXException {

		if (handle) {
			handler.endElement(qName);
		}
	}

	/**
	 * Receive notification of character data inside an element.
	 * 
	 * @see org.xml.sax.ContentHandler#characters
	 * 
	 * @param buf
	 *            Char buffer.
	 * @param offset
	 *            Offset.
	 * @param len
	 *            Length.
	 * @throws org.xml.sax.SAXException
	 *             Any SAX exception, possibly wrapping another exception.
	 */
	@Override
	public void characters(char[] buf, int offset, int len) throws SAXException {

		String input = new String(buf, offset, len);

		if (handle) {
			if (input.length() != 0) {
				handler.characters(input);
			}
		}
	}

	// Only content following the EventList processing instruction is handled
	@Override
	public void processingInstruction(String target, String data)
			throws SAXException {

		// Only the data is compared, so any target with data "EventList" turns handling on and any
		// other PI turns it off.
		if (data.equals("EventList")) {
			handle = true;
		} else {
			handle = false;
		}
	}

	/*
	 * Report a fatal XML parsing error.
	 */
	@Override
	public void fatalError(SAXParseException e) throws SAXException {

		// Logs only; the parser still throws for fatal errors, which parse(byte[]) catches.
		logger.fatal(5, system + ":" + "FATAL ERROR: Line#:"
				+ e.getLineNumber());
		logger.fatal(5, system + ":" + "Error Msg: " + e.getMessage());
	}

	@Override
	public void error(SAXParseException err) throws SAXException {
		logger.error(5, system + ":" + "ERROR: Line#:" + err.getLineNumber());
		logger.error(5, system + ":" + "Error Msg: " + err.getMessage());

	}

	@Override
	public void warning(SAXParseException err) throws SAXException {
		logger.warn(5, system + ":" + "Warning: Line#:" + err.getLineNumber());
		logger.warn(5, system + ":" + "Error Msg: " + err.getMessage());
	}
}
