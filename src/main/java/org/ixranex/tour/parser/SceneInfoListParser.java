/*
 * Parses a list of scenes during construction. Each scene start tag creates a SceneInfo and
 * appends it, each leaf end tag copies the buffered text into the scene currently open, and other
 * element names are ignored. The text buffer is cleared at every start tag, so a leaf's value is
 * just its own text. Subclasses such as LocalSceneParser reuse this by calling the constructor,
 * which runs the whole parse before returning.
 */
package org.ixranex.tour.parser;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.ixranex.tour.model.SceneInfo;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads a list of scenes: &lt;scenes&gt;&lt;scene&gt;id name img address tel openTime latlng marketPrice
 * marketPriceDeclare discountPrice discountPriceDeclare vipPrice vipPriceDeclare specials
 * bookTel&lt;/scene&gt;*&lt;/scenes&gt;, the leaf names SceneDetailParser reads. Parsing runs in the
 * constructor; the list is empty, never null, when no scene was seen.
 */
public class SceneInfoListParser extends DefaultHandler {

	private StringBuffer accumulator = new StringBuffer();
	private List<SceneInfo> sceneInfos = new ArrayList<SceneInfo>();
	/**
	 * The scene most recently opened; every leaf below writes here until the next scene start.
	 */
	private SceneInfo sceneInfo;

	public SceneInfoListParser(InputStream inputStream) throws Exception {
		SAXParserFactory spf = SAXParserFactory.newInstance();
		spf.setNamespaceAware(true);
		SAXParser sp = spf.newSAXParser();
		sp.parse(inputStream, this);
	}

	public void startElement(String uri, String localName, String qName, Attributes atts) throws SAXException {
		accumulator.setLength(0);
		if (localName.equals("scene")) {
			sceneInfo = new SceneInfo();
			// Appending at the start tag keeps document order.
			sceneInfos.add(sceneInfo);
		}
	}

	public void endElement(String uri, String localName, String qName) throws SAXException {
		// For a closing scene element, this holds only the whitespace after its last leaf; nothing
		// uses it, since scene has no branch below.
		String value = accumulator.toString();
		if (localName.equals("id")) {
			sceneInfo.setId(value);
		} else if (localName.equals("name")) {
			sceneInfo.setName(value);
		} else if (localName.equals("img")) {
			sceneInfo.setImg(value);
		} else if (localName.equals("address")) {
			sceneInfo.setAddress(value);
		} else if (localName.equals("tel")) {
			sceneInfo.setTel(value);
		} else if (localName.equals("openTime")) {
			sceneInfo.setOpenTime(value);
		} else if (localName.equals("latlng")) {
			sceneInfo.setLatlng(value);
		} else if (localName.equals("marketPrice")) {
			// Prices stay strings, so a value such as "120.00" or a word passes through unchanged
			// rather than failing.
			sceneInfo.setMarketPrice(value);
		} else if (localName.equals("marketPriceDeclare")) {
			sceneInfo.setMarketPriceDeclare(value);
		} else if (localName.equals("discountPrice")) {
			sceneInfo.setDiscountPrice(value);
		} else if (localName.equals("discountPriceDeclare")) {
			sceneInfo.setDiscountPriceDeclare(value);
		} else if (localName.equals("vipPrice")) {
			sceneInfo.setVipPrice(value);
		} else if (localName.equals("vipPriceDeclare")) {
			sceneInfo.setVipPriceDeclare(value);
		} else if (localName.equals("specials")) {
			sceneInfo.setSpecials(value);
		} else if (localName.equals("bookTel")) {
			sceneInfo.setBookTel(value);
		}
	}

	public void characters(char[] ch, int start, int length) {
		accumulator.append(ch, start, length);
	}

	/**
	 * The scenes in document order.
	 */
	public List<SceneInfo> getSceneInfos() {
		return sceneInfos;
	}
}
