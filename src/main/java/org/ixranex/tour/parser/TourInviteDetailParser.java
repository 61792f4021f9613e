/*
 * Parses a single-invite reply with the TourInviteParser logic and exposes only its first invite.
 */
package org.ixranex.tour.parser;

import java.io.InputStream;

import org.ixranex.tour.model.TourInvite;

/**
 * Reads one invite with its comments, in the form TourInviteParser reads:
 * &lt;invite&gt;...&lt;comment&gt;...&lt;/comment&gt;*&lt;/invite&gt;.
 */
public class TourInviteDetailParser extends TourInviteParser {

	public TourInviteDetailParser(InputStream inputStream) throws Exception {
		super(inputStream);
	}

	/**
	 * Never null: without an invite element the result has a null id (not found).
	 */
	public TourInvite getTourInvite() {
		if (getTourInvites().isEmpty()) {
			return new TourInvite();
		}
		// With more than one invite element, only the first is returned here; the others stay in
		// getTourInvites.
		return getTourInvites().get(0);
	}
}
