/*
 * Draws a fixed demo picture and animates a thick translucent outline around it, point by point
 * from AppConfig.outlinePoints, to show how a cut is made. A self-reposting runnable advances
 * previewStep every 100 ms; each step starts, extends or closes edgePath, and closing hands the
 * path, its bounds and the raw points to the CutSelectionListener. Script points are in a 480-wide
 * space and are mapped onto the drawn picture through scale, computed on the first draw after
 * initialize. Touches are ignored, so the outline only ever comes from the script.
 */
package com.km.animalphotobackgrounds.helpview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import com.km.animalphotobackgrounds.R;
import com.km.animalphotobackgrounds.cutpaste.util.utils.AppConfig;

import java.util.ArrayList;
import java.util.List;

public class HelpCutView extends View {


    /**
     * Yellow at alpha 153 of 255, so the picture shows through the stroke.
     */
    public final int highlightColor = Color.argb(153, 255, 255, 0);
    public RectF imageBounds = new RectF();
    /**
     * 30 dp converted to pixels for this screen, truncated to whole pixels.
     */
    public float strokeWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30,
            getResources().getDisplayMetrics());
    /**
     * Screen area the picture was last drawn into; rebuilt on every draw and used to offset
     * outline points.
     */
    public Rect clippingRect;
    PointF startPoint = new PointF();
    /**
     * First point of the current outline in view pixels; finishEdge draws back to it to close the
     * shape.
     */
    PointF anchorPoint = new PointF();
    private Bitmap bitmap;
    private Paint clipPaint = new Paint();
    private Path edgePath;
    /**
     * Script points as given, before scaling, in the order they were kept.
     */
    private List<Point> edgePoints = new ArrayList<Point>();
    private float lastX, lastY;
    private Paint strokePaint = new Paint();
    private CutSelectionListener selectionListener;
    private RectF pathBounds = new RectF();
    private Handler drawHandler = new Handler();
    private int drawColor = 0;
    /**
     * True until the first draw with a known picture area, which computes scale and starts the
     * timer.
     */
    private boolean needsInit = true;
    private float scale = 0;
    /**
     * Index into AppConfig.outlinePoints; -1 means no stroke is in progress, so the next tick
     * starts at 0.
     */
    private int previewStep = -1;
    /**
     * Keeps reposting itself until releaseBitmap removes it. After finishEdge sets previewStep to
     * -1 the next tick begins a new outline, so the animation loops.
     */
    private Runnable previewRunnable = new Runnable() {
        public void run() {
            previewStep++;
            advancePreview();
            drawHandler.postDelayed(previewRunnable, 100L);
        }
    };

    public HelpCutView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

    }

    /**
     * Only this constructor sets a black background; the two that take attributes do not.
     */
    public HelpCutView(Context context) {
        this(context, null);
        setBackgroundColor(Color.BLACK);
    }

    public HelpCutView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);

    }

    /**
     * Does work only when the bitmap or path is missing, as on first use or after releaseBitmap,
     * so repeated calls leave a running animation alone. Setting needsInit makes the next onDraw
     * compute scale and start the timer.
     */
    public void initialize() {
        if (bitmap == null || edgePath == null) {
            needsInit = true;
            // Publishes the stroke width in pixels to the shared AppConfig field.
            AppConfig.defaultBrushSize = (int) strokeWidth;
            drawColor = highlightColor;
            bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.help_wildanimal_orignal);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            }

            edgePath = new Path();

            strokePaint.setStrokeWidth(strokeWidth);
            strokePaint.setStyle(Paint.Style.STROKE);
            strokePaint.setAntiAlias(true);
            strokePaint.setDither(true);
            strokePaint.setStrokeJoin(Paint.Join.ROUND);
            strokePaint.setStrokeCap(Paint.Cap.ROUND);
            strokePaint.setColor(drawColor);
            invalidate();
        }
    }


    public void setOnActionListener(CutSelectionListener listener) {
        selectionListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false declines every touch, so the user cannot draw here.
        return false;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap != null) {
            // Fits the picture to the view width, keeping its aspect ratio. Example: a 600x400
            // picture in a 480x800 view gives ratio 1.5, so it is drawn 480 wide, 320 high,
            // starting 240 from the top.
            float ratio = 1f * bitmap.getWidth() / bitmap.getHeight() * 1f;
            float fittedHeight = 1f * getWidth() / ratio;
            float fittedWidth = 1f * getWidth();
            imageBounds.top = (getHeight() - fittedHeight) / 2;
            imageBounds.bottom = (getHeight() - fittedHeight) / 2;
            if (fittedHeight > 1f * getHeight()) {
                fittedHeight = 1f * getHeight();
                fittedWidth = 1f * getHeight() * ratio;
                imageBounds.left = (getWidth() - fittedWidth) / 2;
                imageBounds.right = (getWidth() - fittedWidth) / 2;
                imageBounds.top = 0;
                imageBounds.bottom = 0;
            }
            clippingRect = new Rect((int) imageBounds.left, (int) imageBounds.top,
                    (int) (fittedWidth + imageBounds.left), (int) (fittedHeight + imageBounds.top));
            canvas.drawBitmap(bitmap, null, clippingRect, null);
            clipPaint.setColor(Color.BLUE);

        }
        // Clipping is set after the picture is drawn, so only the stroke is held inside the
        // picture area; a rect 10 pixels wide or less is not applied.
        if (clippingRect != null && clippingRect.width() > 10) {
            canvas.clipRect(clippingRect);
        }
        if (edgePath != null && strokePaint != null) {
            canvas.drawPath(edgePath, strokePaint);
        }
        // Script coordinates assume a 480-wide picture. Example: a 720-wide picture area gives
        // scale 1.5. The timer is posted once here, then needsInit is cleared.
        if (needsInit && clippingRect != null) {
            scale = clippingRect.width() / (float) 480;
            drawHandler.post(previewRunnable);
            needsInit = false;
        }
    }

    public int getDrawColor() {
        return drawColor;
    }

    public void setDrawColor(int drawColor) {
        this.drawColor = drawColor;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        invalidate();
    }

    public Rect getClippingRect() {
        return clippingRect;
    }

    public Path getEdgePath() {
        return edgePath;
    }

    /**
     * Step 0 starts the stroke, steps 1 to length minus 1 extend it, and a step equal to the point
     * count closes it. Example: with 50 points, ticks 0 to 49 draw and tick 50 finishes, which
     * puts previewStep back to -1.
     */
    public void advancePreview() {
        if (previewStep == 0) {
            startStroke(AppConfig.outlinePoints[previewStep][0], AppConfig.outlinePoints[previewStep][1]);

        } else if (previewStep == AppConfig.outlinePoints.length) {
            finishEdge();
        } else {
            extendStroke(AppConfig.outlinePoints[previewStep][0], AppConfig.outlinePoints[previewStep][1]);
        }
        invalidate();
    }

    /**
     * A non-empty path means a stroke is under way, so the point is just appended. Otherwise the
     * kept points and the path are cleared and the first point, mapped to view pixels, becomes
     * both the last point and the closing anchor.
     */
    private void startStroke(float x, float y) {
        if (!edgePath.isEmpty()) {
            extendStroke(x, y);
        } else {
            edgePoints.clear();
            edgePoints.add(new Point((int) x, (int) y));
            edgePath.reset();
            edgePath.moveTo(scale * x + clippingRect.left, scale * y + clippingRect.top);
            lastX = scale * x + clippingRect.left;
            lastY = scale * y + clippingRect.top;
            anchorPoint.x = lastX;
            anchorPoint.y = lastY;
        }
    }

    /**
     * Closes the outline back to its first point and reports it only when its bounds exceed 10
     * pixels in both directions; a smaller or empty outline shows a toast instead.
     */
    public void finishEdge() {
        if (edgePath != null && !edgePath.isEmpty()) {
            // The path is reset only after the listener has had it, so the listener gets the
            // closed selection with its bounds.
            edgePath.lineTo(anchorPoint.x, anchorPoint.y);
            edgePath.close();
            edgePath.computeBounds(pathBounds, false);
            previewStep = -1;
            if (pathBounds.width() > 10 && pathBounds.height() > 10) {
                selectionListener.onSelectionFinished(pathBounds, edgePath, edgePoints);
            } else {
                Toast.makeText(getContext(), getContext().getString(R.string.msg_select_some_Area), Toast.LENGTH_SHORT).show();
            }
            edgePath.reset();

        } else {
            Toast.makeText(getContext(), getContext().getString(R.string.msg_select_some_Area), Toast.LENGTH_SHORT).show();

        }
    }

    private void extendStroke(float x, float y) {
        // Points map to view pixels as scale times the point plus the picture's top-left corner.
        // Example: scale 1.5, left 0, top 240 maps (100, 40) to (150, 300).
        float deltaX = Math.abs(scale * x + clippingRect.left - lastX);
        float deltaY = Math.abs(scale * y + clippingRect.top - lastY);
        // Points that moved less than 4 view pixels on both axes from the last kept point are
        // skipped to thin the path.
        if (deltaX >= 4 || deltaY >= 4) {
            edgePath.lineTo(scale * x + clippingRect.left, scale * y + clippingRect.top);
            lastX = scale * x + clippingRect.left;
            lastY = scale * y + clippingRect.top;
            edgePoints.add(new Point((int) x, (int) y));
        }
    }

    /**
     * Recycles the picture and stops the timer; initialize loads the picture again and rearms the
     * timer.
     */
    public void releaseBitmap() {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
            bitmap = null;
        }
        drawHandler.removeCallbacks(previewRunnable);
    }

    /**
     * Clears the outline and makes the next tick start a new stroke; the timer itself keeps
     * running.
     */
    public void resetEdge() {
        if (edgePath != null) {
            edgePath.reset();
        }
        previewStep = -1;
    }

    /**
     * Receives the closed outline's bounds and path in view pixels plus its points in script
     * coordinates; the path is reset right after the call returns.
     */
    public interface CutSelectionListener {

        void onSelectionFinished(RectF rect, Path path, List<Point> points);
    }


}
