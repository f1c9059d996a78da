/*
 * Drives the Card tab, tab 1, with cards from NfcCard. Each card's discovered intent reaches the
 * activity through controller.newIntent, as foreground dispatch delivers it. In read mode the
 * tests check the ring colour, the shown text and the toast. In write mode, switched by
 * switchReadWrite, they check what was written back into the card's message. The written text
 * depends on the spinner position and on whether the ring has been moved. Toasts are read through
 * ShadowToast, so a test's latest toast is the last one the app showed.
 */
package com.ralvelor.nfcchameleon;

import static com.ralvelor.nfcchameleon.ChameleonTabTest.moveAlongRing;
import static com.ralvelor.nfcchameleon.ChameleonTabTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.view.View;
import android.widget.Spinner;
import android.widget.TabHost;

import nfccard.NfcCard;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CardTabTest extends AppTest {

	/**
	 * Spinner position whose preset is written as Purple, as writeModeWritesThePickedPresetByName
	 * checks.
	 */
	private static final int PURPLE = 8;

	private static NfcCard card(String text) {
		// A text record with language "en", so ChameleonTabTest.text can read it back by skipping
		// three header bytes.
		return new NfcCard(new NdefMessage(NdefRecord.createTextRecord("en", text)));
	}

	private void showTab(int tab) {
		((TabHost) activity.findViewById(android.R.id.tabhost)).setCurrentTab(tab);
		idle();
	}

	private void openCardTab() {
		start();
		showTab(1);
	}

	private void openCardTabInWriteMode() {
		openCardTab();
		activity.findViewById(R.id.switchReadWrite).performClick();
	}

	private void hold(NfcCard card) {
		controller.newIntent(card.discovered());
		idle();
	}

	private void pick(int setting) {
		((Spinner) activity.findViewById(R.id.settings_spinner)).setSelection(setting);
		idle();
	}

	private ColorCircle ring() {
		return (ColorCircle) activity.findViewById(R.id.colorView1);
	}

	@Test
	public void readingACardShowsItsColourAndConfig() {
		openCardTab();
		hold(card("RGB:00FF00.CFG:ONOFF"));
		// The ring colour carries full alpha in front of the card's RGB, 00FF00 giving 0xFF00FF00.
		// The CFG:ONOFF part is shown as TOGGLE.
		assertEquals(0xFF00FF00, ring().getColor());
		assertEquals("TOGGLE", shown(R.id.showColorText));
		assertEquals("Color successfully read!", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void readingAPresetNameUnknownTextOrNoTag() {
		openCardTab();
		hold(card("Purple"));
		assertEquals(0xFF800080, ring().getColor());
		assertEquals("Purple", shown(R.id.showColorText));

		// A text that is neither a preset name nor RGB gives the read error and leaves the colour
		// from the previous card.
		hold(card("Lamp"));
		assertEquals("ERROR: Could not read color!", ShadowToast.getTextOfLatestToast());
		assertEquals(0xFF800080, ring().getColor());

		// An intent without EXTRA_TAG is reported as having no tag.
		controller.newIntent(new Intent(NfcAdapter.ACTION_TAG_DISCOVERED));
		idle();
		assertEquals("No Tag. Waiting...", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void readingRgbTextWithoutAValidColourShowsTheReadError() {
		openCardTab();
		hold(card("RGB"));
		assertEquals("ERROR: Could not read color!", ShadowToast.getTextOfLatestToast());
		hold(card("RGB:00GG00"));
		// Both cards gave a toast, and both were the read error.
		assertEquals(2, ShadowToast.shownToastCount());
		assertEquals("ERROR: Could not read color!", ShadowToast.getTextOfLatestToast());
		// The ring stays at its starting colour, FFB500 with full alpha, after the two failed
		// reads.
		assertEquals(0xFFFFB500, ring().getColor());
	}

	@Test
	public void shownAgainTheCardTabKeepsTheColourOfTheReadPreset() {
		openCardTab();
		hold(card("Red"));
		showTab(0);
		showTab(1);
		assertEquals(0xFFFF0000, ring().getColor());
		assertEquals("Red", shown(R.id.showColorText));

		hold(card("RGB:00FF00.CFG:ONOFF"));
		showTab(0);
		showTab(1);
		assertEquals("TOGGLE", shown(R.id.showColorText));
		// After the tab is shown again, an RGB card keeps its config text, but the ring returns to
		// the starting colour. A preset, checked above, keeps its own colour.
		assertEquals(0xFFFFB500, ring().getColor());
	}

	@Test
	public void writeModeWritesThePickedPresetByName() {
		openCardTabInWriteMode();
		assertEquals(activity.getString(R.string.write_1), shown(R.id.declaration_1_write));
		assertEquals(activity.getString(R.string.write_3), shown(R.id.declaration_3_write));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.settings_spinner).getVisibility());

		pick(PURPLE);
		NfcCard card = card("RGB:000000");
		hold(card);
		assertEquals("Purple", text(card.getMessage()));
		assertEquals("Color successfully written!", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void writeModeWritesTheRingColourWithThePickedConfig() {
		openCardTabInWriteMode();
		pick(PURPLE);
		moveAlongRing(ring(), new UtilManager(app).calculateRadius(3.6));
		NfcCard card = card("Purple");
		hold(card);
		// Once the ring has been moved, the ring colour is written as RGB:8000FF in place of the
		// picked preset's name.
		assertEquals("RGB:8000FF", text(card.getMessage()));

		pick(1);
		hold(card);
		// Spinner position 1 adds .CFG:ONOFF after the colour.
		assertEquals("RGB:8000FF.CFG:ONOFF", text(card.getMessage()));
	}

	@Test
	public void writingToABlankCardFormatsItWithTheMessage() {
		openCardTabInWriteMode();
		pick(PURPLE);
		// A card built without a message reports itself as not NDEF, so the app has to format it
		// before the message is written.
		NfcCard blank = new NfcCard();
		hold(blank);
		assertEquals("Purple", text(blank.getMessage()));
	}

	@Test
	public void backOnTheChameleonTabACardChangesNothing() {
		openCardTab();
		showTab(0);
		NfcCard card = card("RGB:00FF00");
		hold(card);
		// On the Chameleon tab the intent gives no toast and leaves the ring as it was.
		assertNull(ShadowToast.getLatestToast());
		assertEquals(0xFFFFB500, ring().getColor());
	}
}
