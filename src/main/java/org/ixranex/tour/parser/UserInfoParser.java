/*
 * Turns a user XML document into a UserInfo by streaming it through SAX with this object as the
 * handler. The constructor parses the whole stream before it returns, so getUserInfo is read
 * afterwards. startDocument creates the text buffer, startElement clears it, characters fills it,
 * and endElement copies the buffered text into the UserInfo field whose setter matches the
 * element's local name. Elements with other names are ignored, warnings and recoverable errors are
 * dropped, and only a fatal error stops the parse.
 */
package org.ixranex.tour.parser;

import java.io.InputStream;
import java.io.StringReader;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.ixranex.tour.model.UserInfo;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads the user element written by MyUserInfoManager.buildUserInfoString and sent by the server
 * on login and for a user's profile. Parsing runs in the constructor; a body that is not XML
 * (such as a "code;message" reply) throws.
 */
public class UserInfoParser extends DefaultHandler {

	/**
	 * Text of the element being read. It is created in startDocument, so every callback that
	 * touches it relies on startDocument having run first.
	 */
	private StringBuffer accumulator;
	/**
	 * Never null; its id stays null when no id element was read.
	 */
	private UserInfo userInfo = new UserInfo();

	public UserInfoParser(InputStream inputStream) throws Exception {
		SAXParserFactory spf = SAXParserFactory.newInstance();
		// Namespace awareness is what fills localName, which endElement matches on; without it a
		// SAX parser may leave localName empty.
		spf.setNamespaceAware(true);
		SAXParser sp = spf.newSAXParser();
		sp.parse(inputStream, this);
	}

	/**
	 * External entities are never loaded; an empty source is returned instead.
	 */
	@Override
	public InputSource resolveEntity(String publicId, String systemId) {
		return new InputSource(new StringReader(""));
	}

	public void startElement(String uri, String localName, String qName, Attributes atts) throws SAXException {
		// Clearing on every start tag makes the value seen in endElement the text read since the
		// most recent start tag, so a leaf such as <gender>1</gender> yields exactly "1".
		accumulator.setLength(0);
	}

	public void endElement(String uri, String localName, String qName) throws SAXException {
		super.endElement(uri, localName, qName);

		String value = accumulator.toString();
		// buildUserInfoString writes a null field as the text "null"; it is read back as null.
		if (value.equals("null")) {
			value = null;
		}

		if (localName.equals("id")) {
			userInfo.setId(value);
		} else if (localName.equals("username")) {
			userInfo.setUsername(value);
		} else if (localName.equals("displayName")) {
			userInfo.setDisplayName(value);
		} else if (localName.equals("gender")) {
			userInfo.setGender(value);
		} else if (localName.equals("birthday")) {
			userInfo.setBirthday(value);
		} else if (localName.equals("signature")) {
			userInfo.setSignature(value);
		} else if (localName.equals("mobile")) {
			userInfo.setMobile(value);
		} else if (localName.equals("mobileOpen")) {
			userInfo.setMobileOpen(value);
		} else if (localName.equals("email")) {
			userInfo.setEmail(value);
		} else if (localName.equals("emailOpen")) {
			userInfo.setEmailOpen(value);
		} else if (localName.equals("photo")) {
			userInfo.setPhoto(value);
		} else if (localName.equals("photoData")) {
			userInfo.setPhotoData(value);
		} else if (localName.equals("tag")) {
			userInfo.setTag(value);
		}
	}

	@Override
	public void startDocument() throws SAXException {
		super.startDocument();
		accumulator = new StringBuffer();
	}

	public void characters(char[] ch, int start, int length) {
		accumulator.append(ch, start, length);
	}

	public void warning(SAXParseException saxParseException) {
	}

	public void error(SAXParseException saxParseException) {
	}

	public void fatalError(SAXParseException saxParseException) throws SAXException {
		// Rethrowing ends the parse and carries the exception out of the constructor, which is how
		// a body that is not XML reaches the caller.
		throw saxParseException;
	}

	public UserInfo getUserInfo() {
		return userInfo;
	}
}
