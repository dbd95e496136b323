/*
 * A custom Android view that shows a bitmap scaled to fit inside it and lets the user select part
 * of it. The user can trace an outline with a finger (free-form and smart-cut modes) or drag and
 * resize a preset circle, heart, square or star held in a crop rectangle. Touch events update
 * edgePath and cropRect. onDraw fits the image into clippingRect, strokes the outline and, while a
 * trace is in progress, draws a magnifying loupe. When a smart-cut trace ends near its start, or
 * finishCut is called, the closed outline, its bounds and the traced points go to the
 * OnActionListener. getViewSizeCroppedImage can then render the image clipped to that outline.
 */
package com.km.animalphotobackgrounds.cutpaste.util.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import com.km.animalphotobackgrounds.R;

import java.util.ArrayList;
import java.util.List;

public class CutView extends View {

    /**
     * Backdrop colour for the circle drawn under the loupe bitmap on the view canvas.
     */
    private static final int overlayColor = Color.parseColor("#37343b");
    /**
     * Translucent yellow used as the smart-cut stroke colour and as the starting drawColor.
     */
    public final int yellowColor = Color.argb(153, 255, 255, 0);
    public final int greenColor = Color.argb(178, 0, 200, 0);
    public final int redColor = Color.argb(178, 200, 0, 0);
    public RectF imageBounds = new RectF();
    /**
     * 30 dp converted to whole pixels, so on a display of density 3.0 this is 90 px; setCutMode
     * replaces it for each mode it handles.
     */
    public float strokeWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30, this.getResources().getDisplayMetrics());
    /**
     * Rectangle in view pixels where the fitted image is drawn. It stays null until onDraw or one
     * of the view-size image getters runs with an image set, and setCutMode uses its centre to
     * place cropRect.
     */
    public Rect clippingRect;
    PointF currentPoint = new PointF();
    /**
     * Start of the current trace, or the centre of the shape in shape modes; checkLoopClose
     * measures against it and finishCut joins the outline back to it.
     */
    PointF anchorPoint = new PointF();
    /**
     * Last accepted trace point; addPathPoint compares new points against it to drop tiny moves.
     */
    private float downX, downY;
    private Context context;
    private Bitmap image;
    private Bitmap topBitmap, bottomBitmap;
    private Paint outlinePaint = new Paint();
    /**
     * maskPath repeats the trace inside the loupe in bitmap pixels times the loupe scale, while
     * edgePath holds the outline in view pixels.
     */
    private Path maskPath, edgePath;
    /**
     * Whole-pixel view coordinates of the trace's start point and of each accepted move point;
     * handed to the listener.
     */
    private List<Point> points = new ArrayList<Point>();
    private Paint strokePaint = new Paint();
    /**
     * Bounds of the shape in view pixels. For a traced cut, finishCut overwrites it with the
     * bounds of the closed outline.
     */
    private RectF cropRect = new RectF();

    /**
     * Subtracted from the crop bounds only when sizing the star; all four are 0 in this class.
     */
    private int insetLeft = 0;
    private int insetRight = 0;
    private int insetTop = 0;
    private int insetBottom = 0;

    private CutActivity.CutMode cutMode;
    private boolean mode; //true when cutting
    /**
     * Latest touch position in view pixels, truncated to int, read by the trace, the loupe and
     * getExactTouchPoint.
     */
    private int touchX, touchY;
    private int screenWidth;
    /**
     * True from a trace's down event to its up event, and only when the magnifier preference is
     * on; onDraw draws the loupe only while it holds.
     */
    private boolean touchActive;
    /**
     * loupeBitmap is an off-screen square the loupe is composed in, loupeRect is where it is
     * placed on the view, loupeSourceRect is the same size at the origin, and sourceRect is the
     * region of the image bitmap being magnified.
     */
    private Bitmap loupeBitmap;
    private Canvas loupeCanvas;
    private Rect loupeRect, loupeSourceRect;
    private Rect sourceRect;

    /**
     * True while the loupe sits in the lower half of the view, which decides which way it jumps
     * when the finger reaches it.
     */
    private boolean loupeFlipped = true;
    /**
     * imageScale is image pixels per view pixel; imageTouchX and imageTouchY are the touch in
     * image pixels.
     */
    private float imageScale, imageTouchX, imageTouchY;
    private int drawColor = 0;
    /**
     * When false, finishCut still closes the outline and updates cropRect but does not call the
     * listener.
     */
    private boolean cutEnabled = true;
    /**
     * Frame drawn over the magnified circle on each loupe redraw.
     */
    private Bitmap glassBitmap;
    private Paint clearPaint;
    private Paint xferPaint;

    /**
     * Handle icons drawn on the crop rectangle while a shape is being dragged.
     */
    private Drawable moveIcon;
    private Drawable heightHandle;
    private Drawable widthHandle;
    /**
     * When locked, growCropRect keeps width over height at aspectRatio, which is never changed
     * from 1.0 here.
     */
    private boolean aspectLocked;
    private float aspectRatio;

    /**
     * Previous touch position during a shape drag, so each move applies only the change since the
     * last event.
     */
    private float lastTouchX, lastTouchY;
    /**
     * Bitmask from getTouchHandle saved on the down event and replayed on each move.
     */
    private int dragHandle;
    /**
     * Holds a DragMode value and is compared by reference; it is null until the first shape-mode
     * down event.
     */
    private Object dragMode;
    /**
     * Called from finishCut when a selection large enough is closed.
     */
    private CutView.OnActionListener listener;

    /**
     * The one- and two-argument constructors chain into this one. Each constructor in the chain
     * calls initialize, so every call rebuilds the paints, paths and loupe bitmap and resets the
     * mode to SMART_CUT.
     */
    public CutView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initialize();
    }

    /**
     * The Constructor to use when constructing the view normally.
     */
    public CutView(Context context) {
        this(context, null);
        // A view built in code gets a black background; views from layouts keep whatever their
        // attributes set.
        this.setBackgroundColor(Color.BLACK);
        this.context = context;
        initialize();
    }

    public CutView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        this.context = context;
        initialize();
    }

    /**
     * Sets the starting state for smart-cut mode without going through setCutMode: a 30 dp solid
     * yellow stroke, an unlocked aspect and a loupe sized from the screen width.
     */
    @SuppressLint("NewApi")
    void initialize() {
        // Shared static value; checkLoopClose reads it as the distance within which a smart-cut
        // trace closes.
        AppConfig.defaultBrushSize = (int) strokeWidth;
        drawColor = yellowColor;
        screenWidth = context.getApplicationContext().getResources().getDisplayMetrics().widthPixels;
        clearPaint = new Paint();
        clearPaint.setStyle(Paint.Style.FILL);
        clearPaint.setColor(Color.BLACK);

        glassBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.glass);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // Puts this view on a software layer from API 11 upward, so all drawing below runs on
            // a software canvas.
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        // init rect and bitmap
        sourceRect = new Rect();
        // The loupe is a square two thirds of the screen width, for example 720 x 720 on a screen
        // 1080 px wide, placed at the origin until drawLoupe first moves it.
        loupeRect = new Rect(0, 0, (int) (screenWidth / 1.5f), (int) (screenWidth / 1.5f));
        // Destination inside loupeBitmap, matching the bitmap's full size.
        loupeSourceRect = new Rect(0, 0, loupeRect.width(), loupeRect.height());
        loupeBitmap = Bitmap.createBitmap(loupeRect.width(), loupeRect.height(), Bitmap.Config.ARGB_8888);
        loupeCanvas = new Canvas(loupeBitmap);

        Resources res = context.getResources();
        widthHandle = res.getDrawable(R.drawable.camera_crop_width);
        heightHandle = res.getDrawable(R.drawable.camera_crop_height);
        moveIcon = res.getDrawable(R.drawable.move_icon);

        aspectRatio = 1.0f;
        aspectLocked = false;

        cutMode = CutActivity.CutMode.SMART_CUT;

        // init edge Path(where the user draw on)
        edgePath = new Path();

        // init path traced inside the loupe
        maskPath = new Path();

        // Round joins and caps make the thick smart-cut stroke read as a smooth brush.
        strokePaint.setStrokeWidth(strokeWidth);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setAntiAlias(true);
        strokePaint.setDither(true);
        strokePaint.setStrokeJoin(Paint.Join.ROUND);
        strokePaint.setStrokeCap(Paint.Cap.ROUND);
        strokePaint.setColor(drawColor);

        xferPaint = new Paint();
        xferPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

    }

    /**
     * Needs to be set before a selection larger than 10 x 10 px is finished, because finishCut
     * calls it directly.
     */
    public void setOnActionListener(CutView.OnActionListener listener) {
        this.listener = listener;
    }

    /**
     * Clear the screen
     */
    public void reset() {
        cropRect.setEmpty();
        edgePath.reset();
        points.clear();
        invalidate();
    }

    public void setCutEnable(boolean value) {
        cutEnabled = value;
    }

    /**
     * Screen is touched
     */
    @Override
    public boolean onTouchEvent(MotionEvent e) {

        // Stored as ints so the loupe and the trace work in whole view pixels.
        touchX = (int) e.getX();
        touchY = (int) e.getY();

        if (getMode()) {
            if (e.getAction() == MotionEvent.ACTION_DOWN) {

            }
        }

        //smart & free form cutting
        if (getMode()) {
            // Traced cutting reacts only while setMode(true) is in effect.
            if (cutMode == CutActivity.CutMode.FREE_FORM || cutMode == CutActivity.CutMode.SMART_CUT) {
                switch (e.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Either starts a new trace or, if an outline is already open, continues
                        // it from the last point.
                        startCut(touchX, touchY);
                        invalidate();
                        break;

                    case MotionEvent.ACTION_UP:
                        touchActive = false;
                        // Ends the loupe display and, in smart-cut mode, closes the selection when
                        // the finger lifts close to the start.
                        checkLoopClose(touchX, touchY);
                        invalidate();
                        break;

                    case MotionEvent.ACTION_MOVE:
                        addPathPoint(touchX, touchY);
                        invalidate();
                        break;
                }
            }
        }

        if (cutMode == CutActivity.CutMode.CIRCLE
                || cutMode == CutActivity.CutMode.HEART
                || cutMode == CutActivity.CutMode.SQUARE
                || cutMode == CutActivity.CutMode.STAR) {

            switch (e.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // The path restart is temporary, because buildShapePath rebuilds the shape
                    // from cropRect on each frame.
                    edgePath.reset();
                    edgePath.moveTo(touchX, touchY);
                    anchorPoint.x = touchX;
                    anchorPoint.y = touchY;

                    // The shape modes react to drags whether or not cutting mode is on.
                    int handle = getTouchHandle(e.getX(), e.getY());
                    if (handle == 1) { // no handle hit and outside the cropRect
                        break;
                    }
                    dragHandle = handle;

                    lastTouchX = e.getX();
                    lastTouchY = e.getY();
                    // 32 means the touch is inside the rectangle but away from its edges, so the
                    // whole rectangle moves; any other accepted value names edges to grow.
                    dragMode = handle == 32 ? CutView.DragMode.Move : CutView.DragMode.Grow;
                    break;

                case MotionEvent.ACTION_UP:
                    dragMode = CutView.DragMode.None;
                    break;

                case MotionEvent.ACTION_MOVE:
                    // Deltas are measured from the previous event, so each move adds only its own
                    // step to the rectangle.
                    if (dragMode != CutView.DragMode.None) {
                        float delX = e.getX() - lastTouchX;
                        float delY = e.getY() - lastTouchY;
                        resizeCrop(dragHandle, delX, delY);
                        lastTouchX = e.getX();
                        lastTouchY = e.getY();
                    }
                    break;
            }

        }
        invalidate();
        // Returning true keeps the later move and up events of the gesture coming to this view.
        return true;
    }

    /**
     * The view is to be drawn
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (image != null) {

            // Fit the bitmap to the view width first, then fall back to the height if it would be
            // too tall. For a 2000x1000 bitmap in a 1080x1920 view, ratio = 2, fitHeight = 540 and
            // top = 690. For a 1000x2000 bitmap, fitHeight = 2160 > 1920, so fitHeight = 1920,
            // fitWidth = 960 and left = 60.
            float ratio = ((1.0f * image.getWidth()) / image.getHeight()) * 1.0f;

            float fitWidth = 1.0f * getWidth();
            float fitHeight = fitWidth / ratio;
            float maxW = fitWidth;
            float maxH = fitHeight;
            imageBounds.top = (getHeight() - fitHeight) / 2;
            imageBounds.bottom = (getHeight() - fitHeight) / 2;
            imageBounds.left = 0;
            imageBounds.right = 0;

            // In the width-fit case the image spans the full width, so imageBounds.left is 0. The
            // right and bottom fields only hold the same offsets as left and top, not true edges.
            if (fitHeight > (1.0f * getHeight())) {

                fitHeight = getHeight();
                fitWidth = fitHeight * ratio;
                imageBounds.left = (getWidth() - fitWidth) / 2;
                imageBounds.right = (getWidth() - fitWidth) / 2;
                imageBounds.top = 0;
                imageBounds.bottom = 0;
                maxW = fitWidth;
                maxH = fitHeight;
            }
            // Rebuilt every frame, and both getExactTouchPoint and setCutMode read it, so they see
            // the placement from the last draw.
            clippingRect = new Rect((int) (imageBounds.left), (int) (imageBounds.top), (int) (maxW + imageBounds.left), (int) (maxH + imageBounds.top));
            if (image != null) {
                if (!image.isRecycled()) {
                    // A null source rectangle draws the whole bitmap scaled into clippingRect.
                    canvas.drawBitmap(image, null, clippingRect, null);
                }
            }

            outlinePaint.setColor(Color.BLUE);
        }

        if (getMode()) {
            // Runs before stroking so a shape being dragged is drawn at its current cropRect.
            buildShapePath();
            canvas.drawPath(edgePath, strokePaint);

            if (touchActive) {
                getExactTouchPoint();
                drawLoupe(canvas);
            }

            if (cropRect != null) {
                if (topBitmap != null && !cropRect.isEmpty()) {
                }
            }

            if (cropRect != null) {
                if (bottomBitmap != null && !cropRect.isEmpty()) {
                }
            }

            // Handles appear only during a shape drag; the move icon is added for whole-rectangle
            // moves.
            if (dragMode == DragMode.Grow || dragMode == DragMode.Move) {
                int xLeft = (int) (cropRect.left + 1);
                int xRight = (int) (cropRect.right + 1);
                int yTop = (int) (cropRect.top + 4);
                int yBottom = (int) (cropRect.bottom + 3);

                // Each handle is centred on its point using half its intrinsic size. The move icon
                // is sized with the width handle's half-size.
                int distW = widthHandle.getIntrinsicWidth() / 2;
                int distH = widthHandle.getIntrinsicHeight() / 2;

                int distHW = heightHandle.getIntrinsicWidth() / 2;
                int distHH = heightHandle.getIntrinsicHeight() / 2;

                int xMid = (int) (cropRect.left + ((cropRect.right - cropRect.left) / 2));
                int yMid = (int) (cropRect.top + ((cropRect.bottom - cropRect.top) / 2));

                if (dragMode == DragMode.Move) {
                    moveIcon.setBounds(xMid - distW, yMid - distH, xMid + distW, yMid + distH);
                    moveIcon.draw(canvas);
                }

                widthHandle.setBounds(xLeft - distW, yMid - distH, xLeft + distW, yMid + distH);
                widthHandle.draw(canvas);
                widthHandle.setBounds(xRight - distW, yMid - distH, xRight + distW, yMid + distH);
                widthHandle.draw(canvas);

                heightHandle.setBounds(xMid - distHW, yTop - distHH, xMid + distHW, yTop + distHH);
                heightHandle.draw(canvas);
                heightHandle.setBounds(xMid - distHW, yBottom - distHH, xMid + distHW, yBottom + distHH);
                heightHandle.draw(canvas);
            }
        }

        canvas.save();
        if (clippingRect != null) {
            if (clippingRect.width() > 10)
                canvas.clipRect(clippingRect);
        }

        canvas.restore();

    }

    /**
     * Rebuilds edgePath from cropRect for the shape modes. In free-form and smart-cut modes no
     * branch matches, so the user's trace is kept.
     */
    private void buildShapePath() {
        if (!(cutMode == CutActivity.CutMode.FREE_FORM || cutMode == CutActivity.CutMode.SMART_CUT)) {
            edgePath.reset();
        }

        // Shapes are built from the crop rectangle truncated to whole pixels.
        Rect bounds = new Rect((int) cropRect.left, (int) cropRect.top, (int) cropRect.right, (int) cropRect.bottom);

        // The heart is defined on a 130 x 120 grid scaled separately on each axis. For a 400 x 400
        // rectangle, scaleWidth is about 3.077 and scaleHeight about 3.333, so the start point
        // (65, 20) maps to left + 200, top + 66.7.
        if (cutMode == CutActivity.CutMode.HEART) {
            int w = bounds.width();
            int h = bounds.height();
            int iw = 130;
            int ih = 120;

            float scaleWidth = w * 1.0f / iw * 1.0f;
            float scaleHeight = h * 1.0f / ih * 1.0f;
            edgePath.moveTo(bounds.left + 65 * scaleWidth, bounds.top + 20 * scaleHeight);
            // Left Up
            edgePath.cubicTo(bounds.left + 65 * scaleWidth, bounds.top + 17 * scaleHeight,
                    bounds.left + 60 * scaleWidth, bounds.top + 5 * scaleHeight,
                    bounds.left + 45 * scaleWidth, bounds.top + 5 * scaleHeight);
            // Left
            edgePath.cubicTo(bounds.left + 0 * scaleWidth, bounds.top + 5 * scaleHeight,
                    bounds.left + 0 * scaleWidth, bounds.top + 42.5f * scaleHeight,
                    bounds.left + 0 * scaleWidth, bounds.top + 42.5f * scaleHeight);
            // Left Down
            edgePath.cubicTo(bounds.left + 0 * scaleWidth, bounds.top + 80 * scaleHeight,
                    bounds.left + 20 * scaleWidth, bounds.top + 102 * scaleHeight,
                    bounds.left + 65 * scaleWidth, bounds.top + 120 * scaleHeight);
            // Right Down
            edgePath.cubicTo(bounds.left + 110 * scaleWidth, bounds.top + 102 * scaleHeight,
                    bounds.left + 130 * scaleWidth, bounds.top + 80 * scaleHeight,
                    bounds.left + 130 * scaleWidth, bounds.top + 42.5f * scaleHeight);
            // Right
            edgePath.cubicTo(bounds.left + 130 * scaleWidth, bounds.top + 42.5f * scaleHeight,
                    bounds.left + 130 * scaleWidth, bounds.top + 5 * scaleHeight,
                    bounds.left + 90 * scaleWidth, bounds.top + 5 * scaleHeight);
            // Right Up
            edgePath.cubicTo(bounds.left + 75 * scaleWidth, bounds.top + 5 * scaleHeight,
                    bounds.left + 65 * scaleWidth, bounds.top + 17 * scaleHeight,
                    bounds.left + 65 * scaleWidth, bounds.top + 20 * scaleHeight);
            edgePath.close();
        } else if (cutMode == CutActivity.CutMode.STAR) {
            // The star is sized from the smaller side and hangs from the top edge, centred
            // horizontally. Its points are joined in the order apex, lower right, left arm, right
            // arm, lower left, which traces a pentagram.
            int size = Math.min(bounds.width() - insetLeft - insetRight,
                    bounds.height() - insetTop - insetBottom);
            // For size 400: R is about 420.6, a about 130.0, r about 160.7, b about 49.6 and d
            // about 152.8. The arms land near cx ± 202.4 at top + 152.8, and the feet at cx ± 130
            // at top + 400.
            double R = (size / Math.cos(Math.toRadians(18)));
            double a = size * Math.tan(Math.toRadians(18));
            double r = R / (2 + Math.cos(Math.toRadians(72)) + Math.cos(Math.toRadians(72)));
            double b = r * Math.cos(Math.toRadians(72));
            double d = r * Math.sin(Math.toRadians(72));
            int left, top;
            left = bounds.left;
            top = bounds.top;
            edgePath.moveTo(left + bounds.width() / 2, top);
            edgePath.lineTo((int) (left + bounds.width() / 2 + a),
                    (int) (top + size));
            edgePath.lineTo((int) (left + bounds.width() / 2 - d - b),
                    (int) (top + d));
            edgePath.lineTo((int) (left + bounds.width() / 2 + b + d),
                    (int) (top + d));
            edgePath.lineTo((int) (left + bounds.width() / 2 - a),
                    (int) (top + size));
            edgePath.lineTo((int) (left + bounds.width() / 2),
                    (int) top);
            edgePath.close();
        } else if (cutMode == CutActivity.CutMode.CIRCLE) {
            float outX = bounds.width();
            float outY = bounds.height();
            // The radius comes from the width alone; the aspect lock keeps the height matching in
            // circle mode.
            edgePath.addCircle(bounds.left + (outX / 2.f), bounds.top + outY / 2.f,
                    outX / 2.f, Path.Direction.CW);
        } else if (cutMode == CutActivity.CutMode.SQUARE) {
            // Square mode has no aspect lock, so this outline can be any rectangle.
            edgePath.addRect(new RectF(bounds), Path.Direction.CW);
        } else if (!(cutMode == CutActivity.CutMode.FREE_FORM || cutMode == CutActivity.CutMode.SMART_CUT)) {
        }
    }

    /**
     * Converts the view touch into image pixels: it subtracts the clippingRect origin and
     * multiplies by image width over displayed width. For a 2000 px wide image shown 1080 wide
     * (scale about 1.852) with top 690, a touch at (540, 960) becomes (1000, 500). One ratio
     * serves both axes because the fit keeps the aspect.
     */
    private void getExactTouchPoint() {

        if (image != null && clippingRect != null) {
            imageScale = (image.getWidth() * 1.f) / clippingRect.width();
            imageTouchX = touchX - clippingRect.left;
            imageTouchY = touchY - clippingRect.top;
            imageTouchX *= imageScale;
            imageTouchY *= imageScale;
        }
    }

    /**
     * Draw the loupe
     *
     * @param canvas view canvas
     */
    public void drawLoupe(Canvas canvas) {
        try {
            // A left edge of 0 only happens before the first placement, so the loupe starts at the
            // top right with a 20 px margin.
            if (loupeRect.left == 0) {
                loupeRect.offsetTo((canvas.getWidth() - (loupeRect.width() + 20)), 20);
            }

            // With a 1920 px tall view and a 720 px loupe, the top position (bottom 740) gives
            // false and the bottom position (bottom 1900) gives true.
            if (((getHeight() / 2) < loupeRect.bottom)) {
                loupeFlipped = true;
            } else if (((getHeight() / 2) > loupeRect.top)) {
                loupeFlipped = false;
            }

            // When the finger reaches the loupe, the loupe jumps to the opposite corner on the
            // right side, top to bottom or bottom to top.
            if (loupeRect.contains(touchX, touchY) && !loupeFlipped) {
                loupeRect.offsetTo((canvas.getWidth() - (loupeRect.width() + 20)), canvas.getHeight() - (loupeRect.height() + 20));

            }
            if (loupeRect.contains(touchX, touchY) && loupeFlipped) {
                loupeRect.offsetTo((canvas.getWidth() - (loupeRect.width() + 20)), 20);
            }

            // Half the source square is a quarter of the loupe width, turned into image pixels, so
            // the loupe shows the area at twice its on-screen size. For a 720 px loupe and scale
            // 1.852, factor is 333 and the source square is 666 image pixels wide.
            int factor = (int) ((loupeRect.width() / 4) * imageScale);

            int tempPosX = (int) imageTouchX - factor;
            int tempPosY = (int) imageTouchY - factor;

            int tempEndX = (int) imageTouchX + factor;
            int tempEndY = (int) imageTouchY + factor;

            sourceRect = new Rect(tempPosX, tempPosY, tempEndX, tempEndY);
            // Loupe pixels per image pixel, about 1.08 in the example above.
            float scale = ((float) loupeRect.width()) / sourceRect.width();

            Paint paint = new Paint();
            paint.setAntiAlias(true);
            // The loupe is cleared and an opaque circle is painted first. SRC_IN then keeps the
            // image, and later the stroke, only inside that circle.
            loupeCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            loupeCanvas.drawCircle(loupeSourceRect.centerX(), loupeSourceRect.centerY(), loupeSourceRect.width() / 2, paint);
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

            if (image != null) {
                if (!image.isRecycled()) {
                    loupeCanvas.drawBitmap(image, sourceRect, loupeSourceRect, paint);
                }
            }

            Paint p;
            if (strokePaint != null) {
                p = new Paint(strokePaint);
            } else {
                strokePaint.setStrokeWidth(strokeWidth);
                strokePaint.setStyle(Paint.Style.STROKE);
                strokePaint.setAntiAlias(true);
                strokePaint.setDither(true);
                strokePaint.setStrokeJoin(Paint.Join.ROUND);
                strokePaint.setStrokeCap(Paint.Cap.ROUND);
                strokePaint.setColor(drawColor);

                p = new Paint(strokePaint);
            }

            // Turns the view stroke width into loupe pixels through image pixels; with the numbers
            // above, 90 px becomes about 180, matching the twice-size view.
            p.setStrokeWidth(this.strokeWidth * imageScale * scale);
            p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

            float onTouchX = imageTouchX * scale;
            float onTouchY = imageTouchY * scale;

            // One point is added for each redraw while the loupe is active, in image pixels times
            // the loupe scale, so the path stays in place while the view window moves.
            if (maskPath.isEmpty()) {
                maskPath.moveTo(onTouchX, onTouchY);
            } else {
                maskPath.lineTo(onTouchX, onTouchY);
            }

            // The path is moved so the current point sits at the loupe centre, drawn, then moved
            // back so its stored coordinates do not drift between frames.
            maskPath.offset(-onTouchX, -onTouchY);
            maskPath.offset(loupeRect.width() / 2, loupeRect.width() / 2);
            loupeCanvas.drawPath(maskPath, p);
            maskPath.offset(-(loupeRect.width() / 2), -(loupeRect.width() / 2));
            maskPath.offset(onTouchX, onTouchY);

            if (glassBitmap != null) {
                if (!glassBitmap.isRecycled()) {
                    loupeCanvas.drawBitmap(glassBitmap, null, loupeSourceRect, null);
                }
            }

            paint.setXfermode(null);
            paint.setColor(overlayColor);
            // Overlay circle drawn on the view behind the loupe bitmap.
            canvas.drawCircle(loupeRect.centerX(), loupeRect.centerY(), loupeRect.width() / 2, paint);

            if (loupeBitmap != null) {
                if (!loupeBitmap.isRecycled()) {
                    canvas.drawBitmap(loupeBitmap, null, loupeRect, null);
                }
            }

        } catch (Exception ex) {
        }
    }

    /**
     * Returns true when cutting is operation
     */
    public boolean getMode() {
        return mode;
    }

    /**
     * The loupe shows only if the magnifier preference is on; the outline is recorded either way.
     */
    private void startCut(float x, float y) {
        if (PreferenceStore.isCutMagnifyEnabled(getContext())) {
            touchActive = true;
        }
        // An outline left open by an earlier lift is continued, so the new point joins it and
        // still goes through the 4 px filter.
        if (!edgePath.isEmpty()) {
            addPathPoint(x, y);
        } else {
            // A fresh trace resets the point list to the start point, records the anchor used to
            // close the loop, and empties the loupe's path.
            points.clear();
            points.add(new Point((int) x, (int) y));

            edgePath.reset();
            edgePath.moveTo(x, y);
            downX = x;
            downY = y;

            anchorPoint.x = downX;
            anchorPoint.y = downY;

            maskPath.reset();
        }
    }

    /**
     * A move is accepted only when it is at least 4 px from the last accepted point on either
     * axis. From (100, 100), a move to (102, 103) is dropped and one to (104, 101) is kept. downX
     * and downY advance only on accepted points.
     */
    private void addPathPoint(float x, float y) {
        float dx = Math.abs(x - downX);
        float dy = Math.abs(y - downY);
        if (dx >= 4 || dy >= 4) {
            edgePath.lineTo(x, y);
            downX = x;
            downY = y;
            points.add(new Point((int) x, (int) y));
        }
    }

    /**
     * The lift position is added to edgePath but not to points. The closing test uses the last
     * accepted point, not the lift position.
     */
    private void checkLoopClose(float x, float y) {

        currentPoint.x = downX;
        currentPoint.y = downY;

        edgePath.lineTo(x, y);
        if (cutMode == CutActivity.CutMode.SMART_CUT) {
            // Smart cut closes when the last point lies strictly inside a square of half-side
            // defaultBrushSize around the anchor. With 90 and an anchor at (500, 500), (560, 440)
            // closes but (600, 500) does not. Free-form outlines close only when finishCut is
            // called directly.
            if (currentPoint.x < (anchorPoint.x + AppConfig.defaultBrushSize) && currentPoint.x > (anchorPoint.x - AppConfig.defaultBrushSize)) {
                if (currentPoint.y < (anchorPoint.y + AppConfig.defaultBrushSize) && currentPoint.y > (anchorPoint.y - AppConfig.defaultBrushSize)) {
                    finishCut();
                }
            }
        }
    }

    /**
     * Returns a bitmask of the edges within 20 px of the touch. The value starts at 1, the left
     * edge sets bits 2 and 1 (giving 3), the right edge 4, the top 8 and the bottom 16. A touch
     * near no edge but inside the rectangle returns 32, and 1 means nothing was hit. For a
     * rectangle (100, 100, 500, 500), (105, 300) gives 3, (300, 300) gives 32 and (700, 700) gives
     * 1.
     */
    public int getTouchHandle(float x, float y) {

        RectF r = cropRect;
        final float kGrabBarDist = 20;
        int retval = 1;
        float left = r.left, right = r.right, top = r.top, bottom = r.bottom;

        // An edge counts only where the touch is level with it, give or take the same 20 px.
        boolean verticalCheck = (y >= (top - kGrabBarDist)) && (y < (bottom + kGrabBarDist));
        boolean horizCheck = (x >= (left - kGrabBarDist)) && (x < (right + kGrabBarDist));

        if ((Math.abs(left - x) < kGrabBarDist) && verticalCheck) {
            retval |= 3;
        }

        if ((Math.abs(right - x) < kGrabBarDist) && verticalCheck) {
            retval |= 4;
        }

        if ((Math.abs(top - y) < kGrabBarDist) && horizCheck) {
            retval |= 8;
        }

        if ((Math.abs(bottom - y) < kGrabBarDist) && horizCheck) {
            retval |= 0x10;
        }

        if (retval == 1 && r.contains((int) x, (int) y)) {
            retval = 0x20;
        }
        return retval;
    }

    public void resizeCrop(int handle, float dx, float dy) {
        RectF r = cropRect;

        if (handle != 1) {
            if (handle == 32) {
                moveCrop(dx, dy);
            } else {

                // Growth is symmetric about the centre: the left and top edges flip the sign so
                // dragging outward grows the rectangle. A left-handle move of dx = -10 or a
                // right-handle move of dx = +10 both become growCropRect(10, 0), widening the
                // rectangle by 20 px in all.
                float leftDel = (handle & 2) != 0 ? -1 : 1;
                float xDel = (handle & 6) != 0 ? leftDel * dx : 0;

                float topDel = (handle & 8) != 0 ? -1 : 1;
                float yDel = (handle & 0x18) != 0 ? topDel * dy : 0;

                growCropRect(xDel, yDel);
            }
        }
    }

    /**
     * Closes the traced outline and reports the selected area to the listener
     */
    public void finishCut() {

        if (edgePath != null && !edgePath.isEmpty()) {
            // Joins the end back to the anchor, then stores the outline's bounds in cropRect for
            // the size check and the listener.
            edgePath.lineTo(anchorPoint.x, anchorPoint.y);
            edgePath.close();
            edgePath.computeBounds(cropRect, false);

            // Empties the loupe path so the next trace starts fresh inside the loupe.
            maskPath.reset();

            // skip reporting when cutting is disabled
            if (!cutEnabled) {
                return;
            }
            // Both dimensions must exceed 10 px to be reported, so a tap or a thin stroke shows
            // the message instead and is dropped. A listener must have been set before this point.
            if (cropRect.width() > 10 && cropRect.height() > 10)
                listener.onCutFinished(cropRect, edgePath, points);
            else {
                // Clearing a tiny outline makes the next down event start a new trace instead of
                // continuing this one.
                edgePath.reset();
                Toast.makeText(getContext(), getContext().getString(R.string.msg_select_some_Area), Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(getContext(), getContext().getString(R.string.msg_select_some_Area), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Moves both axes by the drag delta and keeps the size unchanged.
     */
    void moveCrop(float dx, float dy) {
        RectF r = cropRect;
        r.offset(dx, dy);
        invalidate();
    }

    /**
     * dx and dy are growth per side, and negative values shrink. With the aspect locked at 1.0, dx
     * = 10 forces dy = 10 and the rectangle grows 20 px each way. A width shrunk to 20 is pushed
     * back to the 25 px minimum by spreading the 5 px gap over both sides.
     */
    void growCropRect(float dx, float dy) {
        float minSize = 25;

        if (aspectLocked) {
            if (dx != 0) {
                dy = dx / aspectRatio;
            } else if (dy != 0) {
                dx = dy * aspectRatio;
            }
        }

        RectF r = cropRect;
        r.inset(-dx, -dy);

        if (r.width() < minSize) {
            r.inset(-(minSize - r.width()) / 2, 0);
        }
        if (aspectLocked) {
            minSize = minSize / aspectRatio;
        }
        if (r.height() < minSize) {
            r.inset(0, -(minSize - r.height()) / 2);
        }
        invalidate();
    }

    /**
     * Draw color used to display the outline
     */
    public int getDrawColor() {
        return drawColor;
    }

    /**
     * Sets the color used to show the path on the image
     */
    public void setDrawColor(int color) {
        drawColor = color;
    }

    public Bitmap getBitmap() {
        return image;
    }

    /**
     * Sets the new bitmap to display; returns 0 for landscape and 1 otherwise.
     */
    public int setImage(Bitmap b) {

        if (b.getWidth() > b.getHeight()) {
            image = b;
            return 0;
        }

        image = b;
        return 1;
    }

    /**
     * Enables or disables cutting
     */
    public void setMode(boolean value) {
        mode = value;
    }

    public CutActivity.CutMode getCutMode() {
        return cutMode;
    }

    public void setCutMode(CutActivity.CutMode value) {
        cutMode = value;
        // Any earlier outline is dropped whenever the mode changes.
        edgePath.reset();

        // Free-form keeps the empty rectangle. Smart cut gets a new one from the next block
        // whenever clippingRect exists.
        if (cutMode == CutActivity.CutMode.FREE_FORM || cutMode == CutActivity.CutMode.SMART_CUT) {
            cropRect.setEmpty();
        }

        if (cutMode == CutActivity.CutMode.CIRCLE
                || cutMode == CutActivity.CutMode.HEART
                || cutMode == CutActivity.CutMode.STAR) {
            aspectLocked = true;
        } else {
            aspectLocked = false;
        }
        // Places a 400 x 400 view-pixel square on the image centre. For clippingRect (0, 690,
        // 1080, 1230) that is (340, 760, 740, 1160). Before the first draw clippingRect is null
        // and the old rectangle stays.
        if (cutMode != CutActivity.CutMode.FREE_FORM) {
            if (clippingRect != null)
                cropRect = new RectF(clippingRect.centerX() - 200, clippingRect.centerY() - 200, clippingRect.centerX() + 200, clippingRect.centerY() + 200);
        }

        // Smart cut uses a thick solid yellow brush, and its width also becomes the loop-closing
        // distance through defaultBrushSize.
        if (cutMode == CutActivity.CutMode.SMART_CUT) {
            strokeWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30, this.getResources().getDisplayMetrics());
            AppConfig.defaultBrushSize = (int) strokeWidth;
            drawColor = yellowColor;
            strokePaint.setColor(drawColor);
            strokePaint.setPathEffect(null);
            strokePaint.setStrokeWidth(strokeWidth);
        } else if (cutMode == CutActivity.CutMode.FREE_FORM) {
            // The other modes use a 5 dp white dashed line, with 20 px drawn and 35 px skipped.
            strokeWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, this.getResources().getDisplayMetrics());
            AppConfig.defaultBrushSize = (int) strokeWidth;
            drawColor = this.getResources().getColor(R.color.white);
            strokePaint.setColor(drawColor);
            strokePaint.setPathEffect(new DashPathEffect(new float[]{20, 35}, 0));
            strokePaint.setStrokeWidth(strokeWidth);
        } else if (cutMode == CutActivity.CutMode.CIRCLE || cutMode == CutActivity.CutMode.HEART
                || cutMode == CutActivity.CutMode.STAR) {
            strokeWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, this.getResources().getDisplayMetrics());
            AppConfig.defaultBrushSize = (int) strokeWidth;
            drawColor = this.getResources().getColor(R.color.white);
            strokePaint.setColor(drawColor);
            strokePaint.setPathEffect(new DashPathEffect(new float[]{20, 35}, 0));
            strokePaint.setStrokeWidth(strokeWidth);
            // The anchor is set at the rectangle's centre, rounded down to whole pixels.
            int currentX = (int) cropRect.left + (int) cropRect.width() / 2;
            int currentY = (int) cropRect.top + (int) cropRect.height() / 2;
            edgePath.reset();
            edgePath.moveTo(currentX, currentY);
            anchorPoint.x = currentX;
            anchorPoint.y = currentY;
        } else if (cutMode == CutActivity.CutMode.SQUARE) {
            strokeWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, this.getResources().getDisplayMetrics());
            AppConfig.defaultBrushSize = (int) strokeWidth;
            drawColor = this.getResources().getColor(R.color.white);
            strokePaint.setColor(drawColor);
            strokePaint.setPathEffect(new DashPathEffect(new float[]{20, 35}, 0));
            strokePaint.setStrokeWidth(strokeWidth);
            int currentX = (int) cropRect.left + (int) cropRect.width() / 2;
            int currentY = (int) cropRect.top + (int) cropRect.height() / 2;
            edgePath.reset();

            edgePath.moveTo(currentX, currentY);
            anchorPoint.x = currentX;
            anchorPoint.y = currentY;
        }

        invalidate();
    }

    /**
     * Renders the image into a new view-sized ARGB_4444 bitmap at the same fitted position as
     * onDraw, leaving the rest transparent. It also rewrites clippingRect and imageBounds. The
     * view must be laid out, because Bitmap.createBitmap rejects a width or height of 0.
     */
    public Bitmap getViewSizeImage() {

        Bitmap retBmp = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_4444);
        Canvas canvas = new Canvas(retBmp);

        if (image != null) {

            float ratio = ((1.0f * image.getWidth()) / image.getHeight()) * 1.0f;
            float fitWidth = 1.0f * getWidth();
            float fitHeight = fitWidth / ratio;
            float maxW = fitWidth;
            float maxH = fitHeight;
            imageBounds.top = (getHeight() - fitHeight) / 2;
            imageBounds.bottom = (getHeight() - fitHeight) / 2;
            imageBounds.left = 0;
            imageBounds.right = 0;

            if (fitHeight > (1.0f * getHeight())) {

                fitHeight = getHeight();
                fitWidth = fitHeight * ratio;
                imageBounds.left = (getWidth() - fitWidth) / 2;
                imageBounds.right = (getWidth() - fitWidth) / 2;
                imageBounds.top = 0;
                imageBounds.bottom = 0;
                maxW = fitWidth;
                maxH = fitHeight;
            }
            clippingRect = new Rect((int) (imageBounds.left), (int) (imageBounds.top), (int) (maxW + imageBounds.left), (int) (maxH + imageBounds.top));
            canvas.clipRect(clippingRect);

            if (image != null) {
                if (!image.isRecycled()) {
                    canvas.drawBitmap(image, null, clippingRect, null);
                }
            }


        }

        return retBmp;
    }

    public Rect getClippingRect() {
        return clippingRect;
    }

    public Path getEdgePath() {
        return edgePath;
    }

    // Create a Bitmap the size of the scene view and draw the cropped image
    public Bitmap getViewSizeCroppedImage() {

        Bitmap retBmp = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_4444);
        Canvas canvas = new Canvas(retBmp);

        if (image != null) {
            float ratio = ((1.0f * image.getWidth()) / image.getHeight()) * 1.0f;
            float fitWidth = 1.0f * getWidth();
            float fitHeight = fitWidth / ratio;
            float maxW = fitWidth;
            float maxH = fitHeight;
            imageBounds.top = (getHeight() - fitHeight) / 2;
            imageBounds.bottom = (getHeight() - fitHeight) / 2;
            imageBounds.left = 0;
            imageBounds.right = 0;

            if (fitHeight > (1.0f * getHeight())) {

                fitHeight = getHeight();
                fitWidth = fitHeight * ratio;
                imageBounds.left = (getWidth() - fitWidth) / 2;
                imageBounds.right = (getWidth() - fitWidth) / 2;
                imageBounds.top = 0;
                imageBounds.bottom = 0;
                maxW = fitWidth;
                maxH = fitHeight;
            }
            clippingRect = new Rect((int) (imageBounds.left), (int) (imageBounds.top), (int) (maxW + imageBounds.left), (int) (maxH + imageBounds.top));
            canvas.clipRect(clippingRect);
            // edgePath is in view pixels like clippingRect, so the clip keeps only image pixels
            // inside both; an empty outline leaves nothing drawn.
            canvas.clipPath(getEdgePath());

            if (image != null) {
                if (!image.isRecycled()) {
                    canvas.drawBitmap(image, null, clippingRect, null);
                }
            }
        }

        return retBmp;
    }

    /**
     * None after a lift; Move and Grow decide which handles onDraw shows.
     */
    public enum DragMode {
        None,
        Move,
        Grow,
    }

    public interface OnActionListener {
        /**
         * Receives the view's own cropRect, edgePath and points objects, not copies, so later cuts
         * change what the listener holds.
         */
        public void onCutFinished(RectF rect, Path outline, List<Point> points);
    }

}
