/*
 * Camera scan screen that checks preview frames for one of a set of shapes. onCreate reads the
 * scan type from the intent, loads the matching pattern set from a string resource and configures
 * BitmapScanner with it. Each NV21 frame from CameraView is cropped to rect, which updateRect
 * computes once the preview size is known, then scaled to 100x100 and matched. The first hit sets
 * the activity result, vibrates, and after a short delay reports through the native scanFinish and
 * closes. Accelerometer changes and taps on the top image ask for refocus, and a wake lock keeps
 * the screen on while the activity is resumed.
 */
package hk.garnovia.games.camera;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.os.Vibrator;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import hk.garnovia.games.R;
import hk.garnovia.games.camera.scanner.BitmapPattern;
import hk.garnovia.games.camera.scanner.BitmapScanner;

import java.io.ByteArrayOutputStream;

/**
 * 
 * @description Scan Activity
 * 
 **/
public class ScanActivity extends Activity implements SensorEventListener,
		Camera.PreviewCallback {

	final static String TAG = "ScanActivity";

	Button btnBack;
	ImageView imageShape;
	ImageView imageTopView;
	CameraView cameraView;

	float mLastX = 0, mLastY = 0, mLastZ = 0;
	private SensorManager mSensorManager;
	private Sensor mAccelerometer;

	private PowerManager pm;
	private PowerManager.WakeLock wl;
	BitmapScanner bitmapScanner;

	private final Handler handler = new Handler();

	private BeepManager beepManager;

	/**
	 * Keeps onPreviewFrame from starting a match while one runs, and is left true after a hit.
	 */
	private boolean busyMatching = false;
	private BitmapPattern pattern;
	/**
	 * Index returned by BitmapScanner.findPattern; any value of 0 or more counts as a hit.
	 */
	private int patternFound = -1;
	private boolean didFoundPattern = false;
	private float scrRatio;
	private float dotRatio;
	private Rect rect;
	/**
	 * Base of the activity result: 10 for "mms", raised to 20 in onCreate for any other scan type,
	 * and the found index is added to it.
	 */
	private int actResultCode = 10;

	// camer view size
	private static int delayCount = 0;
	/**
	 * Reference frame size, and updateRect scales the crop square by preview height over
	 * imgHeight.
	 */
	static int imgWidth = 1480; // Camera Width
	static int imgHeight = 800; // Camera Height

	/**
	 * Crop square in reference coordinates; updateRect scales it into rect.
	 */
	private int sqTop = 328;
	private int sqLeft = 0;
	private int sqWidth = 400;
	private int sqHeight = 400;

	/**
	 * Every cropped frame is scaled to this size before matching, whatever the preview size.
	 */
	private int matchBmpWidth = 100;
	private int matchBmpHeight = 100;

	private boolean isMTRScan = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_scan);

		pm = (PowerManager) getSystemService(Context.POWER_SERVICE);

		// Held only between onResume and onPause.
		wl = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "MMS Games");

		// The launching intent must carry a "scantype" extra; without it, this line or the
		// equalsIgnoreCase below throws.
		String scantype = this.getIntent().getExtras()
				.getString("scantype");

		beepManager = new BeepManager(this);
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
		setContentView(R.layout.activity_scan);

		cameraView = (CameraView) findViewById(R.id.CameraView01);
		btnBack = (Button) findViewById(R.id.btnBACK);
		btnBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Reports result -1 to the native side, with mtrFlag 1 for any scan type other
				// than "mms".
				scanFinish(-1, isMTRScan ? 1 : 0);
				finish();

			}
		});

		imageTopView = (ImageView) this.findViewById(R.id.iv_topImg);
		imageTopView.setClickable(true);
		imageTopView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Log.w(TAG, "OnClick is called");
				if (cameraView != null) {
					cameraView.doAutoFocus();
				}
			}
		});

		mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
		mAccelerometer = mSensorManager
				.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);

		imageShape = (ImageView) this.findViewById(R.id.iv_shape);

		Log.w(TAG, "scantype = " + scantype);
		Log.w(TAG, "isMMS = " + scantype.equalsIgnoreCase("mms"));

		// Any value other than "mms", in any case, takes the other branch, "mtr" included.
		if (scantype.equalsIgnoreCase("mms")) {
			isMTRScan = false;
			imageTopView.setImageResource(R.drawable.shape_scan_mms2x);
			pattern = new BitmapPattern(getResources().getString(
					R.string.mmsJsonString));
			BitmapScanner.updateConfigFromPattern(pattern);
		} else {
			isMTRScan = true;
			actResultCode += 10;
			imageTopView.setImageResource(R.drawable.shape_scan_mtr2x);
			pattern = new BitmapPattern(getResources().getString(
					R.string.mtrJsonString));
			BitmapScanner.updateConfigFromPattern(pattern);
		}

		ImageView iv = (ImageView) this.findViewById(R.id.iv_preview);
		iv.setVisibility(View.INVISIBLE);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		Log.w(TAG, newConfig.toString());
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int arg1) {

	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		float x = event.values[0];
		float y = event.values[1];
		float z = event.values[2];

		float deltaX = Math.abs(mLastX - x);
		float deltaY = Math.abs(mLastY - y);
		float deltaZ = Math.abs(mLastZ - z);

		// @warn: please test on various device for the threshold value
		if (deltaX > .5 || deltaY > .5 || deltaZ > .5) {
			if (cameraView != null) {
				cameraView.doAutoFocus();
			}
		}

		// Stored on every event, so deltas compare consecutive readings, not a fixed baseline.
		mLastX = x;
		mLastY = y;
		mLastZ = z;

	}

	// window定位, 對照同步
	public void updateRect() {

		// With a 1280x720 preview, scrRatio is 0.9, top is 295, width and height are 360, and left
		// is (1280-360)/2 = 460.
		scrRatio = (float) cameraView.previewSize.height / imgHeight;
		int top = (int) Math.floor(sqTop * scrRatio);
		int left = (int) ((cameraView.previewSize.width - Math.ceil(sqWidth
				* scrRatio)) / 2);
		int width = (int) Math.ceil(sqWidth * scrRatio);
		int height = (int) Math.ceil(sqHeight * scrRatio);

		rect = new Rect(left, top, left + width, top + height);

		// Integer division runs before the float multiply, so width 360 gives 360/100 = 3 and
		// dotRatio is 3.0.
		dotRatio = width / matchBmpWidth * 1.0F;
	}

	/**
	 * Declared native, so its body lives in a native library rather than in Java.
	 */
	public native void scanFinish(int result, int mtrFlag);

	public void doPatternFound(int _patternFound) {

		Log.w(TAG, "Pattern Found : " + _patternFound);
		// For example, index 2 on an "mms" scan gives result 12.
		ScanActivity.this.setResult(actResultCode + _patternFound);

		// Ends frame delivery while the delayed finish is pending.
		cameraView.stopPreview();
		patternFound = _patternFound;
		Vibrator vb = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
		vb.vibrate(500);

		// Runs 100 ms later on the main thread, where non-"mms" scans report the index plus one
		// with flag 1 and "mms" scans report the index as is with flag 0.
		handler.postDelayed(new Runnable() {
			public void run() {
				if (isMTRScan) {
					scanFinish(patternFound + 1, 1);
				} else {
					scanFinish(patternFound, 0);
				}
				ScanActivity.this.finish();
			}
		}, 100);

	}

	@Override
	public void onPreviewFrame(byte[] data, final Camera camera) {
		// Get a Bitmap for the picture
		if (busyMatching == false) {
			// Stays true once set, so frames that arrive before the preview stops are ignored.
			if (didFoundPattern == false) {
				busyMatching = true;

				ByteArrayOutputStream outstr = new ByteArrayOutputStream();
				// Depends on CameraView having requested NV21 and on updateRect having already
				// built rect from this same previewSize.
				YuvImage yuvimage = new YuvImage(data, ImageFormat.NV21,
						cameraView.previewSize.width,
						cameraView.previewSize.height, null);

				// The crop to rect happens here, so only the square region is encoded, at quality
				// 100.
				yuvimage.compressToJpeg(rect, 100, outstr);
				Bitmap bmp = BitmapFactory.decodeByteArray(outstr.toByteArray(),
						0, outstr.size());

				// With filtering off, scaling uses nearest-neighbour sampling.
				bmp = Bitmap.createScaledBitmap(bmp, matchBmpWidth,
						matchBmpHeight, false);

				patternFound = BitmapScanner.findPattern(bmp, pattern);

				if (patternFound >= 0) {
					didFoundPattern = true;
					doPatternFound(patternFound);
				} else {
					// Released only on a miss, so the next frame can be matched.
					busyMatching = false;
				}

			}
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onResume() {
		super.onResume();

		beepManager.updatePrefs();
		if (cameraView != null && cameraView.getCamera() != null) {
			// Restarts a preview stopped by onPause, and is skipped while the camera is not open.
			cameraView.getCamera().startPreview();
		}

		mSensorManager.registerListener(this, mAccelerometer,
				SensorManager.SENSOR_DELAY_NORMAL);

		wl.acquire();
	}

	@Override
	protected void onPause() {
		super.onPause();

		// Pairs with the acquire in onResume.
		wl.release();

		if (cameraView != null && cameraView.getCamera() != null) {
			cameraView.getCamera().stopPreview();
		}

		mSensorManager.unregisterListener(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (cameraView != null && cameraView.getCamera() != null) {
			cameraView.getCamera().stopPreview();
		}
	}

	@Override
	protected void onDestroy() {

		if (cameraView != null) {
			// Releases the camera and nulls the view so later callbacks skip it.
			cameraView.destroy();
			cameraView = null;
		}

		super.onDestroy();
	}

}
