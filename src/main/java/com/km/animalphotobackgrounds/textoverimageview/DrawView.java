/*
 * Composes a frame editor on one view: a background bitmap scaled to cover the view, frame
 * placements cut from a frame bitmap, tappable overlay buttons over the frame holes, user photos,
 * stickers and text items, and freehand brush strokes on top. Touches either build a new Brush per
 * stroke (freehand mode) or go first to the overlay buttons and then to a TouchController, which
 * calls back this view's DragListener methods to pick, move and raise items. The clip rectangle
 * computed from the background is shared by drawing, frame placement and export. So
 * setBackgroundBitmap must run before applyFrame, and setOverlaySource before the first draw that
 * builds the overlays. freezeCanvas bakes the current picture into the background and stops frame
 * items from being drawn or touched.
 */
package com.km.animalphotobackgrounds.textoverimageview;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.km.animalphotobackgrounds.framework.BitmapCutter;
import com.km.animalphotobackgrounds.framework.FrameInfo;
import com.km.animalphotobackgrounds.sticker.ImageSticker;
import com.km.animalphotobackgrounds.sticker.ItemCallback;
import com.km.animalphotobackgrounds.sticker.PhotoItem;
import com.km.animalphotobackgrounds.sticker.TouchController;
import com.km.animalphotobackgrounds.sticker.TouchController.DragListener;
import com.km.animalphotobackgrounds.sticker.TouchController.ItemTouchInfo;
import com.km.drawonphotolib.brush.BlurBrush;
import com.km.drawonphotolib.brush.BubbleBrush;
import com.km.drawonphotolib.brush.Brush;
import com.km.drawonphotolib.brush.ChalkBrush;
import com.km.drawonphotolib.brush.CrayonBrush;
import com.km.drawonphotolib.brush.DashBrush;
import com.km.drawonphotolib.brush.DotBrush;
import com.km.drawonphotolib.brush.EmbossBrush;
import com.km.drawonphotolib.brush.GradientBrush;
import com.km.drawonphotolib.brush.HeartBrush;
import com.km.drawonphotolib.brush.ImageBrush;
import com.km.drawonphotolib.brush.MarkerBrush;
import com.km.drawonphotolib.brush.NeonBrush;
import com.km.drawonphotolib.brush.OutlineBrush;
import com.km.drawonphotolib.brush.PenBrush;
import com.km.drawonphotolib.brush.RainbowBrush;
import com.km.drawonphotolib.brush.SketchBrush;
import com.km.drawonphotolib.brush.SprayBrush;
import com.km.drawonphotolib.brush.StarBrush;
import com.km.drawonphotolib.brushstyles.BrushStyle;

import java.util.ArrayList;
import java.util.List;

public class DrawView extends View implements DragListener {

    /**
     * Base radius of the debug touch circles; drawTouchPoints multiplies it by pressure and 2, so
     * a pressure of 1.0 draws a circle of radius 40.
     */
    private static final float TOUCH_RADIUS = 20;
    /**
     * Items: PhotoItems/ImageStickers/PhotoPlacements
     */
    private ArrayList<Object> items = new ArrayList<Object>();
    /**
     * PhotoPlacements made by applyFrame, one per frame circle. Entry i is paired with overlays
     * entry i by syncOverlayOffsets and getOverlayBounds. moveItemToTop never reorders these
     * entries, and taps on them are not reported to the TapListener.
     */
    private ArrayList<Object> frameItems = new ArrayList<Object>();

    /**
     * bitmap is the background, replaced by the snapshot in freezeCanvas; stickerBitmap is the
     * image given to every overlay button built in onDraw.
     */
    private Bitmap bitmap, stickerBitmap;
    /**
     * Receives this view as its DragListener; every non-freehand event that no overlay button
     * takes is passed to it.
     */
    private TouchController touchController = new TouchController(this);
    /**
     * Copy of the latest touch info from handleItemTouch and moveItemToTop, read only by
     * drawTouchPoints.
     */
    private TouchController.ItemTouchInfo touchState = new TouchController.ItemTouchInfo();
    private boolean showTouchPoints = true;
    // bit 1: rotatable, bit 2: resizable
    private int itemFlags = 1;
    private Paint debugPaint = new Paint();
    private TapListener tapListener;
    private ButtonClickListener buttonClickListener;
    /**
     * Last rectangle computed by getOverlayBounds; it is returned again for an out-of-range index,
     * and is null until a call has succeeded.
     */
    private RectF textRect;
    /**
     * Offsets of the fitted background inside the view, rewritten by setBackgroundBitmap and by
     * every draw with a background.
     */
    public RectF imageBounds = new RectF();
    /**
     * Set once the overlay buttons have been built, so onDraw adds them only on the first draw
     * with a background and layout enabled.
     */
    private boolean layoutComputed = false;
    private Point stickerPosition;
    /**
     * Overlay buttons, one per layout row. A tap on an unlocked one sends groupId and its slot to
     * the ButtonClickListener; locked ones are neither drawn nor tappable.
     */
    public ArrayList<BitmapSticker> overlays = new ArrayList<BitmapSticker>();
    /**
     * Sent as the first argument of onButtonClick; set by setOverlaySource.
     */
    private int groupId;

    /**
     * Finished strokes, appended on ACTION_UP and drawn in list order on every draw, above
     * everything except the stroke in progress and the touch points.
     */
    public List<Brush> brushStrokes = new ArrayList<Brush>();
    /**
     * When true, onDraw neither builds nor draws overlay buttons.
     */
    public boolean layoutDisabled = false;

    /**
     * Screen rectangle of the fitted background, which may reach past the view edges. applyFrame
     * and getSavedBitmap read it directly, so a background must be set before either is called.
     */
    public Rect clipRect = null;

    Context context;

    public DrawView(final Context context) {
        this(context, null);
        this.context = context;
    }

    public DrawView(final Context context, final AttributeSet set) {
        this(context, set, 0);
        this.context = context;
    }

    /**
     * Field initialisers run after the super call and before this body, so strokePaint starts at
     * width 10 and colour white. The eraser paint's DST_OUT mode clears whatever is already on the
     * canvas where it paints; applyFrame hands it to every frame placement.
     */
    public DrawView(final Context context, final AttributeSet set, final int fallbackStyle) {
        super(context, set, fallbackStyle);
        this.context = context;

        strokePaint = new Paint();
        strokePaint.setStrokeWidth(brushSize);
        strokePaint.setAntiAlias(true);
        strokePaint.setDither(true);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeJoin(Paint.Join.ROUND);
        strokePaint.setStrokeCap(Paint.Cap.ROUND);
        strokePaint.setColor(drawColor);

        eraserPaint = new Paint();
        eraserPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));

        strokePath = new Path();

        spareItems = new ArrayList<Object>();
        removedItems = new ArrayList<Object>();

    }

    /**
     * Appends to the top of the stack: within its type the item is drawn last and hit-tested
     * first.
     */
    public void addItem(final Object obj) {
        items.add(obj);
    }

    /**
     * Works on the last entry, so items must not be empty. With a null rectangle only a
     * PhotoPlacement is moved (randomly); otherwise a PhotoPlacement is fitted into the rectangle.
     * Any other type is cast to PhotoItem, so the top item must be one of these two types.
     */
    public void resizeTopItem(Context context, final RectF fitInScreen) {
        final Resources res = context.getResources();
        final int topItem = items.size() - 1;
        if (fitInScreen == null) {
            if (items.get(topItem) instanceof PhotoPlacement)
                ((PhotoPlacement) items.get(topItem)).placeRandomly(res);
        } else {
            if (items.get(topItem) instanceof PhotoPlacement)
                ((PhotoPlacement) items.get(topItem)).place(res, fitInScreen, true);
            else
                ((PhotoItem) items.get(topItem)).place(res, fitInScreen);
        }

    }

    /**
     * With toLast, only a top item that is an ImageSticker moves; otherwise nothing changes.
     * Without it, the list is scanned from the bottom.
     */
    public void placeAt(final Context context,final boolean toLast,final int []position) {
        final Resources res = context.getResources();
        final int topItem = items.size() - 1;
        
        if(toLast) {
            if(items.get(topItem) instanceof ImageSticker)
                ((ImageSticker)items.get(topItem)).placeAt(res,position);         
            
        } else {
            // The first selected sticker in list order wins. A selected PhotoItem earlier in the
            // list ends the scan, so, for example, [selected PhotoItem, selected sticker] moves
            // nothing.
            for(int item=0;item < items.size();item++) {
                if(items.get(item) instanceof ImageSticker) {
                    // The position goes to the selected sticker, or to the last item when it is
                    // a sticker.
                    if(((ImageSticker)items.get(item)).isSelected() || items.size() == item+1) {
                        ((ImageSticker)items.get(item)).placeAt(res,position);
                        break;
                    }
                } else {
                    // A selected item that is no sticker (a photo or text) takes none.
                    if(items.get(item) instanceof PhotoItem && ((PhotoItem)items.get(item)).isSelected()) {
                        break;
                    }                    
                }
                
            }
        }
        
    }

    public void setOnTapListener(final TapListener listener) {
        tapListener = listener;
    }

    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        final boolean handled;

        // getAction is compared unmasked, so the down and up events of extra fingers match no case
        // here and only cause a redraw. Every event in this mode is consumed, so items cannot be
        // dragged while drawing.
        if (freeHandMode) { // freehand draw
            switch (event.getAction()) {
                // Each stroke gets a fresh Brush built from the settings that setDrawingObject
                // copied. If brushStyle matches no branch, currentBrush keeps its previous value.
                case MotionEvent.ACTION_DOWN: {

                    if (brushStyle == BrushStyle.PEN) {
                        currentBrush = new PenBrush();
                        currentBrush.setColor(strokeColor);
                        currentBrush.setSize(brushSize);
                        currentBrush.onTouch(event);
                    } else if (brushStyle == BrushStyle.MARKER) {
                        currentBrush = new MarkerBrush();
                        currentBrush.setColor(strokeColor);
                        currentBrush.setSize(brushSize);
                        currentBrush.onTouch(event);
                    } else if (brushStyle == BrushStyle.NEON) {
                        currentBrush = new NeonBrush();
                        currentBrush.setColor(strokeColor);
                        currentBrush.setSize(brushSize);
                        currentBrush.onTouch(event);
                    } else if (brushStyle == BrushStyle.EMBOSS) {
                        currentBrush = new EmbossBrush();
                        currentBrush.setColor(strokeColor);
                        currentBrush.setSize(brushSize);
                        currentBrush.onTouch(event);
                    } else if (brushStyle == BrushStyle.RAINBOW) {
                        // Rainbow and gradient brushes take the view size. Blur also takes
                        // hardness, and spray, star, heart, bubble and image brushes take density.
                        currentBrush = new RainbowBrush(getWidth(), getHeight());
                        currentBrush.setColor(strokeColor);
                        currentBrush.setSize(brushSize);
                        currentBrush.onTouch(event);

                    } else if (brushStyle == BrushStyle.GRADIENT) {
                        currentBrush = new GradientBrush(getWidth(), getHeight());
                        currentBrush.setColor(strokeColor);
                        currentBrush.setSize(brushSize);
                        currentBrush.onTouch(event);
                    } else if (brushStyle == BrushStyle.BLUR) {
                        currentBrush = new BlurBrush();
                        currentBrush.setColor(strokeColor);
                        currentBrush.setSize(brushSize);
                        currentBrush.setHardness(strokeHardness);
                        currentBrush.onTouch(event);

                    } else if(brushStyle == BrushStyle.DASH) {
                        currentBrush = new DashBrush();
                        currentBrush.setColor(strokeColor);
                        currentBrush.setSize(brushSize);
                        currentBrush.onTouch(event);
                        
                    } else if (brushStyle == BrushStyle.DOT) {
                        currentBrush = new DotBrush();
                        currentBrush.setColor(strokeColor);
                        currentBrush.setSize(brushSize);
                        currentBrush.onTouch(event);

                    } else if (brushStyle == BrushStyle.SKETCH) {
                        currentBrush = new SketchBrush();
                        currentBrush.setColor(strokeColor);
                        currentBrush.setSize(brushSize);
                        currentBrush.onTouch(event);

                    } else if (brushStyle == BrushStyle.CHALK) {
                        currentBrush = new ChalkBrush();
                        currentBrush.setColor(strokeColor);
                        currentBrush.setSize(brushSize);
                        currentBrush.onTouch(event);

                    } else if (brushStyle == BrushStyle.CRAYON) {
                        currentBrush = new CrayonBrush();
                        currentBrush.setColor(strokeColor);
                        currentBrush.setSize(brushSize);
                        currentBrush.onTouch(event);

                    } else if (brushStyle == BrushStyle.OUTLINE) {
                        currentBrush = new OutlineBrush();
                        currentBrush.setColor(strokeColor);
                        currentBrush.setSize(brushSize);
                        currentBrush.onTouch(event);

                    } else if (brushStyle == BrushStyle.SPRAY) {
                        currentBrush = new SprayBrush();
                        currentBrush.setColor(strokeColor);
                        currentBrush.setSize(brushSize);
                        currentBrush.setDensity(strokeDensity);
                        currentBrush.onTouch(event);

                    } else if (brushStyle == BrushStyle.STAR) {
                        currentBrush = new StarBrush();
                        currentBrush.setColor(strokeColor);
                        currentBrush.setSize(brushSize);
                        currentBrush.setDensity(strokeDensity);
                        currentBrush.onTouch(event);

                    } else if (brushStyle == BrushStyle.HEART) {
                        currentBrush = new HeartBrush();
                        currentBrush.setColor(strokeColor);
                        currentBrush.setSize(brushSize);
                        currentBrush.setDensity(strokeDensity);
                        currentBrush.onTouch(event);

                    } else if (brushStyle == BrushStyle.BUBBLE) {
                        currentBrush = new BubbleBrush();
                        currentBrush.setColor(strokeColor);
                        currentBrush.setSize(brushSize);
                        currentBrush.setDensity(strokeDensity);
                        currentBrush.onTouch(event);

                    } else if (brushStyle == BrushStyle.IMAGE) {
                        currentBrush = new ImageBrush(context);
                        currentBrush.setColor(strokeColor);
                        currentBrush.setSize(brushSize);
                        currentBrush.setDensity(strokeDensity);
                        currentBrush.setStrokeCap(Paint.Cap.ROUND);
                        currentBrush.onTouch(event);
                    }

                }
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (currentBrush != null) {
                        currentBrush.onTouch(event);
                    }
                    break;
                // The same object is stored and then finished, so the final point still reaches
                // the stored stroke. Clearing currentBrush makes later MOVE events without a DOWN
                // do nothing.
                case MotionEvent.ACTION_UP:
                    if (currentBrush != null) {
                        brushStrokes.add(currentBrush);

                        currentBrush.onTouch(event);
                        currentBrush = null;
                    }
                    break;
            }
            invalidate();
            handled = true;
        } else { // for moving overlay
            // Only DOWN is tested against the overlays, in list order, first unlocked hit winning;
            // that DOWN is consumed and never reaches the TouchController. A ButtonClickListener
            // must be set before an overlay can be tapped.
            if(event.getAction() == MotionEvent.ACTION_DOWN) {
                BitmapSticker newOverlay;
                float x = event.getX();
                float y = event.getY();
                for(int i = 0;i<overlays.size();i++) {
                    newOverlay = overlays.get(i);
                    if(newOverlay != null) {
                        if(newOverlay.hitTest(x, y) && !newOverlay.locked) {
                            buttonClickListener.onButtonClick(groupId, newOverlay.slot);
                            return true;
                        }
                    }
                }                
            }

            // The controller calls back getDraggableObjectAtPoint, fillItemInfo, handleItemTouch,
            // moveItemToTop and notifyActionListener below.
            handled = touchController.onTouchEvent(event);
        }

        return handled;
    }

    /////////////////////////////////////////////////////////////////
    @Override
    protected void onDraw(final Canvas canvas) {
        // Paint order: user PhotoPlacements, background, frame placements, unlocked overlays,
        // PhotoItems and ImageStickers, finished strokes, the stroke in progress, then touch
        // points.
        super.onDraw(canvas);
        if (clipRect != null) {
            canvas.save();
            canvas.clipRect(clipRect);
        }
        int size = items.size();
        for (int i = 0; i < size; i++) {
            try {
                Object photo = items.get(i);
                if (photo instanceof PhotoPlacement) {
                    ((PhotoPlacement) photo).draw(canvas);
                }
            } catch (Exception e) {
                // drawing errors of a single item are ignored
            }
        }
        if (bitmap != null) {
            // The background is fitted as in setBackgroundBitmap, which lays out the frame's holes:
            // to the view width, or to the height when that comes out shorter than the view.
            // clipRect is rebuilt on every draw.
            float imageRatio = (bitmap.getWidth() * 1.0f) / (bitmap.getHeight() * 1.0f);
            // Example: a 500x1000 image (ratio 0.5) in a 1080x1920 view gives 2160, not below
            // 1920, so it is width-fitted with top -120 and clipRect (0,-120,1080,2040). A
            // 1000x500 image gives 540, so it is height-fitted to 3840 wide, with left -1380.
            float screenPortion = (1.0f * getWidth()) / imageRatio;
            imageBounds.top = ((getHeight() - screenPortion) / 2);
            imageBounds.bottom = ((getHeight() - screenPortion) / 2);
            float screenPortionWidth = getWidth();
            imageBounds.left = 0;
            imageBounds.right = 0;
            if (screenPortion < (1.0f * getHeight())) {
                screenPortion = (1.0f * getHeight());
                screenPortionWidth = imageRatio * (1.0f * getHeight());
                imageBounds.left = ((getWidth() - screenPortionWidth) / 2);
                imageBounds.right = ((getWidth() - screenPortionWidth) / 2);
                imageBounds.top = 0;
                imageBounds.bottom = 0;
            }
            clipRect = new Rect((int) imageBounds.left, (int) imageBounds.top, (int) (imageBounds.left + screenPortionWidth),
                    (int) (imageBounds.top + screenPortion));
            canvas.clipRect(clipRect);
            canvas.drawBitmap(bitmap, null, clipRect, null);

            // The overlays are built from stickerBitmap, so setOverlaySource must come first.
            // getArrayForLayout always has two rows, so two buttons are made, with slots 1 and 2.
            // Example: clipRect width 1080 and left 0, frame width 540, circle x 200 and
            // BitmapCutter.scale 2 give ratio 2 and x = 200 / 2 × 2 + 0 = 200.
            if (!layoutDisabled && !layoutComputed) {

                float[][] locations = getArrayForLayout();

                for (int index = 0; index < locations.length; index++) {
                    float offsetX = locations[index][0];
                    float offsetY = locations[index][1];
                    float currentWidth = locations[index][2];
                    float currentHeight = locations[index][3];
                    float ratio = (1.0f * clipRect.width()) / currentWidth;

                    float currentPicRatio = clipRect.width() * 1.0f / bitmap.getWidth();

                    BitmapSticker bitmapSticker = new BitmapSticker(stickerBitmap, (offsetX / BitmapCutter.scale) * ratio + clipRect.left, (offsetY / BitmapCutter.scale)
                            * ratio + clipRect.top, currentPicRatio);
                    // slot is the 1-based slot number sent to ButtonClickListener, and slotCount
                    // is the total slot count.
                    bitmapSticker.slot = index + 1;
                    bitmapSticker.slotCount = locations.length;
                    overlays.add(bitmapSticker);
                }
                layoutComputed = true;
                // The positions just computed are replaced for each overlay that has a frame item
                // at the same index, which centres it on that item.
                syncOverlayOffsets();
            }
        }
        // After freezeCanvas the frame placements are part of the background, so they are no
        // longer drawn here.
        if (!frozen) {
            size = frameItems.size();

            for (int i = 0; i < size; i++) {
                if (frameItems.get(i) instanceof PhotoItem)
                    ((PhotoItem) frameItems.get(i)).draw(canvas);
                else if (frameItems.get(i) instanceof PhotoPlacement)
                    ((PhotoPlacement) frameItems.get(i)).draw(canvas);
            }
        }
        // savingBitmap is true only during freezeCanvas's render, which keeps overlays, PhotoItems
        // and ImageStickers out of the snapshot; they stay live and are drawn over it afterwards.
        if (!layoutDisabled && !savingBitmap) {
            for (int index = 0; index < overlays.size(); index++) {
                if (!overlays.get(index).locked)
                    overlays.get(index).draw(canvas);
            }
        }
        if (!savingBitmap) {
            size = items.size();
            for (int i = 0; i < size; i++) {
                if (items.get(i) instanceof PhotoItem)
                    ((PhotoItem) items.get(i)).draw(canvas);
                else if (items.get(i) instanceof ImageSticker)
                    ((ImageSticker) items.get(i)).draw(canvas);
            }
        }
        for (Brush brush : brushStrokes) {
            brush.draw(canvas);
        }
        if (currentBrush != null) {
            currentBrush.draw(canvas);
        }

        if (showTouchPoints) {
            drawTouchPoints(canvas);
        }
        if (clipRect != null) {
            canvas.restore();
        }
    }

    /**
     * Moves overlay i so that the centre of its bounds equals the centre of frame item i. For
     * example, bounds centre (100,100) and item centre (150,80) give an offset of (50,-20). It
     * stops at the shorter list, casts each frame item to PhotoPlacement, and does nothing once
     * frozen.
     */
    private void syncOverlayOffsets() {
        if (!frozen) {
            int size = frameItems.size();
            for (int index = 0; index < size; index++) {
                if (overlays.size() > index)
                    overlays.get(index).bounds.offset(((PhotoPlacement) frameItems.get(index)).getCenterX() - overlays.get(index).bounds.centerX()
                            , ((PhotoPlacement) frameItems.get(index)).getCenterY() - overlays.get(index).bounds.centerY());
            }
        }
    }

    /**
     * Draws at most two circles, one per finger, and joins them with a line when two fingers are
     * down.
     */
    private void drawTouchPoints(final Canvas canvas) {
        if (touchState.isDown()) {
            debugPaint.setColor(Color.GREEN);
            debugPaint.setStrokeWidth(1f);
            debugPaint.setStyle(Paint.Style.STROKE);
            debugPaint.setAntiAlias(true);
            float[] x = touchState.getXs();
            float[] y = touchState.getYs();
            float[] pressures = touchState.getPressures();
            int endCircle = Math.min(touchState.getNumTouchPoints(), 2);
            for (int index = 0; index < endCircle; index++) {
                canvas.drawCircle(x[index], y[index], TOUCH_RADIUS * pressures[index] * 2f, debugPaint);
            }
            if (endCircle == 2) {
                debugPaint.setStrokeWidth(2f);
                canvas.drawLine(x[0], y[0], x[1], y[1], debugPaint);
            }
        }
    }

    public void setOnButtonClickListener(final ButtonClickListener listener) {
        buttonClickListener = listener;
    }

    /////////////////////////////////////////////////////////////////
    @Override
    public Object getDraggableObjectAtPoint(final ItemTouchInfo touchInfo) {

        float x = touchInfo.getX();
        float y = touchInfo.getY();
        int size = items.size();
        Object obj;
        for (int i = size - 1; i >= 0; i--) {
            obj = items.get(i);
            if (obj instanceof PhotoItem) {
                if (((PhotoItem) obj).contains(x, y)) {
                    return obj;
                }
            }
        }
        for (int i = size - 1; i >= 0; i--) {
            obj = items.get(i);
            if (obj instanceof ImageSticker) {
                if (((ImageSticker) obj).contains(x, y)) {
                    return obj;
                }
            }
        }
        for (int i = size - 1; i >= 0; i--) {
            obj = items.get(i);
            if (obj instanceof PhotoPlacement) {
                if (((PhotoPlacement) obj).contains(x, y)) {
                    return obj;
                }
            }
        }
        if (!frozen) {
            for (int i = frameItems.size() - 1; i >= 0; i--) {
                obj = frameItems.get(i);
                if (obj instanceof PhotoPlacement) {
                    if (((PhotoPlacement) obj).contains(x, y)) {
                        return obj;
                    }
                }
            }
        }

        return null;
    }

    @Override
    public void fillItemInfo(final Object obj, ItemCallback callback) {
        if (obj instanceof PhotoItem)
            callback.set(((PhotoItem) obj).getCenterX(), ((PhotoItem) obj).getCenterY(), (itemFlags & 2) == 0, (((PhotoItem) obj).getScaleX() + ((PhotoItem) obj).getScaleY()) / 2, (itemFlags & 2) != 0, ((PhotoItem) obj).getScaleX(),
                    ((PhotoItem) obj).getScaleY(), (itemFlags & 1) != 0, ((PhotoItem) obj).getAngle());
        else if (obj instanceof ImageSticker) {
            callback.set(((ImageSticker) obj).getCenterX(), ((ImageSticker) obj).getCenterY(), (itemFlags & 2) == 0, (((ImageSticker) obj).getScaleX() + ((ImageSticker) obj).getScaleY()) / 2, (itemFlags & 2) != 0, ((ImageSticker) obj).getScaleX(),
                    ((ImageSticker) obj).getScaleY(), (itemFlags & 1) != 0, ((ImageSticker) obj).getAngle());
        } else {
            callback.set(((PhotoPlacement) obj).getCenterX(), ((PhotoPlacement) obj).getCenterY(), (itemFlags & 2) == 0, (((PhotoPlacement) obj).getScaleX() + ((PhotoPlacement) obj).getScaleY()) / 2, (itemFlags & 2) != 0, ((PhotoPlacement) obj).getScaleX(),
                    ((PhotoPlacement) obj).getScaleY(), (itemFlags & 1) != 0, ((PhotoPlacement) obj).getAngle());

        }
    }

    @Override
    public boolean handleItemTouch(final Object obj, final ItemCallback callback, final ItemTouchInfo touchInfo) {

        touchState.set(touchInfo);
        boolean moved;
        if (obj instanceof PhotoPlacement) {
            moved = ((PhotoPlacement) obj).setPosition(callback);
            syncOverlayOffsets();
        } else if (obj instanceof ImageSticker) {
            moved = ((ImageSticker) obj).setPosition(callback);
        } else
            moved = ((PhotoItem) obj).setPosition(callback);
        if (moved) {
            invalidate();
        }
        return moved;
    }

    @Override
    public void moveItemToTop(final Object obj, final ItemTouchInfo touchInfo) {
        touchState.set(touchInfo);
        if (obj != null && !frameItems.contains(obj)) {
            items.remove(obj);
            items.add(obj); // put in the topmost
        }
        invalidate();

    }

    @Override
    public void notifyActionListener(final Object obj, final ItemTouchInfo touchInfo) {
        if (!frameItems.contains(obj))
            tapListener.onTap(obj, touchInfo);
    }

    //////////////////////////////////////////////////////////////

    public int setBackgroundBitmap(final Bitmap bitmap) {
        this.bitmap = bitmap;
        invalidate();

        if (bitmap != null) {
            float imageRatio = (bitmap.getWidth() * 1.0f) / (bitmap.getHeight() * 1.0f);
            float screenPortion = (1.0f * getWidth()) / imageRatio;
            imageBounds.top = ((getHeight() - screenPortion) / 2);
            imageBounds.bottom = ((getHeight() - screenPortion) / 2);
            float screenPortionWidth = getWidth();
            if (screenPortion < (1.0f * getHeight())) {

                screenPortion = (1.0f * getHeight());
                screenPortionWidth = (1.0f * getHeight()) * imageRatio;
                imageBounds.left = ((getWidth() - screenPortionWidth) / 2);
                imageBounds.right = ((getWidth() - screenPortionWidth) / 2);
                imageBounds.top = 0;
                imageBounds.bottom = 0;
            }

            clipRect = new Rect((int) imageBounds.left, (int) imageBounds.top, (int) (imageBounds.left + screenPortionWidth), (int) (imageBounds.top + screenPortion));

        }
        return 0;
    }

    /**
     * Must be called before the first draw that builds the overlays, because the buttons take
     * stickerBitmap and layoutComputed stops them from being rebuilt later.
     */
    public void setOverlaySource(final int groupId, final Bitmap bit, final Point start) {

        this.groupId = groupId;
        this.stickerBitmap = bit;
        stickerPosition = start;

    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    /**
     * Returns the live list, so callers' changes alter what is drawn and hit-tested.
     */
    public ArrayList<Object> getImages() {
        return items;
    }

    /**
     * Remove the object from list passed
     * 
     * @param obj - Object to be removed
     */
    public void removeItem(Object obj) {
        items.remove(obj);
        invalidate();
    }

    /**
     * The argument indexes overlays directly, so slot n is index n - 1. A locked overlay is
     * skipped in drawing and tap tests.
     */
    public void hideOverlay(int groupId) {
        overlays.get(groupId).locked = true;
    }

    public void showOverlay(int groupId) {
        overlays.get(groupId).locked = false;
    }

    // freehand drawing

    private boolean freeHandMode;
    public Path strokePath;
    public Paint strokePaint;
    private Paint eraserPaint;
    private int drawColor = Color.WHITE;
    private int brushSize = 10;

    private Brush currentBrush;

    /**
     * Only switches how onTouchEvent routes events; strokes already drawn stay in brushStrokes.
     */
    public void setFreHandDrawMode(boolean mode) {
        freeHandMode = mode;
    }

    /**
     * The next stroke picks up brushSize on ACTION_DOWN; strokePaint is updated alongside it.
     */
    public void setBrushSize(int size) {
        brushSize = size;

        strokePaint.setStrokeWidth(brushSize);

        invalidate();
    }

    public void setDrawColor(int color) {
        this.drawColor = color;

        strokePaint.setColor(drawColor);
        invalidate();
    }

    /**
     * Once the background is gone, onDraw skips the background, the clip update and the overlay
     * building.
     */
    public void releaseBitmap() {
        if (bitmap != null) {
            bitmap.recycle();
            bitmap = null;
        }
        System.gc();

    }

    /**
     * Each row is [circle x, circle y, frame width, frame height] for one frame rect, with circles
     * indexed by the same i. The array always has two rows, so the frame info may hold at most two
     * rects, and unused rows stay zero.
     */
    public float[][] getArrayForLayout() {
        float[][] outputArr = new float[2][4];

        if (frameInfo != null) {
            for (int i = 0; i < frameInfo.getRects().size(); i++) {
                outputArr[i][0] = frameInfo.getCircles().get(i).getX();
                outputArr[i][1] = frameInfo.getCircles().get(i).getY();
                outputArr[i][2] = frameInfo.getWidth();
                outputArr[i][3] = frameInfo.getHeight();
            }
        }

        return outputArr;
    }

    private FrameInfo frameInfo;

    /**
     * The first call creates one placement per circle; later calls only swap the bitmap in the
     * existing placements. Needs clipRect, so setBackgroundBitmap must come first.
     */
    public void applyFrame(Bitmap frame, FrameInfo frameInfo) {
        this.frameInfo = frameInfo;
        if (frameItems != null && frameItems.size() > 0) {
            updateOverlayBitmaps(frame);
        } else {
            for (int i = 0; i < frameInfo.getCircles().size(); i++) {
                Resources res = getResources();
                PhotoPlacement pp = new PhotoPlacement(frame, res);
                pp.setClipEnabled(false);

                pp.setPaint(eraserPaint);
                addFrameItem(pp);

                // The circles and the frame bitmap are already in bitmap pixels (BitmapCutter
                // scaled them by BitmapCutter.scale), so the frame-to-screen ratio is divided by it.
                float ratio = (clipRect.width() * 1.0f) / frameInfo.getWidth() / BitmapCutter.scale;
                // Example: with clipRect width 1080, frame width 540 and scale 2, the ratio is
                // 1.0, and a circle at (200,300) with a 100x100 frame bitmap gives
                // (150,250,250,350). That rectangle is shifted by clipRect's left and top; the
                // integer halves drop odd pixels.
                int offX = clipRect.left;
                int offY = clipRect.top;
                Matrix matrix = new Matrix();
                matrix.setScale(ratio, ratio);
                RectF rect = new RectF((frameInfo.getCircles().get(i).getX() - frame.getWidth() / 2), (frameInfo.getCircles().get(i).getY() - frame.getHeight() / 2),
                        (frameInfo.getCircles().get(i).getX() + frame.getWidth() / 2), (frameInfo.getCircles().get(i).getY() + frame.getHeight() / 2));
                matrix.mapRect(rect);
                rect.offset(offX, offY);
                // Places the placement just added, which is the last entry of frameItems.
                resizeBottomItem(getContext(), rect);
            }
            invalidate();
            syncOverlayOffsets();
        }
    }

    /**
     * Replaces the bitmap of every frame placement; each entry is cast to PhotoPlacement.
     */
    public void updateOverlayBitmaps(Bitmap bitmap) {
        if (frameItems != null && frameItems.size() > 0) {
            for (int i = 0; i < frameItems.size(); i++) {
                ((PhotoPlacement) frameItems.get(i)).setBitmap(bitmap);
            }
        }
        invalidate();
    }

    public void addFrameItem(Object obj) {

        frameItems.add(obj);
    }

    public interface TapListener {
        public void onTap(Object obj, ItemTouchInfo touchInfo);
    }

    public interface ButtonClickListener {
        void onButtonClick(int groupId, int id);
    }

    public ArrayList<Object> spareItems;
    private ArrayList<Object> removedItems;
    /**
     * Set only by freezeCanvas and never cleared, so freezing is one-way.
     */
    private boolean frozen;

    /**
     * Same rules as resizeTopItem but on the last frame item, which is the one applyFrame has just
     * added.
     */
    public void resizeBottomItem(Context context, final RectF fitInScreen) {
        final Resources res = context.getResources();
        final int topItem = frameItems.size() - 1;
        if (fitInScreen == null) {
            if (frameItems.get(topItem) instanceof PhotoPlacement)
                ((PhotoPlacement) frameItems.get(topItem)).placeRandomly(res);
        } else {
            if (frameItems.get(topItem) instanceof PhotoPlacement)
                ((PhotoPlacement) frameItems.get(topItem)).place(res, fitInScreen, true);
            else
                ((PhotoItem) frameItems.get(topItem)).place(res, fitInScreen);
        }

    }

    /**
     * The angle is multiplied by 360 to give degrees, so 0.25 is a quarter turn: a 100x50
     * placement then yields a 50x100 box around the same centre. The result is also kept in
     * textRect.
     */
    public RectF getOverlayBounds(int index) {
        if (frameItems != null && frameItems.size() > index) {
            PhotoPlacement pp = (PhotoPlacement) frameItems.get(index);
            float angle;

            angle = pp.getAngle();
            RectF rect = new RectF(pp.getLeft(), pp.getTop(), pp.getRight(), pp.getBottom());
            Matrix matrix = new Matrix();
            matrix.setRotate(angle * 360, rect.centerX(), rect.centerY());
            matrix.mapRect(rect);

            textRect = rect;
            return textRect;
        }

        return textRect;
    }

    private boolean savingBitmap;

    /**
     * Renders the view into a view-sized bitmap, recycles the old background and uses the snapshot
     * as the new one. Its ratio matches the view's, so later draws fit it to about
     * (0,0,width,height). Calls after the first do nothing.
     */
    public void freezeCanvas() {
        if (!frozen) {
            savingBitmap = true;
            Bitmap brushBitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(brushBitmap);
            draw(canvas);
            if (bitmap != null && !bitmap.isRecycled())
                bitmap.recycle();
            bitmap = brushBitmap;
            frozen = true;
            savingBitmap = false;
        }
    }

    private int strokeColor;
    private float strokeHardness;
    private int strokeDensity;
    private int brushStyle;

    /**
     * The object must be a Brush. Its colour, size, hardness, density and style are copied for the
     * brushes created on later ACTION_DOWN events, and it becomes currentBrush until the next
     * stroke ends.
     */
    public void setDrawingObject(Object object) {
        currentBrush = (Brush) object;
        strokeColor = currentBrush.getColor();
        brushSize = currentBrush.getSize();
        strokeHardness = currentBrush.getHardness();
        strokeDensity = currentBrush.getDensity();
        brushStyle = currentBrush.getStyle();
    }

    /**
     * Unlike freezeCanvas this render includes overlays and items, then crops to clipRect clamped
     * to the bitmap. Example: clipRect (-1380,0,2460,1920) on a 1080x1920 view becomes
     * (0,0,1080,1920). clipRect is changed in place but rebuilt on the next draw.
     */
    public Bitmap getSavedBitmap() {
        Bitmap brushBitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(brushBitmap);
        draw(canvas);
        if (clipRect.left < 0)
            clipRect.left = 0;
        if (clipRect.top < 0)
            clipRect.top = 0;
        if (clipRect.left + clipRect.width() > brushBitmap.getWidth())
            clipRect.right = brushBitmap.getWidth();
        if (clipRect.top + clipRect.height() > brushBitmap.getHeight())
            clipRect.bottom = brushBitmap.getHeight();
        return Bitmap.createBitmap(brushBitmap, clipRect.left, clipRect.top, (clipRect.width()), (clipRect.height()));
    }
}
