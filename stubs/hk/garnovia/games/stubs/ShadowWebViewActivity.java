/*
 * returnBlockCalls is static and collects across activities until cleared; getWebHash answers
 * before it returns, and hash pads the MD5 to 32 hex digits.
 */
package hk.garnovia.games.stubs;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

import hk.garnovia.games.webview.WebViewActivity;

/**
 * Stand-in for the game engine, web side: answers WebViewActivity's native returnBlock by
 * recording and printing what the engine receives, and getWebHash by answering through
 * WebViewActivity.webHashReturn with the hex MD5 of the seed and key. The engine itself is not
 * rebuilt.
 */
@Implements(WebViewActivity.class)
public class ShadowWebViewActivity extends ShadowActivity {

	/** Each returnBlock the engine received, as {event, value1, value2, value3}; tests clear it. */
	public static final List<int[]> returnBlockCalls = new ArrayList<int[]>();

	@Implementation
	protected static void returnBlock(int event, int value1, int value2, int value3) {
		returnBlockCalls.add(new int[] { event, value1, value2, value3 });
		System.out.println("engine: returnBlock(" + event + ", " + value1 + ", " + value2 + ", " + value3 + ")");
	}

	@Implementation
	protected static void getWebHash(int seed, String key) throws Exception {
		String hash = hash(seed, key);
		System.out.println("engine: getWebHash(" + seed + ", \"" + key + "\") answers " + hash);
		WebViewActivity.webHashReturn(hash);
	}

	public static String hash(int seed, String key) throws Exception {
		byte[] digest = MessageDigest.getInstance("MD5").digest((seed + key).getBytes("UTF-8"));
		return String.format("%032x", new BigInteger(1, digest));
	}
}
