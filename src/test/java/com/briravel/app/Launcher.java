/*
 * Robolectric helpers shared by both test classes, each needing a MainActivity that startMain has
 * set up, since the others read the TabHost it filled. startTab turns a tab's Intent into its
 * activity class, builds that activity with the Intent and gives it MainActivity as parent before
 * setup. The start test prints every tab label with the current one in brackets, then starts only
 * that tab and prints the page its WebView loaded.
 */
package com.briravel.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TabHost;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * Starts the app under Robolectric, which stands in for the phone, and prints what the screen
 * shows. Robolectric's TabHost records the tabs but starts no tab activity, so this does that host
 * part: it builds a tab's activity from the Intent of its TabSpec, as a child of MainActivity.
 * Its name keeps it out of the test run: `mvn -q test -Dtest=Launcher` starts it.
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {

	/**
	 * Tags in tab order; the tests use index i here for the i-th tab, so the order must match the
	 * order MainActivity adds its tabs.
	 */
	static final String[] TAGS = {"1", "2", "3", "4", "5"};

	static MainActivity startMain() {
		// setup() runs create through resume and makes the activity visible, so the tabs exist
		// when this returns.
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	static Activity startTab(MainActivity main, String tag) throws ClassNotFoundException {
		// The TabSpec's Intent must name a component, since its class name is what gets loaded
		// next.
		Intent intent = shadowOf(shadowOf(tabHost(main)).getSpecByTag(tag)).getContentAsIntent();
		Class<? extends Activity> type =
				Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		ActivityController<? extends Activity> child = Robolectric.buildActivity(type, intent);
		// The parent is set before setup(), so the child's lifecycle already runs with
		// MainActivity as its parent.
		shadowOf(child.get()).setParent(main);
		return child.setup().get();
	}

	/** The TabHost that MainActivity filled; under Robolectric, TabActivity.getTabHost() gives another. */
	static TabHost tabHost(MainActivity main) {
		return (TabHost) main.findViewById(android.R.id.tabhost);
	}

	static String label(MainActivity main, String tag) {
		TabHost.TabSpec spec = shadowOf(tabHost(main)).getSpecByTag(tag);
		// This needs the tab to have a custom indicator View holding a TextView with id tab_view;
		// a plain text indicator would fail here.
		return ((TextView) shadowOf(spec).getIndicatorAsView().findViewById(R.id.tab_view)).getText().toString();
	}

	static WebView webView(Activity tab) {
		// The first child of the content frame is cast to WebView, so the tab's layout must put
		// the WebView first.
		return (WebView) ((ViewGroup) tab.findViewById(android.R.id.content)).getChildAt(0);
	}

	@Test
	public void start() throws Exception {
		MainActivity main = startMain();
		String current = tabHost(main).getCurrentTabTag();
		for (String tag : TAGS) {
			// With tag "1" current, that tab prints as "[label]" and every other tab as " label ".
			System.out.println((tag.equals(current) ? "[" : " ") + label(main, tag) + (tag.equals(current) ? "]" : " "));
		}
		Activity tab = startTab(main, current);
		System.out.println(tab.getClass().getSimpleName() + " loaded " + shadowOf(webView(tab)).getLastLoadedUrl());
	}
}
