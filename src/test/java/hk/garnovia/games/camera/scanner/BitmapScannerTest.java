/*
 * Exercises BitmapScanner's static config and matching on solid 100x100 bitmaps. Pattern JSON keys
 * override the config only when present, and a distinct pattern with no points is passed over.
 * Grey matching uses the band built from vg and tv, and a point also matches through an orthogonal
 * neighbour. The After method resets all eight static values, because they persist between tests.
 */
package hk.garnovia.games.camera.scanner;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.graphics.Bitmap;
import android.graphics.Color;

@RunWith(RobolectricTestRunner.class)
public class BitmapScannerTest {

	private static Bitmap solid(int color) {
		Bitmap bmp = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
		bmp.eraseColor(color);
		return bmp;
	}

	@After
	public void restoreDefaults() {
		BitmapScanner.updateConfig(0.4f, 0.1f, 0.6f, 0.25f, 0.55f, 20, 0.3f, 0.25f);
	}

	@Test
	public void missingOptionalKeysKeepTheirDefaults() {
		BitmapPattern pattern = new BitmapPattern(
				"{\"common\":\"999#1#50,50\",\"distinctPatterns\":[\"0#1#50,50\"],\"th\":30}");
		BitmapScanner.updateConfigFromPattern(pattern);
		// Absent vb and vg read as -1 on the pattern, and updateConfigFromPattern then keeps the
		// defaults for them.
		assertEquals(-1f, pattern.vb, 0f);
		assertEquals(-1f, pattern.vg, 0f);
		assertEquals(30, BitmapScanner.thresholdHue);
		assertEquals(0.4f, BitmapScanner.vBlack, 0f);
		assertEquals(0.6f, BitmapScanner.vWhite, 0f);
		assertEquals(0.55f, BitmapScanner.vGrey, 0f);
		assertEquals(0.3f, BitmapScanner.thresholdValue, 0f);
	}

	@Test
	public void distinctPatternWithoutPointsNeverMatches() {
		BitmapPattern pattern = new BitmapPattern(
				"{\"common\":\"999#1#50,50\",\"distinctPatterns\":[\"999#0\",\"999#1#50,50\"]}");
		// Returns index 1 because the empty first pattern is skipped, though both share the first
		// field 999.
		assertEquals(1, BitmapScanner.findPattern(solid(Color.WHITE), pattern));
	}

	@Test
	public void greyMatchesOnTheFirstFrameWithTheBandFromThePatternsVg() {
		BitmapPattern pattern = new BitmapPattern(
				"{\"common\":\"777#2#20,20,80,80\",\"distinctPatterns\":[\"777#1#50,50\"],\"vg\":0.1,\"tv\":0.1}");
		BitmapScanner.updateConfigFromPattern(pattern);
		// Brightness 0.15: inside 0.1 ± 0.1, outside the default band of 0.55 ± 0.3.
		assertEquals(0, BitmapScanner.findPattern(solid(Color.HSVToColor(new float[] { 0, 0, 0.15f })), pattern));
	}

	@Test
	public void anOrthogonalNeighbourCountsForThePoint() {
		Bitmap bmp = solid(Color.WHITE);
		bmp.setPixel(50, 51, Color.RED);
		// The red pixel sits one row below the point, yet the match count is 1.
		assertEquals(1, BitmapScanner.matchColorPts(bmp, new int[] { 50, 50 }, 0));
	}
}
