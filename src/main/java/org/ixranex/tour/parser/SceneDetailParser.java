package org.ixranex.tour.parser;

import java.io.InputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.ixranex.tour.model.SceneDetail;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Fills one SceneDetail from a scene element. Parsing runs in the constructor; read the result
 * afterwards with getSceneDetail.
 */
public class SceneDetailParser extends DefaultHandler {

	private StringBuffer accumulator;
	private SceneDetail sceneDetail;
	/**
	 * A single list for the whole document, handed to sceneDetail by reference. img values added
	 * after scene opens still show up in it.
	 */
	private List<String> imgs = new ArrayList<String>();

	/**
	 * Reads the whole stream before returning. A fatal XML error propagates as an exception.
	 */
	public SceneDetailParser(InputStream inputStream) throws Exception {
		// Get a SAXParserFactory
		SAXParserFactory spf = SAXParserFactory.newInstance();
		spf.setNamespaceAware(true);

		// Get a SAXParser from the SAXParserFactory
		SAXParser sp = spf.newSAXParser();

		// Parse the xml-data from the input stream
		sp.parse(inputStream, this);
	}

	/**
	 * External entities are never loaded; an empty source is returned instead.
	 */
	@Override
	public InputSource resolveEntity(String publicId, String systemId) {
		return new InputSource(new StringReader(""));
	}

	/**
	 * Called at every opening tag; resets the collected text.
	 */
	public void startElement(String uri, String localName, String qName, Attributes atts) throws SAXException {
		// Reset at every opening tag, so a closing tag sees only the text after the most recent
		// opening tag.
		accumulator.setLength(0);

		if (localName.equals("scene")) {
			// A second scene element replaces sceneDetail but reuses the same imgs list, so the
			// last scene ends up with every img.
			sceneDetail = new SceneDetail();
			sceneDetail.setImgs(imgs);
		}
	}

	/**
	 * Called at every closing tag with the text collected since the opening tag.
	 */
	public void endElement(String uri, String localName, String qName) throws SAXException {
		super.endElement(uri, localName, qName);

		String value = accumulator.toString();

		// Tags are matched by local name at any depth, and unlisted tags are ignored.
		if (localName.equals("id")) {
			sceneDetail.setId(value);
		} else if (localName.equals("name")) {
			sceneDetail.setName(value);
		} else if (localName.equals("abbr")) {
			sceneDetail.setAbbr(value);
		} else if (localName.equals("province")) {
			sceneDetail.setProvince(value);
		} else if (localName.equals("city")) {
			sceneDetail.setCity(value);
		} else if (localName.equals("zone")) {
			sceneDetail.setZone(value);
		} else if (localName.equals("img")) {
			// img may repeat; values are appended in document order.
			imgs.add(value);
		} else if (localName.equals("address")) {
			sceneDetail.setAddress(value);
		} else if (localName.equals("tel")) {
			sceneDetail.setTel(value);
		} else if (localName.equals("openTime")) {
			sceneDetail.setOpenTime(value);
		} else if (localName.equals("websize")) {
			sceneDetail.setWebsize(value);
		} else if (localName.equals("latlng")) {
			sceneDetail.setLatlng(value);
		} else if (localName.equals("marketPrice")) {
			sceneDetail.setMarketPrice(value);
		} else if (localName.equals("marketPriceDeclare")) {
			sceneDetail.setMarketPriceDeclare(value);
		} else if (localName.equals("discountPrice")) {
			sceneDetail.setDiscountPrice(value);
		} else if (localName.equals("discountPriceDeclare")) {
			sceneDetail.setDiscountPriceDeclare(value);
		} else if (localName.equals("vipPrice")) {
			sceneDetail.setVipPrice(value);
		} else if (localName.equals("vipPriceDeclare")) {
			sceneDetail.setVipPriceDeclare(value);
		} else if (localName.equals("specials")) {
			sceneDetail.setSpecials(value);
		} else if (localName.equals("features")) {
			sceneDetail.setFeatures(value);
		} else if (localName.equals("tourRecommend")) {
			sceneDetail.setTourRecommend(value);
		} else if (localName.equals("traffic")) {
			sceneDetail.setTraffic(value);
		} else if (localName.equals("freeCarline")) {
			sceneDetail.setFreeCarline(value);
		} else if (localName.equals("viewType")) {
			sceneDetail.setViewType(value);
		} else if (localName.equals("viewClass")) {
			sceneDetail.setViewClass(value);
		} else if (localName.equals("topic")) {
			sceneDetail.setTopic(value);
		} else if (localName.equals("bookTel")) {
			sceneDetail.setBookTel(value);
		}

	}

	/**
	 * this method is called when the parser encounters a start parsing the
	 * document.
	 */
	@Override
	public void startDocument() throws SAXException {
		super.startDocument();
		accumulator = new StringBuffer();
	}

	/**
	 * This method is called when the parser encounters end of the XML-document.
	 */
	@Override
	public void endDocument() throws SAXException {
		super.endDocument();
	}

	/**
	 * Collects the text found inside elements.
	 */
	public void characters(char[] ch, int start, int length) {
		accumulator.append(ch, start, length);
	}

	/**
	 * Warnings are ignored.
	 */
	public void warning(SAXParseException saxParseException) {
	}

	/**
	 * Recoverable errors are ignored.
	 */
	public void error(SAXParseException saxParseException) {
	}

	/**
	 * Fatal errors abort parsing.
	 */
	public void fatalError(SAXParseException saxParseException) throws SAXException {
		throw saxParseException;
	}
	
	/**
	 * Null if no scene element was seen.
	 */
	public SceneDetail getSceneDetail() {
		return sceneDetail;
	}
}
