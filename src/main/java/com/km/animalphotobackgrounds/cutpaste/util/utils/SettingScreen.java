/*
 * Settings screen with two magnifier toggles, one for cutting and one for advanced editing, and a
 * current-color swatch. All values live in PreferenceStore; each click writes the store and then
 * refreshToggles redraws every widget from it. A bottom ad is loaded with its size chosen from the
 * screen height in dp, and a full-screen ad is shown on create and on back when one is ready.
 */
package com.km.animalphotobackgrounds.cutpaste.util.utils;

import android.app.Activity;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dexati.adclient.FullScreenAd;
import com.km.animalphotobackgrounds.R;

public class SettingScreen extends Activity {
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_screen_cp);

		refreshToggles();
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		// Converts pixels to dp; for example, 1920 px at density 3.0 gives 640 dp.
		int screenHeightDp = (int) (metrics.heightPixels / metrics.density);
		int screenWidthDp = (int) (metrics.widthPixels / metrics.density);
		LinearLayout adViewBottom = (LinearLayout) findViewById(R.id.adViewBottom);
		Log.v("KM", "Loading   w= " + screenWidthDp + " ,h= " + screenHeightDp);
		// The ad size depends on half the height: 640 dp gives 320 and the large ad, 480 gives 240
		// and the medium ad, and 240 gives 120 and no ad at all.
		if ((screenHeightDp / 2) > 250) {
			com.dexati.adclient.AdViewLoader.load(getApplication(), adViewBottom, "middlepage_largead", screenWidthDp, screenHeightDp / 2);
		} else if ((screenHeightDp / 2) > 132) {
			com.dexati.adclient.AdViewLoader.load(getApplication(), adViewBottom, "middlepage_mediumad", screenWidthDp, screenHeightDp / 2);
		}

		if (FullScreenAd.isReady(getApplication())) {
			FullScreenAd.show();

		}

	}

	private void refreshToggles() {
		// Each image shows toggle_on or toggle_off to match the stored flag, so the screen always
		// mirrors the stored values.
		if (PreferenceStore.isCutMagnifyEnabled(this))
			((ImageView) findViewById(R.id.imageview_checkbox_mgnify_cut)).setImageResource(R.drawable.toggle_on);
		else
			((ImageView) findViewById(R.id.imageview_checkbox_mgnify_cut)).setImageResource(R.drawable.toggle_off);

		if (PreferenceStore.isAdvanceMagnifyEnabled(this))
			((ImageView) findViewById(R.id.imageview_checkbox_mgnify_adv_edit)).setImageResource(R.drawable.toggle_on);
		else
			((ImageView) findViewById(R.id.imageview_checkbox_mgnify_adv_edit)).setImageResource(R.drawable.toggle_off);

		setCurrentColor(PreferenceStore.getColor(getApplicationContext()));
	}

	private void setCurrentColor(int color) {
		((ImageView) findViewById(R.id.imageview_current_color)).setBackgroundColor(color);
	}

	@Override
	public void onBackPressed() {
		if (FullScreenAd.isReady(getApplication())) {
			FullScreenAd.show();

		}
		super.onBackPressed();
	}

	/**
	 * Each toggle flips its stored flag, and the redraw at the end reads it back. For the color
	 * swatch, the redraw runs before any choice is made, so the new color is drawn by the picker
	 * callback instead.
	 */
	public void onClickImageView(View view) {

		switch (view.getId()) {
		case R.id.imageview_checkbox_mgnify_cut:
			if (PreferenceStore.isCutMagnifyEnabled(this))
				PreferenceStore.setCutMagnifyEnabled(this, false);
			else
				PreferenceStore.setCutMagnifyEnabled(this, true);

			break;

		case R.id.imageview_checkbox_mgnify_adv_edit:
			if (PreferenceStore.isAdvanceMagnifyEnabled(this))
				PreferenceStore.setAdvanceMagnifyEnabled(this, false);
			else
				PreferenceStore.setAdvanceMagnifyEnabled(this, true);

			break;

		case R.id.imageview_current_color:
			pickColor();
			break;

		default:
			break;

		}

		refreshToggles();

	}

	public void pickColor() {
		// The picker opens on the stored color; cancelling leaves that color unchanged.
		com.km.colorpickerlibrary.ColorPickerDialog picker = new com.km.colorpickerlibrary.ColorPickerDialog(this, PreferenceStore.getColor(this), false, new com.km.colorpickerlibrary.ColorPickerDialog.OnColorPickedListener() {
			@Override
			public void onCancel(com.km.colorpickerlibrary.ColorPickerDialog dialog) {

			}

			@Override
			public void onColorPicked(com.km.colorpickerlibrary.ColorPickerDialog dialog, int color) {

				PreferenceStore.setColor(SettingScreen.this, color);
				// The color is read back from PreferenceStore rather than using the picked value
				// directly, so the swatch shows what was stored.
				setCurrentColor(PreferenceStore.getColor(getApplicationContext()));

			}
		});
		picker.show();

	}

}
