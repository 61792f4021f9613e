/*
 * Parses a city's labels and images during construction into one TourSceneLabel. Both lists are
 * created before parsing starts. Each label or image start tag then appends a new object, and leaf
 * end tags fill the one currently open. The inLabel flag, set at a label start and cleared at its
 * end, decides where the shared id element goes; name and recommend always go to the label, and
 * src always to the image.
 */
package org.ixranex.tour.parser;

import java.io.InputStream;
import java.util.ArrayList;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.ixranex.tour.model.SceneImage;
import org.ixranex.tour.model.SceneLabel;
import org.ixranex.tour.model.TourSceneLabel;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads a city's labels and images:
 * &lt;labels&gt;&lt;label&gt;id name recommend&lt;/label&gt;* &lt;image&gt;id src&lt;/image&gt;*&lt;/labels&gt;. Parsing runs
 * in the constructor; both lists are non-null.
 */
public class TourSceneLabelParser extends DefaultHandler {

	private StringBuffer accumulator = new StringBuffer();
	private TourSceneLabel tourSceneLabel = new TourSceneLabel();
	private SceneLabel sceneLabel;
	private SceneImage sceneImage;
	/**
	 * id goes to the open label, else to the open image.
	 */
	private boolean inLabel = false;

	public TourSceneLabelParser(InputStream inputStream) throws Exception {
		// Set before sp.parse, because startElement adds to these lists directly.
		tourSceneLabel.setSceneLabels(new ArrayList<SceneLabel>());
		tourSceneLabel.setSceneImages(new ArrayList<SceneImage>());
		SAXParserFactory spf = SAXParserFactory.newInstance();
		spf.setNamespaceAware(true);
		SAXParser sp = spf.newSAXParser();
		sp.parse(inputStream, this);
	}

	public void startElement(String uri, String localName, String qName, Attributes atts) throws SAXException {
		accumulator.setLength(0);
		if (localName.equals("label")) {
			sceneLabel = new SceneLabel();
			tourSceneLabel.getSceneLabels().add(sceneLabel);
			inLabel = true;
		} else if (localName.equals("image")) {
			sceneImage = new SceneImage();
			tourSceneLabel.getSceneImages().add(sceneImage);
		}
	}

	public void endElement(String uri, String localName, String qName) throws SAXException {
		String value = accumulator.toString();
		// Clearing the flag here sends later id elements to images instead of to the last label.
		if (localName.equals("label")) {
			inLabel = false;
		} else if (localName.equals("id")) {
			if (inLabel) {
				sceneLabel.setId(value);
			} else {
				sceneImage.setId(value);
			}
		} else if (localName.equals("name")) {
			sceneLabel.setName(value);
		} else if (localName.equals("recommend")) {
			// 1 = shown first, anything else fills the remaining slots.
			int recommend = 0;
			// Integer.parseInt("1") gives 1, while "", "yes" or a value beyond int range throws
			// and leaves recommend at 0.
			try {
				recommend = Integer.parseInt(value);
			} catch (Exception ex) {
			}
			sceneLabel.setRecommend(recommend);
		} else if (localName.equals("src")) {
			sceneImage.setSrc(value);
		}
	}

	public void characters(char[] ch, int start, int length) {
		accumulator.append(ch, start, length);
	}

	public TourSceneLabel getTourSceneLabel() {
		return tourSceneLabel;
	}
}
