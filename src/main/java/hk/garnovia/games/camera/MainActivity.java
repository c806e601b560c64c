/*
 * Landscape start screen whose two buttons open ScanActivity for a result, passing scan type "mtr"
 * or "mms", then shows the returned result code as the found pattern.
 */
package hk.garnovia.games.camera;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import hk.garnovia.games.R;

public class MainActivity extends Activity {
	private static final String TAG = "MainActivity";
	/**
	 * Shared by both buttons, and each click overwrites "scantype" before the bundle is copied
	 * into the intent.
	 */
	Bundle bundle = new Bundle();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_main);
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);

		Button btnScanMtr = (Button) this.findViewById(R.id.btn_mainScanMTR);
		Button btnScanMms = (Button) this.findViewById(R.id.btn_mainScanMMS);

		btnScanMtr.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				bundle.putString("scantype", "mtr");
				Intent intent = new Intent(MainActivity.this, ScanActivity.class);
				intent.putExtras(bundle);
				MainActivity.this.startActivityForResult(intent, 1);
			}
		});

		btnScanMms.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				bundle.putString("scantype", "mms");
				Intent intent = new Intent(MainActivity.this, ScanActivity.class);
				intent.putExtras(bundle);
				MainActivity.this.startActivityForResult(intent, 1);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.w(TAG, "requestCode:" + requestCode);
		Log.w(TAG, "resultCode:" + resultCode);

		TextView tv_label = (TextView) this.findViewById(R.id.textView1);
		// ScanActivity sets the result code to 10 plus the pattern index for "mms" scans and 20
		// plus it otherwise, so index 2 on an "mtr" scan shows 22; leaving by the back button sets
		// no result, so 0 (RESULT_CANCELED) is shown.
		tv_label.setText("OK we have found pattern code : " + resultCode);
	}

}
