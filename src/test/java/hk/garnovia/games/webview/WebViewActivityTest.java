/*
 * Tests WebViewActivity under Robolectric. open starts it with a URL and event extra and idles the
 * main looper, and finish replays onPageFinished for a given URL. Engine returnBlock calls are
 * read from ShadowWebViewActivity's static list. The tests cover the loaded URL and width, looping
 * music tied to pause and resume, the top bar, results parsed from the URL fragment, the hash
 * round trip and JavaScript alerts.
 */
package hk.garnovia.games.webview;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

import android.app.AlertDialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebView;

import hk.garnovia.games.R;
import hk.garnovia.games.stubs.ShadowWebViewActivity;

@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {

	private ActivityController<WebViewActivity> controller;
	private WebViewActivity activity;
	private WebView webView;
	private MediaPlayer music;

	@Before
	public void phone() {
		// Every source reports 1000 ms and no preparation delay, so the music can prepare and
		// play; the create listener keeps the last player built.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		ShadowMediaPlayer.setCreateListener((player, shadow) -> music = player);
		// The list is static and shared by all tests, so it is emptied before each one.
		ShadowWebViewActivity.returnBlockCalls.clear();
	}

	/** Opens the screen as the game does. */
	private void open(String url, int event) {
		Intent intent = new Intent().putExtra(WebViewActivity.BUNDLE_URL, url).putExtra(WebViewActivity.BUNDLE_EVENT, event);
		controller = Robolectric.buildActivity(WebViewActivity.class, intent).setup();
		activity = controller.get();
		webView = activity.findViewById(R.id.game_WebView);
		ShadowLooper.idleMainLooper();
	}

	private void finish(String url) {
		shadowOf(webView).getWebViewClient().onPageFinished(webView, url);
		ShadowLooper.idleMainLooper();
	}

	private int topBar() {
		return activity.findViewById(R.id.TopBarLayer).getVisibility();
	}

	@Test
	public void opensTheUrlWithTheWidthAndPlaysMusicWhileShown() {
		open("http://localhost/more.php", WebViewActivity.Event_More);
		// w=480 is appended after ? when the URL has no query and after & when it has one.
		assertEquals("http://localhost/more.php?w=480", shadowOf(webView).getLastLoadedUrl());
		open("http://localhost/page.php?id=1", WebViewActivity.Event_WebView);
		assertEquals("http://localhost/page.php?id=1&w=480", shadowOf(webView).getLastLoadedUrl());
		assertEquals(480, webView.getLayoutParams().width);
		assertEquals(View.GONE, topBar());
		assertTrue(music.isPlaying());
		assertTrue(music.isLooping());
		controller.pause();
		assertFalse(music.isPlaying());
		controller.resume();
		assertTrue(music.isPlaying());
	}

	@Test
	public void topBarFollowsTheLoadedUrlAndItsBackButtonCloses() {
		open("http://localhost/page.php?id=1", WebViewActivity.Event_WebView);
		// mmsbar=1 in the loaded URL shows the bar and mmsbar=0 hides it; a Facebook login page
		// shows it with no flag.
		finish("http://localhost/page.php?mmsbar=1");
		assertEquals(View.VISIBLE, topBar());
		finish("http://localhost/page.php?mmsbar=0");
		assertEquals(View.GONE, topBar());
		finish("http://m.facebook.com/login.php?app_id=1");
		assertEquals(View.VISIBLE, topBar());

		activity.findViewById(R.id.Back_Btn).performClick();
		assertTrue(activity.isFinishing());
		assertFalse(music.isPlaying());
		// Back goes further than pause: the player ends STOPPED, not just paused.
		assertEquals(ShadowMediaPlayer.State.STOPPED, shadowOf(music).getState());
	}

	@Test
	public void pageResultsReachTheEngineAndCloseTheScreen() {
		String[] urls = { "#fb=1&a=7&x=3", "#back", "#act=1", "#fb=0", "#ssSss=3" };
		// Rows pair with urls: only the first opens with Event_Register and reports 2 first, the
		// rest report 0; #fb=0 alone sends -1 as value1, and #act=1 sets the last value.
		int[][] expected = { { 2, 7, 3, 1 }, { 0, -1, -1, -1 }, { 0, 0, 0, 1 }, { 0, -1, 0, 0 }, { 0, 3, 0, 0 } };
		for (int i = 0; i < urls.length; i++) {
			open("http://localhost/page.php?id=1", i == 0 ? WebViewActivity.Event_Register : WebViewActivity.Event_WebView);
			finish("http://localhost/page.php" + urls[i]);
			// The i-th recorded call belongs to the i-th URL, so each case must send exactly one
			// returnBlock; the size check after the loop catches any extra.
			assertArrayEquals(urls[i], expected[i], ShadowWebViewActivity.returnBlockCalls.get(i));
			assertTrue(urls[i], activity.isFinishing());
		}
		assertEquals(urls.length, ShadowWebViewActivity.returnBlockCalls.size());
	}

	@Test
	public void randomNumberGetsTheEnginesHashIntoThePage() throws Exception {
		open("http://localhost/share.php?id=1", WebViewActivity.Event_Facebook_Share_1G3S);
		// rnd=42 asks the engine for a hash of 42 with an empty key, and the answer is loaded back
		// as setHash while the screen stays open.
		finish("http://localhost/share.php#rnd=42");
		assertEquals("javascript:setHash('" + ShadowWebViewActivity.hash(42, "") + "')",
				shadowOf(webView).getLastLoadedUrl());
		assertFalse(activity.isFinishing());
	}

	@Test
	public void alertFromThePageShowsADialogThatConfirms() {
		open("http://localhost/page.php?id=1", WebViewActivity.Event_WebView);
		boolean[] confirmed = { false };
		// The receiver runs once the result completes, so the flag shows the dialog's button
		// finished the alert.
		JsResult result = new JsResult(done -> confirmed[0] = true);
		shadowOf(webView).getWebChromeClient().onJsAlert(webView, "http://localhost/page.php", "Saved!", result);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Saved!", shadowOf(dialog).getMessage().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The button's click reaches its handler through the main looper, so the looper is idled
		// before the check.
		ShadowLooper.idleMainLooper();
		assertTrue(confirmed[0]);
	}
}
