/*
 * Runs ApplicationManager on a device where the NFC feature is not declared. The default adapter
 * is then null, and the checks on the adapter that AppTest makes are skipped. The app must still
 * offer the NFC settings and let both tabs open.
 */
package com.ralvelor.nfcchameleon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TabHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Starts ApplicationManager on a device without NFC, where the manager reports no adapter. */
@RunWith(RobolectricTestRunner.class)
public class NoNfcDeviceTest extends AppTest {

	/** Replaces the set-up of AppTest: the device does not declare the NFC feature. */
	@Override
	@Before
	public void nfcPresentAndOn() {
	}

	@Test
	public void startOffersTheNfcSettingsAndBothTabsOpen() {
		start();
		String message = shadowOf(dialog("Settings")).getMessage().toString();
		// Both NFC and Beam must be marked with a cross, in that order.
		assertTrue(message, message.matches("(?s).*NFC:\\W*\u2716.*Beam:\\W*\u2716.*"));

		TabHost tabHost = (TabHost) activity.findViewById(android.R.id.tabhost);
		tabHost.setCurrentTab(1);
		idle();
		// Without an adapter the Card tab still opens, under its tag "card".
		assertEquals("card", tabHost.getCurrentTabTag());
	}
}
