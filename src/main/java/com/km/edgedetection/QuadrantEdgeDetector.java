/*
 * Splits an image and its seed bitmap into four quarter tiles and computes a mask for each one in
 * parallel through EdgeDetector.computeMask. It then stitches the four int pixel arrays back into
 * one full-size bitmap. State lives in static fields: width and height are set before invokeAll
 * runs the tasks, each task writes only its own quadrant array, and combineQuadrants reads them
 * only after every future completes. Since all of this is static, calls to detectEdges must not
 * overlap.
 */
package com.km.edgedetection;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class QuadrantEdgeDetector {
    /**
     * One thread per quadrant, shared by every detectEdges call for the life of the process.
     */
    private static final ExecutorService executor = Executors.newFixedThreadPool(4);
    private static int[] topLeft, topRight, bottomLeft, bottomRight;
    private static int width, height;

    public static Bitmap detectEdges(Bitmap originBitmap, Bitmap maskBitmap) {
        List<QuadrantTask> tasks = new ArrayList<>(4);
        // Indices 1 to 4 map to top-left, top-right, bottom-left and bottom-right in
        // processQuadrant.
        for (int i = 1; i <= 4; i++) {
            tasks.add(new QuadrantTask(originBitmap, maskBitmap, i));
        }

        width = originBitmap.getWidth();
        height = originBitmap.getHeight();

        try {
            // Blocks until all four tasks finish. An exception thrown inside a task is held in its
            // Future; get rethrows it, so no stale or null quadrant is combined.
            for (Future<Void> future : executor.invokeAll(tasks)) {
                future.get();
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
            // Restores the interrupt flag before wrapping, so callers further up can still see the
            // interruption.
            Thread.currentThread().interrupt();
            throw new RuntimeException(e);
        } catch (ExecutionException e) {
            throw new RuntimeException(e.getCause());
        }

        return combineQuadrants();
    }

    /**
     * Each quadrant array is read as width/2 by height/2 pixels and placed at its matching offset.
     */
    private static Bitmap combineQuadrants() {
        Bitmap maskBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(maskBitmap);

        Bitmap tl = Bitmap.createBitmap(topLeft, width / 2, height / 2, Bitmap.Config.ARGB_8888);
        Bitmap tr = Bitmap.createBitmap(topRight, width / 2, height / 2, Bitmap.Config.ARGB_8888);
        Bitmap bl = Bitmap.createBitmap(bottomLeft, width / 2, height / 2, Bitmap.Config.ARGB_8888);
        Bitmap br = Bitmap.createBitmap(bottomRight, width / 2, height / 2, Bitmap.Config.ARGB_8888);

        canvas.drawBitmap(tl, 0, 0, null);
        canvas.drawBitmap(tr, width / 2, 0, null);
        canvas.drawBitmap(bl, 0, height / 2, null);
        canvas.drawBitmap(br, width / 2, height / 2, null);

        return maskBitmap;
    }

    /**
     * Crops the origin and the mask with identical rectangles, so the two tiles align pixel for
     * pixel as computeMask requires. Any pos outside 1 to 4 leaves every quadrant field untouched.
     * computeMask recycles the mask tile.
     */
    public static void processQuadrant(Bitmap originBitmap, Bitmap maskBitmap, int pos) {
        Bitmap subOriginBitmap;
        switch (pos) {
            case 1:
                subOriginBitmap = Bitmap.createBitmap(originBitmap, 0, 0, width / 2, height / 2);
                Bitmap subMaskBitmap = Bitmap.createBitmap(maskBitmap, 0, 0, width / 2, height / 2);
                topLeft = EdgeDetector.computeMask(subOriginBitmap, subMaskBitmap);
                break;
            case 2:
                subOriginBitmap = Bitmap.createBitmap(originBitmap, width / 2, 0, width / 2, height / 2);
                Bitmap subMaskBitmap2 = Bitmap.createBitmap(maskBitmap, width / 2, 0, width / 2, height / 2);
                topRight = EdgeDetector.computeMask(subOriginBitmap, subMaskBitmap2);
                break;
            case 3:
                subOriginBitmap = Bitmap.createBitmap(originBitmap, 0, height / 2, width / 2, height / 2);
                Bitmap subMaskBitmap3 = Bitmap.createBitmap(maskBitmap, 0, height / 2, width / 2, height / 2);
                bottomLeft = EdgeDetector.computeMask(subOriginBitmap, subMaskBitmap3);
                break;
            case 4:
                subOriginBitmap = Bitmap.createBitmap(originBitmap, width / 2, height / 2, width / 2, height / 2);
                Bitmap subMaskBitmap4 = Bitmap.createBitmap(maskBitmap, width / 2, height / 2, width / 2, height / 2);
                bottomRight = EdgeDetector.computeMask(subOriginBitmap, subMaskBitmap4);
                break;
        }
    }

    /**
     * Returning Void through Callable lets invokeAll wait on every task and surface any task
     * exception through its Future.
     */
    private static class QuadrantTask implements Callable<Void> {
        private final Bitmap source;
        private final Bitmap reference;
        private final int quadrantIndex;

        public QuadrantTask(Bitmap source, Bitmap reference, int quadrantIndex) {
            this.source = source;
            this.reference = reference;
            this.quadrantIndex = quadrantIndex;
        }

        @Override
        public Void call() {
            return runQuadrant();
        }

        public Void runQuadrant() {
            processQuadrant(source, reference, quadrantIndex);
            return null;
        }
    }
}
