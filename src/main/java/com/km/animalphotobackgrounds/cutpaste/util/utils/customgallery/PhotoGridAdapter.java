/*
 * Reads every image path from MediaStore, newest first, into a list and shows the list as a
 * square-celled grid that the adapter adds to the given layout. The grid gets 5 columns in
 * landscape and 3 otherwise. A tap passes the path at that position to the listener; cells load
 * their images through the ImageLoader set up when the application starts.
 */
package com.km.animalphotobackgrounds.cutpaste.util.utils.customgallery;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * Fills the gallery layout with a grid of the device's photos (MediaStore, newest first; more
 * columns in landscape) and reports the tapped photo's file path.
 */
public class PhotoGridAdapter extends BaseAdapter {
    private final Context context;
    /**
     * Filled once in the constructor; getCount, getItem and the click listener all index this one
     * list.
     */
    private final List<String> paths = new ArrayList<String>();
    private final int cellSize;

    public PhotoGridAdapter(Context context, LinearLayout layout, final OnPhotoSelectedListener listener,
                            boolean landscape) {
        this.context = context;
        // Only the DATA column, the file path, is read; DATE_ADDED descending puts the newest
        // photos first.
        Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, null, null,
                MediaStore.Images.Media.DATE_ADDED + " DESC");
        // A null cursor leaves the list empty, so the grid shows nothing.
        if (cursor != null) {
            while (cursor.moveToNext()) {
                paths.add(cursor.getString(0));
            }
            cursor.close();
        }
        int columns = landscape ? 5 : 3;
        // The screen width is shared evenly among the columns: 1080 pixels over 3 columns gives
        // 360-pixel cells.
        cellSize = context.getResources().getDisplayMetrics().widthPixels / columns;
        GridView grid = new GridView(context);
        grid.setNumColumns(columns);
        grid.setAdapter(this);
        // The tapped position indexes the same list, so it yields that photo's path.
        grid.setOnItemClickListener((parent, view, position, id) -> listener.onPhotoSelected(paths.get(position)));
        layout.addView(grid, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    public int getCount() {
        return paths.size();
    }

    @Override
    public Object getItem(int position) {
        return paths.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled cell already has its size and scale type; only a new one needs them set.
        ImageView view = (ImageView) convertView;
        if (view == null) {
            view = new ImageView(context);
            view.setScaleType(ImageView.ScaleType.CENTER_CROP);
            view.setLayoutParams(new AbsListView.LayoutParams(cellSize, cellSize));
        }
        ImageLoader.getInstance().displayImage("file://" + paths.get(position), view);
        return view;
    }
}
