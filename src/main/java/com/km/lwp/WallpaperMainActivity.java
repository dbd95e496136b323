/*
 * Start screen of the live wallpaper. It refills FrameCatalog's static URI lists from their
 * default arrays, shows ads, and offers buttons to apply the wallpaper or to open SettingActivity.
 * WallpaperLoader reads its frames from these lists.
 */
package com.km.lwp;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import com.dexati.adclient.AdManager;
import com.dexati.adclient.AdViewLoader;
import com.km.animalphotobackgrounds.R;
import com.km.lwp.frames.FrameCatalog;
import com.km.lwp.service.GLWallpaperService;

import java.util.Collections;

public class WallpaperMainActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wallpaper_main);

		if (AdManager.isAdAvailable(getApplication())) {
			AdManager.showAd();
		}
		
		// The lists are filled afresh, so a new creation of this activity adds no duplicates.
		FrameCatalog.primaryFrameUris.clear();
		FrameCatalog.secondaryFrameUris.clear();
		Collections.addAll(FrameCatalog.primaryFrameUris,
				FrameCatalog.defaultFrameUris);
		Collections.addAll(FrameCatalog.secondaryFrameUris,
				FrameCatalog.frameUris);
		
		DisplayMetrics outMetrics = getResources().getDisplayMetrics();
		float density = outMetrics.density;
		int dpHeight = (int) (outMetrics.heightPixels / density);
		int dpWidth = (int) (outMetrics.widthPixels / density);
		
		LinearLayout adViewBottom = (LinearLayout) findViewById(R.id.adViewBottom);
		
		Log.v("KM", "Loading   w= "+dpWidth+" ,h= "+dpHeight);
		// Same half-height rule as SettingActivity, but the requested height is 5 dp shorter and
		// no last argument is passed; for example, a 640 dp screen asks for 315 dp.
		if((dpHeight/2)>250){
			AdViewLoader.loadAd(
					getApplication(), adViewBottom,
					"middlepage_largead", dpWidth, (dpHeight / 2) - 5);
		}else if((dpHeight/2)>132){
			AdViewLoader.loadAd(
					getApplication(),
					adViewBottom, "middlepage_mediumad", dpWidth,
					(dpHeight / 2) - 5);
		}

	}

	
	@Override
	public void onBackPressed() {
		// An ad, when available, is shown before the normal back handling closes the activity.
		if (AdManager.isAdAvailable(getApplication())) {
			AdManager.showAd();
		}
		super.onBackPressed();
	}


	public void onClickSetWallpaper(View view) {
		Intent intent;
		// API levels above 16 open the preview of this app's GLWallpaperService directly; older
		// ones open the system live wallpaper chooser, where the user must pick it from the list.
		if (Build.VERSION.SDK_INT > 16) {
			intent = new Intent(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
			intent.putExtra("notifyId", 2000);
			intent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT,
					new ComponentName(this, GLWallpaperService.class));
		} else {
			intent = new Intent(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER);
			intent.putExtra("notifyId", 2000);
		}
		startActivity(intent);
	}

	public void onClickChooseWallpaper(View view) {
		Intent intent = new Intent(this, SettingActivity.class);
		intent.putExtra("notifyId", 2000);
		intent.putExtra("fromMainActivity", true);
		startActivity(intent);

	}

}
