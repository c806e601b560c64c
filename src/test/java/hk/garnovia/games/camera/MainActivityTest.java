/*
 * Checks that the MTR and MMS buttons each start ScanActivity for a result with request code 1 and
 * their scantype extra, and that a returned result code is shown in textView1.
 */
package hk.garnovia.games.camera;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import android.widget.TextView;

import hk.garnovia.games.R;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Test
	public void buttonsOpenScanWithTheirTypeAndTheResultShowsInTheLabel() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

		activity.findViewById(R.id.btn_mainScanMTR).performClick();
		// Each getNext call takes the oldest unread start, so the two clicks are read back in
		// order.
		IntentForResult mtr = shadowOf(activity).getNextStartedActivityForResult();
		activity.findViewById(R.id.btn_mainScanMMS).performClick();
		IntentForResult mms = shadowOf(activity).getNextStartedActivityForResult();

		assertEquals(ScanActivity.class.getName(), mtr.intent.getComponent().getClassName());
		assertEquals("mtr", mtr.intent.getStringExtra("scantype"));
		assertEquals(1, mtr.requestCode);
		assertEquals(ScanActivity.class.getName(), mms.intent.getComponent().getClassName());
		assertEquals("mms", mms.intent.getStringExtra("scantype"));
		assertEquals(1, mms.requestCode);

		// Sends result code 11 with null data; the label reads only the code.
		shadowOf(activity).receiveResult(mms.intent, 11, null);
		assertEquals("OK we have found pattern code : 11",
				((TextView) activity.findViewById(R.id.textView1)).getText().toString());
	}
}
