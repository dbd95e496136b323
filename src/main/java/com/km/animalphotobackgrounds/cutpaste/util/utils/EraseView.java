package com.km.animalphotobackgrounds.cutpaste.util.utils;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Shader;
import android.os.AsyncTask;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import com.km.animalphotobackgrounds.R;
import com.km.animalphotobackgrounds.cutpaste.flip.FlippedBitmapHolder;
import com.km.autobackgroundremover_native.AutoBgRemoverNdkClass;

import java.util.ArrayList;

public class EraseView extends View implements RotationGestureDetector.OnRotationListener, PinchZoomDetector.OnPinchListener {
    private static final int LOUPE_PAINT_COLOR = Color.parseColor("#37343b");
    /**
     * This field is static, so every EraseView instance shares it, and it outlives any one view
     * until it is recycled.
     */
    private static Bitmap erasedBitmap; //Actual bitmap on which erasing operation is done
    public boolean zoomMode = false;
    public boolean touchEnabled = false;
    public boolean autoMode = false;
    int pointerCount = 0;
    Paint maskPaint;
    boolean restoreMode; //Used for eraseing and bringing back erased area
    private float lastX;
    private float lastY;
    private float tolerance;
    private Paint erasePaint; //Main paint object used for stroking
    private int strokeWidth = 50; // by default = 50
    private ArrayList<DrawnPath> erasePaths = new ArrayList<>(); //list of path (vectors) drawn since the last saved state
    private Path currentPath; //active stroke
    private int strokeMode = 0;
    private Bitmap overlayBitmap; //Overlay to be masked on EraseView
    private BitmapHistory undoManager; // undo / redo states history
    private boolean loupeOnRight = true;
    private Paint tilePaint;
    private Bitmap glassBitmap;
    private Canvas loupeCanvas;
    private Path loupePath;
    private boolean effectMode = false;
    private float zoomFactor = 1.0f;
    private float rotationAngle = 0.0f;
    private float tempRotation = 0.0f;
    private float translateX = 0.0f;
    private float translateY = 0.0f;
    private boolean touching = false;
    private float scale;

    private float xTranslate;
    private float yTranslate;
    private Context context;

    private float dragStartX = 0.0f;
    private float dragStartY = 0.0f;
    private float dragDeltaX = 0.0f;
    private float dragDeltaY = 0.0f;
    private boolean dragging = false;
    private RotationGestureDetector rotationDetector;
    private PinchZoomDetector scaleDetector;

    private int screenWidth;
    private int screenHeight;
    private OnAutoRemoverCompleteListener completeListener;

    private Rect magnifierRect;
    private Bitmap loupeBitmap;
    private Rect loupeRect;
    private Rect touchRect;
    private float loupeScale = 1.0f;
    private float touchY;
    private float touchX;
    private float mappedX;
    private float mappedY;
    private Paint blackPaint;
    private OnCompleteListener loadListener;

    public EraseView(Context context) {
        super(context);
        this.context = context;
        initView(context);
        rotationDetector = new RotationGestureDetector(this);
        scaleDetector = new PinchZoomDetector(this);
    }

    public EraseView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView(context);
        rotationDetector = new RotationGestureDetector(this);
        scaleDetector = new PinchZoomDetector(this);
    }

    public EraseView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        this.context = context;
        initView(context);
        rotationDetector = new RotationGestureDetector(this);
        scaleDetector = new PinchZoomDetector(this);
    }

    @SuppressLint("NewApi")
    private void initView(Context context) {
        screenWidth = context.getApplicationContext().getResources().getDisplayMetrics().widthPixels;
        screenHeight = context.getApplicationContext().getResources().getDisplayMetrics().heightPixels;
        undoManager = new BitmapHistory(getContext());
        this.context = context;
        currentPath = new Path();
        loupePath = new Path();
        erasePaint = new Paint();
        erasePaint.setAntiAlias(true);
        erasePaint.setDither(true);
        erasePaint.setStyle(Paint.Style.STROKE);
        erasePaint.setStrokeJoin(Paint.Join.ROUND);
        erasePaint.setStrokeCap(Paint.Cap.ROUND);
        erasePaint.setStrokeWidth(strokeWidth);
        erasePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        erasePaint.setColor(Color.TRANSPARENT);
        setRestoreMode(false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // A software layer is needed so that the CLEAR and SRC_IN xfermodes act on the view's
            // own pixels instead of punching holes through to the window.
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        blackPaint = new Paint();
        blackPaint.setStyle(Paint.Style.FILL);
        blackPaint.setColor(Color.BLACK);

        glassBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.glass);

        touchRect = new Rect();
        // The loupe is a square a little under half the screen width, measured from the display
        // metrics and not from the view.
        loupeRect = new Rect(0, 0, screenWidth / 2 - 20, screenWidth / 2 - 20);
        magnifierRect = new Rect(0, 0, loupeRect.width(), loupeRect.height());
        loupeBitmap = Bitmap.createBitmap(loupeRect.width(), loupeRect.height(), Bitmap.Config.ARGB_8888);
        loupeCanvas = new Canvas(loupeBitmap);

        Bitmap tileBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.tr_tile);
        tilePaint = new Paint();
        tilePaint.setShader(new BitmapShader(tileBitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT));

        maskPaint = new Paint();
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
    }

    public void setRestoreMode(boolean mode) {
        restoreMode = mode;
        //if restoreMode is true - we paint the path instead of clearing it
        if (restoreMode) {
            erasePaint.setXfermode(null);
            erasePaint.setColor(Color.parseColor("#e5e5e5"));
        } else {
            erasePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
            erasePaint.setColor(Color.TRANSPARENT);
            erasePaint.setMaskFilter(null);
        }
    }

    public void setLoadListener(OnCompleteListener onCompleteListener) {
        loadListener = onCompleteListener;
    }

    public void setStrokeWidth(int pixels) {
        strokeWidth = pixels;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Get the pointer count
        pointerCount = event.getPointerCount();
        // if in automatic mode
        if (isAutoMode()) {
            // In auto mode each finger-down starts one background magic erase, and no stroke is
            // recorded.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                Integer[] locations = {(int) event.getX(), (int) event.getY()};
                new MagicEraseTask().execute(locations);
            }
        } else {
            //If in other than automatic mode
            if (isZoomMode() || isEffectMode()) {
                // If zoom or effect mode is enabled
                if (isZoomMode() && !isEffectMode()) {
                    rotationDetector.onTouchEvent(event);
                    //handling pinch zoom
                    scaleDetector.onTouchEvent(event);
                    // Handle panning, which is one touch moveement
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            tempRotation = 0f;
                            // Panning only follows a single finger, so pinch and rotate do not
                            // also move the image.
                            if (pointerCount <= 1) {
                                handlePan(event);
                            }
                            break;
                        case MotionEvent.ACTION_UP:
                            dragStartX = 0;
                            dragStartY = 0;
                            // we are done rotating, let's remeber our final rotation
                            rotationAngle += tempRotation;
                            tempRotation = 0.0f;
                            break;
                        case MotionEvent.ACTION_MOVE:
                            pointerCount = event.getPointerCount();
                            if (pointerCount <= 1) {
                                handlePan(event);
                            }
                            break;
                    }
                }
            } else {
                // If eazing in normal mode
                touchX = event.getX();
                touchY = event.getY();

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        startStroke(touchX, touchY);
                        // The loupe only appears when the advanced magnifier preference is on.
                        if (PreferenceStore.isAdvanceMagnifyEnabled(getContext())) {
                            touching = true;
                        }
                        invalidate();
                        break;
                    case MotionEvent.ACTION_UP:
                        touching = false;
                        finishStroke();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        continueStroke(touchX, touchY);
                        invalidate();
                        break;
                }
            }
        }
        return true;
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        // The load listener fires once, on the first non-zero size, because setBitmaps needs
        // getWidth and getHeight to be valid. It is then cleared.
        if (width > 0 && height > 0) {
            if (loadListener != null) {
                loadListener.onComplete();
                loadListener = null;
            }
        }
        super.onSizeChanged(width, height, oldWidth, oldHeight);
    }

    @Override
    protected void onDraw(Canvas canvas) {

        // In normal mode only the bitmap is transformed. Strokes are drawn in screen space on top
        // of it, and the overlay is drawn with the same transform so SRC_IN lines up with the
        // bitmap.
        if (!zoomMode && erasedBitmap != null && !erasedBitmap.isRecycled()) {
            canvas.save();
            canvas.translate(translateX, translateY);
            // Zoom scale
            canvas.scale(zoomFactor, zoomFactor, canvas.getWidth() / 2, canvas.getHeight() / 2);
            canvas.rotate(rotationAngle + tempRotation, canvas.getWidth() / 2, canvas.getHeight() / 2);
            canvas.drawBitmap(erasedBitmap, 0, 0, null);
            canvas.restore();

            canvas.save();
            // This translate, scale and rotate are identity operations, so strokes stay in
            // untransformed screen coordinates.
            canvas.translate(0, 0);
            canvas.scale(1.0f, 1.0f, canvas.getWidth() / 2, canvas.getHeight() / 2);
            canvas.rotate(0.0f, canvas.getWidth() / 2, canvas.getHeight() / 2);
            // Now draw all the vectors stored in vectors list in the respective order
            for (DrawnPath path : erasePaths) {
                path.draw(canvas);
            }
            // Setting strock width (thickness)
            erasePaint.setStrokeWidth(strokeWidth);

            // Drawing the active vector
            canvas.drawPath(currentPath, erasePaint);

            // *** Do the mask overlay for all drawings
            if (overlayBitmap != null) {
                canvas.save();
                canvas.translate(translateX, translateY);
                // Zoom scale
                canvas.scale(zoomFactor, zoomFactor, canvas.getWidth() / 2, canvas.getHeight() / 2);
                canvas.rotate(rotationAngle + tempRotation, canvas.getWidth() / 2, canvas.getHeight() / 2);
                canvas.drawBitmap(overlayBitmap, 0, 0, maskPaint);
                canvas.restore();

            }
            canvas.restore();
        } else if (erasedBitmap != null && !erasedBitmap.isRecycled() && zoomMode) {
            // In zoom mode the strokes and the overlay are drawn inside the transformed canvas.
            // The overlay is drawn at the origin, matching the bitmap.
            canvas.save();
            canvas.translate(translateX, translateY);
            // Zoom scale
            canvas.scale(zoomFactor, zoomFactor, canvas.getWidth() / 2, canvas.getHeight() / 2);
            canvas.rotate(rotationAngle + tempRotation, canvas.getWidth() / 2, canvas.getHeight() / 2);
            canvas.drawBitmap(erasedBitmap, 0, 0, null);

            for (DrawnPath path : erasePaths) {
                path.draw(canvas);
            }
            // Setting strock width (thickness)
            erasePaint.setStrokeWidth(strokeWidth);
            // Drawing the active vector
            canvas.drawPath(currentPath, erasePaint);
            // Do the mask overlay
            drawOverlay(canvas);

            canvas.restore();
        }
        // If touch down on canvas is true and zoomMode disabled
        if (touching && !zoomMode) {

            //Getting the point you have actually touched to draw loupe for zoom view
            getExactTouchPoint();

            // Drawing loupe
            drawLoupe(canvas);
        }
        super.onDraw(canvas);
    }

    /**
     * Getting the point you have actually touched to draw loupe for zoon view
     */
    private void getExactTouchPoint() {
        // centre and preserver rotation
        mappedX = touchX - translateX;
        mappedY = touchY - translateY;
        Matrix m = new Matrix();
        // This inverts onDraw's canvas transform. The pan is subtracted first, then the rotation
        // is undone (360 minus the angle is the same as minus the angle) and then the zoom, both
        // about the view centre. The result is the bitmap pixel under the finger.
        m.postRotate(360.0f - (rotationAngle + tempRotation), getWidth() / 2, getHeight() / 2);
        m.postScale(1 / zoomFactor, 1 / zoomFactor, getWidth() / 2, getHeight() / 2);
        float[] mapPts = {mappedX, mappedY};
        m.mapPoints(mapPts);
        mappedX = mapPts[0];
        mappedY = mapPts[1];
    }

    public void drawLoupe(Canvas canvas) {
        // A left edge of 0 means the loupe has never been placed. It starts at the left side,
        // centred vertically.
        if (loupeRect.left == 0) {
            loupeRect.offsetTo(20, canvas.getHeight() / 2 - loupeRect.height() / 2);
        }
        // Position loupe
        if (getWidth() / 2 < loupeRect.right) {
            loupeOnRight = true;
        } else if (getWidth() / 2 > loupeRect.left) {
            loupeOnRight = false;
        }
        // If the finger moves under the loupe, the loupe jumps to the opposite side of the screen
        // so it does not cover the touch.
        if (loupeRect.contains((int) touchX, (int) touchY) && loupeOnRight) {
            loupeRect.offsetTo(20, canvas.getHeight() / 2 - loupeRect.height() / 2);
        }
        if (loupeRect.contains((int) touchX, (int) touchY) && !loupeOnRight) {
            loupeRect.offsetTo(canvas.getWidth() - (loupeRect.width() + 20), canvas.getHeight() / 2 - loupeRect.height() / 2);
        }
        int zoomRectSize = (int) ((loupeRect.width() / 4) * loupeScale);
        // The sampled square spans a quarter of the loupe width on each side of the touch, so the
        // loupe shows the area at 2x when loupeScale is 1. For example, with a 300 px loupe it
        // samples 150 px into 300 px.
        touchRect = new Rect((int) mappedX - zoomRectSize, (int) mappedY - zoomRectSize, (int) mappedX + zoomRectSize, (int) mappedY + zoomRectSize);
        Paint p = new Paint();
        p.setAntiAlias(true);
        loupeCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        // An opaque circle is drawn first, so that the SRC_IN bitmap draw below keeps only the
        // pixels inside it and the loupe appears round.
        loupeCanvas.drawCircle(magnifierRect.centerX(), magnifierRect.centerY(), magnifierRect.width() / 2, p);
        p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        loupeCanvas.drawBitmap(erasedBitmap, touchRect, magnifierRect, p);
        Paint loupeStrokePaint = new Paint(erasePaint);
        // The brush is doubled to match the 2x loupe magnification. It is then divided by
        // zoomFactor and loupeScale so that it looks the same size as the stroke on the main
        // canvas.
        loupeStrokePaint.setStrokeWidth(strokeWidth * (1 / loupeScale) * 2 / zoomFactor);
        // The path is kept in 2x bitmap coordinates. Each draw shifts it so that the current touch
        // sits at the loupe centre, then shifts it back so that later points keep adding onto the
        // same coordinate frame.
        float dx = mappedX * 2;
        float dy = mappedY * 2;
        if (loupePath.isEmpty()) {
            loupePath.moveTo(dx, dy);
        } else {
            loupePath.lineTo(dx, dy);
        }
        loupePath.offset(-dx, -dy);
        loupePath.offset(loupeRect.width() / 2, loupeRect.width() / 2);
        loupeCanvas.drawPath(loupePath, loupeStrokePaint);
        loupePath.offset(-loupeRect.width() / 2, -loupeRect.width() / 2);
        loupePath.offset(dx, dy);
        if (overlayBitmap != null) {
            loupeCanvas.drawBitmap(overlayBitmap, touchRect, magnifierRect, maskPaint);
        }
        loupeCanvas.drawBitmap(glassBitmap, null, magnifierRect, null);
        p.setXfermode(null);
        p.setColor(LOUPE_PAINT_COLOR);
        // The tiled transparency pattern under the loupe shows through where pixels have been
        // erased.
        canvas.drawCircle(loupeRect.centerX(), loupeRect.centerY(), loupeRect.width() / 2, tilePaint);
        canvas.save();
        // The loupe content is rotated by the view's rotation so that it matches the orientation
        // of the main image.
        canvas.rotate(rotationAngle + tempRotation, loupeRect.centerX(), loupeRect.centerY());
        canvas.drawBitmap(loupeBitmap, null, loupeRect, null);
        canvas.restore();
    }

    @Override
    protected void onDetachedFromWindow() {

        // The shared bitmaps are recycled here but erasedBitmap is not nulled. Later draws rely on
        // the isRecycled checks.
        if (erasedBitmap != null) {
            erasedBitmap.recycle();
        }
        if (AppConfig.sourceBitmap != null) {
            AppConfig.sourceBitmap.recycle();
            AppConfig.sourceBitmap = null;
        }
        if (AppConfig.resultBitmap != null) {
            AppConfig.resultBitmap.recycle();
            AppConfig.resultBitmap = null;
        }
        System.gc();
        super.onDetachedFromWindow();
    }

    public boolean isZoomMode() {
        return zoomMode;
    }

    public void setZoom(boolean zoomMode) {
        this.zoomMode = zoomMode;
        invalidate();
    }

    /**
     * @return the effectMode
     */
    public boolean isEffectMode() {
        return effectMode;
    }

    /**
     * Starts the stroke at the specified coordinates.
     * Before the process to finished and to be used in the finished erase bitmap you have to call finish stroke.
     *
     * @param x the x value to start stroke from.
     * @param y the y value to start stroke from.
     */
    private void startStroke(float x, float y) {
        currentPath.reset();
        currentPath.moveTo(x, y);
        lastX = x;
        lastY = y;
        loupePath.reset();
    }

    /**
     * Continue the current stroke.
     * Before the process to finished and to be used in the finished earase bitmap you have to call finish stroke.
     *
     * @param x the x value to continue stroke.
     * @param y the y value to continue stroke.
     */
    private void continueStroke(float x, float y) {
        currentPath.lineTo(x, y);
        lastX = x;
        lastY = y;
    }

    /**
     * Stop Straking here. Save the current stroke to the Path
     */
    private void finishStroke() {

        // Draw the path with which strok to happen
        currentPath.lineTo(lastX, lastY);
        erasePaths.add(new DrawnPath(currentPath, strokeWidth, strokeMode, erasePaint));
        // currentPath is replaced with a new Path, not reset, because the DrawnPath just added may
        // still hold a reference to the old one.
        currentPath = new Path();
        // The order matters here. The committed stroke is first baked into a fresh erasedBitmap,
        // and then the same paths are replayed onto the source and flipped copies. Only after that
        // are the paths cleared, since all three getters read erasePaths and currentPath.
        erasedBitmap = getErasedBitmap();
        AppConfig.sourceBitmap = getOriginalErasedBitmap();
        // The flipped copy is only rebuilt when one already exists, because getFlippedErasedBitmap
        // dereferences FlippedBitmapHolder.flippedBitmap without a null check.
        if (FlippedBitmapHolder.flippedBitmap != null) {
            FlippedBitmapHolder.flippedBitmap = getFlippedErasedBitmap();
        }
        System.gc();
        // Every finished stroke becomes one undo step holding the full bitmap, not the path.
        undoManager.pushState(erasedBitmap);
        erasePaths.clear();
        invalidate();
        loupePath.reset();
    }

    /**
     * Handles view panning
     */
    private void handlePan(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                dragStartX = event.getX();
                dragStartY = event.getY();
                dragging = true;
                break;
            }
            case MotionEvent.ACTION_UP: {
                dragStartX = 0;
                dragStartY = 0;
                dragDeltaX = 0;
                dragDeltaY = 0;
                dragging = false;
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                if (dragging) {
                    dragDeltaX = event.getX() - dragStartX;
                    dragDeltaY = event.getY() - dragStartY;
                    translateX += dragDeltaX;
                    // The start point is reset on every move, so each delta is incremental and the
                    // deltas sum into the pan.
                    translateY += dragDeltaY;
                    dragStartX = event.getX();
                    dragStartY = event.getY();
                    invalidate();
                }
            }
            break;
        }
    }

    /**
     * After drawing to get the related bitmap
     *
     * @return Bitmap with with whatever the user erased or entered as in right format
     */
    public Bitmap getErasedBitmap() {
        // ARGB_4444 keeps alpha for the erased areas at half the memory of ARGB_8888, at the cost
        // of colour depth. The bitmap is sized to the view.
        Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_4444);
        Canvas canvas = new Canvas(bitmap);
        // A recycled erasedBitmap is skipped rather than drawn, which leaves a transparent base
        // under the strokes.
        if (!erasedBitmap.isRecycled()) {
            canvas.drawBitmap(erasedBitmap, 0, 0, null);
        }
        // Put all per path vectors onto the mask canvas that we'll use as our alhpa channel for blending
        for (DrawnPath path : erasePaths) {
            // we must do this clone / reverse-transform because we need to project all on to the same plane
            Path strokePath = path.getPath();

            /// adjust brush size
            erasePaint.setStrokeWidth(path.getWidth() * (1 / zoomFactor));
            // reverse zoom scale & focal
            transformPath(strokePath, 360.0f - rotationAngle, -translateX, -translateY, 1 / zoomFactor, canvas.getWidth() / 2, canvas.getHeight() / 2);

            // Now draw the actual stroke to the mask xferBitmap

            canvas.drawPath(strokePath, erasePaint);
        }
        // adjust brush size  and Apply active brush to mask canvas
        erasePaint.setStrokeWidth(strokeWidth * (1 / zoomFactor));
        // transformPath changes currentPath in place. It offsets by the negated pan, then undoes
        // the rotation (360 minus the angle) and the zoom about the view centre, so that a
        // screen-space stroke lands in bitmap space. For example, at zoom 2 a 50 px brush is drawn
        // 25 px wide on the bitmap.
        transformPath(currentPath, 360.0f - rotationAngle, -translateX, -translateY, 1 / zoomFactor, canvas.getWidth() / 2, canvas.getHeight() / 2);

        // Now draw the actual stroke to the mask xferBitmap

        canvas.drawPath(currentPath, erasePaint);
        // restore other common erasePaint settings
        erasePaint.setStrokeWidth(strokeWidth);
        drawOverlay(canvas);
        return bitmap;
    }

    /**
     * After drawing to get the related bitmap
     *
     * @return Bitmap with with whatever the user erased or entered as in right format
     */
    public Bitmap getOriginalErasedBitmap() {
        Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_4444);
        Canvas canvas = new Canvas(bitmap);
        if (!AppConfig.sourceBitmap.isRecycled()) {
            canvas.drawBitmap(AppConfig.sourceBitmap, 0, 0, null);
        }
        // Put all the vectors onto the mask canvas
        for (DrawnPath path : erasePaths) {
            erasePaint.setStrokeWidth(path.getWidth() * (1 / zoomFactor));
            canvas.drawPath(path.getPath(), erasePaint);
        }
        // adjust brush size  and Apply active brush to mask canvas
        erasePaint.setStrokeWidth(strokeWidth * (1 / zoomFactor));
        // Now draw the actual stroke to the mask xferBitmap
        canvas.drawPath(currentPath, erasePaint);
        // restore other common erasePaint settings
        erasePaint.setStrokeWidth(strokeWidth);
        drawOverlay(canvas);
        return bitmap;
    }

    /**
     * After drawing to get the related bitmap
     *
     * @return Bitmap with with whatever the user erased or entered as in right format
     */
    public Bitmap getFlippedErasedBitmap() {
        Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_4444);
        Canvas canvas = new Canvas(bitmap);
        if (!FlippedBitmapHolder.flippedBitmap.isRecycled()) {
            canvas.drawBitmap(FlippedBitmapHolder.flippedBitmap, 0, 0, null);
        }
        for (DrawnPath path : erasePaths) {
            Path strokePath = path.getPath();
            /// adjust brush size
            erasePaint.setStrokeWidth(path.getWidth() * (1 / zoomFactor));
            // Now draw the actual stroke to the mask xferBitmap
            canvas.drawPath(strokePath, erasePaint);
        }
        erasePaint.setStrokeWidth(strokeWidth * (1 / zoomFactor));
        // Now draw the actual stroke to the mask xferBitmap
        canvas.drawPath(currentPath, erasePaint);
        erasePaint.setStrokeWidth(strokeWidth);
        return bitmap;
    }

    /**
     * Utilitary method for "untransforming" rotation/scaling
     *
     * @param p       the vector to work on, and modify/overwrite
     * @param chAngle rotation delta angle
     * @param chTx    translate delta x
     * @param chTy    translate delta y
     * @param chZoom  scale delta x, scale delta y == chZoom
     * @param cx      mid point in the x-rotation
     * @param cy      mid point in the y-rotation
     */
    private void transformPath(Path p, float chAngle, float chTx, float chTy, float chZoom, float cx, float cy) {
        p.offset(chTx, chTy, p);
        // Now transform that mask path
        Matrix m = new Matrix();
        // Drawing rotation
        m.postRotate(chAngle, cx, cy);
        // Scaling
        m.postScale(chZoom, chZoom, cx, cy);
        p.transform(m);
    }

    private void drawOverlay(Canvas canvas) {
        if (overlayBitmap != null) {
            canvas.drawBitmap(overlayBitmap, 0, 0, maskPaint);
        }
    }

    public void setEffectMode(boolean effectMode) {
        this.effectMode = effectMode;
    }

    /**
     * Restores the previous bitmap state from the history
     */
    public void undo() {
        //In undo  manager the undo function can be called only when present condition is satisfied
        if (undoManager.canUndo()) {
            Bitmap bitmap = undoManager.undo();
            if (bitmap != null) {
                // The history bitmap is shared by reference across the view,
                // AppConfig.sourceBitmap and the flipped holder, so recycling any one of them
                // affects all three.
                erasedBitmap = bitmap;
                AppConfig.sourceBitmap = erasedBitmap;
                FlippedBitmapHolder.flippedBitmap = erasedBitmap;
                System.gc();
            }
            invalidate();
        }
    }

    /**
     * Redo the bitmap if after clicking on undo if the user want to redo the removal
     * of previously removed area then you can use that option by clicking on the redo button.
     * The redo button only works after the undo was called.
     */
    public void redo() {
        //In redo  manager the redo function can be called only when present condition is satisfied
        if (undoManager.canRedo()) {
            //To get the next bitmap stored in BitmapHistory
            Bitmap bitmap = undoManager.redo();
            // If bitmap (current) is not null then do the below steps
            if (bitmap != null) {
                erasedBitmap = bitmap;
                AppConfig.sourceBitmap = erasedBitmap;
                FlippedBitmapHolder.flippedBitmap = erasedBitmap;
                System.gc();
            }
            invalidate();
        }
    }

    public void setBitmaps(Bitmap lastState, Bitmap mask) {
        // mask bitmap
        overlayBitmap = mask;
        // original erasedBitmap
        erasedBitmap = lastState;
        // Fit the loaded image stretching / shrinking to the view size

        erasedBitmap = BitmapUtils.fitToSize(erasedBitmap, getWidth(), getHeight());
        // reduce the mask dimensions as well
        if (overlayBitmap != null) {
            overlayBitmap = BitmapUtils.fitToSize(overlayBitmap, getWidth(), getHeight());
        }
        fitBitmapToView();
        //Reseting each and every bitmap to original bitmap
        AppConfig.sourceBitmap = AppConfig.resultBitmap = erasedBitmap;
        // now push a starter history state
        undoManager.pushState(erasedBitmap);
        invalidate();
    }

    private void fitBitmapToView() {
        //Scaling up image to fit view screen size
        if (erasedBitmap.getWidth() < getWidth() && erasedBitmap.getHeight() < getHeight()) {
            float viewWidth = getWidth() * 1.0f;
            float viewHeight = getHeight() * 1.0f;
            float w = erasedBitmap.getWidth();
            float h = erasedBitmap.getHeight();
            float newScaleX = viewHeight / h;
            float newScaleY = viewWidth / w;
            if (h * newScaleY <= viewHeight) {
                zoomFactor = newScaleY;
            } else {
                zoomFactor = newScaleX;
            }
            // The pinch detector is seeded with this zoom so that the next pinch continues from it
            // instead of jumping back to 1.
            scaleDetector.setScaleFactor(zoomFactor);

        }
    }

    public float getYTranslate() {
        return translateY;
    }

    public float getXTranslate() {
        return translateX;
    }

    public float getScale() {
        return scale;
    }

    @Override
    public void onPinch(PinchZoomDetector pinch) {
        if (isZoomMode()) {
            setZoomLevel(pinch.getScaleFactor());
            invalidate();
        }
    }

    private void setZoomLevel(float factor) {
        dragging = false;
        zoomFactor = factor;
    }

    @Override
    public void onRotate(RotationGestureDetector rotation) {
        if (isZoomMode()) {
            dragging = false;
            tempRotation = rotation.getRotation();
            invalidate();
        }
    }

    public void release() {

        undoManager.clearHistory(context);
        if (erasedBitmap != null && !erasedBitmap.isRecycled()) {
            erasedBitmap.recycle();
            erasedBitmap = null;
        }
        if (AppConfig.sourceBitmap != null) {
            AppConfig.sourceBitmap.recycle();
            AppConfig.sourceBitmap = null;
        }
        if (AppConfig.resultBitmap != null) {
            AppConfig.resultBitmap.recycle();
            AppConfig.resultBitmap = null;
        }
        if (FlippedBitmapHolder.flippedBitmap != null) {
            FlippedBitmapHolder.flippedBitmap.recycle();
            FlippedBitmapHolder.flippedBitmap = null;
        }
        if (loupeBitmap != null) {
            loupeBitmap.recycle();
            loupeBitmap = null;
        }
        if (glassBitmap != null) {
            glassBitmap.recycle();
            glassBitmap = null;
        }
        if (overlayBitmap != null) {
            overlayBitmap.recycle();
            overlayBitmap = null;
        }

        System.gc();
    }

    public float getRotationAngle() {
        return rotationAngle;
    }

    public boolean isAutoMode() {
        return autoMode;
    }

    public void setAutoMode(boolean autoMode) {
        this.autoMode = autoMode;
    }

    /**
     * Unlike release, this leaves the overlay, the flipped bitmap and the history in place, and
     * does not null the loupe fields.
     */
    public void recycleBitmaps() {
        if (glassBitmap != null) {
            glassBitmap.recycle();
        }
        if (loupeBitmap != null) {
            loupeBitmap.recycle();
        }
        if (erasedBitmap != null) {
            erasedBitmap.recycle();
        }
        if (AppConfig.sourceBitmap != null) {
            AppConfig.sourceBitmap.recycle();
            AppConfig.sourceBitmap = null;
        }
        if (AppConfig.resultBitmap != null) {
            AppConfig.resultBitmap.recycle();
            AppConfig.resultBitmap = null;
        }
        System.gc();
    }

    public void setEffectBitmap(Bitmap effectBitmap) {
        erasedBitmap = effectBitmap;
        invalidate();
    }

    public void resetHistory() {
        undoManager.clearHistory(context);
    }

    public void clearPaths() {
        currentPath.reset();
        erasePaths.clear();
    }

    public void setOriginalBmp(Object object) {
        // The argument is unused. This only recycles and detaches the mask overlay.
        if (overlayBitmap != null && !overlayBitmap.isRecycled()) {
            overlayBitmap.recycle();
            System.gc();
        }
        overlayBitmap = null;
    }

    /**
     * Maps a touch point from current canvas view to what it would be for an
     * unrotated view.
     *
     * @param x            The x parameter of the point to map
     * @param y            The y parameter of the point to map
     * @param rotation     The angle the canvas was rotated around (cx, cy)
     * @param cx           The centre x of the rotation
     * @param cy           The centre y of the rotation
     * @param scaleFactor  The scaling factor
     * @return The coordinates of the unrotated point
     */
    private float[] mapTouchPoint(float x, float y, float rotation, float chTx, float chTy, float scaleFactor, float cx, float cy) {

        // centre and preserver rotation
        Matrix m = new Matrix();
        // The pan is removed first, then the zoom and rotation are undone about the centre. This
        // is the reverse of onDraw's order.
        m.postTranslate(-chTx, -chTy);
        m.postScale(1 / scaleFactor, 1 / scaleFactor, cx, cy);
        m.postRotate(-rotation, cx, cy);

        float[] mapPts = { x, y };
        m.mapPoints(mapPts);
        return mapPts;

    }

    public void setTolerance(float tolerance) {
        this.tolerance = tolerance;
    }

    public void setOnAutoRemoverCompleteListener(OnAutoRemoverCompleteListener listener) {
        completeListener = listener;
    }

    public void startCleanup(int cleanupMode) {
        new CleanupTask(cleanupMode).execute();
    }

    public interface OnAutoRemoverCompleteListener {
        void onAutoRemoverComplete();
    }

    private class CleanupTask extends AsyncTask<Void, Void, Void> {

        private int mode;
        private boolean succeeded;
        private ProgressDialog progressDialog;

        //Cleanup types
        public CleanupTask(int mode) {
            this.mode = mode;
        }

        // Pre Cleaning
        @Override
        protected void onPreExecute() {
            progressDialog = new ProgressDialog(context);
            progressDialog.setCancelable(false);
            progressDialog.setMessage("Applying Cleanup tool...");
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.show();
            super.onPreExecute();
        }

        // do Cleaning
        @Override
        protected Void doInBackground(Void... params) {
            // succeeded is set true before any work is done, so onPostExecute always pushes the
            // new bitmap to history.
            succeeded = true;
            int[] pix = new int[erasedBitmap.getWidth() * erasedBitmap.getHeight()];
            // get pixel array from source
            erasedBitmap.getPixels(pix, 0, erasedBitmap.getWidth(), 0, 0, erasedBitmap.getWidth(), erasedBitmap.getHeight());
            int[] resultPixels = null;

            // The cleanup always seeds at the view centre (half the width, half the height) and
            // ignores any touch point. The mode argument is passed through unchanged.
            resultPixels = AutoBgRemoverNdkClass.removerFromNdkCleanUp(pix, getWidth() / 2, getHeight() / 2, getWidth(), getHeight(),mode);
            // output bitmap

            erasedBitmap = Bitmap.createBitmap(resultPixels, erasedBitmap.getWidth(), erasedBitmap.getHeight(), Bitmap.Config.ARGB_8888);

            return null;
        }
        // Post clean

        @Override
        protected void onPostExecute(Void result) {
            invalidate();
            if (succeeded) {
                undoManager.pushState(erasedBitmap);
                AppConfig.sourceBitmap = FlippedBitmapHolder.flippedBitmap = erasedBitmap;
            }
            progressDialog.dismiss();

            super.onPostExecute(result);
        }
    }

    /**
     * Runs and applies he Erase Tool apply operation in background
     */
    private class MagicEraseTask extends AsyncTask<Integer, Void, Bitmap> {
        private ProgressDialog progressDialog;
        private boolean succeeded;

        @Override
        protected void onPreExecute() {
            progressDialog = new ProgressDialog(context);
            progressDialog.setCancelable(false);
            progressDialog.setMessage(getContext().getString(R.string.applying_magic_erase_tool));
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.show();
            super.onPreExecute();
        }

        @Override
        protected Bitmap doInBackground(Integer... params) {
            // The touch is taken in view coordinates, so it is mapped back through the current
            // pan, zoom and rotation (including any rotation still in progress) into bitmap
            // coordinates before it is used as a seed point.
            float[] locations = mapTouchPoint(params[0], params[1], rotationAngle + tempRotation, translateX, translateY, zoomFactor, getWidth() / 2, getHeight() / 2);
            int x = (int) locations[0];
            int y = (int) locations[1];
            //checking co ordinates of touch point
            if (x >= 0 && y >= 0 && x < erasedBitmap.getWidth() && y < erasedBitmap.getHeight()) {
                succeeded = true;
                int[] pix = new int[erasedBitmap.getWidth() * erasedBitmap.getHeight()];
                // get pixel array from source
                erasedBitmap.getPixels(pix, 0, erasedBitmap.getWidth(), 0, 0, erasedBitmap.getWidth(), erasedBitmap.getHeight());
                int[] resultPixels = null;
                // The native remover receives the whole pixel array of erasedBitmap but the view's
                // width and height, not the bitmap's. The two only agree while setBitmaps has
                // fitted the bitmap to the view size.
                resultPixels = AutoBgRemoverNdkClass.removerFromNdk(pix, (int) locations[0], (int) locations[1], getWidth(), getHeight(), tolerance);
                // output bitmap
                erasedBitmap = Bitmap.createBitmap(resultPixels, erasedBitmap.getWidth(), erasedBitmap.getHeight(), Bitmap.Config.ARGB_8888);
            } else {
                // Touched point not in bitmap
                succeeded = false;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            invalidate();
            // completeListener is called with no null check, so setOnAutoRemoverCompleteListener
            // must be called before auto mode receives a touch.
            completeListener.onAutoRemoverComplete();
            if (succeeded) {
                undoManager.pushState(erasedBitmap);
                AppConfig.sourceBitmap = FlippedBitmapHolder.flippedBitmap = erasedBitmap;
            } else {
                Toast.makeText(context, R.string.please_touch_bitmap, Toast.LENGTH_SHORT).show();
            }
            progressDialog.dismiss();
            super.onPostExecute(result);
        }

    }
}
