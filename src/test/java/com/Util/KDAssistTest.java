/*
 * Checks KDAssist's device helpers under Robolectric: the current time comes in seconds with its
 * millisecond fraction, and model info joins model and release with a comma after removing spaces.
 */
package com.Util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;

@RunWith(RobolectricTestRunner.class)
public class KDAssistTest {

	@Test
	public void currentTimeKeepsItsFraction() {
		// A result truncated to whole seconds would normally fall below before, so the check
		// fails.
		double before = System.currentTimeMillis() / 1000.0;
		double time = KDAssist.androidGetCurrentTime();
		double after = System.currentTimeMillis() / 1000.0;
		assertTrue(before + " <= " + time + " <= " + after, before <= time && time <= after);
	}

	@Test
	public void modelInfoHasNoSpaces() {
		ShadowBuild.setModel("Galaxy Note 3");
		ShadowBuild.setVersionRelease("4.4 W");
		assertEquals("GalaxyNote3,4.4W", KDAssist.androidGetModelInfo());
	}
}
