/*
 * Parses invites and their comments during construction. A start tag clears the text buffer and,
 * for invite or comment, creates the object and appends it. End tags copy the buffered text into
 * the invite or the open comment. Invites and comments share several element names, so the
 * inComment flag, set at a comment start and cleared at its end, picks the target. Subclasses rely
 * on the constructor running the whole parse before returning.
 */
package org.ixranex.tour.parser;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.ixranex.tour.model.InviteComment;
import org.ixranex.tour.model.TourInvite;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads invites: &lt;invites&gt;&lt;invite&gt;id userId displayName username commentCount content
 * createTime tag userImg &lt;comment&gt;userId displayName username content time tag
 * userImg&lt;/comment&gt;*&lt;/invite&gt;*&lt;/invites&gt;. Parsing runs in the constructor; the list is
 * mutable (pages are merged into it).
 */
public class TourInviteParser extends DefaultHandler {

	private StringBuffer accumulator = new StringBuffer();
	private List<TourInvite> tourInvites = new ArrayList<TourInvite>();
	/**
	 * The most recent invite; its comments list receives each comment start.
	 */
	private TourInvite tourInvite;
	private InviteComment inviteComment;
	/**
	 * Inside comment the shared tags go to the comment, else to the invite.
	 */
	private boolean inComment = false;

	public TourInviteParser(InputStream inputStream) throws Exception {
		SAXParserFactory spf = SAXParserFactory.newInstance();
		spf.setNamespaceAware(true);
		SAXParser sp = spf.newSAXParser();
		sp.parse(inputStream, this);
	}

	public void startElement(String uri, String localName, String qName, Attributes atts) throws SAXException {
		accumulator.setLength(0);
		if (localName.equals("invite")) {
			tourInvite = new TourInvite();
			// Appended at the start tag, so the list follows document order.
			tourInvites.add(tourInvite);
		} else if (localName.equals("comment")) {
			inviteComment = new InviteComment();
			// Expects an open invite; the comment joins that invite's list.
			tourInvite.getComments().add(inviteComment);
			inComment = true;
		}
	}

	public void endElement(String uri, String localName, String qName) throws SAXException {
		String value = accumulator.toString();
		// Checked first, so the closing comment tag only clears the flag and writes nothing.
		if (localName.equals("comment")) {
			inComment = false;
		} else if (localName.equals("id")) {
			tourInvite.setId(value);
		} else if (localName.equals("commentCount")) {
			tourInvite.setCommentCount(value);
		} else if (localName.equals("createTime")) {
			tourInvite.setCreateTime(value);
		} else if (localName.equals("time")) {
			inviteComment.setTime(value);
		} else if (localName.equals("userId")) {
			if (inComment) {
				inviteComment.setUserId(value);
			} else {
				tourInvite.setUserId(value);
			}
		} else if (localName.equals("displayName")) {
			if (inComment) {
				inviteComment.setDisplayName(value);
			} else {
				tourInvite.setDisplayName(value);
			}
		} else if (localName.equals("username")) {
			if (inComment) {
				inviteComment.setUsername(value);
			} else {
				tourInvite.setUsername(value);
			}
		} else if (localName.equals("content")) {
			if (inComment) {
				inviteComment.setContent(value);
			} else {
				tourInvite.setContent(value);
			}
		} else if (localName.equals("tag")) {
			if (inComment) {
				inviteComment.setTag(value);
			} else {
				tourInvite.setTag(value);
			}
		} else if (localName.equals("userImg")) {
			if (inComment) {
				inviteComment.setUserImg(value);
			} else {
				tourInvite.setUserImg(value);
			}
		}
	}

	public void characters(char[] ch, int start, int length) {
		accumulator.append(ch, start, length);
	}

	public List<TourInvite> getTourInvites() {
		return tourInvites;
	}
}
