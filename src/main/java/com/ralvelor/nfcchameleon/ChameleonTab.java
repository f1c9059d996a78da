/*
 * Builds the Chameleon tab: a colour circle with a centre image sized to it, an on/off switch, and
 * the same info popup as CardTab. Creating the view registers the circle with the shared
 * NFCManager, clears its write and RW flags and sets an empty config. Switching off sets the
 * config word ONOFF and greys the circle. Switching on clears the config and brings the colour
 * back. Each toggle also passes its state to setOnOffSwitch.
 */
package com.ralvelor.nfcchameleon;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.Switch;
import android.widget.TextView;

public class ChameleonTab extends Fragment {

	private static final String INIT_COLOR = "#FFB500";
	private static final double SCALE_RADIUS = 3.6;
	private UtilManager m_utilManager;
	private NFCManager m_nfcManager;
	private ColorCircle m_colorCircle;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle saveInstanceState) {
		final View v = inflater.inflate(R.layout.chameleon_frame, container, false);
		initManager(v);
		m_utilManager.createHeaderButtons(v);
		initOnOffSwitch(v);
		initCenterView(v);
		createEditButton(v);
		// Set after the switch is wired. The switch isn't set in code here, so its listener runs
		// only on user toggles and the empty config is the starting state.
		m_nfcManager.setConfig("");
		return v;
	}

	// creates all manager classes
	private void initManager(View v) {
		m_nfcManager = NFCManager.getInstance();
		m_utilManager = new UtilManager(getActivity().getApplicationContext());
		m_colorCircle = (ColorCircle) v.findViewById(R.id.colorView1);
		m_nfcManager.setColorManager(m_colorCircle);
		m_nfcManager.setWrite(false);
		m_colorCircle.setRadius(m_utilManager.calculateRadius(SCALE_RADIUS));
		// Unlike CardTab, both the centre and the finger circle are painted here.
		m_colorCircle.setCenterPaint(true);
		m_colorCircle.setFingerCirclePaint(true);
		m_colorCircle.setColor(Color.parseColor(INIT_COLOR));
		m_colorCircle.setFingerCircle(Color.parseColor(INIT_COLOR));
		// RW is false here, while CardTab sets it true; ApplicationManager also clears it on each
		// tab change.
		m_nfcManager.setRW(false);
	}

	// init onOff Switch
	private void initOnOffSwitch(final View view) {
		final Switch onOffSwitch = (Switch) view.findViewById(R.id.onOff);

		onOffSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				final TextView declaration_1 = (TextView) view
						.findViewById(R.id.declaration_1_on_off);
				final TextView declaration_2 = (TextView) view
						.findViewById(R.id.declaration_2_on_off);
				final TextView declaration_3 = (TextView) view
						.findViewById(R.id.declaration_3_on_off);
				// On restores the colour with an empty config; off greys the circle, sets ONOFF
				// and hides the third line.
				if (isChecked) {
					declaration_1.setText(R.string.chameleon_active_1);
					declaration_2.setText(R.string.chameleon_active_2);
					declaration_3.setText(R.string.chameleon_active_3);
					declaration_3.setVisibility(View.VISIBLE);
					NFCManager.getInstance().setConfig("");
					m_colorCircle.fromGreyToColor();
				} else {
					declaration_1.setText(R.string.chameleon_passive_2);
					declaration_2.setText(R.string.chameleon_passive_3);
					declaration_3.setVisibility(View.INVISIBLE);
					NFCManager.getInstance().setConfig("ONOFF");
					m_colorCircle.setGrey();
				}
				// The manager's switch state is updated after the config word, in both branches.
				m_nfcManager.setOnOffSwitch(isChecked);
			}
		});
	}

	// init center view
	private void initCenterView(View v) {
		final ImageView circle_center = (ImageView) v.findViewById(R.id.circle_center);
		// Diameter times 0.8: a radius of 100 px gives 160 px for both sides. The view isn't laid
		// out yet, so editing its layout params directly applies on the first layout.
		final float circle_center_size = m_utilManager.calculateRadius(SCALE_RADIUS) * 2 * 0.8f;
		circle_center.getLayoutParams().height = (int) circle_center_size;
		circle_center.getLayoutParams().width = (int) circle_center_size;
	}

	// create edit button
	public void createEditButton(final View view) {
		final ImageButton edit_button = (ImageButton) view.findViewById(R.id.edit_state);
		edit_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Same menu handling as CardTab: titles are matched by substring, info and site
				// open a browser in a new task, and About shows a dialog.
				PopupMenu popup = new PopupMenu(getActivity().getApplicationContext(), edit_button);
				popup.getMenuInflater().inflate(R.menu.dropdown, popup.getMenu());
				popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
					@Override
					public boolean onMenuItemClick(MenuItem item) {
						String url = "";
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
						if (!url.isEmpty()) {
							Uri uri = Uri.parse(url);
							Intent intent = new Intent(Intent.ACTION_VIEW, uri);
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							// FLAG_ACTIVITY_NEW_TASK is needed because the start comes from the
							// application context.
							getActivity().getApplicationContext().startActivity(intent);
						}
						return true;
					}
				});
				popup.show();
			}
		});
	}
}
