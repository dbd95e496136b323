/*
 * Lets the user pick one of four interval values (1000, 3000, 5000 or 7000) for the wallpaper and
 * stores the choice through WallpaperPrefs. onCreate reads the saved interval and gives the
 * matching button the selected drawable. It then calls AdManager.showAd when an ad is available
 * and sizes a banner ad from the screen height. Each radio click redraws all four buttons so only
 * the clicked one looks selected, and writes the value straight to preferences, so onDone only has
 * to close the screen.
 */
package com.km.lwp;

import android.app.Activity;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import com.dexati.adclient.AdManager;
import com.dexati.adclient.AdViewLoader;
import com.km.animalphotobackgrounds.R;

public class SettingActivity extends Activity {

	/**
	 * Value most recently chosen on this screen; it starts at 0 and is passed to WallpaperPrefs
	 * after every radio click.
	 */
	private int selectedInterval;
	
	private RadioButton radioButtonFive;
	private RadioButton radioButtonThree;
	private RadioButton radioButtonOne;
	private RadioButton radioButtonSeven;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wallpaper_setting);

		radioButtonFive = (RadioButton) findViewById(R.id.radioButton5);
		radioButtonThree = (RadioButton) findViewById(R.id.radioButton3);
		radioButtonOne = (RadioButton) findViewById(R.id.radioButton1);
		radioButtonSeven = (RadioButton) findViewById(R.id.radioButton7);

		// The stored interval decides which button gets the selected drawable; a value other than
		// 1000, 3000, 5000 or 7000 matches no branch, so no button is changed here.
		if (WallpaperPrefs.getInterval(SettingActivity.this) == 1000) {
			radioButtonFive.setButtonDrawable(R.drawable.ic_radio_normal);
			radioButtonThree.setButtonDrawable(R.drawable.ic_radio_normal);
			radioButtonOne.setButtonDrawable(R.drawable.ic_radio_selected);
			radioButtonSeven.setButtonDrawable(R.drawable.ic_radio_normal);
		} else if (WallpaperPrefs.getInterval(SettingActivity.this) == 3000) {
			radioButtonFive.setButtonDrawable(R.drawable.ic_radio_normal);
			radioButtonThree.setButtonDrawable(R.drawable.ic_radio_selected);
			radioButtonOne.setButtonDrawable(R.drawable.ic_radio_normal);
			radioButtonSeven.setButtonDrawable(R.drawable.ic_radio_normal);
		} else if (WallpaperPrefs.getInterval(SettingActivity.this) == 5000) {
			radioButtonFive.setButtonDrawable(R.drawable.ic_radio_selected);
			radioButtonThree.setButtonDrawable(R.drawable.ic_radio_normal);
			radioButtonOne.setButtonDrawable(R.drawable.ic_radio_normal);
			radioButtonSeven.setButtonDrawable(R.drawable.ic_radio_normal);
		} else if (WallpaperPrefs.getInterval(SettingActivity.this) == 7000) {
			radioButtonFive.setButtonDrawable(R.drawable.ic_radio_normal);
			radioButtonThree.setButtonDrawable(R.drawable.ic_radio_normal);
			radioButtonOne.setButtonDrawable(R.drawable.ic_radio_normal);
			radioButtonSeven.setButtonDrawable(R.drawable.ic_radio_selected);
		}

		if (AdManager.isAdAvailable(getApplication())) {
			AdManager.showAd();
		}
		
		// Pixel sizes are divided by density to get dp; for example, 1920 px tall at density 3.0
		// gives 640 dp.
		DisplayMetrics outMetrics = getResources().getDisplayMetrics();
		float density = outMetrics.density;
		int dpHeight = (int) (outMetrics.heightPixels / density);
		int dpWidth = (int) (outMetrics.widthPixels / density);
		
		LinearLayout adViewBottom = (LinearLayout) findViewById(R.id.adViewBottom);
		
		Log.v("KM", "Loading   w= "+dpWidth+" ,h= "+dpHeight);
		// The ad slot is half the screen height in dp: 640 dp gives 320 (over 250, large ad), 360
		// dp gives 180 (medium ad), and 240 dp gives 120, so no ad is loaded.
		if((dpHeight/2)>250){
			AdViewLoader.loadAd(getApplication(), adViewBottom, "middlepage_largead", dpWidth, (dpHeight / 2), 6);
		}else if((dpHeight/2)>132){
			AdViewLoader.loadAd(getApplication(), adViewBottom, "middlepage_mediumad", dpWidth, (dpHeight / 2), 6);
		}

	}

	public void onDone(View view) {
		finish();
	}

	/**
	 * Handles clicks on the four radio buttons; an id outside the switch falls to default and
	 * leaves selectedInterval unchanged.
	 */
	public void onRadioButtonClicked(View view) {
		// Is the button now checked?
		boolean checked = ((RadioButton) view).isChecked();

		// Check which radio button was clicked
		switch (view.getId()) {
		case R.id.radioButton5:
			if (checked) {
				selectedInterval = 5000;
				radioButtonFive.setButtonDrawable(R.drawable.ic_radio_selected);
				radioButtonThree
						.setButtonDrawable(R.drawable.ic_radio_normal);
				radioButtonOne.setButtonDrawable(R.drawable.ic_radio_normal);
				radioButtonSeven.setButtonDrawable(R.drawable.ic_radio_normal);
			}
			break;
		case R.id.radioButton3:
			if (checked) {
				selectedInterval = 3000;
				radioButtonFive.setButtonDrawable(R.drawable.ic_radio_normal);
				radioButtonThree
						.setButtonDrawable(R.drawable.ic_radio_selected);
				radioButtonOne.setButtonDrawable(R.drawable.ic_radio_normal);
				radioButtonSeven.setButtonDrawable(R.drawable.ic_radio_normal);
			}
			break;
		case R.id.radioButton1:
			if (checked) {
				selectedInterval = 1000;
				radioButtonFive.setButtonDrawable(R.drawable.ic_radio_normal);
				radioButtonThree
						.setButtonDrawable(R.drawable.ic_radio_normal);
				radioButtonOne.setButtonDrawable(R.drawable.ic_radio_selected);
				radioButtonSeven.setButtonDrawable(R.drawable.ic_radio_normal);
			}
			break;
		case R.id.radioButton7:
			if (checked) {
				selectedInterval = 7000;
				radioButtonFive.setButtonDrawable(R.drawable.ic_radio_normal);
				radioButtonThree
						.setButtonDrawable(R.drawable.ic_radio_normal);
				radioButtonOne.setButtonDrawable(R.drawable.ic_radio_normal);
				radioButtonSeven.setButtonDrawable(R.drawable.ic_radio_selected);
			}
			break;
		default:
			break;
		}
		
		// Runs after every click, so the choice is saved at once and no separate save step is
		// needed.
		WallpaperPrefs.setInterval(SettingActivity.this, selectedInterval);
	}

}
