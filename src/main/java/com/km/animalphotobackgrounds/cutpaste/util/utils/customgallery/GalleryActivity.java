/*
 * Photo picker screen: intent extras fix the orientation and choose the title, a PhotoGridAdapter
 * fills the photo layout, and when the adapter reports a chosen path through onPhotoSelected the
 * activity returns it to its caller as the "path" extra with RESULT_OK and finishes. An ad is
 * shown on opening if one is already loaded.
 */
package com.km.animalphotobackgrounds.cutpaste.util.utils.customgallery;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dexati.adclient.AdManager;
import com.km.animalphotobackgrounds.R;

public class GalleryActivity extends Activity implements OnPhotoSelectedListener{
	
	/**
	 * Static, so shared by all instances; reset to 0 each time the screen is created.
	 */
	public static int position = 0;
	private LinearLayout photoLayout;
	private TextView titleView;
	private PhotoGridAdapter photoGrid;
	private boolean isLandscape;
	private boolean isCollage;
	private boolean editLandscapeScreen;
	private boolean editScreen;
	private boolean cutPasteScreen;
	private boolean designerScreen;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before content is set, so this comes ahead of
		// setContentView.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE); 
		super.onCreate(savedInstanceState);
		isLandscape = getIntent().getBooleanExtra("isLandscape", false);
		isCollage = getIntent().getBooleanExtra("isCollage", false);
		editLandscapeScreen  = getIntent().getBooleanExtra("editlandscapeScreen", false);
		editScreen  = getIntent().getBooleanExtra("editScreen", false);
		cutPasteScreen  = getIntent().getBooleanExtra("cutpastescreen", false);
		designerScreen  = getIntent().getBooleanExtra("designerscreen", false);
		
		if(isLandscape) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		setContentView(R.layout.gallery_cp);
		titleView = (TextView) findViewById(R.id.textViewGalleryTitle);
		updateTitle();
		photoLayout = (LinearLayout) findViewById(R.id.layoutGalleryPhoto);
		// The activity passes itself as the OnPhotoSelectedListener, which routes a selection back
		// to onPhotoSelected.
		photoGrid = new PhotoGridAdapter(this, photoLayout, this,isLandscape);
		position = 0;
		
		// The ad is shown only if already loaded; no load is started here.
		if(AdManager.isAdLoaded(getApplication())){
			AdManager.showAd();
		}

	}
	
	private void updateTitle() {
		// The flags are checked in order (landscape edit, edit, cut-paste, designer) and the first
		// true one wins; both edit modes pick collage text when isCollage is set, and with no flag
		// set the title is left as the layout gives it.
		if(editLandscapeScreen) {
			if(isCollage) {
				titleView.setText(getResources().getString(R.string.title_embed_collage_pic_select));
			} else {
				titleView.setText(getResources().getString(R.string.title_embed_pic_select));
			}	
		} else if(editScreen) {
			if(isCollage) {
				titleView.setText(getResources().getString(R.string.title_embed_collage_pic_select));
			} else {
				titleView.setText(getResources().getString(R.string.title_embed_pic_select));
			}
		} else if(cutPasteScreen) {
			titleView.setText(getResources().getString(R.string.title_cutpaste_pic_select));
		} else if(designerScreen) {
			titleView.setText(getResources().getString(R.string.title_designer_pic_select));
		}
	}

	@Override
	public void onPhotoSelected(String path) {
		// An intent with no target serves only to carry the result back to the calling activity.
		Intent intent = new Intent();
		intent.putExtra("path",path);
		setResult(RESULT_OK, intent);
		finish();
	}
	
}
