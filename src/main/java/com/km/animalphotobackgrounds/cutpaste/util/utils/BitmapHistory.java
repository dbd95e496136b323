/*
 * Undo and redo history for Bitmaps that keeps each state as a PNG under the external storage root
 * rather than in memory. pushState saves through the ImageLoader and appends the file to
 * undoFiles; undo moves the newest file onto redoFiles and reloads the one beneath it, and redo
 * moves it back. The last entry of undoFiles is treated as the current state.
 */
package com.km.animalphotobackgrounds.cutpaste.util.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class BitmapHistory {

    ImageLoader storage;
    private List<File> undoFiles;
    private List<File> redoFiles;

    public BitmapHistory(Context context) {
        this.undoFiles = new ArrayList<File>();
        this.redoFiles = new ArrayList<File>();
        this.storage = new ImageLoader(context);
    }

    public void pushState(Bitmap bmp) {
        String bitmapFilePath = Environment.getExternalStorageDirectory()
                .toString()
                + File.separatorChar
                + System.currentTimeMillis()
                + ".png";

        // A new state makes any redo branch unreachable, so the redo list and its states are dropped.
        for (File redoFile : redoFiles) {
            storage.removeBitmap(redoFile.getPath());
        }
        redoFiles.clear();

        // Drop the oldest saved state once the history grows beyond four entries
        if (undoFiles.size() > 3) {
            storage.removeBitmap(undoFiles.get(0).getPath());
            undoFiles.remove(0);
        }

        storage.storeBitmap(bitmapFilePath, bmp);

        undoFiles.add(new File(bitmapFilePath));

    }

    public Bitmap undo() {
        Bitmap undoBitmap;
        // Keeps at least one state: with a single entry nothing moves and that first state is
        // reloaded; with no entry get(0) throws, so pushState must run first.
        if (undoFiles.size() > 1) {
            redoFiles.add(undoFiles.get(undoFiles.size() - 1));
            undoFiles.remove(undoFiles.size() - 1);
            undoBitmap = storage.getBitmap(undoFiles.get(undoFiles.size() - 1).getPath());
        } else {

            undoBitmap = storage.getBitmap(undoFiles.get(0).getPath());
        }

        return undoBitmap;
    }

    public Bitmap redo() {
        Bitmap redoBitmap;
        if (redoFiles.size() > 0) {
            undoFiles.add(redoFiles.get(redoFiles.size() - 1));
            redoFiles.remove(redoFiles.size() - 1);
            redoBitmap = storage.getBitmap(undoFiles.get(undoFiles.size() - 1).getPath());
        } else {
            redoBitmap = storage.getBitmap(undoFiles.get(undoFiles.size() - 1).getPath());
        }

        return redoBitmap;
    }

    public boolean canRedo() {
        return redoFiles.size() > 0;
    }

    public boolean canUndo() {
        return undoFiles.size() > 0;
    }

    public void clearHistory(Context context) {
        for (int i = 0; i < redoFiles.size(); i++) {
            redoFiles.get(i).delete();
        }

        for (int i = 0; i < undoFiles.size(); i++) {
            undoFiles.get(i).delete();
        }

        storage.clearCache();
    }
}
