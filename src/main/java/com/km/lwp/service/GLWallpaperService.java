/*
 * A live wallpaper that draws the bitmaps in WallpaperLoader.bitmaps one at a time, each stretched
 * over the whole surface, and moves to the next after the interval from WallpaperPrefs. A surface
 * change reloads the frames when the list is empty or the rotation differs from the one stored in
 * FrameCatalog. Frames advance only while the wallpaper is visible and its surface exists.
 */
package com.km.lwp.service;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;
import android.view.WindowManager;

import com.km.lwp.WallpaperLoader;
import com.km.lwp.WallpaperPrefs;
import com.km.lwp.frames.FrameCatalog;

import java.util.Collections;

/**
 * The live wallpaper: shows the frames that WallpaperLoader decodes one after another, each for the
 * interval stored in WallpaperPrefs.
 */
public class GLWallpaperService extends WallpaperService {

    @Override
    public Engine onCreateEngine() {
        return new FrameEngine();
    }

    /**
     * Each engine keeps its own surface, visibility and frame index, but all engines read the
     * shared WallpaperLoader list.
     */
    class FrameEngine extends Engine {
        private final Handler handler = new Handler(Looper.getMainLooper());
        private SurfaceHolder holder;
        private boolean visible;
        int frameIndex;

        /**
         * Moves to the next frame and wraps round: with 3 frames, index 2 becomes 0; an empty or
         * null list leaves the index alone.
         */
        private final Runnable nextFrame = new Runnable() {
            @Override
            public void run() {
                if (WallpaperLoader.bitmaps != null && !WallpaperLoader.bitmaps.isEmpty()) {
                    frameIndex = (frameIndex + 1) % WallpaperLoader.bitmaps.size();
                }
                drawFrame();
            }
        };

        @Override
        public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            super.onSurfaceChanged(holder, format, width, height);
            this.holder = holder;
            // getRotation gives quarter turns, 0 to 3, so this yields 0, 90, 180 or 270 degrees.
            int rotation = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay().getRotation() * 90;
            // A reload happens only when there are no frames or the display has turned since the
            // last load.
            if (WallpaperLoader.bitmaps == null || WallpaperLoader.bitmaps.isEmpty()
                    || rotation != FrameCatalog.rotation) {
                FrameCatalog.rotation = rotation;
                // The secondary list is filled from frameUris only when it is empty, so no entries
                // are added twice.
                if (FrameCatalog.secondaryFrameUris.isEmpty()) {
                    Collections.addAll(FrameCatalog.secondaryFrameUris, FrameCatalog.frameUris);
                }
                WallpaperLoader.loadWallpapers(GLWallpaperService.this, false);
                // Starts again from the first frame of the reloaded list.
                frameIndex = 0;
            }
            drawFrame();
        }

        @Override
        public void onVisibilityChanged(boolean visible) {
            this.visible = visible;
            if (visible) {
                drawFrame();
            } else {
                // Stops the frame timer while hidden; drawFrame starts it again when the wallpaper
                // shows.
                handler.removeCallbacks(nextFrame);
            }
        }

        @Override
        public void onSurfaceDestroyed(SurfaceHolder holder) {
            super.onSurfaceDestroyed(holder);
            visible = false;
            this.holder = null;
            // Clearing holder and the pending callback stops any further draw to a surface that is
            // gone.
            handler.removeCallbacks(nextFrame);
        }

        void drawFrame() {
            // Removing first keeps at most one frame change pending at a time.
            handler.removeCallbacks(nextFrame);
            if (holder == null || WallpaperLoader.bitmaps == null || WallpaperLoader.bitmaps.isEmpty()) {
                return;
            }
            Canvas canvas = holder.lockCanvas();
            if (canvas != null) {
                try {
                    // The modulo keeps the index in range if the list has shrunk since it was set.
                    Bitmap frame = WallpaperLoader.bitmaps.get(frameIndex % WallpaperLoader.bitmaps.size());
                    canvas.drawColor(Color.BLACK);
                    // A null source rectangle draws the whole bitmap, stretched to fill the
                    // canvas.
                    canvas.drawBitmap(frame, null, new Rect(0, 0, canvas.getWidth(), canvas.getHeight()), null);
                } finally {
                    // In finally, so the locked canvas is released even if drawing throws.
                    holder.unlockCanvasAndPost(canvas);
                }
            }
            // Only a visible wallpaper schedules the next frame.
            if (visible) {
                handler.postDelayed(nextFrame, WallpaperPrefs.getInterval(GLWallpaperService.this));
            }
        }
    }
}
