/*
 * Parses the per-day photo reply while constructing. It builds an ImageDiv for each div element
 * and an ImageUserUpload for each image element inside it. Start tags reset the text buffer and
 * create objects, characters collects text, and end tags store the buffered text into the current
 * day or image. The current div and image are state shared between callbacks, so each image
 * attaches to the most recent div start.
 */
package org.ixranex.tour.parser;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.ixranex.tour.model.ImageDiv;
import org.ixranex.tour.model.ImageUserUpload;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads a user's photos grouped by day:
 * &lt;divs&gt;&lt;div&gt;&lt;date&gt;yyyy-MM-dd&lt;/date&gt; &lt;image&gt;imageId url datetime&lt;/image&gt;*&lt;/div&gt;*&lt;/divs&gt;.
 * Parsing runs in the constructor; lists are mutable (callers merge days into them).
 */
public class ImageDivParser extends DefaultHandler {

	private StringBuffer accumulator = new StringBuffer();
	private List<ImageDiv> imageDivs = new ArrayList<ImageDiv>();
	/**
	 * The day most recently opened; images and the date go here until the next div start.
	 */
	private ImageDiv imageDiv;
	private ImageUserUpload imageUserUpload;

	public ImageDivParser(InputStream inputStream) throws Exception {
		SAXParserFactory spf = SAXParserFactory.newInstance();
		spf.setNamespaceAware(true);
		SAXParser sp = spf.newSAXParser();
		sp.parse(inputStream, this);
	}

	public void startElement(String uri, String localName, String qName, Attributes atts) throws SAXException {
		accumulator.setLength(0);
		if (localName.equals("div")) {
			imageDiv = new ImageDiv();
			// Added before its children are read, so the list keeps document order even though the
			// fields fill in later.
			imageDivs.add(imageDiv);
		} else if (localName.equals("image")) {
			imageUserUpload = new ImageUserUpload();
			// Expects an open div: the image is appended to the current day's list.
			imageDiv.getImages().add(imageUserUpload);
		}
	}

	public void endElement(String uri, String localName, String qName) throws SAXException {
		String value = accumulator.toString();
		// date belongs to the day, while imageId, url and datetime belong to the open image. A
		// later duplicate leaf overwrites the earlier value.
		if (localName.equals("date")) {
			imageDiv.setDate(value);
		} else if (localName.equals("imageId")) {
			imageUserUpload.setImageId(value);
		} else if (localName.equals("url")) {
			imageUserUpload.setUrl(value);
		} else if (localName.equals("datetime")) {
			imageUserUpload.setDatetime(value);
		}
	}

	public void characters(char[] ch, int start, int length) {
		accumulator.append(ch, start, length);
	}

	public List<ImageDiv> getImageDivs() {
		return imageDivs;
	}
}
