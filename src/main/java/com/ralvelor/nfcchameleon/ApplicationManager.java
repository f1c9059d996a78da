/*
 * Hosts the two tabs and wires NFC for them: it hands itself and a UtilManager to the shared
 * NFCManager singleton, registers itself for Beam message creation and push completion, and sends
 * tag intents to NFCManager through foreground dispatch while resumed. On first launch it shows a
 * disclaimer whose acceptance is stored in preferences. On create and on each resume it checks NFC
 * and Beam and offers the system settings or exits. A Beam push builds its message on demand and
 * keeps it in m_msg, and when the push completes the handler shows its bytes in a dialog on the
 * main thread.
 */
package com.ralvelor.nfcchameleon;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.nfc.NdefMessage;
import android.nfc.NfcAdapter;
import android.nfc.NfcEvent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTabHost;
import android.text.Html;
import android.widget.TabHost;

import java.util.Arrays;

/*
 * checks whether NFC and Beam are enabled, otherwise offers the NFC settings
 * or quits the app
 */

public class ApplicationManager extends FragmentActivity implements
		NfcAdapter.CreateNdefMessageCallback, NfcAdapter.OnNdefPushCompleteCallback,
		TabHost.OnTabChangeListener {

	// Message 1 comes from onNdefPushComplete and opens the dialog of the pushed message.
	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1)
				openWriteDialog();
		}
	};
	/**
	 * Shared singleton; onCreate hands it this activity and the UtilManager, and both tabs fetch
	 * the same instance.
	 */
	private NFCManager m_manager;
	/**
	 * Last message built for Beam; it stays null until createNdefMessage runs, and openWriteDialog
	 * reads it.
	 */
	private NdefMessage m_msg;
	/**
	 * Kept so checkNFCAndBeamState does not stack a second settings dialog over one that is still
	 * showing.
	 */
	private AlertDialog m_settingsDialog;
	private UtilManager m_utilManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		getActionBar().hide();
		// m_manager is assigned here, before checkNFCAndBeamState dereferences it a few lines
		// below.
		m_manager = NFCManager.getInstance();
		m_manager.setContext(this);
		m_manager.setApplication(this);

		m_utilManager = new UtilManager(this);
		m_manager.setUtilManager(m_utilManager);

		// The first-run flag stays true until Agree is pressed, so cancelling the disclaimer shows
		// it again on the next launch.
		if (applicationFirstCall())
			openFirstCallDialog();

		checkNFCAndBeamState();

		// Without an adapter no Beam callbacks are registered, so createNdefMessage and the push
		// dialog never run.
		if (m_manager.getNFCAdapter() != null) {
			m_manager.getNFCAdapter().setNdefPushMessageCallback(this, this);
			m_manager.getNFCAdapter().setOnNdefPushCompleteCallback(this, this);
		}

		initTabs();
	}

	@TargetApi(Build.VERSION_CODES.KITKAT)
	public void beamONOFF(boolean value) {
		// A null message callback turns off Beam pushing for this activity. The push-complete
		// callback stays registered. Without an adapter there is nothing to turn on or off.
		m_manager = NFCManager.getInstance();
		if (m_manager.getNFCAdapter() == null)
			return;
		if (value)
			m_manager.getNFCAdapter().setNdefPushMessageCallback(this, this);
		else
			m_manager.getNFCAdapter().setNdefPushMessageCallback(null, this);
	}

	@Override
	public void onNewIntent(Intent intent) {
		// Tag intents from foreground dispatch arrive here; the manager receives the intent first
		// and then processes it.
		m_manager.setIntent(intent);
		m_manager.progress();
	}

	@Override
	public void onResume() {
		super.onResume();
		checkNFCAndBeamState();
		final NFCManager manager = NFCManager.getInstance();
		manager.setContext(this);

		if (manager.checkDeviceHasNFC()) {
			// The pending intent targets this same activity with FLAG_ACTIVITY_SINGLE_TOP, so a
			// scanned tag comes back through onNewIntent instead of starting a new instance. Null
			// filters and tech lists let it catch any tag while in the foreground.
			final PendingIntent intent = PendingIntent.getActivity(this, 0,
					new Intent(this, getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP),
					0);

			final NfcAdapter adapter = NfcAdapter.getDefaultAdapter(this);
			if (adapter != null) {
				adapter.enableForegroundDispatch(this, intent, null, null);
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();

		final NfcAdapter adapter = NfcAdapter.getDefaultAdapter(this);
		if (adapter != null) {
			// Foreground dispatch is only allowed while resumed, so it is turned off here to pair
			// with onResume.
			adapter.disableForegroundDispatch(this);
		}
	}

	@Override
	public NdefMessage createNdefMessage(NfcEvent event) {
		// Runs when a Beam peer is in range. The manager's colour text is wrapped into an NDEF
		// message, and a separately built message from the same text is kept in m_msg for the
		// dialog after the push.
		String msg = m_manager.createColorMessage();
		m_msg = m_manager.createMessage(msg);
		return m_manager.createMessage(msg);
	}

	@Override
	public void onNdefPushComplete(NfcEvent event) {
		// The push-complete callback usually runs off the main thread, so the dialog is started
		// through mHandler, which was created on the main thread.
		mHandler.obtainMessage(1).sendToTarget();
	}


	private boolean applicationFirstCall() {
		// Same file and key that the Agree button writes; a missing key reads as true, so a fresh
		// install counts as a first run.
		final SharedPreferences prefs = getSharedPreferences("Disclaimer", Context.MODE_PRIVATE);
		return prefs.getBoolean("firstrun", true);
	}

	public void openWriteDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("DATA");
		// Shows the pushed message as a bracketed list of signed byte values.
		builder.setMessage(Arrays.toString(m_msg.toByteArray()));
		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.cancel();
			}
		});

		AlertDialog alert = builder.create();
		alert.show();
	}

	private void openFirstCallDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setCancelable(true);
		builder.setTitle("Disclaimer");
		builder.setMessage(Html.fromHtml(m_utilManager.getDisclaimer()));
		builder.setPositiveButton("Agree", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				final SharedPreferences prefs = getSharedPreferences("Disclaimer",
						Context.MODE_PRIVATE);
				// commit writes synchronously, so the flag is stored before the dialog closes.
				prefs.edit().putBoolean("firstrun", false).commit();
			}
		});
		builder.setNegativeButton("Disagree", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.cancel();
				// Disagreeing ends the whole process rather than just finishing the activity.
				System.exit(0);
			}
		});

		AlertDialog alert = builder.create();
		alert.show();
	}

	private void initTabs() {
		final FragmentTabHost tabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
		tabHost.setOnTabChangedListener(this);
		tabHost.setup(getApplicationContext(), getSupportFragmentManager(), R.id.realtabcontent);
		tabHost.addTab(tabHost.newTabSpec("chameleon").setIndicator("Chameleon"),
				ChameleonTab.class, null);
		tabHost.addTab(tabHost.newTabSpec("card").setIndicator("Card"), CardTab.class, null);
	}

	/**
	 * This runs from both onCreate and onResume, so the dialog reappears on each resume while NFC
	 * or Beam is still off, unless the last one is still showing. It returns false only when both
	 * are off. "Yes" opens the system NFC settings and "NO" exits the process.
	 */
	@SuppressLint("NewApi")
	public boolean checkNFCAndBeamState() {
		// A device without NFC has no adapter, so Beam counts as off.
		boolean beamEnabled = m_manager.getNFCAdapter() != null
				&& m_manager.getNFCAdapter().isNdefPushEnabled();
		boolean nfcEnabled = m_manager.checkDeviceHasNFC();
		// The marks are HTML numeric character references, one for on and one for off, rendered by
		// Html.fromHtml below.
		String beamState = beamEnabled ? "&#10004" : "&#10006";
		String dialog = "Adjustment of NFC settings required:<br><br><b>NFC: &nbsp"
				+ (nfcEnabled ? "&#10004" : "&#10006") + "<br>Beam:" + beamState
				+ "</b><br><br>Continue with settings?";

		if ((!nfcEnabled || !beamEnabled)
				&& (m_settingsDialog == null || !m_settingsDialog.isShowing())) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setCancelable(true);
			builder.setTitle("Settings");
			builder.setMessage(Html.fromHtml(dialog));

			builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					// Returning from the settings screen resumes the activity, and onResume runs
					// this check again.
					startActivity(new Intent(android.provider.Settings.ACTION_NFC_SETTINGS));
				}
			});

			builder.setNegativeButton("NO", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					dialog.cancel();
					System.exit(0);
				}
			});

			AlertDialog alert = builder.create();
			alert.show();
			m_settingsDialog = alert;
		}
		return beamEnabled || nfcEnabled;
	}

	@Override
	public void onTabChanged(String tabId) {
		// Each tab switch turns the Beam message callback back on and clears the RW flag; CardTab
		// sets RW to true in its own view setup.
		beamONOFF(true);
		m_manager.setRW(false);
	}
}
