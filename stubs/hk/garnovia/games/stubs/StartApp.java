/*
 * Returns after the web view path, so the launcher path runs only without url; print prints
 * TextViews, buttons included as subclasses, and descends into other groups depth first.
 */
package hk.garnovia.games.stubs;

import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import hk.garnovia.games.R;
import hk.garnovia.games.webview.WebViewActivity;

/**
 * The start: plays the phone's part under Robolectric. Without properties it launches the
 * manifest's launcher activity as a home screen does and prints what the screen shows. With
 * -Durl=... -Devent=N it opens WebViewActivity as the game does and prints the URL it loaded.
 * The phone's part includes knowing the app's sounds (ShadowMediaPlayer's media info).
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		String url = System.getProperty("url");
		if (url != null) {
			Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class)
					.putExtra(WebViewActivity.BUNDLE_URL, url)
					.putExtra(WebViewActivity.BUNDLE_EVENT, Integer.parseInt(System.getProperty("event", "0")));
			Activity activity = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
			ShadowLooper.idleMainLooper();
			WebView webView = activity.findViewById(R.id.game_WebView);
			System.out.println("web view loaded: " + shadowOf(webView).getLastLoadedUrl());
			return;
		}
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
		System.out.println("screen: " + activity.getTitle());
		print(activity.getWindow().getDecorView().findViewById(android.R.id.content));
	}

	private static void print(View view) {
		if (view instanceof TextView) {
			System.out.println("  " + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
