package org.ixranex.tour;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;

import org.ixranex.tour.activity.TabMainActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void splashLeadsToTheTabsWhoseFirstShowsTheServersLabelsOfTheDefaultCity() throws Exception {
		TabMainActivity main = AppStart.launch();
		assertEquals(Arrays.asList("首页", "途景", "约伴", "导游", "出游"), AppStart.tabNames(main));
		List<String> labels = AppStart.sceneLabels(main);
		// the seed's labels of 广州: recommended ones first
		assertEquals(Arrays.asList("自然风光", "主题乐园", "人文古迹"), labels.subList(0, 3));
		assertTrue(labels.containsAll(Arrays.asList("城市地标", "亲子游", "岭南文化")));
	}
}
