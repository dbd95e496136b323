/*
 * Grid adapter for EffectItem entries: each cell shows the item's title and loads its image path
 * into an ImageView through a BitmapLoader, reusing recycled cells through a ViewHolder stored in
 * the view tag.
 */
package com.km.animalphotobackgrounds.cutpaste.util.utils;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.km.animalphotobackgrounds.R;

import java.util.ArrayList;

public class ThumbnailGridAdapter extends ArrayAdapter<EffectItem> {

	private Context context;
	private int layoutResId;

	private ArrayList<EffectItem> items = new ArrayList<EffectItem>();
	BitmapLoader imageLoader;
	private int screenHeight;

	public ThumbnailGridAdapter(Context context, int layoutResourceId,
			ArrayList<EffectItem> items) {
		super(context, layoutResourceId, items);
		this.layoutResId = layoutResourceId;
		this.context = context;
		this.items = items;
		imageLoader = new BitmapLoader(this.context, 200, 200);
		// Captured once in pixels; every cell's height is derived from it in getView.
		screenHeight = context.getResources().getDisplayMetrics().heightPixels;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;

		if (convertView == null) {
			// The context must be an Activity, since it is cast to one to get its inflater.
			LayoutInflater inflater = ((Activity) context).getLayoutInflater();
			convertView = inflater.inflate(layoutResId, parent, false);
			holder = new ViewHolder();
			holder.titleView = (TextView) convertView.findViewById(R.id.text);
			holder.imageView = (ImageView) convertView.findViewById(
					R.id.image);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		EffectItem item = items.get(position);

		holder.titleView.setText(item.getTitle());
		try {
			imageLoader.displayImage(item.getPath(), holder.imageView);
		} catch (Exception e) {
			// the thumbnail is optional
		}

		// Set on every call because recycled cells come back with old params; each cell is a third
		// of the screen height, e.g. 640 px on a 1920 px display.
		convertView.setLayoutParams(new AbsListView.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, screenHeight / 3));

		return convertView;
	}

	static class ViewHolder {
		TextView titleView;
		ImageView imageView;
	}
}
