/*
 * Parses a result reply during construction. The result start tag creates a ResultResponse,
 * characters buffers text, and the code and msg end tags copy that text in. Other elements are
 * ignored, and the getter returns whatever object the parse left.
 */
package org.ixranex.tour.parser;

import java.io.InputStream;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.ixranex.tour.model.ResultResponse;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads a result element: &lt;result&gt;&lt;code&gt;0&lt;/code&gt;&lt;msg&gt;...&lt;/msg&gt;&lt;/result&gt;. Parsing runs in
 * the constructor; a body that is not XML throws.
 */
public class ResultResponseParser extends DefaultHandler {

	private StringBuffer accumulator = new StringBuffer();
	private ResultResponse resultResponse;

	public ResultResponseParser(InputStream inputStream) throws Exception {
		SAXParserFactory spf = SAXParserFactory.newInstance();
		spf.setNamespaceAware(true);
		SAXParser sp = spf.newSAXParser();
		sp.parse(inputStream, this);
	}

	public void startElement(String uri, String localName, String qName, Attributes atts) throws SAXException {
		// Reset on every start tag, so code and msg each get only their own text.
		accumulator.setLength(0);
		if (localName.equals("result")) {
			// A repeated result element replaces the earlier object; only the last one is kept.
			resultResponse = new ResultResponse();
		}
	}

	public void endElement(String uri, String localName, String qName) throws SAXException {
		String value = accumulator.toString();
		if (localName.equals("code")) {
			// Writes into the object made at the result start, so code and msg are expected inside
			// result.
			resultResponse.setCode(value);
		} else if (localName.equals("msg")) {
			resultResponse.setMsg(value);
		}
	}

	public void characters(char[] ch, int start, int length) {
		accumulator.append(ch, start, length);
	}

	/**
	 * Null if no result element was seen.
	 */
	public ResultResponse getResultResponse() {
		return resultResponse;
	}
}
