/*
 * Drives the Chameleon tab, the first one shown after start. It covers colour picking by touch on
 * the ColorCircle ring and the on/off switch. It also covers the Beam message built from the
 * ring's centre colour, the DATA dialog shown after a push, and the links and about dialog behind
 * the header images and the edit menu. Beam is checked by calling the callbacks that the app
 * registered on the shadowed adapter, since no second device is present. Other test classes reuse
 * text and moveAlongRing.
 */
package com.ralvelor.nfcchameleon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.nfc.NdefMessage;
import android.view.MotionEvent;
import android.widget.PopupMenu;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPopupMenu;

@RunWith(RobolectricTestRunner.class)
public class ChameleonTabTest extends AppTest {

	/** The message that the registered Beam callback creates now. */
	private NdefMessage beamed() {
		// The event passed to the callback is null, so these tests see only the message that the
		// callback builds.
		return shadowOf(adapter).getNdefPushMessageCallback().createNdefMessage(null);
	}

	/** The text of a text record with the language "en". */
	static String text(NdefMessage message) {
		byte[] payload = message.getRecords()[0].getPayload();
		// A text record's payload starts with a status byte and then the language code. For "en"
		// that header is 1 + 2 = 3 bytes, and the rest is the UTF-8 text.
		return new String(payload, 3, payload.length - 3, StandardCharsets.UTF_8);
	}

	private String nextStarted() {
		return shadowOf(app).getNextStartedActivity().getDataString();
	}

	/**
	 * Moves a touch along the ring from its right to its bottom, with a frame drawn between the
	 * events as the screen does.
	 */
	static void moveAlongRing(ColorCircle ring, float radius) {
		Canvas screen = new Canvas(Bitmap.createBitmap(ring.getWidth(), ring.getHeight(),
				Bitmap.Config.ARGB_8888));
		float x = ring.getWidth() / 2f;
		float y = ring.getHeight() / 2f;
		ring.draw(screen);
		// The touch goes down radius pixels right of the centre, at angle 0. It then moves to
		// radius pixels below the centre, which is a quarter turn clockwise because screen y grows
		// downward.
		ring.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x + radius, y, 0));
		ring.draw(screen);
		// The move comes 10 ms after the down, which gives it a later event time than the down.
		ring.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, x, y + radius, 0));
	}

	@Test
	public void touchMovedAlongTheRingPicksItsColour() {
		start();
		ColorCircle ring = (ColorCircle) activity.findViewById(R.id.colorView1);
		moveAlongRing(ring, new UtilManager(app).calculateRadius(3.6));
		// A quarter turn below the centre lies halfway between magenta and blue.
		assertEquals(0xFF8000FF, ring.getColor());
	}

	@Test
	public void switchOffGreysTheRingAndSetsOnOff() {
		start();
		ColorCircle ring = (ColorCircle) activity.findViewById(R.id.colorView1);
		int colour = ring.getColor();

		activity.findViewById(R.id.onOff).performClick();
		// Switching off keeps the colour but drops its alpha to 0x55, which greys the ring.
		assertEquals(0x55, Color.alpha(ring.getColor()));
		assertEquals(activity.getString(R.string.chameleon_passive_2), shown(R.id.declaration_1_on_off));
		assertEquals(activity.getString(R.string.chameleon_passive_3), shown(R.id.declaration_2_on_off));
		// Leaving the app and coming back keeps the switch's config.
		controller.pause().resume();
		// The beamed colour is the ring's starting centre colour FFB500, followed by the switch's
		// config.
		assertEquals("RGB:FFB500.CFG:ONOFF", text(beamed()));

		activity.findViewById(R.id.onOff).performClick();
		assertEquals(colour, ring.getColor());
		assertEquals(activity.getString(R.string.chameleon_active_1), shown(R.id.declaration_1_on_off));
		assertEquals("RGB:FFB500", text(beamed()));
	}

	@Test
	public void beamSendsTheCentreColourAndShowsTheBytesSent() {
		start();
		NdefMessage message = beamed();
		assertEquals("RGB:FFB500", text(message));

		// Calling the completion callback directly stands for a finished push. The app answers
		// with the DATA dialog.
		shadowOf(adapter).getOnNdefPushCompleteCallback().onNdefPushComplete(null);
		idle();
		AlertDialog data = dialog("DATA");
		// The dialog lists the sent bytes in Arrays.toString form, that is, signed values in
		// brackets separated by commas.
		assertEquals(Arrays.toString(message.toByteArray()), shadowOf(data).getMessage().toString());
	}

	@Test
	public void headerImagesOpenTheDemoDocsAndTheVendorSite() {
		start();
		activity.findViewById(R.id.header_little_new).performClick();
		assertEquals("https://app.docs.example/demo", nextStarted());
		activity.findViewById(R.id.nxp_logo_new_little).performClick();
		assertEquals("http://www.vendor.example", nextStarted());
	}

	@Test
	public void editMenuOpensDownloadsSiteAndAbout() {
		start();
		activity.findViewById(R.id.edit_state).performClick();
		PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
		// Calling the menu's listener directly reaches each item's action without the popup having
		// to be laid out on screen.
		PopupMenu.OnMenuItemClickListener menu = shadowOf(popup).getOnMenuItemClickListener();

		menu.onMenuItemClick(popup.getMenu().findItem(R.id.info));
		assertEquals("http://downloads.example/nfcchameleon", nextStarted());
		menu.onMenuItemClick(popup.getMenu().findItem(R.id.site));
		assertEquals("http://www.vendor.example", nextStarted());
		menu.onMenuItemClick(popup.getMenu().findItem(R.id.about));
		// The about item opens a dialog and not an activity, so the dialog is looked up by its
		// title.
		String about = shadowOf(dialog("NFC Chameleon App")).getMessage().toString();
		assertTrue(about, about.startsWith("App to control the lamp"));
	}
}
