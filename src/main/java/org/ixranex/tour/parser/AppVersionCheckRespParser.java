/*
 * Parses an update-check reply with SAX while constructing. Each start element clears the text
 * buffer, characters appends to it, and each end element copies the buffered text into the
 * AppVersionCheckResp created at the resp start. Callers read the result through the getter once
 * the constructor returns.
 */
package org.ixranex.tour.parser;

import java.io.InputStream;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.ixranex.tour.model.AppVersionCheckResp;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads the update server's reply:
 * &lt;resp&gt;&lt;respCode/&gt;&lt;fileVersion/&gt;&lt;downloadUrl/&gt;&lt;/resp&gt;. Parsing runs in the constructor.
 */
public class AppVersionCheckRespParser extends DefaultHandler {

	/**
	 * Holds only the text seen since the most recent start tag, so a leaf value never includes
	 * text from earlier siblings.
	 */
	private StringBuffer accumulator = new StringBuffer();
	private AppVersionCheckResp appVersionCheckResp;

	public AppVersionCheckRespParser(InputStream inputStream) throws Exception {
		SAXParserFactory spf = SAXParserFactory.newInstance();
		spf.setNamespaceAware(true);
		SAXParser sp = spf.newSAXParser();
		sp.parse(inputStream, this);
	}

	public void startElement(String uri, String localName, String qName, Attributes atts) throws SAXException {
		// Clearing here keeps the values separate; without it, respCode's text would be prefixed
		// to fileVersion's.
		accumulator.setLength(0);
		if (localName.equals("resp")) {
			// A second resp element replaces the first object, so only the last resp is returned.
			appVersionCheckResp = new AppVersionCheckResp();
		}
	}

	public void endElement(String uri, String localName, String qName) throws SAXException {
		String value = accumulator.toString();
		if (localName.equals("respCode")) {
			// Writes into the object made at the resp start, so these leaves are expected inside
			// resp.
			appVersionCheckResp.setRespCode(value);
		} else if (localName.equals("fileVersion")) {
			appVersionCheckResp.setFileVersion(value);
		} else if (localName.equals("downloadUrl")) {
			appVersionCheckResp.setDownloadUrl(value);
		}
	}

	public void characters(char[] ch, int start, int length) {
		accumulator.append(ch, start, length);
	}

	/**
	 * Null if no resp element was seen.
	 */
	public AppVersionCheckResp getAppVersionCheckResp() {
		return appVersionCheckResp;
	}
}
