/*
 * scanFinishCalls belongs to each shadow instance, so every new ScanActivity starts with an empty
 * list.
 */
package hk.garnovia.games.stubs;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

import hk.garnovia.games.camera.ScanActivity;

/**
 * Stand-in for the game engine, scan side: answers ScanActivity's native scanFinish by recording
 * and printing what the engine receives. The engine itself is not rebuilt.
 */
@Implements(ScanActivity.class)
public class ShadowScanActivity extends ShadowActivity {

	/** Each scanFinish the engine received from this screen, as {result, mtrFlag}. */
	public final List<int[]> scanFinishCalls = new ArrayList<int[]>();

	@Implementation
	protected void scanFinish(int result, int mtrFlag) {
		scanFinishCalls.add(new int[] { result, mtrFlag });
		System.out.println("engine: scanFinish(" + result + ", " + mtrFlag + ")");
	}
}
