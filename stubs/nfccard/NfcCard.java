/*
 * Stand-in for an NFC card, for the tests: Robolectric has no NFC service behind its Tag. This
 * card holds one NDEF message and answers the tag service calls that the framework's own Ndef
 * and NdefFormatable make, so that they read, write and format it.
 */
package nfccard;

import android.content.Intent;
import android.nfc.INfcTag;
import android.nfc.NdefMessage;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.Ndef;
import android.nfc.tech.TagTechnology;
import android.os.Bundle;

public class NfcCard extends INfcTag.Default {

	private static final int SUCCESS = 0;

	private NdefMessage message;
	private boolean formatted;

	/** A card that holds message. */
	public NfcCard(NdefMessage message) {
		this.message = message;
		this.formatted = true;
	}

	/** A blank card, which only NdefFormatable opens. */
	public NfcCard() {
	}

	public NdefMessage getMessage() {
		return message;
	}

	/**
	 * The intent by which Android's NFC service hands this card to the app in the foreground: its
	 * Tag, connected with the technology the app opens, and its message.
	 */
	public Intent discovered() {
		int technology = formatted ? TagTechnology.NDEF : TagTechnology.NDEF_FORMATABLE;
		Bundle extras = null;
		if (formatted) {
			extras = new Bundle();
			extras.putParcelable(Ndef.EXTRA_NDEF_MSG, message);
			extras.putInt(Ndef.EXTRA_NDEF_MAXLENGTH, 1024);
			extras.putInt(Ndef.EXTRA_NDEF_CARDSTATE, Ndef.NDEF_MODE_READ_WRITE);
			extras.putInt(Ndef.EXTRA_NDEF_TYPE, Ndef.TYPE_2);
		}
		Tag tag = new Tag(new byte[] { 4, 1, 2, 3 }, new int[] { technology },
				new Bundle[] { extras }, 1, 0, this);
		tag.setConnectedTechnology(technology);

		Intent intent = new Intent(NfcAdapter.ACTION_TAG_DISCOVERED);
		intent.putExtra(NfcAdapter.EXTRA_TAG, tag);
		if (formatted)
			intent.putExtra(NfcAdapter.EXTRA_NDEF_MESSAGES, new NdefMessage[] { message });
		return intent;
	}

	@Override
	public boolean isTagUpToDate(long cookie) {
		// Every cookie counts as current here, whereas Android's NFC service answers false for a
		// tag that has left the field.
		return true;
	}

	@Override
	public boolean isNdef(int handle) {
		return formatted;
	}

	@Override
	public int ndefWrite(int handle, NdefMessage written) {
		// Keeps any message and reports success, with no size check, unlike a real card.
		message = written;
		return SUCCESS;
	}

	@Override
	public int formatNdef(int handle, byte[] key) {
		formatted = true;
		return SUCCESS;
	}
}
