package org.ixranex.tour.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import org.ixranex.tour.model.ImageDetail;
import org.ixranex.tour.model.ImageDiv;
import org.ixranex.tour.model.SceneDetail;
import org.ixranex.tour.model.TourInvite;
import org.ixranex.tour.model.TourSceneLabel;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ParsersTest {

	private static InputStream xml(String s) throws Exception {
		return new ByteArrayInputStream(s.getBytes("UTF-8"));
	}

	@Test
	public void imageDetailRoutesUserFieldsToCommentApproveOrImage() throws Exception {
		ImageDetail d = new ImageDetailParser(xml("<img approve=\"2\" comment=\"x\"><imageId>c1</imageId><width>240</width><time>9</time>"
				+ "<userId>u1</userId><comment><commentId>m1</commentId><userId>u2</userId><content>好</content><time>5</time></comment>"
				+ "<approve><userId>u3</userId><userDisplayName>老陈</userDisplayName></approve><myApprove>true</myApprove></img>")).getImageDetail();
		assertEquals(2, d.getApproveCount());
		assertEquals(0, d.getCommentCount());
		assertEquals("c1", d.getImageId());
		assertEquals(240, d.getWidth());
		assertEquals("u1", d.getUserId());
		assertEquals("u2", d.getComments().get(0).getUserId());
		assertEquals("好", d.getComments().get(0).getContent());
		assertEquals("5", d.getComments().get(0).getTime());
		assertEquals("老陈", d.getApproves().get(0).getUserDisplayName());
		assertEquals("u3", d.getApproves().get(0).getUserId());
	}

	@Test
	public void sceneDetailKeepsEveryImgAndNeedsAnId() throws Exception {
		SceneDetail s = new SceneDetailParser(xml("<scene><id>s1</id><img>a.png</img><latlng>23.1,113.2</latlng><img>b.png</img></scene>")).getSceneDetail();
		assertEquals("[a.png, b.png]", s.getImgs().toString());
		assertEquals("23.1,113.2", s.getLatlng());
		assertNull(new SceneDetailParser(xml("<scene></scene>")).getSceneDetail().getId());
	}

	@Test
	public void labelIdsAndImageIdsGoToTheirOwnLists() throws Exception {
		TourSceneLabel t = new TourSceneLabelParser(xml("<labels><label><id>l1</id><name>自然风光</name><recommend>1</recommend></label>"
				+ "<image><id>i1</id><src>http://x/b.png</src></image><label><id>l2</id><recommend>0</recommend></label></labels>")).getTourSceneLabel();
		assertEquals(2, t.getSceneLabels().size());
		assertEquals("l2", t.getSceneLabels().get(1).getId());
		assertEquals(1, t.getSceneLabels().get(0).getRecommend());
		assertEquals("i1", t.getSceneImages().get(0).getId());
		assertEquals(0, new TourSceneLabelParser(xml("<labels/>")).getTourSceneLabel().getSceneImages().size());
	}

	@Test
	public void inviteCommentsNestAndAMissingInviteHasNoId() throws Exception {
		TourInvite v = new TourInviteDetailParser(xml("<invite><id>v1</id><userId>u1</userId><content>爬山</content><commentCount>1</commentCount>"
				+ "<comment><userId>u2</userId><content>我去</content><time>7</time></comment><createTime>9</createTime></invite>")).getTourInvite();
		assertEquals("u1", v.getUserId());
		assertEquals("爬山", v.getContent());
		assertEquals("9", v.getCreateTime());
		assertEquals("u2", v.getComments().get(0).getUserId());
		assertEquals("我去", v.getComments().get(0).getContent());
		assertNull(new TourInviteDetailParser(xml("<invite></invite>")).getTourInvite().getId());
		assertNull(new TourInviteDetailParser(xml("<invites/>")).getTourInvite().getId());
	}

	@Test
	public void userImagesGroupUnderTheirDay() throws Exception {
		ImageDiv d = new ImageDivParser(xml("<divs><div><date>2024-05-02</date><image><imageId>c2</imageId></image></div>"
				+ "<div><date>2024-05-01</date><image><imageId>c1</imageId><datetime>5</datetime></image><image><imageId>c0</imageId></image></div></divs>"))
				.getImageDivs().get(1);
		assertEquals("2024-05-01", d.getDate());
		assertEquals(2, d.getImages().size());
		assertEquals("5", d.getImages().get(0).getDatetime());
	}
}
