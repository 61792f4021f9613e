/*
 * Parses one image-detail XML document with SAX as soon as it is constructed, and afterwards
 * getImageDetail returns the result, or null if no img element was seen. Text goes into one buffer
 * that each start tag clears and each end tag reads. The inComment and inApprove flags decide
 * whether user fields go to the current comment, the current approve or the image itself. Comments
 * and approves are gathered in lists that are attached to the image when img closes, and a fatal
 * error propagates out of the constructor.
 */
package org.ixranex.tour.parser;

import java.io.InputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.ixranex.tour.model.ImageApprove;
import org.ixranex.tour.model.ImageComment;
import org.ixranex.tour.model.ImageDetail;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

public class ImageDetailParser extends DefaultHandler {

	/**
	 * Created once per parser, so every comment and approve element in the document is added to
	 * these same lists.
	 */
	private List<ImageComment> comments = new ArrayList<ImageComment>();
	private List<ImageApprove> approves = new ArrayList<ImageApprove>();
	private StringBuffer accumulator;
	private ImageDetail imageDetail;
	private ImageComment imageComment;
	private ImageApprove imageApprove;
	private boolean inComment = false;
	private boolean inApprove = false;

	public ImageDetailParser(InputStream inputStream) throws Exception {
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
		// Any DOCTYPE reference therefore resolves to empty text, so parsing does not depend on
		// files or network access.
		return new InputSource(new StringReader(""));
	}

	/**
	 * Called at every opening tag; resets the collected text.
	 */
	public void startElement(String uri, String localName, String qName, Attributes atts) throws SAXException {
		// Needs startDocument to have created the buffer first, which SAX does before any element.
		accumulator.setLength(0);

		if (localName.equals("img")) {
			imageDetail = new ImageDetail();
			String approve = atts.getValue("approve");
			String comment = atts.getValue("comment");

			// A missing or non-numeric attribute makes parseInt throw, which is swallowed and
			// leaves 0. For example, approve="12" gives 12, while approve="x" or no attribute
			// gives 0.
			int approveCount = 0;
			try {
				approveCount = Integer.parseInt(approve);
			} catch (Exception ex) {
			}

			int commentCount = 0;
			try {
				commentCount = Integer.parseInt(comment);
			} catch (Exception ex) {
			}

			imageDetail.setApproveCount(approveCount);
			imageDetail.setCommentCount(commentCount);
		} else if (localName.equals("comment")) {
			imageComment = new ImageComment();
			inComment = true;
		} else if (localName.equals("approve")) {
			imageApprove = new ImageApprove();
			inApprove = true;
		}
	}

	/**
	 * Called at every closing tag with the text collected since the opening tag.
	 */
	@SuppressWarnings("deprecation")
	public void endElement(String uri, String localName, String qName) throws SAXException {
		super.endElement(uri, localName, qName);

		String value = accumulator.toString();

		if (localName.equals("imageId")) {
			imageDetail.setImageId(value);
		} else if (localName.equals("url")) {
			imageDetail.setUrl(value);
		} else if (localName.equals("width")) {
			// Same fallback as the counts: text that is not a plain integer, including empty or
			// padded text such as " 40", stores 0.
			int width = 0;
			try {
				width = Integer.parseInt(value);
			} catch (Exception ex) {
			}
			imageDetail.setWidth(width);
		} else if (localName.equals("height")) {
			int height = 0;
			try {
				height = Integer.parseInt(value);
			} catch (Exception ex) {
			}
			imageDetail.setHeight(height);
		} else if (localName.equals("location")) {
			imageDetail.setLocation(value);
		} else if (localName.equals("locationRemark")) {
			imageDetail.setLocationRemark(value);
		} else if (localName.equals("remark")) {
			imageDetail.setRemark(value);
		} else if (localName.equals("createTime")) {
			imageDetail.setCreateTime(value);
		} else if (localName.equals("myApprove")) {
			imageDetail.setMyApprove(value);
		} else if (localName.equals("readCount")) {
			imageDetail.setReadCount(value);
		} else if (localName.equals("sceneId")) {
			imageDetail.setSceneId(value);
		} else if (localName.equals("sceneName")) {
			imageDetail.setSceneName(value);
		
		} else if (localName.equals("comment")) {
			// Adds the object that startElement created, and clears the flag so later user fields
			// go back to the image.
			comments.add(imageComment);
			inComment = false;
		} else if (localName.equals("approve")) {
			approves.add(imageApprove);
			inApprove = false;
		} else if (localName.equals("commentId")) {
			// commentId and content always go to the current comment, whatever the flags say.
			imageComment.setId(value);
		} else if (localName.equals("userId")) {
			// Comment takes priority over approve, and outside both the field belongs to the
			// image. For example, a userId inside comment sets the comment's user, while a
			// top-level userId sets the image's.
			if (inComment) {
				imageComment.setUserId(value);
				
			} else if (inApprove) {
				imageApprove.setUserId(value);
				
			} else {
				imageDetail.setUserId(value);
				
			}
		} else if (localName.equals("username")) {
			if (inComment) {
				imageComment.setUsername(value);
			} else if (inApprove) {
				imageApprove.setUsername(value);
			} else {
				imageDetail.setUsername(value);
			}
		} else if (localName.equals("userImg")) {
			if (inComment) {
				imageComment.setPhotoUrl(value);
			} else if (inApprove) {
				imageApprove.setPhotoUrl(value);
			} else {
				imageDetail.setPhotoUrl(value);
			}
		} else if (localName.equals("userTag")) {
			if (inComment) {
				imageComment.setTag(value);
			} else if (inApprove) {
				imageApprove.setTag(value);
			} else {
				imageDetail.setTag(value);
			}
		} else if (localName.equals("userDisplayName")) {
			if (inComment) {
				imageComment.setUserDisplayName(value);
			} else if (inApprove) {
				imageApprove.setUserDisplayName(value);
			} else {
				imageDetail.setUserDisplayName(value);
			}
		}

		else if (localName.equals("content")) {
			imageComment.setContent(value);
		}

		else if (localName.equals("time")) {
			// A time outside both comment and approve is dropped.
			if (inComment) {
				imageComment.setTime(value);
			} else if (inApprove) {
				imageApprove.setTime(value);
			}
		}

		else if (localName.equals("img")) {

			// Attaches the lists by reference, so comments or approves that close after img also
			// appear in them.
			imageDetail.setComments(comments);

			imageDetail.setApproves(approves);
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
		// SAX may deliver one text node in several calls, so the pieces are appended rather than
		// assigned.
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
		// Rethrowing makes sp.parse throw out of the constructor, so no partly filled parser is
		// handed back.
		throw saxParseException;
	}
	
	public ImageDetail getImageDetail() {
		return imageDetail;
	}
}
