/*
 * Feeds literal XML straight to TourInviteDetailParser and checks that a document with no id gives
 * an invite object whose id is null, not an exception.
 */
package org.ixranex.tour.parser;

import static org.junit.Assert.assertNull;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The parser rules that no screen test reaches. */
@RunWith(RobolectricTestRunner.class)
public class ParsersTest {

	private static InputStream xml(String s) throws Exception {
		return new ByteArrayInputStream(s.getBytes("UTF-8"));
	}

	/** TourInviteManager counts an invite without an id as not found: the detail then says 获取不到数据. */
	@Test
	public void aMissingInviteHasNoId() throws Exception {
		assertNull(new TourInviteDetailParser(xml("<invite></invite>")).getTourInvite().getId());
		// A self-closing root of another name, so no invite element is read at all.
		assertNull(new TourInviteDetailParser(xml("<invites/>")).getTourInvite().getId());
	}
}
