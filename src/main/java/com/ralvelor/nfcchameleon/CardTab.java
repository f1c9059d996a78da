/*
 * Builds the Card tab, whose switch moves between a read mode, which shows the current config text
 * and has the circle draw a line, and a write mode, which shows a spinner of settings and a finger
 * circle. The settings come from the string array settings, each entry "key:value".
 * getSettingsItem splits them for the adapter, the config text lookup and the spinner listener.
 * Positions 0 to 2 set a config word on the shared NFCManager, later positions paint the circle
 * with the entry's colour, and touching the circle puts the spinner back to 0.
 */
package com.ralvelor.nfcchameleon;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.PopupMenu;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import java.util.ArrayList;

@SuppressLint("NewApi")
public class CardTab extends Fragment {

	/**
	 * Fallback colour for the circle and finger circle when no settings entry supplies one.
	 */
	private static final String INIT_COLOR = "#FFB500";
	/**
	 * Passed to UtilManager.calculateRadius to size the circle; ChameleonTab uses the same value,
	 * so both circles match.
	 */
	private static final double SCALE_RADIUS = 3.6;
	private UtilManager m_utilManager;
	private NFCManager m_nfcManager;
	private Switch m_readWriteSwitch;
	private TextView m_showColorText;
	private Spinner m_configSpinner;
	private ArrayAdapter<CharSequence> m_configAdapter;
	private ColorCircle m_colorCircle;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle saveInstanceState) {
		// The order matters: the switch listener uses m_showColorText and m_configSpinner, which
		// initTextViews and initSpinners assign, and executeSpinner needs the spinner and circle
		// already set.
		final View v = inflater.inflate(R.layout.card_frame, container, false);
		initManager(v);
		initReadWriteSwitch(v);
		m_utilManager.createHeaderButtons(v);
		createEditButton(v);
		initSpinners(v);
		initTextViews(v);
		executeSpinner();
		return v;
	}



	private void initManager(View v) {
		m_utilManager = new UtilManager(this.getActivity().getApplicationContext());
		m_nfcManager = NFCManager.getInstance();
		// Starts in read mode: write off and RW on, matching the switch, which initReadWriteSwitch
		// checks; the config is empty and Beam is told off.
		m_nfcManager.setOnOffSwitch(true);
		m_nfcManager.setFragment(this);
		m_nfcManager.setWrite(false);

		m_colorCircle = (ColorCircle) v.findViewById(R.id.colorView1);
		m_colorCircle.setRadius(m_utilManager.calculateRadius(SCALE_RADIUS));
		m_colorCircle.setColor(Color.parseColor(INIT_COLOR));
		m_colorCircle.setFingerCircle(Color.parseColor(INIT_COLOR));
		m_colorCircle.setCenterPaint(false);
		m_nfcManager.setColorManager(m_colorCircle);
		m_nfcManager.setBeamONOFF(false);

		m_nfcManager.setRW(true);
		m_nfcManager.setConfig("");
		m_colorCircle.modusReadDrawLine(true);
	}

	private void initReadWriteSwitch(final View view) {
		m_readWriteSwitch = (Switch) view.findViewById(R.id.switchReadWrite);
		// Checked means read. It is set before the listener is attached, so no callback fires
		// while m_showColorText and m_configSpinner are still null.
		m_readWriteSwitch.setChecked(true);
		m_readWriteSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				final TextView declaration_1 = (TextView) view.findViewById(R.id.declaration_1_write);
				final TextView declaration_2 = (TextView) view.findViewById(R.id.declaration_2_write);
				final TextView declaration_3 = (TextView) view.findViewById(R.id.declaration_3_write);
				if (isChecked) {
					declaration_1.setText(R.string.read_1);
					declaration_2.setText(R.string.read_2);
					declaration_3.setVisibility(View.INVISIBLE);
					m_showColorText.setVisibility(View.VISIBLE);
					m_configSpinner.setVisibility(View.INVISIBLE);
					m_colorCircle.setFingerCirclePaint(false);
					m_colorCircle.modusReadDrawLine(true);
				} else {
					declaration_1.setText(R.string.write_1);
					declaration_2.setText(R.string.write_2);
					declaration_3.setText(R.string.write_3);
					declaration_3.setVisibility(View.VISIBLE);
					m_configSpinner.setVisibility(View.VISIBLE);
					m_showColorText.setVisibility(View.INVISIBLE);
					m_colorCircle.setFingerCirclePaint(true);
					m_colorCircle.modusReadDrawLine(false);
				}
				m_colorCircle.invalidate();
				 // The manager's write flag is the inverse of the switch: unchecked, that is write
				 // mode, sets it to true.
				 m_nfcManager.setWrite(!isChecked);
			}
		});
		m_readWriteSwitch.setSelected(false);

		view.invalidate();
		view.forceLayout();
		view.requestLayout();

		m_readWriteSwitch.invalidate();
		m_readWriteSwitch.forceLayout();
		m_readWriteSwitch.requestLayout();
	}

	public void createEditButton(final View view) {
		final ImageButton edit_button = (ImageButton) view.findViewById(R.id.edit_state);
		edit_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PopupMenu popup = new PopupMenu(getActivity().getApplicationContext(), edit_button);
				popup.getMenuInflater().inflate(R.menu.dropdown, popup.getMenu());
				popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

					@Override
					public boolean onMenuItemClick(MenuItem item) {
						String url = "";
						// Titles are matched by substring in this order, so a title containing
						// both "info" and "site" opens the first address.
						if (item.getTitle().toString().contains("info")) {
							url = "http://downloads.example/nfcchameleon";
						} else if (item.getTitle().toString().contains("site")) {
							url = "http://www.vendor.example";
						} else if (item.getTitle().toString().contains("About")) {
							final AlertDialog.Builder builder = new AlertDialog.Builder(
									getActivity());
							builder.setCancelable(true);
							builder.setTitle("NFC Chameleon App");
							builder.setMessage(Html.fromHtml(m_utilManager.getAboutText()));
							builder.setPositiveButton("OK",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int whichButton) {
											dialog.cancel();
										}
									});
							final AlertDialog alert = builder.create();
							alert.show();
						}
						// The About entry leaves url empty, so no browser is started for it.
						if (!url.isEmpty()) {
							Uri uri = Uri.parse(url);
							Intent intent = new Intent(Intent.ACTION_VIEW, uri);
							// The activity is started from the application context, which needs
							// FLAG_ACTIVITY_NEW_TASK.
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							getActivity().getApplicationContext().startActivity(intent);
						}
						return true;
					}
				});
				popup.show();
			}
		});
	}

	private void initSpinners(final View view) {
		m_configSpinner = (Spinner) view.findViewById(R.id.settings_spinner);
		// This adapter is filled with the settings keys and handed out by getArrayAdapter; the
		// spinner itself shows the keys through SpinnerAdapter.
		m_configAdapter = new ArrayAdapter<CharSequence>(getActivity().getApplicationContext(),
				R.layout.spinner);
		String[] entries = getResources().getStringArray(R.array.settings);

		for (int i = 0; i < entries.length; i++) {
			m_configAdapter.add(getSettingsItem(i, true));
		}
		m_configSpinner.setAdapter(new SpinnerAdapter(getActivity().getApplicationContext()));
	}

	private void initTextViews(final View view) {
		String text = m_nfcManager.getConfigText();
		m_showColorText = (TextView) view.findViewById(R.id.showColorText);
		m_showColorText.setText(text);
		
		// This finds the entry whose key equals the current config text and paints the circle with
		// that entry's value when it is a colour ("#RRGGBB"). An empty value or a config word
		// (ONOFF, TEST) falls back to INIT_COLOR. If no key matches, the colour set in initManager
		// stays.
		for (int i = 0; i < this.getResources().getStringArray(R.array.settings).length; i++) {
			String key = getSettingsItem(i, true);
			// Exact, case-sensitive match. Malformed entries have the key "", so with an empty
			// config text such an entry matches and its value "" takes the INIT_COLOR branch.
			if (key.compareTo(text) == 0) {
				String value = getSettingsItem(i, false);
				if (value.startsWith("#")) {
					m_colorCircle.setColor(Color.parseColor(getSettingsItem(i, false)));
					m_colorCircle.setFingerCircle(Color.parseColor(getSettingsItem(i, false)));
				} else {
					m_colorCircle.setColor(Color.parseColor(INIT_COLOR));
					m_colorCircle.setFingerCircle(Color.parseColor(INIT_COLOR));
				}
			}
		}
	}

	private void executeSpinner() {
		m_configSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View selectedView, int position, long id) {
				/*
				 * position 0 & 3 are infos too long for interact
				 */
				switch (position) {
				// Positions 0 to 2 only change the config word and 3 is ignored. From 4 on, the
				// entry's value is parsed as a colour for both circles; for example an entry
				// "Red:#FF0000" would paint them red.
				case 0:
					m_nfcManager.setConfig("");
					break;
				case 1:
					m_nfcManager.setConfig("ONOFF");
					break;
				case 2:
					m_nfcManager.setConfig("TEST");
					break;
				case 3:
					break;
				default:
					m_colorCircle.setColor(Color.parseColor(getSettingsItem(position, false)));
					m_colorCircle.setFingerCircle(Color.parseColor(getSettingsItem(position,
							false)));
					break;

				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		// Position 0 maps to an empty config. The spinner starts hidden because the switch starts
		// in read mode.
		m_configSpinner.setSelection(0);
		m_configSpinner.setVisibility(View.INVISIBLE);

		// getSelectedItemId equals the position because SpinnerAdapter.getItemId returns it, so a
		// colour chosen at position 5 is reset to 0 on touch.
		m_colorCircle.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// must be set to 0 after touch the colorCircle
				if (m_configSpinner.getSelectedItemId() > 3)
					m_configSpinner.setSelection(0);
				// Returning false leaves the event to the circle's own touch handling.
				return false;
			}
		});
	}

	public String getSettingsItem(int id, boolean keyOrvalue) {
		// Splits on every colon and needs exactly two parts. "Red:#FF0000" gives "Red" or
		// "#FF0000", while "a:b:c", or "Info:" whose trailing empty part split drops, gives "". An
		// id outside the array throws.
		final String[] parts = this.getResources().getStringArray(R.array.settings)[id].split(":");
		return parts.length != 2 ? "" : (keyOrvalue ? parts[0] : parts[1]);
	}

	public void setSettings(int key) {
		// A new selection runs the item listener from executeSpinner, which applies the config
		// word or colour for that position.
		m_configSpinner.setSelection(key);
	}

	public void setConfigText(String s) {
		// Updates the read-mode text, which is hidden while the switch is in write mode.
		m_showColorText.setText(s);
	}

	public ArrayAdapter<CharSequence> getArrayAdapter() {
		return m_configAdapter;
	}

	public int sizeToDP(int size) {
		float scale = getActivity().getApplicationContext().getResources().getDisplayMetrics().density;
		// Converts density units to pixels, rounding to nearest: 45 at density 1.5 gives 67.5 +
		// 0.5 = 68.
		return (int) (size * scale + 0.5f);
	}

	/**
	 * adapter that shows the settings keys in a spinner
	 */
	class SpinnerAdapter extends BaseAdapter {

		/**
		 * Keys of every settings entry in array order, so a spinner position is also an index into
		 * the array.
		 */
		ArrayList<String> configs;
		Context context;

		/**
		 * Constructor
		 * 
		 * @param context
		 */
		public SpinnerAdapter(Context context) {
			this.context = context;

			final String[] entries = getResources().getStringArray(R.array.settings);
			configs = new ArrayList<String>();

			for (int i = 0; i < entries.length; i++) {
				configs.add(getSettingsItem(i, true));
			}
		}

		/**
		 * default returns item count
		 */
		@Override
		public int getCount() {
			return configs.size();
		}

		/**
		 * returns the item at position
		 * 
		 * @param position
		 */
		@Override
		public Object getItem(int position) {
			return configs.get(position);
		}

		/**
		 * returns id from item
		 */
		@Override
		public long getItemId(int position) {
			// The id is the position, which the circle's touch listener relies on through
			// getSelectedItemId.
			return position;
		}

		/**
		 * inflates the spinner layout and sets its textView for the item at pos
		 * 
		 * @param pos
		 * @param view
		 * @param parent
		 */

		@Override
		public View getView(int pos, View view, ViewGroup parent) {
			// A fresh view is inflated on every call and the passed view isn't reused.
			// BaseAdapter's getDropDownView delegates here, so the open list looks the same.
			View view1 = LayoutInflater.from(context).inflate(R.layout.spinner, null);
			TextView txv = (TextView) view1.findViewById(android.R.id.text1);
			txv.setHeight(sizeToDP(45));

			/*
			 * position 0 & 3 are infos too long for interact
			 */
			if (pos == 0 || pos == 3) {
				txv.setTextColor(Color.GRAY);
			}

			txv.setPadding(sizeToDP(15), 0, 0, 0);
			// The size is given in pixels but computed from 8 density units, so the text scales
			// with screen density.
			txv.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizeToDP(8));

			/*
			 * setText to item defined at pos
			 */
			txv.setText(getSettingsItem(pos, true));

			return view1;
		}
	}
}
