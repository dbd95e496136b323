/*
 * Lists saved PNG creations from a folder on external storage as a grid, newest first, labelled by
 * the timestamp in their names, and opens ImageDisplayScreen for a tapped one. On each onResume,
 * an AsyncTask rebuilds items off the main thread. Back on the main thread, it binds a new
 * ThumbnailGridAdapter, or finishes the screen when nothing was found. The background result is
 * always null; the adapter is built from the items field that loadImages replaced.
 */
package com.km.animalphotobackgrounds.cutpaste.util.utils;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.dexati.adclient.FullScreenAd;
import com.km.animalphotobackgrounds.R;

import java.io.File;
import java.io.FilenameFilter;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

public class ImageListActivity extends Activity {
	private ThumbnailGridAdapter adapter;

	private GridView gridView;
	private TextView emptyWarning;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layoutgrid_cp);

		gridView = (GridView) findViewById(R.id.gridView);
		emptyWarning = (TextView) findViewById(R.id.textWarn);
		emptyWarning.setVisibility(View.GONE);

		if (FullScreenAd.isReady(getApplication())) {
			FullScreenAd.show();

		}
	}

	@Override
	public void onResume() {
		super.onResume();
		new AsyncTask() {

			@Override
			protected Object doInBackground(Object[] params) {
				// The cast holds because execute below passes a String array.
				return loadImagesInBackground((String[]) params);
			}

			@Override
			protected void onPostExecute(Object result) {
				// result is always null; onImagesLoaded works from the items field instead.
				onImagesLoaded((ThumbnailGridAdapter) result);
			}

			protected ThumbnailGridAdapter loadImagesInBackground(String... params) {
				loadImages();
				return null;
			}

			protected void onImagesLoaded(ThumbnailGridAdapter result) {

				// Runs on the main thread after loadImages has finished, so the views can be
				// touched here.
				if (items.size() > 0) {
					emptyWarning.setVisibility(View.GONE);
					adapter = new ThumbnailGridAdapter(ImageListActivity.this, R.layout.row_grid_cp, items);
					gridView.setAdapter(adapter);
					gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

							Intent myIntent = new Intent(ImageListActivity.this, ImageDisplayScreen.class);
							myIntent.putExtra("imgPath", items.get(position).getPath());
							startActivity(myIntent);
						}
					});

				} else {
					gridView.setVisibility(View.GONE);
					emptyWarning.setVisibility(View.VISIBLE);
					// Finishes when no PNG was found, leaving the warning only briefly visible.
					finish();
				}
				super.onPostExecute(result);
			}

		}.execute(new String[] {});

	}

	private ArrayList<EffectItem> items = new ArrayList<EffectItem>();

	private void loadImages() {
		items = new ArrayList<EffectItem>();

		// The path is the external storage root followed by the image_path string resource.
		String path = Environment.getExternalStorageDirectory().toString() + getString(R.string.image_path);
		// The last six characters of that string are cut off to get the folder that is listed.
		String cameraPath = path.substring(0, path.length() - 6);
		File gridPath = new File(cameraPath);
		if (gridPath.exists()) {
			File[] files = gridPath.listFiles(new FilenameFilter() {
				@Override
				public boolean accept(File dir, String filename) {
					return filename.toLowerCase().endsWith(".png");
				}

			});

			// listFiles returns null when the folder cannot be read; in that case items stays
			// empty and the screen finishes.
			if (files != null) {
				// Newest first
				Arrays.sort(files, new Comparator<File>() {
					public int compare(File f1, File f2) {
						return compareByModified(f1, f2);
					}

					public int compareByModified(File f1, File f2) {
						// The comparison is reversed to sort newest first: a larger lastModified
						// value sorts earlier.
						return Long.valueOf(f2.lastModified()).compareTo(f1.lastModified());
					}
				});
				String name;
				int i, len = files.length;

				for (i = 0; i < len; i++) {
					SimpleDateFormat sdf = new SimpleDateFormat("MMM dd hh:mm aaa");
					DateFormat fileDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");

					// Skips the first six characters of the name and drops the extension, leaving
					// the fourteen digits from year down to second that the parser expects.
					name = files[i].getName().substring(6, files[i].getName().lastIndexOf("."));

					try {
						// When the text does not match the pattern, ParseException is ignored and
						// the raw text becomes the label.
						name = sdf.format(fileDateFormat.parse(name));
					} catch (ParseException e) {

					}
					items.add(new EffectItem(name, files[i].getAbsolutePath()));
				}

			}
		}
	}

	@Override
	public void onBackPressed() {
		if (FullScreenAd.isReady(getApplication())) {
			FullScreenAd.show();

		}
		super.onBackPressed();
	}

}
