/*
 * A custom view that draws a photo, or a tiled texture, and over it a list of stickers, and lets
 * the user either manipulate those stickers or cut a region out of the photo. Outside crop mode,
 * touches go to a TouchController, which calls back getDraggableObjectAtPoint, fillItemInfo,
 * handleItemTouch, moveItemToTop and notifyActionListener. In crop mode with free-form cutting,
 * startCut, extendCut and finishCut trace a closed path that is reported to the OnTapListener on
 * release; a magnifier shows the photo under the finger while tracing. In shape modes, hitTest and
 * dragHandle move or resize cutBounds, and onDraw rebuilds the shape path from those bounds on
 * every frame. The fitInside flag decides both crop mode and how the photo is fitted.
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
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.km.animalphotobackgrounds.R;
import com.km.animalphotobackgrounds.cutpaste.util.utils.StickerActivity.CutMode;
import com.km.animalphotobackgrounds.sticker.ImageSticker;
import com.km.animalphotobackgrounds.sticker.ItemCallback;
import com.km.animalphotobackgrounds.sticker.PhotoItem;
import com.km.animalphotobackgrounds.sticker.TouchController;
import com.km.animalphotobackgrounds.sticker.TouchController.ItemTouchInfo;
import com.km.animalphotobackgrounds.textoverimageview.DrawViewLandScape.OnTapListener;
import com.km.animalphotobackgrounds.textoverimageview.PhotoPlacement;

import java.util.ArrayList;
import java.util.List;

public class StickerView extends View implements TouchController.DragListener {

    /**
     * Colour of the ring drawn on the view canvas beneath the magnifier preview.
     */
    private static final int borderColor = Color.parseColor("#37343b");
    /**
     * A finger must move at least this many pixels on either axis before extendCut adds another
     * point to the free-form path.
     */
    private static final int TOUCH_TOLERANCE = 4;
    /**
     * drawTouchPoints draws circles for at most this many pointers.
     */
    private static final int TOUCH_POINTS_MAX = 2;
    // Hit-test results of the shape cut frame
    private static final int DRAG_NONE = 1;
    private static final int DRAG_LEFT = 2;
    private static final int DRAG_RIGHT = 4;
    private static final int DRAG_TOP = 8;
    private static final int DRAG_BOTTOM = 16;
    private static final int DRAG_MOVE = 32;
    /**
     * The two masks tell dragHandle whether a hit result touches a vertical or a horizontal edge.
     */
    private static final int DRAG_MASK_X = DRAG_LEFT | DRAG_RIGHT;
    private static final int DRAG_MASK_Y = DRAG_TOP | DRAG_BOTTOM;
    /**
     * This is the base radius of the touch guide circles, and it is scaled by pressure times two.
     */
    private final int TOUCH_RADIUS = 20;
    /**
     * Screen rectangle the photo is drawn into, rebuilt on each onDraw while a bitmap is set. It
     * stays null until then, yet clipping, the magnifier and getTextureBitmap all rely on it.
     */
    public Rect imageRect;
    /**
     * Holds only the left and top offsets of the fitted photo; each opposite side is set to the
     * same offset, and the far edges come from the computed width and height.
     */
    public RectF imageBounds = new RectF();
    PointF startPoint = new PointF();
    /**
     * The first point of a free-form trace, to which finishCut closes the path.
     */
    PointF anchorPoint = new PointF();
    /**
     * Holds PhotoPlacement, PhotoItem and ImageSticker objects. List order is drawing order, so
     * the last element is drawn on top and is the first one hit-tested.
     */
    private ArrayList<Object> stickers = new ArrayList<Object>();
    /**
     * Bitmap pixels per on-screen pixel of the drawn photo, set by getExactTouchPoint.
     */
    private float imageScale;
    private Context context;
    /**
     * The touch position converted into bitmap pixel coordinates, which the magnifier uses to pick
     * its source area.
     */
    private float touchImageY;
    private float touchImageX;
    /**
     * While true, onDraw shows the magnifier; a free-form touch-down sets it only if the magnify
     * preference is on.
     */
    private boolean dragging;
    private TouchController touchHandler = new TouchController(this);
    /**
     * Copy of the latest touch info from the controller, read by drawTouchPoints.
     */
    private TouchController.ItemTouchInfo touchTracker = new TouchController.ItemTouchInfo();
    private Paint guidePaint = new Paint();
    private Paint dashPaint = new Paint();
    private Paint xferPaint;
    private Path cutPath;
    private Path dashPath;
    private OnTapListener actionListener;
    private float lastX;
    private float lastY;
    /**
     * Screen points of the free-form trace, handed to the listener together with the path.
     */
    private List<Point> points = new ArrayList<>();
    private Bitmap maskBitmap;
    private Paint fillPaint;
    private Bitmap bitmap;
    private Bitmap overlayBitmap;
    private int screenWidth;
    /**
     * In free-form mode this is the computed bounds of the traced path; in shape modes it is the
     * frame that the user moves and resizes, in view pixels.
     */
    private RectF cutBounds = new RectF();
    private Drawable widthHandle;
    private Drawable heightHandle;
    private Drawable moveHandle;
    /**
     * Set on touch-down in shape modes and reset to None on release; Move adds the centre icon
     * when the handles are drawn.
     */
    private DragMode dragMode;
    /**
     * The hitTest result captured on touch-down, reused for every move event of that gesture.
     */
    private int hitMode;
    private CutMode cutMode;
    private float dashStrokeWidthValue = 8f;
    private boolean cutEnabled = true;
    private int dashLineColor = Color.WHITE;
    /**
     * On-screen square where the magnifier is shown; its side is half the screen width.
     */
    private Rect previewRect;
    /**
     * Offscreen bitmap the magnifier is composed into through cacheCanvas; cacheRect covers the
     * whole of it.
     */
    private Bitmap previewBitmap;
    private Bitmap glassBitmap;
    private Rect sourceRect;
    private Canvas cacheCanvas;
    private Rect cacheRect;
    /**
     * The latest event position, truncated to whole pixels.
     */
    private int touchX;
    private int touchY;
    /**
     * Records whether the magnifier sits in the lower half; this decides which corner it jumps to
     * when the finger reaches it.
     */
    private boolean previewAtBottom = true;
    /**
     * When set, resizing derives one axis from the other through aspectRatio; setCutMode turns it
     * on for circle, heart and star.
     */
    private boolean keepRatio;
    private float aspectRatio;
    private float lastTouchX;
    private float lastTouchY;
    private boolean drawGuides = true;
    /**
     * Bits passed to the touch controller through fillItemInfo.
     */
    private int itemFlags = 1;
    /**
     * Doubles as the crop-mode switch (see isCropMode) and as the choice between fitting the whole
     * photo inside the view and filling the view with it.
     */
    private boolean fitInside;
    private int insetLeft = 0;
    private int insetRight = 0;
    private int insetTop = 0;
    private int insetBottom = 0;
    private BitmapDrawable backgroundDrawable;
    /**
     * Once setBackgroundTexture sets this flag, onDraw paints the texture instead of the photo,
     * the cut path and the handles; nothing in this class clears it.
     */
    private boolean useTexture;

    public StickerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initView();
    }

    /**
     * Delegates through the other constructors, which also run initView, then sets a black
     * background.
     */
    public StickerView(Context context) {
        this(context, null);
        this.setBackgroundColor(Color.BLACK);
        this.context = context;
        initView();
    }

    public StickerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        this.context = context;
        initView();
    }

    @SuppressLint("NewApi")
    void initView() {

        screenWidth = context.getApplicationContext().getResources().getDisplayMetrics().widthPixels;

        fillPaint = new Paint();
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(Color.BLACK);
        glassBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.glass);

        // Switches this view to a software layer, so its drawing, including the PorterDuff modes
        // and dash effects used here, is rendered on the CPU.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        sourceRect = new Rect();
        previewRect = new Rect(0, 0, screenWidth / 2, screenWidth / 2);
        cacheRect = new Rect(0, 0, previewRect.width(), previewRect.height());
        previewBitmap = Bitmap.createBitmap(previewRect.width(),
                previewRect.height(), Bitmap.Config.ARGB_8888);
        cacheCanvas = new Canvas(previewBitmap);

        Resources resources = context.getResources();

        widthHandle = resources.getDrawable(R.drawable.camera_crop_width);
        heightHandle = resources.getDrawable(R.drawable.camera_crop_height);
        moveHandle = resources.getDrawable(R.drawable.move_icon);

        aspectRatio = 1.0f;
        keepRatio = false;
        cutMode = CutMode.FREE_FORM;
        Config.enabled = false;

        cutPath = new Path();
        dashPath = new Path();

        dashPaint.setStrokeWidth(dashStrokeWidthValue);
        dashPaint.setColor(Color.WHITE);
        dashPaint.setStyle(Paint.Style.STROKE);

        // Dashes are 20 pixels long with 35-pixel gaps in view coordinates; the magnifier scales
        // the same pattern by imageScale and zoom.
        dashPaint.setPathEffect(new DashPathEffect(new float[]{20, 35}, 0));

        xferPaint = new Paint();
        xferPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

        // The stored preference replaces the white default for the magnifier's dash colour and for
        // the colour set by startCut.
        dashLineColor = PreferenceStore.getColor(context);

    }

    public void addSticker(Object photoItem) {
        stickers.add(photoItem);
    }

    /**
     * Acts only on the last sticker: a null rect takes the random-placement branch, and any other
     * rect places the item inside it. With an empty list, get(count - 1) throws
     * IndexOutOfBoundsException.
     */
    public void applyCropRect(Context context, RectF rect) {
        Resources resources = context.getResources();

        int count = stickers.size();
        if (rect == null) {
            if (stickers.get(count - 1) instanceof CopyableBase)
                ((PhotoPlacement) stickers.get(count - 1)).placeRandomly(resources);
        } else {
            if (stickers.get(count - 1) instanceof PhotoPlacement)
                ((PhotoPlacement) stickers.get(count - 1)).place(resources, rect, false);
            else
                ((PhotoItem) stickers.get(count - 1)).place(resources, rect);
        }
    }

    /**
     * With toLast, only the last item is placed, and only if it is an ImageSticker. Otherwise the
     * loop stops at the first selected item, or at the final element if none is selected.
     */
    public void placeAt(Context context, boolean toLast, int[] position) {
        Resources resources = context.getResources();

        int count = stickers.size();
        if (toLast) {
            if (stickers.get(count - 1) instanceof ImageSticker)
                ((ImageSticker) stickers.get(count - 1)).placeAt(resources, position);
        } else {
            for (int i = 0; i < stickers.size(); i++) {
                if (stickers.get(i) instanceof ImageSticker) {
                    if (((ImageSticker) stickers.get(i)).isSelected() || stickers.size() == i + 1) {
                        ((ImageSticker) stickers.get(i)).placeAt(resources, position);
                        break;
                    }
                } else {
                    if (((PhotoItem) stickers.get(i)).isSelected() || stickers.size() == i + 1) {
                        ((ImageSticker) stickers.get(i == 0 ? i : i - 1)).placeAt(resources, position);
                        break;
                    }
                }
            }

        }
    }

    public void setOnActionListener(OnTapListener listener) {
        actionListener = listener;
    }

    /**
     * Discards the current free-form trace and its bounds so the next gesture starts fresh.
     */
    public void clearCut() {
        cutBounds.setEmpty();
        cutPath.reset();
        points.clear();
        invalidate();
    }

    public void setCutEnable(boolean enabled) {
        cutEnabled = enabled;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        touchX = (int) event.getX();
        touchY = (int) event.getY();

        if (isCropMode() && event.getAction() == MotionEvent.ACTION_DOWN) {
        }

        if (isCropMode() && cutMode == CutMode.FREE_FORM) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    if (PreferenceStore.isCutMagnifyEnabled(getContext()))
                        dragging = true;
                    startCut(touchX, touchY);
                    invalidate();
                    break;
                case MotionEvent.ACTION_MOVE:
                    extendCut(touchX, touchY);
                    invalidate();
                    break;
                case MotionEvent.ACTION_UP:
                    dragging = false;
                    finishCut(touchX, touchY);
                    // The listener gets the closed path, its bounds and the raw points. It must be
                    // set before a free-form cut is finished while cutting is enabled.
                    if (cutEnabled) {
                        actionListener.onPathCreated(cutBounds, cutPath, points);
                    }
                    invalidate();
                    break;
            }
        }

        if (cutMode == CutMode.CIRCLE || cutMode == CutMode.HEART || cutMode == CutMode.SQUARE || cutMode == CutMode.STAR) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // Only a touch-down that lands on an edge band or inside the frame starts a
                    // drag.
                    int hit = hitTest(event.getX(), event.getY());
                    if (hit != DRAG_NONE) {
                        hitMode = hit;
                        lastTouchX = event.getX();
                        lastTouchY = event.getY();
                        dragMode = (hit == DRAG_MOVE) ? DragMode.Move : DragMode.Grow;
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    dragMode = DragMode.None;
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (dragMode != DragMode.None) {
                        // Deltas are measured from the previous move event and not from
                        // touch-down, so each call applies only an increment. For example, a
                        // left-edge drag from x 105 to 95 gives dx = -10, which becomes a 10-pixel
                        // widening.
                        dragHandle(hitMode, event.getX() - lastTouchX, event.getY() - lastTouchY);
                        lastTouchX = event.getX();
                        lastTouchY = event.getY();
                    }
                    break;
            }
        }
        invalidate();
        if (!isCropMode())
            return touchHandler.onTouchEvent(event);
        else
            return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The texture is stretched over the full canvas, and its tile mode repeats the bitmap
        // across it.
        if (useTexture) {
            if (backgroundDrawable != null) {
                backgroundDrawable.setBounds(new Rect(0, 0, canvas.getWidth(), canvas.getHeight()));
                backgroundDrawable.draw(canvas);
            }
        } else {
            // fit horizontal
            if (bitmap != null) {

                // For example, a 2000×1000 bitmap in a 1080×1920 view gives ratio 2 and a
                // width-fitted height h = 540.
                float ratio = (((1.0f * bitmap.getWidth()) / bitmap.getHeight()) * 1.0f);

                float h = (getWidth() * 1.0f) / ratio;
                float w = getWidth();

                imageBounds.top = (getHeight() - h) / 2f;
                imageBounds.bottom = (getHeight() - h) / 2f;
                imageBounds.left = 0.0f;
                imageBounds.right = 0.0f;

                // With fitInside, the width-fitted photo switches to height-fit only if it is too
                // tall, so the whole photo shows. Otherwise, a too-short photo switches to
                // height-fit and overflows sideways to fill the view. In the example, fill mode
                // gives w = 3840 and left = (1080 − 3840) / 2 = −1380, while fitInside keeps h =
                // 540 with top = 690.
                if (fitInside) {
                    if (h > (1.0f * getHeight())) {
                        w = (getHeight() * 1.0f) * ratio;
                        h = (getHeight() * 1f);
                        imageBounds.left = (getWidth() - w) / 2f;
                        imageBounds.right = (getWidth() - w) / 2f;
                        imageBounds.top = 0.0f;
                        imageBounds.bottom = 0.0f;
                    }
                } else if (h < ((1.0f * getHeight()))) {
                    w = (getHeight() * 1.0f) * ratio;
                    h = (getHeight() * 1f);
                    imageBounds.left = (getWidth() - w) / 2f;
                    imageBounds.right = (getWidth() - w) / 2f;
                    imageBounds.top = 0.0f;
                    imageBounds.bottom = 0.0f;
                }

                imageRect = new Rect((int) imageBounds.left, (int) imageBounds.top, (int) (w + imageBounds.left), (int) (h + imageBounds.top));

                canvas.drawBitmap(bitmap, null, imageRect, null);

                guidePaint.setColor(Color.BLUE);
            }

            if (isCropMode()) {

                if (dragging) {
                    // Needs bitmap and imageRect, both of which are set above only when a photo
                    // bitmap exists.
                    getExactTouchPoint();
                    drawMagnifier(canvas);
                }

                // Runs before the path is stroked so that shape modes draw the frame's current
                // position.
                updateCutPath();

                canvas.drawPath(cutPath, dashPaint);

                if (cutBounds != null && maskBitmap != null && !cutBounds.isEmpty()) {
                }

                if (cutBounds != null && overlayBitmap != null && !cutBounds.isEmpty()) {
                }

                if (dragMode == DragMode.Grow || dragMode == DragMode.Move) {
                    // Draw resize handles
                    int left = (int) (cutBounds.left + 1);
                    int right = (int) (cutBounds.right + 1);
                    int top = (int) (cutBounds.top + 4);
                    int bottom = (int) (cutBounds.bottom + 3);

                    int widthWidth2 = widthHandle.getIntrinsicWidth() / 2;
                    int widthHeight2 = widthHandle.getIntrinsicHeight() / 2;

                    int heightHeight2 = heightHandle.getIntrinsicHeight() / 2;
                    int heightWidth2 = heightHandle.getIntrinsicWidth() / 2;

                    int widthRegionMiddleX = (int) (cutBounds.left + (cutBounds.right - cutBounds.left) / 2);
                    int widthRegionMiddleY = (int) (cutBounds.top + (cutBounds.bottom - cutBounds.top) / 2);

                    if (dragMode == DragMode.Move) {
                        moveHandle.setBounds(
                                widthRegionMiddleX - widthWidth2,
                                widthRegionMiddleY - widthHeight2,
                                widthRegionMiddleX + widthWidth2,
                                widthRegionMiddleY + widthHeight2);
                        moveHandle.draw(canvas);
                    }

                    widthHandle.setBounds(left - widthWidth2, widthRegionMiddleY - widthHeight2, left + widthWidth2, widthRegionMiddleY + widthHeight2);
                    widthHandle.draw(canvas);

                    widthHandle.setBounds(right - widthWidth2, widthRegionMiddleY - widthHeight2, right + widthWidth2, widthRegionMiddleY + widthHeight2);
                    widthHandle.draw(canvas);

                    heightHandle.setBounds(
                            widthRegionMiddleX - heightWidth2,
                            top - heightHeight2,
                            widthRegionMiddleX + heightWidth2,
                            top + heightHeight2);
                    heightHandle.draw(canvas);

                    heightHandle.setBounds(
                            widthRegionMiddleX - heightWidth2,
                            bottom - heightHeight2,
                            widthRegionMiddleX + heightWidth2,
                            bottom + heightHeight2);
                    heightHandle.draw(canvas);
                }
            }
        }

        int count = stickers.size();

        // clip draw area
        canvas.save();

        // Stickers are clipped to the photo area once the photo is wider than 10 pixels; save and
        // restore keep the touch guides outside that clip.
        if (imageRect != null && imageRect.width() > 10) {
            canvas.clipRect(imageRect);
        }

        // draw stickers
        for (int i = 0; i < count; i++) {
            if (stickers.get(i) instanceof PhotoPlacement)
                ((PhotoPlacement) stickers.get(i)).draw(canvas);
            else if (stickers.get(i) instanceof PhotoItem)
                ((PhotoItem) stickers.get(i)).draw(canvas);
            else if (stickers.get(i) instanceof ImageSticker)
                ((ImageSticker) stickers.get(i)).draw(canvas);
        }

        canvas.restore();

        if (drawGuides) {
            drawTouchPoints(canvas);
        }
    }

    /**
     * Maps the screen touch into bitmap pixels. For example, a 2000-pixel-wide bitmap drawn 1000
     * pixels wide gives scale 2, so a touch at x 300 with imageRect.left 100 becomes bitmap x 400.
     */
    private void getExactTouchPoint() {

        imageScale = ((float) bitmap.getWidth()) / imageRect.width();

        touchImageX = touchX - imageRect.left;
        touchImageY = touchY - imageRect.top;

        touchImageX = touchImageX * imageScale;
        touchImageY = touchImageY * imageScale;

    }

    /**
     * Draws a round magnified view of the photo around the finger, with the cut trace drawn on it,
     * in a screen corner away from the finger.
     */
    public void drawMagnifier(Canvas canvas) {

        // The first call puts the preview in the top-right corner, 20 pixels from the edges.
        if (previewRect.left == 0)
            previewRect.offsetTo(canvas.getWidth() - (previewRect.width() + 20), 20);

        // Worked example with a 1920-pixel-high view and a 540 preview at top 20: the bottom is
        // 560, which is below half-height 960, so previewAtBottom becomes false. A finger inside
        // the preview then moves it to the bottom corner (top 1360), and from there the opposite
        // check moves it back to the top.
        if (getHeight() / 2 < previewRect.bottom)
            previewAtBottom = true;
        else if (getHeight() / 2 > previewRect.top)
            previewAtBottom = false;

        if (previewRect.contains(touchX, touchY) && !previewAtBottom)
            previewRect.offsetTo(canvas.getWidth() - (previewRect.width() + 20), canvas.getHeight() - (previewRect.height() + 20));

        if (previewRect.contains(touchX, touchY) && previewAtBottom) {
            previewRect.offsetTo(canvas.getWidth() - (previewRect.width() + 20), 20);
        }


        // The sample half-size is an eighth of the preview in screen pixels, converted to bitmap
        // pixels. For a 540 preview at scale 2 it is 67 × 2 = 134, so 268 bitmap pixels fill 540
        // and the area looks four times larger on screen.
        int sampleSize = (int) ((previewRect.width() / 8) * imageScale);
        sourceRect = new Rect((int) touchImageX - sampleSize, (int) touchImageY - sampleSize, sampleSize + (int) touchImageX, sampleSize + (int) touchImageY);

        float zoom = 1.0f * previewRect.width() / sourceRect.width();

        Paint p = new Paint();
        p.setAntiAlias(true);

        cacheCanvas.drawColor(0, PorterDuff.Mode.CLEAR);
        // An opaque disc is drawn first so that SRC_IN keeps the photo only inside the circle.
        cacheCanvas.drawCircle(cacheRect.centerX(), cacheRect.centerY(), cacheRect.width() / 2, p);

        p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

        cacheCanvas.drawBitmap(bitmap, sourceRect, cacheRect, p);

        Paint dashPaint = new Paint();
        // Stroke and dash lengths are scaled by imageScale and zoom so that the trace looks as it
        // would at the magnified size.
        dashPaint.setStrokeWidth(dashStrokeWidthValue * imageScale * zoom);
        dashPaint.setColor(dashLineColor);
        dashPaint.setStyle(Paint.Style.STROKE);
        dashPaint.setPathEffect(new DashPathEffect(new float[]{20 * imageScale * zoom, 35 * imageScale * zoom}, 0));
        dashPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

        // dashPath accumulates one point per drawn frame, in zoomed bitmap coordinates; startCut
        // and finishCut reset it.
        if (dashPath.isEmpty()) {
            dashPath.moveTo(touchImageX * zoom, touchImageY * zoom);
        } else {
            dashPath.lineTo(touchImageX * zoom, touchImageY * zoom);
        }

        // The path is shifted so that the current touch lands at the preview centre for drawing,
        // then shifted back so the stored coordinates stay unchanged for the next frame.
        dashPath.offset(-touchImageX * zoom, -touchImageY * zoom);
        dashPath.offset(previewRect.width() / 2, previewRect.width() / 2);

        cacheCanvas.drawPath(dashPath, dashPaint);

        dashPath.offset(-(previewRect.width() / 2), -(previewRect.width() / 2));
        dashPath.offset(touchImageX * zoom, touchImageY * zoom);

        // The glass image is drawn last, over both the photo and the trace.
        cacheCanvas.drawBitmap(glassBitmap, null, cacheRect, null);

        p.setXfermode(null);
        p.setColor(borderColor);
        canvas.drawCircle(previewRect.centerX(), previewRect.centerY(), previewRect.width() / 2, p);

        canvas.drawBitmap(previewBitmap, null, previewRect, null);

    }

    /**
     * Free-form mode keeps the traced path as it is; every other mode rebuilds the path from
     * cutBounds on each call.
     */
    private void updateCutPath() {
        if (cutMode != CutMode.FREE_FORM)
            cutPath.reset();

        Rect cropRect = new Rect((int) cutBounds.left, (int) cutBounds.top, (int) cutBounds.right, (int) cutBounds.bottom);

        if (cutMode == CutMode.HEART) {
            int w = cropRect.width();
            int h = cropRect.height();

            // The heart is defined in a 130×120 unit box and is scaled to the frame on each axis.
            // For example, a 300×300 frame gives sw ≈ 2.31 and sh = 2.5, so the start notch is at
            // (150, 50) from the frame's corner.
            float sw = (w * 1.0f) / 130 * 1.0f;
            float sh = (h * 1.0f) / 120 * 1.0f;

            cutPath.moveTo(cropRect.left + (65 * sw), cropRect.top + (20 * sh));

            cutPath.cubicTo(cropRect.left + (65 * sw), cropRect.top + (17 * sh), cropRect.left + (60 * sw), cropRect.top + (5 * sh), cropRect.left + (45 * sw), cropRect.top + (5 * sh));

            cutPath.cubicTo(cropRect.left + (0 * sw), cropRect.top + (5 * sh), cropRect.left + (0 * sw), cropRect.top + (42.5f * sh), cropRect.left + (0 * sw), cropRect.top + (42.5f * sh));
            cutPath.cubicTo(cropRect.left + (0 * sw), cropRect.top + (80 * sh), cropRect.left + (20 * sw), cropRect.top + (102 * sh), cropRect.left + (65 * sw), cropRect.top + (120 * sh));

            cutPath.cubicTo(cropRect.left + (110 * sw), cropRect.top + (102 * sh), cropRect.left + (130 * sw), cropRect.top + (80 * sh), cropRect.left + (130 * sw), cropRect.top + (42.5f * sh));

            cutPath.cubicTo(cropRect.left + (130 * sw), cropRect.top + (42.5f * sh), cropRect.left + (130 * sw), cropRect.top + (5 * sh), cropRect.left + (90 * sw), cropRect.top + (5 * sh));

            cutPath.cubicTo(cropRect.left + (75 * sw), cropRect.top + (5 * sh), cropRect.left + (65 * sw), cropRect.top + (17 * sh), cropRect.left + (65 * sw), cropRect.top + (20 * sh));
            cutPath.close();
        } else if (cutMode == CutMode.STAR) {
            int w = cropRect.width();
            int h = cropRect.height();

            // The star is sized by the frame's smaller side, less the insets, and is drawn as one
            // pentagram stroke that starts at the top centre of the frame.
            int hw = Math.min(w - insetLeft - insetRight, h - insetTop - insetBottom);
            // Example with hw = 300: tan 18° × 300 ≈ 97, so the lower points sit at centerX ± 97
            // on row top + 300. The hypotenuse is 315.4 / 2.618 ≈ 120.5, which gives side ≈ 37 and
            // catetus ≈ 115. The arms therefore reach centerX ± 152 at top + 115.
            double useThisRadiusBaseValue = hw / Math.cos(Math.toRadians(18));
            double usethisInnerSquarePerimeter = Math.tan(Math.toRadians(18)) * hw;
            double useThisHypothenusValue = useThisRadiusBaseValue / (2 + Math.cos(Math.toRadians(72)) + Math.cos(Math.toRadians(72)));
            double side = Math.cos(Math.toRadians(72)) * useThisHypothenusValue;
            double catetus = useThisHypothenusValue * Math.sin(Math.toRadians(72));

            int centerX = w / 2 + cropRect.left;
            int top = cropRect.top;

            cutPath.moveTo(centerX, top);
            cutPath.lineTo((int) (centerX + usethisInnerSquarePerimeter), (int) (top + (double) hw));
            cutPath.lineTo((int) (centerX - side - catetus), (int) (top + catetus));
            cutPath.lineTo((int) (side + centerX + catetus), (int) (catetus + top));
            cutPath.lineTo((int) (centerX - usethisInnerSquarePerimeter), (int) ((double) hw + top));
            cutPath.lineTo(centerX, top);

            cutPath.close();
        } else if (cutMode == CutMode.CIRCLE) {

            float w = cropRect.width();
            float h = cropRect.height();

            // The radius comes from the width alone, so the height only sets the centre; the
            // circle fits the frame exactly only when the frame is square.
            cutPath.addCircle(cropRect.left + (w / 2f), cropRect.top + (h / 2f), w / 2f, Path.Direction.CW);

        } else if (cutMode == CutMode.SQUARE) {

            cutPath.addRect(new RectF(cropRect), Path.Direction.CW);

        } else if (cutMode == CutMode.FREE_FORM) {

        }
    }

    /**
     * Draws a green circle at each pointer, with the radius scaled by pressure; for example,
     * pressure 0.5 gives 20 × 0.5 × 2 = 20 pixels. Two pointers are also joined by a line.
     */
    private void drawTouchPoints(Canvas canvas) {
        if (touchTracker.isDown()) { // draw touch point guidelines
            guidePaint.setColor(Color.GREEN);
            guidePaint.setStrokeWidth(1);
            guidePaint.setStyle(Paint.Style.STROKE);
            guidePaint.setAntiAlias(true);
            float[] touchX = touchTracker.getXs();
            float[] touchY = touchTracker.getYs();
            float[] touchPressure = touchTracker.getPressures();
            int touchPointCount = Math.min(touchTracker.getNumTouchPoints(), TOUCH_POINTS_MAX);
            for (int i = 0; i < touchPointCount; i++) {
                canvas.drawCircle(touchX[i], touchY[i], TOUCH_RADIUS * touchPressure[i] * 2, guidePaint);
            }
            if (touchPointCount == 2) {
                guidePaint.setStrokeWidth(2);
                canvas.drawLine(touchX[0], touchY[0], touchX[1], touchY[1], guidePaint);
            }
        }
    }

    /**
     * Crop mode is the same flag as fitInside, so setMode switches both the photo fitting and the
     * touch handling.
     */
    public boolean isCropMode() {
        return fitInside;
    }

    /**
     * Starts a new trace: the old points, path and magnifier path are cleared, and the first point
     * becomes the anchor for closing the path.
     */
    private void startCut(int x, int y) {
        points.clear();
        points.add(new Point(x, y));

        cutPath.reset();
        cutPath.moveTo(x, y);
        lastX = x;
        lastY = y;

        anchorPoint.x = lastX;
        anchorPoint.y = lastY;

        dashPath.reset();

        dashPaint.setColor(dashLineColor);
    }

    /**
     * Small jitters are ignored. For example, from (100,100) a move to (102,103) is skipped, while
     * a move to (104,100) is added.
     */
    private void extendCut(int x, int y) {
        float dx = Math.abs(x - lastX);
        float dy = Math.abs(y - lastY);

        if (dx >= TOUCH_TOLERANCE || dy >= TOUCH_TOLERANCE) {
            cutPath.lineTo(x, y);
            lastX = x;
            lastY = y;
            points.add(new Point(x, y));
        }
    }

    /**
     * Adds the release point, then a line back to the anchor so the outline is closed, and
     * computes cutBounds from the finished path.
     */
    private void finishCut(float x, float y) {
        startPoint.x = lastX;
        startPoint.y = lastY;
        cutPath.lineTo(x, y);
        cutPath.lineTo(anchorPoint.x, anchorPoint.y);
        cutPath.computeBounds(cutBounds, false);
        dashPath.reset();
    }

    /**
     * Returns bit flags for the edges within 20 pixels of the touch, or DRAG_MOVE for a point
     * inside the frame that is near no edge. Example with frame (100,300,400,600): (105,450) gives
     * 3, meaning left; (105,305) gives 11, meaning left and top; (250,450) gives 32; a far point
     * gives 1.
     */
    public int hitTest(float x, float y) {

        final float dt = 20f;
        RectF r = cutBounds;

        boolean yInCrop = y >= r.top - dt && y < r.bottom + dt;
        boolean xInCrop = x >= r.left - dt && x < r.right + dt;

        int result = DRAG_NONE;

        if (Math.abs(r.left - x) < dt && yInCrop) {
            result |= DRAG_LEFT;
        }
        if (Math.abs(r.right - x) < dt && yInCrop) {
            result |= DRAG_RIGHT;
        }
        if (Math.abs(r.top - y) < dt && xInCrop) {
            result |= DRAG_TOP;
        }
        if (Math.abs(r.bottom - y) < dt && xInCrop) {
            result |= DRAG_BOTTOM;
        }
        if (result == DRAG_NONE && r.contains((int) x, (int) y)) {
            result = DRAG_MOVE;
        }
        return result;
    }

    /**
     * Left and top hits negate the delta so that dragging outward grows the frame. Because
     * resizeCutBounds insets both sides, the opposite edge moves by the same amount.
     */
    public void dragHandle(int mode, float dx, float dy) {
        RectF r = cutBounds;

        if (mode == DRAG_NONE) {
            return;
        }

        if (mode == DRAG_MOVE) {
            moveCutBounds(dx, dy);
        } else {
            resizeCutBounds(
                    ((mode & DRAG_MASK_X) != 0) ? (((mode & DRAG_LEFT) != 0) ? -1 : 1) * ((mode & DRAG_MASK_X) == 0 ? 0 : dx) : 0,
                    ((mode & DRAG_MASK_Y) != 0) ? (((mode & DRAG_TOP) != 0) ? -1 : 1) * ((mode & DRAG_MASK_Y) == 0 ? 0 : dy) : 0);
        }
    }

    void moveCutBounds(float dx, float dy) {
        cutBounds.offset(dx, dy);
        invalidate();
    }

    /**
     * Grows or shrinks the frame symmetrically about its centre by dx and dy on each side, then
     * enforces a minimum size of 25 pixels.
     */
    void resizeCutBounds(float dx, float dy) {

        // Set minimum crop dimensions
        final float minWidth = 25f;
        final float minHeight = 25f;

        // If an aspectRatio is defined, they adjust the other dimension so they have the same aspect ratio
        if (keepRatio) {
            // With the ratio kept, one axis follows the other; dx takes precedence when both are
            // non-zero.
            if (dx != 0) {
                dy = dx / aspectRatio;
            } else if (dy != 0) {
                dx = dy * aspectRatio;
            }
        }

        // Resize the width and height is keeping them centered on the cutBounds
        final RectF r = cutBounds;
        r.inset(-dx, -dy);

        // Make sure the width isn't too small
        if (r.width() < minWidth) {
            r.inset(-(minWidth - r.width()) / 2.0f, 0);
        }

        // When the ratio is kept, the minimum height follows the minimum width so the proportions
        // are preserved.
        final float minHeightCurrent = keepRatio ? minWidth / aspectRatio : minHeight;

        // Make sure the height isn't too small
        if (r.height() < minHeightCurrent) {
            r.inset(0, -(minHeightCurrent - r.height()) / 2.0f);
        }

        invalidate();
    }

    public int getDashLineColor() {
        return dashLineColor;
    }

    public void setDashLineColor(int dashLineColor) {
        this.dashLineColor = dashLineColor;
    }


    public boolean hasStickers() {
        return stickers != null && stickers.size() > 0;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    /**
     * Stores the bitmap and returns 0 when it is wider than it is tall, and 1 otherwise, including
     * square bitmaps.
     */
    public int setBitmapOrientation(Bitmap bitmap) {
        int orientation;
        if (bitmap.getWidth() > bitmap.getHeight()) {
            this.bitmap = bitmap;
            orientation = 0;
        } else {
            this.bitmap = bitmap;
            orientation = 1;
        }

        return orientation;
    }

    public ArrayList<Object> getImages() {
        return stickers;
    }

    public void removeSticker(Object photoItem) {
        stickers.remove(photoItem);
        invalidate();
    }

    public void setMode(boolean mode) {
        this.fitInside = mode;
    }

    public CutMode getCutMode() {
        return cutMode;
    }

    /**
     * Switching modes always drops the current path. Every shape mode resets the frame to a fixed
     * 300×300 square at (100,300) in view pixels, while free-form starts with empty bounds.
     */
    public void setCutMode(CutMode cutMode) {
        this.cutMode = cutMode;
        cutPath.reset();

        if (cutMode == CutMode.FREE_FORM) {
            cutBounds.setEmpty();
        }

        if (cutMode == CutMode.CIRCLE || cutMode == CutMode.HEART || cutMode == CutMode.STAR) {
            keepRatio = true;
        } else {
            keepRatio = false;
        }

        if (cutMode != CutMode.FREE_FORM) {
            cutBounds = new RectF(100, 300, 400, 600);
        }

        invalidate();
    }

    public void setBackgroundTexture(int resId) {
        useTexture = true;
        backgroundDrawable = new BitmapDrawable(context.getResources(), BitmapFactory.decodeResource(getResources(), resId));
        backgroundDrawable.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        invalidate();
    }

    /**
     * Renders the whole view into a new bitmap, then crops it to imageRect after clamping that
     * rectangle to the bitmap. For example, left −1380 becomes 0, and right is capped at the view
     * width. The clamping writes into imageRect itself, and imageRect must already be set by a
     * draw with a photo.
     */
    public Bitmap getTextureBitmap() {
        Bitmap dest = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        draw(new Canvas(dest));
        if (imageRect.left < 0) {
            imageRect.left = 0;
        }
        if (imageRect.top < 0) {
            imageRect.top = 0;
        }
        if (imageRect.left + imageRect.width() > dest.getWidth()) {
            imageRect.right = dest.getWidth();
        }
        if (imageRect.top + imageRect.height() > dest.getHeight()) {
            imageRect.bottom = dest.getHeight();
        }
        dest = Bitmap.createBitmap(dest, imageRect.left, imageRect.top, imageRect.width(), imageRect.height());
        return dest;
    }

    @Override
    public Object getDraggableObjectAtPoint(ItemTouchInfo touchInfo) {
        Log.e("test", "getDraggableObjectAtPoint");
        float x = touchInfo.getX();
        float y = touchInfo.getY();
        Object found = null;
        int count = stickers.size();
        for (int i = count - 1; i >= 0; i--) {
            Object item = stickers.get(i);
            if (item instanceof PhotoItem) {
                Log.e("test", "getDraggableObjectAtPoint TextObject");
                PhotoItem textObject = (PhotoItem) item;
                if (textObject.contains(x, y)) {
                    return item;
                }
            }
        }
        for (int i = count - 1; i >= 0; i--) {
            Object item = stickers.get(i);
            if (item instanceof PhotoPlacement) {
                if (((PhotoPlacement) item).contains(x, y)) {
                    found = item;
                    Log.e("test", "getDraggableObjectAtPoint Image");
                    break;
                }
            }
        }


        if (found == null) {
            for (int i = count - 1; i >= 0; i--) {
                Object item = stickers.get(i);
                if (item instanceof ImageSticker) {
                    if (((ImageSticker) item).contains(x, y)) {
                        found = item;
                        Log.e("test", "getDraggableObjectAtPoint Image");
                        break;
                    }
                }
            }
        }

        return found;
    }

    /**
     * The flag arguments come from bits 1 and 2 of itemFlags, which is 1 by default. Objects that
     * are neither PhotoItem nor ImageSticker are treated as PhotoPlacement.
     */
    @Override
    public void fillItemInfo(Object item, ItemCallback callback) {
        if (item instanceof PhotoItem) {
            PhotoItem textObject = (PhotoItem) item;
            // The uniform scale given to the controller is the mean of the item's x and y scales.
            callback.set(textObject.getCenterX(), textObject.getCenterY(), (itemFlags & 2) == 0, (textObject.getScaleX() + textObject.getScaleY()) / 2f, (itemFlags & 2) != 0, textObject.getScaleX(), textObject.getScaleY(), (itemFlags & 1) != 0, textObject.getAngle());
        } else if (item instanceof ImageSticker) {
            ImageSticker imageSticker = (ImageSticker) item;
            callback.set(imageSticker.getCenterX(), imageSticker.getCenterY(), (itemFlags & 2) == 0, (imageSticker.getScaleX() + imageSticker.getScaleY()) / 2f, (itemFlags & 2) != 0, imageSticker.getScaleX(), imageSticker.getScaleY(), (itemFlags & 1) != 0, imageSticker.getAngle());
        } else {
            PhotoPlacement imageObject = (PhotoPlacement) item;
            callback.set(imageObject.getCenterX(), imageObject.getCenterY(), (itemFlags & 2) == 0, (imageObject.getScaleX() + imageObject.getScaleY()) / 2f, (itemFlags & 2) != 0, imageObject.getScaleX(), imageObject.getScaleY(), (itemFlags & 1) != 0, imageObject.getAngle());
        }
    }

    @Override
    public boolean handleItemTouch(Object item, ItemCallback callback, ItemTouchInfo touchInfo) {
        touchTracker.set(touchInfo);
        boolean handled;
        if (item instanceof PhotoPlacement) {
            handled = ((PhotoPlacement) item).setPosition(callback);
        } else if (item instanceof ImageSticker) {
            handled = ((ImageSticker) item).setPosition(callback);
        } else {
            handled = ((PhotoItem) item).setPosition(callback);
        }

        if (handled) {
            invalidate();
        }
        return handled;
    }

    @Override
    public void moveItemToTop(Object item, ItemTouchInfo touchInfo) {
        touchTracker.set(touchInfo);
        if (item != null) {
            stickers.remove(item);
            stickers.add(item);
        }
        invalidate();
    }

    @Override
    public void notifyActionListener(Object item, ItemTouchInfo touchInfo) {
        actionListener.onObjectMoved(item, touchInfo);
    }

    /**
     * Touch state of the shape frame: Move shifts it, Grow resizes it, and None ignores move
     * events.
     */
    public enum DragMode {
        None,
        Move,
        Grow
    }

}
