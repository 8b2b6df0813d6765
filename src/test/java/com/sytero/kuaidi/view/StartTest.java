package com.sytero.kuaidi.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;

import org.junit.Test;

/** The splash, and the guide on the first start. */
public class StartTest extends AppTestBase {

	@Test
	public void splashOpensGuideFirstThenHomeWithAd() throws Exception {
		MainActivity first = open(MainActivity.class);
		assertEquals("GuideActivity", screen(nextStarted(first)));
		assertTrue(first.isFinishing());

		MainActivity second = open(MainActivity.class);
		Intent home = nextStarted(second);
		assertEquals("HomeActivity", screen(home));
		assertEquals("1", home.getStringExtra("isguanggao"));
	}

	@Test
	public void guidePagesEndInStartButtonThatOpensHome() throws Exception {
		GuideActivity guide = open(GuideActivity.class);
		ViewPager pager = (ViewPager) guide.findViewById(R.id.whatsnew_viewpager);
		assertEquals(4, pager.getAdapter().getCount());
		pager.setCurrentItem(3);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		pager.findViewById(R.id.whats_new_start_btn).performClick();
		assertEquals("HomeActivity", screen(nextStarted(guide)));
		assertTrue(guide.isFinishing());
	}
}
