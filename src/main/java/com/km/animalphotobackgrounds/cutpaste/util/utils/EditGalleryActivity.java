/*
 * Lists the PNG files in AppConfig.cutDirectory as a grid, newest first, each labelled with a time
 * read from its file name, and opens AdvancedImageDisplayScreen for the tapped one. onResume
 * rebuilds the list every time, so files moved or deleted on the display screen are gone on
 * return. When no file is found, the screen finishes. The adapter's image loader cache is cleared
 * on tap and on destroy.
 */
package com.km.animalphotobackgrounds.cutpaste.util.utils;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.dexati.adclient.FullScreenAd;
import com.km.animalphotobackgrounds.R;

import java.io.File;
import java.io.FilenameFilter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;

public class EditGalleryActivity extends Activity {
	private ArrayList<EffectItem> items = new ArrayList<EffectItem>();
	private GridView gridView;
	private ThumbnailListAdapter adapter;
	/**
	 * Label format: short month, day, and 12-hour time with an AM/PM marker.
	 */
	private static final SimpleDateFormat dateFormat = new SimpleDateFormat("MMM dd hh:mm aaa");

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.editgrid_cp);

		if (FullScreenAd.isReady(getApplication())) {
			FullScreenAd.show();

		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// loadImages replaces items with a new list before the adapter is built from it.
		loadImages();
		gridView = (GridView) findViewById(R.id.gridView);
		TextView emptyWarning = (TextView) findViewById(R.id.textWarn);
		if (items.size() > 0) {
			emptyWarning.setVisibility(View.GONE);
			adapter = new ThumbnailListAdapter(EditGalleryActivity.this, R.layout.row_grid_cp, items);
			gridView.setAdapter(adapter);
			gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
					// Frees the grid's cached bitmaps before the display screen builds its own
					// BitmapLoader.
					if (adapter.imageLoader != null)
						adapter.imageLoader.clearCache();

					Intent myIntent = new Intent(EditGalleryActivity.this, AdvancedImageDisplayScreen.class);
					// position indexes the same items list that was given to the adapter.
					myIntent.putExtra("imgPath", items.get(position).getPath());
					startActivity(myIntent);
				}
			});

		} else {
			gridView.setVisibility(View.GONE);
			emptyWarning.setVisibility(View.VISIBLE);
			// Finishes at once when the folder has no PNG files, so the warning is only briefly
			// visible.
			EditGalleryActivity.this.finish();
		}

	}

	private void loadImages() {
		items = new ArrayList<EffectItem>();

		File gridPath = new File(AppConfig.cutDirectory);
		Log.v("KM", "exist :" + gridPath.exists());
		if (gridPath.exists()) {

			File[] files = gridPath.listFiles(new FilenameFilter() {
				@Override
				public boolean accept(File dir, String filename) {
					return filename.toLowerCase().endsWith(".png");
				}

			});
			// A directory that cannot be listed shows as empty.
			if (files == null)
				files = new File[0];

			// Newest first
			Arrays.sort(files, new Comparator<File>() {
				public int compare(File f1, File f2) {
					return compareByModified(f1, f2);
				}

				public int compareByModified(File f1, File f2) {
					// The comparison is reversed to sort newest first. For example, f1 modified at
					// 200 and f2 at 100 gives 100 compared to 200, which is negative, so f1 comes
					// first.
					return Long.valueOf(f2.lastModified()).compareTo(f1.lastModified());
				}
			});

			String name;
			int i, len = files.length;

			for (i = 0; i < len; i++) {
				// Strips the extension and AppConfig.trimmedSuffix; the rest is expected to be
				// epoch milliseconds, such as "1500000000000".
				name = files[i].getName().substring(0, files[i].getName().lastIndexOf(".")).replace(AppConfig.trimmedSuffix, "");
				try {
					// If the rest is not a number, the exception is ignored and the raw stem stays
					// as the label.
					name = dateFormat.format(new Date(Long.parseLong(name)));
				} catch (Exception e) {
				}
				items.add(new EffectItem(name, files[i].getAbsolutePath()));
			}

		}
	}

	@Override
	protected void onDestroy() {
		if (adapter != null && adapter.imageLoader != null)
			adapter.imageLoader.clearCache();
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		if (FullScreenAd.isReady(getApplication())) {
			FullScreenAd.show();

		}
		super.onBackPressed();
	}

}
