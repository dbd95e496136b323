/*
 * Fills a LinearLayout with one inflated row per thumbnail, showing that drawable and the category
 * name at the same index, and reports a tap to the listener as the thumbnail's resource id.
 * categories must have at least as many entries as thumbnails.
 */
package com.km.animalphotobackgrounds.cutpaste.util.utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.km.animalphotobackgrounds.R;

public class CategoryLayoutHelper {
	public static void populateCategories(final Context context,
			LinearLayout llAddCategory, final SelectionListener listener,
			int thumbnails[], String categories[]) {


		int nativeSize = (int) context.getResources().getDimension(R.dimen.texture_view_size);
		// Clearing first makes repeated calls replace the rows rather than add to them.
		llAddCategory.removeAllViews();

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		for (int i = 0; i < thumbnails.length; i++) {
			final View itemView = inflater.inflate(
					R.layout.layout_effect_item_cp, null);
			ImageView iconView = (ImageView) itemView
					.findViewById(R.id.imageViewCategoryIcon);

			TextView tvName = (TextView) itemView
					.findViewById(R.id.textView_cat_name);

			iconView.setImageResource(thumbnails[i]);
			tvName.setText(categories[i]);
			// The view id doubles as the selection key, so rows sharing a thumbnail id report the
			// same value.
			itemView.setId(thumbnails[i]);

			itemView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The item id is the thumbnail resource id
					listener.onSelected(itemView.getId());

				}
			});
			llAddCategory.addView(itemView);
		}
	}

}
