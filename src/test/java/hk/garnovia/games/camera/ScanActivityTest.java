/*
 * Drives ScanActivity with synthetic NV21 preview frames under Robolectric. open starts the screen
 * with a scantype, plays the surface callbacks at 1280x720 and hands back the camera. frame paints
 * a grey scene, optionally with a white card that has black corners and one coloured marker. show
 * feeds a frame and runs the main looper, and assertFound checks the result code, finishing and
 * the scanFinish calls recorded by ShadowScanActivity.
 */
package hk.garnovia.games.camera;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPowerManager;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.hardware.SensorEvent;
import android.view.SurfaceHolder;

import hk.garnovia.games.R;
import hk.garnovia.games.stubs.ShadowScanActivity;

@RunWith(RobolectricTestRunner.class)
public class ScanActivityTest {

	static final int WIDTH = 1280, HEIGHT = 720;
	// Y, U, V of the colours the cards are printed in.
	static final int[] GREY = { 128, 128, 128 }, WHITE = { 235, 128, 128 }, BLACK = { 16, 128, 128 },
			RED = { 76, 85, 255 }, GREEN = { 150, 44, 21 }, BLUE = { 29, 255, 107 };
	/**
	 * Index i is the card expected to give result code 10+i for MMS and 20+i for MTR.
	 */
	static final int[][] MMS = { RED, BLUE }, MTR = { RED, GREEN, BLUE };

	private ActivityController<ScanActivity> controller;
	private ScanActivity activity;

	/** Opens the screen as the launcher does, then plays the surface and camera's part. */
	private Camera open(String scantype) {
		Intent intent = new Intent().putExtra("scantype", scantype);
		controller = Robolectric.buildActivity(ScanActivity.class, intent).setup();
		activity = controller.get();
		changeSurface();
		// The camera is read from cameraView only after changeSurface has played the surface
		// callbacks.
		return activity.cameraView.getCamera();
	}

	private void changeSurface() {
		CameraView view = activity.findViewById(R.id.CameraView01);
		SurfaceHolder holder = shadowOf(view).getFakeSurfaceHolder();
		for (SurfaceHolder.Callback callback : shadowOf(view).getFakeSurfaceHolder().getCallbacks()) {
			// surfaceCreated runs only while the view holds no camera, so a repeat call after
			// pause and resume does not create a second one; surfaceChanged always runs.
			if (view.getCamera() == null) {
				callback.surfaceCreated(holder);
			}
			callback.surfaceChanged(holder, 0, WIDTH, HEIGHT);
		}
	}

	/** A grey scene; with a marker colour, a card filling the scan square as the patterns expect. */
	static byte[] frame(int[] marker, int markerAt) {
		// 1280*720 luma bytes plus a half-size plane of interleaved V,U pairs, 1382400 bytes in
		// all.
		byte[] nv21 = new byte[WIDTH * HEIGHT * 3 / 2];
		fill(nv21, 0, 0, WIDTH, HEIGHT, GREY);
		if (marker != null) {
			block(nv21, 0, 0, 100, 100, WHITE);
			// Black 12-point squares sit at the four card corners; the marker is a 12-point square
			// centred on markerAt, so 30 covers 24 to 36.
			for (int[] corner : new int[][] { { 0, 0 }, { 88, 0 }, { 0, 88 }, { 88, 88 } }) {
				block(nv21, corner[0], corner[1], corner[0] + 12, corner[1] + 12, BLACK);
			}
			block(nv21, markerAt - 6, markerAt - 6, markerAt + 6, markerAt + 6, marker);
		}
		return nv21;
	}

	/** Fills a block given in the 100x100 matching bitmap's points: the square is 460,295 to 820,655. */
	static void block(byte[] nv21, int x0, int y0, int x1, int y1, int[] yuv) {
		// Scales by 3.6 with integer math: point 100 gives 460+360 = 820 and 295+360 = 655, and
		// point 12 gives 460+43 = 503.
		fill(nv21, 460 + x0 * 36 / 10, 295 + y0 * 36 / 10, 460 + x1 * 36 / 10, 295 + y1 * 36 / 10, yuv);
	}

	static void fill(byte[] nv21, int x0, int y0, int x1, int y1, int[] yuv) {
		// Starting on even x and y keeps whole 2x2 chroma blocks in the colour, since each V,U
		// pair covers two rows and two columns.
		for (int y = y0 & ~1; y < y1; y++) {
			for (int x = x0 & ~1; x < x1; x++) {
				nv21[y * WIDTH + x] = (byte) yuv[0];
				int uv = WIDTH * HEIGHT + (y / 2) * WIDTH + (x / 2) * 2;
				// NV21 stores V before U, so yuv[2] is written first.
				nv21[uv] = (byte) yuv[2];
				nv21[uv + 1] = (byte) yuv[1];
			}
		}
	}

	private ShadowScanActivity engine() {
		return Shadow.extract(activity);
	}

	private void show(Camera camera, byte[] frame) {
		shadowOf(camera).invokePreviewCallback(frame);
		// Advances the main looper 100 ms and runs what is due, so work posted from the preview
		// callback finishes before the checks.
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
	}

	private void assertFound(int resultCode, int result, int mtrFlag) {
		assertEquals(resultCode, shadowOf(activity).getResultCode());
		assertTrue(activity.isFinishing());
		// Each open builds a new activity with its own shadow, which is why every loop iteration
		// can expect exactly one call.
		assertEquals(1, engine().scanFinishCalls.size());
		assertArrayEquals(new int[] { result, mtrFlag }, engine().scanFinishCalls.get(0));
	}

	@Test
	public void mmsCardGivesTenPlusItsIndex() {
		for (int i = 0; i < MMS.length; i++) {
			show(open("mms"), frame(MMS[i], 30));
			assertFound(10 + i, i, 0);
		}
	}

	@Test
	public void mtrCardGivesTwentyPlusItsIndexAndOneBasedScanFinish() {
		for (int i = 0; i < MTR.length; i++) {
			show(open("mtr"), frame(MTR[i], 70));
			// MTR reports index+1 with mtrFlag 1, so GREEN at i=1 gives result code 21 and
			// scanFinish(2, 1).
			assertFound(20 + i, i + 1, 1);
		}
	}

	@Test
	public void frameWithoutCardChangesNothingAndTheNextStillMatches() {
		Camera camera = open("mms");
		// With no marker, markerAt is ignored and only grey is painted.
		show(camera, frame(null, 0));
		assertFalse(activity.isFinishing());
		assertTrue(engine().scanFinishCalls.isEmpty());
		show(camera, frame(BLUE, 30));
		assertFound(11, 1, 0);
	}

	@Test
	public void backButtonTellsTheEngineAndFinishesWithoutResult() {
		open("mtr");
		activity.findViewById(R.id.btnBACK).performClick();
		assertTrue(activity.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
		// The scan type still sets the flag on the cancelled path: 1 for mtr.
		assertArrayEquals(new int[] { -1, 1 }, engine().scanFinishCalls.get(0));
	}

	@Test
	public void cardStillMatchesAfterTheSurfaceChangesAgain() {
		Camera camera = open("mtr");
		controller.pause().resume();
		changeSurface();
		// The frame still goes to the camera returned by open.
		show(camera, frame(GREEN, 70));
		assertFound(21, 2, 1);
	}

	@Test
	public void tapAndMovementRefocusOnceTheLastFocusCompleted() {
		Camera camera = open("mms");
		assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());

		// A completed focus clears the pending request, and a tap then asks for a new one.
		shadowOf(camera).invokeAutoFocusCallback(true, camera);
		assertFalse(shadowOf(camera).hasRequestedAutoFocus());
		activity.findViewById(R.id.iv_topImg).performClick();
		assertTrue(shadowOf(camera).hasRequestedAutoFocus());

		shadowOf(camera).invokeAutoFocusCallback(true, camera);
		// From 0.2 on each axis, the first reading alone asks for nothing, while a jump of 0.8 on
		// x requests autofocus.
		activity.onSensorChanged(new SensorEvent(null, 0, 0, new float[] { 0.2f, 0.2f, 0.2f }));
		assertFalse(shadowOf(camera).hasRequestedAutoFocus());
		activity.onSensorChanged(new SensorEvent(null, 0, 0, new float[] { 1f, 0.2f, 0.2f }));
		assertTrue(shadowOf(camera).hasRequestedAutoFocus());

		controller.pause();
		// Pausing releases the wake lock held since the screen opened.
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
	}
}
