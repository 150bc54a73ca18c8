/*
 * Runs each of the five tab activities through the same steps and checks the shared title bar, the
 * search popup, the back button and the back key against the tab's WebView. start(i) builds a new
 * MainActivity and tab in every loop round, so no state carries over from one tab to the next. The
 * shadow WebView loads nothing itself: the history entries pushed here are the pages the user
 * reached, and goBack moves back through that list.
 */
package com.briravel.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.PopupWindow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Each job of the five web tabs, each tab started as the launcher starts it. */
@RunWith(RobolectricTestRunner.class)
public class TabActivitiesTest {

	/**
	 * Expected first page of each tab, in the same order as Launcher.TAGS.
	 */
	private static final String[] START_PAGES = {
			"http://shop.example/plugin.php?mod=app",
			"http://shop.example/plugin.php?mod=app&t=shijiu",
			"http://shop.example/plugin.php?mod=app&t=jiu",
			"https://shop.example/plugin.php?mod=app&act=sign",
			"https://shop.example/plugin.php?mod=app&act=user_index"};

	/**
	 * Set by start(i) and read by the helpers; each loop round replaces all three.
	 */
	private MainActivity main;
	private Activity tab;
	private WebView web;

	private void start(int i) throws Exception {
		// Toasts are counted for the whole process, so the count is cleared so that it holds only
		// this tab's toasts.
		ShadowToast.reset();
		main = Launcher.startMain();
		tab = Launcher.startTab(main, Launcher.TAGS[i]);
		web = Launcher.webView(tab);
		shadowOf(web).pushEntryToHistory(shadowOf(web).getLastLoadedUrl()); // the start page came in
		// The user opens the next tab, whose activity takes the shared title bar, then comes back.
		new Instrumentation().callActivityOnPause(tab);
		// The modulo wraps the last tab around to the first: i = 4 gives index 0.
		Launcher.startTab(main, Launcher.TAGS[(i + 1) % Launcher.TAGS.length]);
		// Resuming again means the checks see the title bar as this tab sets it on resume, not
		// only as it was at creation.
		new Instrumentation().callActivityOnResume(tab);
	}

	private View backButton() {
		// The title bar belongs to MainActivity's layout, which all tabs share, so it is looked up
		// on main.
		return main.findViewById(R.id.title_left_view);
	}

	private void search(String keyword) {
		main.findViewById(R.id.title_right_view).performClick();
		// The popup opened by that click is the latest one the application recorded.
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		((EditText) popup.getContentView().findViewById(R.id.search_content_view)).setText(keyword);
		popup.getContentView().findViewById(R.id.search_txt_view).performClick();
	}

	/** A link followed in the page: the WebViewClient is asked, then the WebView loads it. */
	private void follow(String url) {
		// false means the client lets the WebView load the link itself; the push then records that
		// load, because the shadow loads nothing.
		assertFalse(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url));
		shadowOf(web).pushEntryToHistory(url);
	}

	@Test
	public void eachTabLoadsItsStartPage() throws Exception {
		for (int i = 0; i < START_PAGES.length; i++) {
			start(i);
			assertEquals(START_PAGES[i], shadowOf(web).getLastLoadedUrl());
			// INVISIBLE rather than GONE, so the title bar keeps its layout.
			assertEquals(View.INVISIBLE, backButton().getVisibility());
			assertFalse(web.getSettings().getAllowFileAccess());
		}
	}

	@Test
	public void searchLoadsTheEncodedKeywordAndRefusesABlankOne() throws Exception {
		// A space, an ampersand and a non-ASCII character: the q parameter decodes back to this
		// exact text only if all three were percent-encoded.
		String keyword = "a b&c中";
		for (int i = 0; i < START_PAGES.length; i++) {
			start(i);
			// A keyword of only spaces counts as blank, so one toast is shown and the page stays
			// at the start page.
			search("   ");
			assertEquals(1, ShadowToast.shownToastCount());
			assertEquals(START_PAGES[i], shadowOf(web).getLastLoadedUrl());
			assertEquals(View.INVISIBLE, backButton().getVisibility());

			search(keyword);
			String url = shadowOf(web).getLastLoadedUrl();
			// The search page is on a fixed host and path, whichever tab searched.
			assertTrue(url, url.contains("ai.m.taobao.com/search.html?pid="));
			assertEquals(url, keyword, Uri.parse(url).getQueryParameter("q"));
			assertEquals(View.VISIBLE, backButton().getVisibility());
		}
	}

	@Test
	public void aFollowedLinkShowsTheBackButton() throws Exception {
		for (int i = 0; i < START_PAGES.length; i++) {
			start(i);
			follow("http://shop.example/item.html");
			assertEquals(View.VISIBLE, backButton().getVisibility());
		}
	}

	@Test
	public void backButtonStepsBackTwiceOnTmallAndHidesAtTheStartPage() throws Exception {
		for (int i = 0; i < START_PAGES.length; i++) {
			start(i);
			follow("http://shop.example/item.html");
			backButton().performClick();
			// After goBack, getUrl() gives the current history entry, so the single click went
			// back one step.
			assertEquals(START_PAGES[i], web.getUrl());
			assertEquals(View.INVISIBLE, backButton().getVisibility());

			follow("http://shop.example/go.html");
			shadowOf(web).pushEntryToHistory("https://detail.tmall.com/item.htm?id=1"); // it redirects
			backButton().performClick();
			assertEquals(START_PAGES[i], web.getUrl());
			// Three calls in all: one from the first click and two from the second, which steps
			// back past both the redirected page and the page that redirected to it.
			assertEquals(3, shadowOf(web).getGoBackInvocations());
			assertEquals(View.INVISIBLE, backButton().getVisibility());
		}
	}

	@Test
	public void backKeyStepsBackThenAsksOnceThenExits() throws Exception {
		for (int i = 0; i < START_PAGES.length; i++) {
			start(i);
			follow("http://shop.example/item.html");
			// true means the key was used to step the WebView back, so no toast is shown yet.
			assertTrue(tab.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
			assertEquals(START_PAGES[i], web.getUrl());
			assertEquals(View.INVISIBLE, backButton().getVisibility());
			assertNull(ShadowToast.getLatestToast());

			// At the start page the first press shows the exit prompt but leaves the tab open.
			assertTrue(tab.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
			assertEquals("再点击一次退出应用!!!", ShadowToast.getTextOfLatestToast());
			assertFalse(tab.isFinishing());

			// A second full press, down and then up through dispatchKeyEvent, finishes the tab
			// without another toast, so the count stays 1.
			tab.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			tab.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
			assertEquals(1, ShadowToast.shownToastCount());
			assertTrue(tab.isFinishing());
		}
	}
}
