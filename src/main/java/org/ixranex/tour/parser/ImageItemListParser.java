/*
 * Parses a page of photo stream entries while constructing. Each image start tag makes an
 * ImageItem and appends it, and each leaf end tag copies the buffered text into that item. Text is
 * collected by characters between tags and cleared at every start tag, so each leaf sees only its
 * own text.
 */
package org.ixranex.tour.parser;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.ixranex.tour.model.ImageItem;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads a page of the photo stream:
 * &lt;images&gt;&lt;image&gt;id url datetime sceneName locationRemark width height&lt;/image&gt;*&lt;/images&gt;.
 * Parsing runs in the constructor; the list is empty, never null, when no image was seen.
 */
public class ImageItemListParser extends DefaultHandler {

	private StringBuffer accumulator = new StringBuffer();
	private List<ImageItem> imageItems = new ArrayList<ImageItem>();
	private ImageItem imageItem;

	public ImageItemListParser(InputStream inputStream) throws Exception {
		SAXParserFactory spf = SAXParserFactory.newInstance();
		spf.setNamespaceAware(true);
		SAXParser sp = spf.newSAXParser();
		sp.parse(inputStream, this);
	}

	public void startElement(String uri, String localName, String qName, Attributes atts) throws SAXException {
		accumulator.setLength(0);
		if (localName.equals("image")) {
			imageItem = new ImageItem();
			// Appended at once, so the list order is the document order of the image elements.
			imageItems.add(imageItem);
		}
	}

	public void endElement(String uri, String localName, String qName) throws SAXException {
		String value = accumulator.toString();
		if (localName.equals("id")) {
			imageItem.setId(value);
		} else if (localName.equals("url")) {
			imageItem.setUrl(value);
		} else if (localName.equals("datetime")) {
			imageItem.setDatetime(value);
		} else if (localName.equals("sceneName")) {
			imageItem.setSceneName(value);
		} else if (localName.equals("locationRemark")) {
			imageItem.setLocationRemark(value);
		} else if (localName.equals("width") || localName.equals("height")) {
			// A non-numeric width or height becomes 0.
			int size = 0;
			// Integer.parseInt gives 640 for "640". It throws for "640px", an empty value or
			// anything beyond int range such as "3000000000", and the catch then leaves size at 0.
			try {
				size = Integer.parseInt(value);
			} catch (Exception ex) {
			}
			// One parse path serves both leaves; the element name picks the setter.
			if (localName.equals("width")) {
				imageItem.setWidth(size);
			} else {
				imageItem.setHeight(size);
			}
		}
	}

	public void characters(char[] ch, int start, int length) {
		accumulator.append(ch, start, length);
	}

	/**
	 * The same list object the callbacks filled, so changes made by one caller are visible to
	 * anyone else holding it.
	 */
	public List<ImageItem> getImageItems() {
		return imageItems;
	}
}
