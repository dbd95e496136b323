/*
 * Builds a cut-out of the region a user traced on an image. renderEdges paints the traced path
 * onto a red seed bitmap, hands the seed and the source to QuadrantEdgeDetector, which calls
 * computeMask for each quarter. computeMask turns the seed colours into labels through
 * EdgeDetectionNative, spreads them by luminance similarity in separateRegions, and gets the final
 * mask from native getMask. compositeMask then blurs that mask into a magenta shape, draws the
 * source over it with SRC_ATOP, and renderEdges crops the outcome to the given rect. Several steps
 * recycle the bitmaps they receive, so callers must not reuse src after renderEdges.
 */
package com.km.edgedetection;

import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.util.Log;

import com.km.animalphotobackgrounds.cutpaste.util.utils.AppConfig;

import java.util.Arrays;

public class EdgeDetector{

    /**
     * Shared by every call and overwritten at each stage: first the seed, then the composite, then
     * the crop.
     */
    public static Bitmap result;
    /**
     * Both this field and fullPass are set to 1 by each computeMask call before separateRegions
     * reads them.
     */
    private static int propagateMax;
    private static int fullPass;
    static Path mpath = new Path();

    /**
     * Returns null for a null src. Otherwise rect must lie inside src, or the final createBitmap
     * crop throws. src is recycled inside compositeMask, so it is unusable after this returns.
     */
    public static Bitmap renderEdges(Bitmap src, Path path, Rect rect){
        long startTime = System.currentTimeMillis();

        int w,h;
        Bitmap mask;

        if (src == null)
            return null;
        w = src.getWidth();
        h = src.getHeight();

        // this is for generation of outline bitmap for compositing
        result = drawOutlines(path, w, h);
        // The seed has the same size as src, which detectEdges relies on, because it crops both
        // bitmaps with the same quadrant rectangles.
        mask = QuadrantEdgeDetector.detectEdges(src, result);
        result = compositeMask(src, mask, w, h);
        result = Bitmap.createBitmap(result, rect.left, rect.top, rect.width(), rect.height());

        Log.i("time taken by method _convertImage_Client: ", "" + (System.currentTimeMillis()-startTime));
        return result;
    }

    /**
     * Produces three colour zones. Everything off the path stays red. The green fill covers the
     * path's interior, and the yellow stroke, drawn last, overrides the green along the path. For
     * example, a brush size of 30 gives a yellow band 15 px to each side of the path; the 10 px
     * green stroke lies fully under it, so green survives only inside the shape beyond that band.
     */
    public static Bitmap drawOutlines(Path path, int w, int h){

        // create new bitmap to compute edges
        Bitmap seed = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);

        int YELLOW = Color.argb(255, 255, 255, 0);
        int GREEN = Color.argb(255, 0, 255, 0);
        int RED = Color.argb(255, 255, 0, 0);

        Paint p = new Paint();
        p.setStyle(Paint.Style.STROKE);
        p.setColor(YELLOW);
        p.setStrokeWidth(AppConfig.defaultBrushSize);

        Paint redPaint = new Paint();
        redPaint.setStyle(Paint.Style.FILL);
        redPaint.setColor(RED);

        Paint outlinePaint = new Paint();
        outlinePaint.setStyle(Paint.Style.FILL_AND_STROKE);
        outlinePaint.setColor(GREEN);
        outlinePaint.setStrokeWidth(AppConfig.defaultBrushSize/3);

        Canvas c = new Canvas(seed);
        c.drawColor(RED);
        c.drawPath(path, outlinePaint);
        // Must come after the green draw so the yellow band wins where the two overlap.
        c.drawPath(path, p);

        return seed;
    }

    /**
     * highlightImage recycles the mask passed in and returns a blurred copy. Both that copy and
     * src are recycled here after drawing, so neither can be used afterwards.
     */
    private static Bitmap compositeMask(Bitmap src, Bitmap mask, int width, int height) {
        long startTime = System.currentTimeMillis();
        result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        mask = highlightImage(mask);
        Paint p = new Paint();
        // With SRC_ATOP the output keeps the destination's alpha, so the source shows only where
        // the blurred magenta mask is opaque and fades out along its soft edge.
        p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
        Paint paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.MAGENTA);
        paint.setAlpha(255);
        Canvas c = new Canvas(result);
        c.drawBitmap(mask, 0, 0, paint);
        c.drawBitmap(src, 0, 0, p);
        if (mask != null && !mask.isRecycled()) {
            mask.recycle();
            System.gc();
        }
        if (src != null && !src.isRecycled()) {
            src.recycle();
            System.gc();
        }
        Log.i("time taken by method makeFinalBitmap: ", "" + (System.currentTimeMillis() - startTime));
        return result;
    }

    /**
     * Draws the alpha channel of src, softened by a 10 px normal blur, as magenta into a
     * transparent bitmap 96 px wider and taller than src. extractAlpha reports where the blurred
     * alpha lies relative to src, and it is drawn at that offset. src is recycled, so callers must
     * not use it afterwards.
     */
    public static Bitmap highlightImage(Bitmap src) {

        long startTime = System.currentTimeMillis();
        // create new bitmap, which will be painted and becomes result image
        Bitmap bmOut = Bitmap.createBitmap(src.getWidth() + 96, src.getHeight() + 96, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmOut);
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        Paint ptBlur = new Paint();
        ptBlur.setMaskFilter(new BlurMaskFilter(10, BlurMaskFilter.Blur.NORMAL));
        int[] offsetXY = new int[2];
        Bitmap bmAlpha = src.extractAlpha(ptBlur, offsetXY);

        if (src != null && !src.isRecycled()) {
            src.recycle();
            System.gc();
        }

        Paint ptAlphaColor = new Paint();
        ptAlphaColor.setAntiAlias(true);
        ptAlphaColor.setColor(Color.MAGENTA);
        // draw bitmap with blur and color
        canvas.drawBitmap(bmAlpha, offsetXY[0], offsetXY[1], ptAlphaColor);

        if (bmAlpha != null && !bmAlpha.isRecycled()) {
            bmAlpha.recycle();
            System.gc();
        }

        canvas.drawBitmap(bmOut, 0, 0, ptAlphaColor);
        Log.i("time taken by method highlightImage: ", "" + (System.currentTimeMillis() - startTime));
        return bmOut;
    }

    /**
     * Runs with radius 1 and at most 100 propagation passes. The mask is recycled once its pixels
     * are copied out, and original and mask must share dimensions, because separateRegions indexes
     * the label array by the original's pixels.
     */
    public static int[] computeMask(Bitmap original, Bitmap mask){
        long startTime = System.currentTimeMillis();
        float []g;
        fullPass = 1;
        propagateMax = 1;
        int width = mask.getWidth();
        int height = mask.getHeight();
        int []sideArr = new int[width * height];
        mask.getPixels(sideArr, 0, width, 0, 0, width, height);

        if (mask != null && !mask.isRecycled()) {
            mask.recycle();
            System.gc();
        }

        // Yields one float label per mask pixel, in the same row-major order that getPixels
        // produced.
        float [] rgArr = EdgeDetectionNative.createSideArrFromRG(sideArr);
        g = separateRegions(original, rgArr , 1, 100);
        Log.i("convert: ", "" + (System.currentTimeMillis() - startTime));

        // call native function for cutting the image
        return EdgeDetectionNative.getMask(g);
    }

    /** Grows the labelled regions into neighbouring pixels of similar luminance.
     * @param input : input color image
     * @param g : initial labels, non-zero where the region is known
     * @param radius : neighbourhood radius
     * @param iterations : maximum number of passes
     * @return the propagated labels
     */
    public static float[] separateRegions(Bitmap input, float []g, int radius , int iterations){
        long startTime = System.currentTimeMillis();
        int size =  g.length;
        float []w = new float[size];
        float []lum = new float[size];
        int width = input.getWidth();
        int height = input.getHeight();
        int [] pixels = new int[width * height];
        input.getPixels(pixels, 0, width, 0, 0, width, height);
        int i;
        // luminance of every pixel, and weight 1 for already labelled pixels
        for(i = 0; i < size; i++){
            // Weighted channel sum scaled to 0..1. For example, pure white gives 1.0 and pure
            // green gives 0.7152.
            lum[ i] = (0.2126f * Color.red(pixels[i]) + 0.7152f *  Color.green(pixels[i])  + 0.0722f *  Color.blue(pixels[i])) / 255;
            if(g[i] != 0)
                w[ i] = 1f;
            else
                w[ i] = 0f;
        }
        // Updates go to r and nextW, so during the first pass every read sees the unchanged g and
        // w.
        float []r = Arrays.copyOf(g, size);
        float []nextW = Arrays.copyOf(w, size);

        int cW = input.getWidth();
        int cH = input.getHeight();
        int iterationCount = 0;
        int updateCount = 1;
        long mycounter = 0;
        // Stops after a pass that changes nothing, or once the iteration limit is reached.
        while(updateCount > 0 && iterationCount < iterations) {
            updateCount = 0;
            iterationCount++;
            for(int x = 0; x < cW; x++)	{
                // Clips the neighbourhood window to the image. With radius 1 at x = 0, xB is 0 and
                // xF is 2.
                int xB = Math.max(0, x-radius);
                int xF = Math.min(x+radius+1, cW);
                for(int y = 0; y < cH; y++) {
                    float tmp = 0f;

                    float maxW = w[y*cW+x];
                    mycounter++;
                    // With fullPass at 1, pixels whose weight is exactly 1 (the seeds) keep their
                    // label, and only the other pixels are examined.
                    if(fullPass < 0 || maxW != 1f) {
                        int yB = Math.max(0, y-radius);
                        int yF = Math.min(y+radius+1, cH);
                        for(int xx = xB; xx < xF; xx++) {
                            for(int yy = yB; yy < yF; yy++ ) {
                                float gJ = lum[yy*cW+xx];
                                float rJ = g[yy*cW+xx];
                                float rJ_w = w[yy*cW+xx];
                                float gI = lum[y*cW+x];
                                // The score is the neighbour's weight times its luminance
                                // similarity. For example, a neighbour with weight 1 and luminance
                                // 0.50 next to a pixel at 0.40 scores 0.9. That beats a weight of
                                // 0, so the pixel takes the neighbour's label with weight 0.9, and
                                // confidence decays multiplicatively with distance.
                                tmp = rJ_w * (1-Math.abs(gJ-  gI) );
                                if(tmp > maxW) {
                                    // Counts every improving neighbour, not every changed pixel.
                                    // Only a zero count ends the loop early.
                                    updateCount++;
                                    // Raising maxW means a later neighbour must beat the best
                                    // score so far. Otherwise any neighbour above the pixel's
                                    // starting weight overwrites the label.
                                    if( propagateMax > 0 )
                                        maxW = tmp;
                                    r[y*cW+x] = rJ;
                                    nextW[y*cW+x] = 1f * tmp;
                                }
                            }
                        }
                    }
                }
            }
            // From the second pass on, w and nextW, and g and r, are the same arrays, so updates
            // become visible within the pass.
            w = nextW;
            g = r;
        }
        Log.i("time taken by method seperate: ", "" + (System.currentTimeMillis() - startTime));
        Log.i("mycounter value : ", "" + mycounter);
        return g;
    }
}
