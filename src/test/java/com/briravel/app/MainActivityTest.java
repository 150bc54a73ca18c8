/*
 * Checks MainActivity by itself: the five tab specs, the menu broadcast that hides or shows the
 * tab bar, and the version string.
 */
package com.briravel.app;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TabHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	/**
	 * JUnit makes a new instance for each test, so every test gets its own freshly started
	 * MainActivity.
	 */
	private final MainActivity main = Launcher.startMain();

	@Test
	public void fiveTabsEachWithItsLabelAndActivityFirstCurrent() {
		String[] labels = {"首页", "热销", "8块8", "签到", "我的"};
		Class<?>[] activities = {TeMaiActivity.class, GouwuCheActivity.class, BaBaActivity.class,
				QianDaoActivity.class, MineActivity.class};
		TabHost tabHost = Launcher.tabHost(main);
		for (int i = 0; i < labels.length; i++) {
			String tag = Launcher.TAGS[i];
			assertEquals(labels[i], Launcher.label(main, tag));
			// Only the tab's Intent is read; no tab activity is started.
			Intent intent = shadowOf(shadowOf(tabHost).getSpecByTag(tag)).getContentAsIntent();
			assertEquals(activities[i].getName(), intent.getComponent().getClassName());
		}
		assertEquals(0, tabHost.getCurrentTab());
	}

	@Test
	public void menuBroadcastHidesTheTabBarForKeyOneAndShowsItOtherwise() {
		View tabBar = Launcher.tabHost(main).getTabWidget();
		main.sendBroadcast(new Intent("android.intent.action.menu").putExtra("key", "one"));
		// sendBroadcast only queues delivery; idling the main looper runs the receiver before the
		// visibility is checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.GONE, tabBar.getVisibility());
		// Any key other than "one" shows the bar again.
		main.sendBroadcast(new Intent("android.intent.action.menu").putExtra("key", "two"));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, tabBar.getVisibility());
	}

	@Test
	public void versionIsTheManifestVersionName() {
		assertEquals("1.0", main.getVersion());
	}
}
