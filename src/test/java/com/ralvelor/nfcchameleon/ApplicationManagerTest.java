/*
 * Checks how ApplicationManager starts: the order of its tabs, a disclaimer that stays away once
 * it is agreed, the Settings dialog when NFC is off, and foreground dispatch bound to resume and
 * pause. Each test calls start after AppTest has set NFC as present and on. A test that needs
 * another device state changes the adapter before start.
 */
package com.ralvelor.nfcchameleon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.provider.Settings;
import android.widget.TabHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowTabHost;

@RunWith(RobolectricTestRunner.class)
public class ApplicationManagerTest extends AppTest {

	@Test
	public void startShowsChameleonTabFirstThenCard() {
		start();
		TabHost tabHost = (TabHost) activity.findViewById(android.R.id.tabhost);
		ShadowTabHost tabs = shadowOf(tabHost);
		assertEquals("Chameleon", shadowOf(tabs.getSpecByTag("chameleon")).getIndicatorLabel());
		assertEquals("Card", shadowOf(tabs.getSpecByTag("card")).getIndicatorLabel());
		assertEquals("chameleon", tabHost.getCurrentTabTag());
		assertNotNull(activity.findViewById(R.id.onOff));
	}

	@Test
	public void disclaimerShowsUntilAgreed() {
		start();
		dialog("Disclaimer").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		// Agreeing stores firstrun as false in the Disclaimer preferences. The second start reads
		// that value and must not show the dialog again.
		assertFalse(app.getSharedPreferences("Disclaimer", Context.MODE_PRIVATE)
				.getBoolean("firstrun", true));

		start();
		assertFalse(dialogTitles().contains("Disclaimer"));
	}

	@Test
	public void nfcOffOffersTheNfcSettings() {
		shadowOf(adapter).setEnabled(false);
		start();
		AlertDialog settings = dialog("Settings");
		String message = shadowOf(settings).getMessage().toString();
		// (?s) lets the dot span line breaks, and \W* skips the spaces and punctuation between the
		// NFC label and its cross mark.
		assertTrue(message, message.matches("(?s).*NFC:\\W*\u2716.*"));

		settings.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		// The positive button leads to Android's NFC settings screen, not to the general settings.
		assertEquals(Settings.ACTION_NFC_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
	}

	@Test
	public void foregroundDispatchRunsWhileResumed() {
		start();
		assertEquals(activity, shadowOf(adapter).getEnabledActivity());
		assertNull(shadowOf(adapter).getDisabledActivity());
		// Pausing must disable the dispatch for the same activity that resuming enabled.
		controller.pause();
		assertEquals(activity, shadowOf(adapter).getDisabledActivity());
	}
}
