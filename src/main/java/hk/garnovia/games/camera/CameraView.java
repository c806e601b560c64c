/*
 * Surface view that owns the device camera for the scan screen. When the surface is created, it
 * opens the default camera, sends preview frames to the hosting ScanActivity, asks for NV21 frames
 * and picks continuous or single-shot autofocus. When the surface gets its size, it sets the
 * preview size, lets the activity recompute its crop rectangle, starts the preview and one focus
 * pass. Later focus requests run only after the previous focus callback has fired, and the camera
 * is released when the surface is destroyed or destroy is called.
 */
package hk.garnovia.games.camera;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ImageFormat;
import android.graphics.Paint;
import android.graphics.Rect;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.Toast;

import java.util.List;

/**
 * 
 * @description - 调用摄像头
 * 
 */
public class CameraView extends SurfaceView implements SurfaceHolder.Callback {

	private static final String TAG = "CameraView";

	public Camera.Size previewSize;
	public Camera mCamera; // 相机实体对象
	private SurfaceHolder mHolder;

	/**
	 * Set by the focus callback, and doAutoFocus starts a new pass only while this is true, so
	 * focus requests never overlap; it starts false, so nothing refocuses before the first
	 * callback.
	 */
	public boolean camAutoFocused = false;
	/**
	 * True only once continuous-picture focus mode has been applied.
	 */
	public boolean camCanContinousAuto = false;

	private Paint mPaint;
	private Camera.Parameters parameters;
	private Activity context;

	int[] dotsList;
	Rect rect;
	float ratio;
	private Camera.AutoFocusCallback camAutoFocusCallback;

	public CameraView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public CameraView(Context context) {
		super(context);
		init(context);
	}

	public void init(Context mContext) {
		mHolder = getHolder();
		mHolder.addCallback(this);
		mHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

		// The cast requires an Activity host, and surfaceCreated and surfaceChanged further cast
		// it to ScanActivity.
		context = (Activity) mContext;

		// Lets onDraw run for this SurfaceView, which otherwise skips drawing.
		setWillNotDraw(false);

		mPaint = new Paint();

		mPaint.setDither(true);
		mPaint.setColor(0xFFffffff);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeJoin(Paint.Join.ROUND);
		mPaint.setStrokeCap(Paint.Cap.ROUND);
		mPaint.setStrokeWidth(10);

	}

	/*
	 * When surface created
	 */
	@Override
	public void surfaceCreated(SurfaceHolder holder) {

		try {
			// Camera.open with no argument opens the first back-facing camera or returns null if
			// there is none; an exception here leaves mCamera null.
			mCamera = Camera.open();
		} catch (Exception e) { // not available
			if (mCamera != null) {
				mCamera.release();
			}
			mCamera = null;
			e.printStackTrace();
		}

		// If mCamera is null, the first call below throws and only the toast is shown.
		try {

			camAutoFocusCallback = new Camera.AutoFocusCallback() {
				public void onAutoFocus(boolean success, Camera cam) {
					Log.w(TAG, "Auto Focus Success = " + success);
					camAutoFocused = true;
				}
			};

			// PREVIEW SURFACE
			mCamera.setPreviewDisplay(holder);
			// Every frame goes to ScanActivity.onPreviewFrame, which decodes it as NV21, so the
			// format set below must stay NV21.
			mCamera.setPreviewCallback((ScanActivity) context);

			// / SET PREVIEW TO NV21
			parameters = mCamera.getParameters();
			parameters.setPreviewFormat(ImageFormat.NV21);
			mCamera.setParameters(parameters);
		} catch (Exception e) {
			Toast.makeText(getContext(), "Cannot set NV21?", Toast.LENGTH_SHORT).show();
		}

		try {
			// AUTO FOCUS prefetch support information
			parameters = mCamera.getParameters();
			List<String> focusModes = parameters.getSupportedFocusModes();
			// Continuous-picture mode is preferred, while plain auto mode focuses only when
			// autoFocus is called, which doAutoFocus does on taps and motion.
			if (focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
				// set the focus mode
				parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
				// set Camera parameters
				mCamera.setParameters(parameters);
				camCanContinousAuto = true;

				Log.w(TAG, "Device set to CONTINOUS auto focus.");
			} else if (focusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {

				// 通常所有支援 AutoFocus 的設備都會支援這個模式 (Camera autofocuses on single touch)
				parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
				// set Camera parameters
				mCamera.setParameters(parameters);

				Log.w(TAG, "Device set to auto focus.");

			} else {
				Log.w(TAG, "Device does not support auto focus at all!!");
			}

			mCamera.setParameters(parameters);
		} catch (Exception e) {
			Toast.makeText(getContext(), "Cannot set autofocus?", Toast.LENGTH_SHORT).show();
		}

	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {

		if (mCamera != null) {
			parameters = mCamera.getParameters();
			// Asks for a preview the size of the surface; if the camera rejects it, the old size
			// stays, which is why the size is read back below.
			parameters.setPreviewSize(w, h);
			try {
				mCamera.setParameters(parameters);
			} catch (Exception e) {
				Toast.makeText(getContext(), "Cannot set preview size?", Toast.LENGTH_SHORT).show();
			}
			previewSize = mCamera.getParameters().getPreviewSize();
			Log.w(TAG, "Preview Size :" + previewSize.width + "," + previewSize.height);

			((ScanActivity) context).updateRect();
			mCamera.startPreview();
			// Its callback sets camAutoFocused, which unlocks later doAutoFocus calls.
			mCamera.autoFocus(camAutoFocusCallback);
		}
		Log.w(TAG, "surfaceview W=" + w + " H=" + h);
	}

	/**
	 * SurfaceView被销毁时调用
	 */
	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// 关闭预览并释放资源
		if (mCamera != null) {
			// The callback is removed first so no frame reaches the activity once the camera is
			// released.
			mCamera.setPreviewCallback(null);
			mCamera.stopPreview();
			mCamera.release();
			mCamera = null;
		}
	}

	/**
	 * Only stores the values; onDraw draws nothing with them.
	 */
	public void drawCircle(int[] xylist, Rect _rect, float _ratio) {
		dotsList = xylist;
		rect = _rect;
		ratio = _ratio;

	}

	@Override
	public void onDraw(Canvas canvas) {
	}

	public void doAutoFocus() {
		if (mCamera != null && camAutoFocused) {
			// Cleared before the request so taps and motion events that arrive before the callback
			// add no more focus calls.
			camAutoFocused = false;
			try {
				mCamera.autoFocus(camAutoFocusCallback);
			} catch (Exception e) {
				// failed
			}
		}
	}

	/**
	 * Releases without calling stopPreview; a second call does nothing because mCamera is nulled.
	 */
	public void destroy() {
		if (mCamera != null) {
			mCamera.setPreviewCallback(null);
			mCamera.release();
			mCamera = null;
		}
	}

	public Camera getCamera() {
		return mCamera;
	}

	public Camera.Size getPreviewSize() {
		return previewSize;
	}

	/**
	 * Needs an open camera, and mCamera is null after destroy or surfaceDestroyed.
	 */
	public void stopPreview() {
		mCamera.stopPreview();
	}
}
