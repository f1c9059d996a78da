/*
 * Base for the Robolectric tests of ApplicationManager. Before each test it declares the NFC
 * feature and turns the shadowed adapter on. Each test then calls start, which builds and resumes
 * the activity and drains the main looper. The fields it fills are shared with subclasses, so
 * start must run before shown, and a second start replaces controller and activity. The static
 * helpers find showing AlertDialogs by title in Robolectric's record of shown dialogs.
 */
package com.ralvelor.nfcchameleon;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.nfc.NfcAdapter;
import android.os.Looper;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * Starts ApplicationManager as Android does, on a device whose NFC is present and on; Robolectric's
 * NFC shadows stand in for the phone's NFC hardware.
 */
public abstract class AppTest {

	protected Application app;
	protected NfcAdapter adapter;
	protected ActivityController<ApplicationManager> controller;
	protected ApplicationManager activity;

	@Before
	public void nfcPresentAndOn() {
		app = RuntimeEnvironment.getApplication();
		// The feature is declared before getDefaultAdapter is called, because without it the
		// adapter comes back null, which NoNfcDeviceTest relies on.
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
		adapter = NfcAdapter.getDefaultAdapter(app);
		shadowOf(adapter).setEnabled(true);
	}

	protected ApplicationManager start() {
		// setup takes the activity through create, start and resume, so the foreground NFC
		// dispatch is already registered when this returns.
		controller = Robolectric.buildActivity(ApplicationManager.class).setup();
		activity = controller.get();
		idle();
		return activity;
	}

	protected static void idle() {
		// Runs the tasks posted to the main thread, such as dialogs and toasts, so the test can
		// see their effects.
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected String shown(int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static String title(Dialog dialog) {
		return String.valueOf(shadowOf((AlertDialog) dialog).getTitle());
	}

	/** The titles of the dialogs that are showing now. */
	protected static List<String> dialogTitles() {
		List<String> titles = new ArrayList<String>();
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			// Robolectric's list still holds dismissed dialogs, so only the ones still showing
			// count.
			if (dialog.isShowing())
				titles.add(title(dialog));
		}
		return titles;
	}

	protected static AlertDialog dialog(String title) {
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog.isShowing() && title.equals(title(dialog)))
				return (AlertDialog) dialog;
		}
		throw new AssertionError("no dialog " + title + " in " + dialogTitles());
	}
}
