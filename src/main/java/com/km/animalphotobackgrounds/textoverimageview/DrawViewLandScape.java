/*
 * Composes one picture from several layers: PhotoPlacement entries, a cover-fitted background
 * bitmap, frame placements drawn with an erasing paint, tappable buttons, text items and stickers,
 * and freehand brush strokes. In freehand mode, touches go to the brush pipeline; otherwise a
 * button check runs first and the rest goes to a TouchController, which is given this view as its
 * DragListener. User items live in imageObjects, while applyFrame fills secondaryObjects with
 * placements that are paired by index with the buttons laid out during drawing. The clip rectangle
 * derived from the background is shared by drawing, frame sizing and export, so applyFrame needs
 * it set first. bakeToBitmap flattens the current rendering into the background and from then on
 * leaves the secondary layer out of drawing and hit-testing.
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
import android.util.Log;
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
import com.km.drawonphotolib.brush.BitmapBrush;
import com.km.drawonphotolib.brush.Brush;
import com.km.drawonphotolib.brush.ChalkBrush;
import com.km.drawonphotolib.brush.CrayonBrush;
import com.km.drawonphotolib.brush.DashedBrush;
import com.km.drawonphotolib.brush.DottedBrush;
import com.km.drawonphotolib.brush.FurBrush;
import com.km.drawonphotolib.brush.GlowBrush;
import com.km.drawonphotolib.brush.LayeredBrush;
import com.km.drawonphotolib.brush.MarkerBrush;
import com.km.drawonphotolib.brush.NeonBrush;
import com.km.drawonphotolib.brush.PenBrush;
import com.km.drawonphotolib.brush.ScatterBrush;
import com.km.drawonphotolib.brush.ShadowBrush;
import com.km.drawonphotolib.brush.SimpleBrush;
import com.km.drawonphotolib.brush.SketchBrush;
import com.km.drawonphotolib.brush.SoftBrush;
import com.km.drawonphotolib.brush.SprayBrush;
import com.km.drawonphotolib.brush.TextureBrush;
import com.km.drawonphotolib.brushstyles.BrushStyles;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.List;

public class DrawViewLandScape extends View implements DragListener {

	/**
	 * Filled by setBackgroundBitmap with the margin of the fitted background; its left and top
	 * seed clipRect.
	 */
	public RectF imageRect = new RectF();
	/**
	 * Created once in onDraw from the frame layout; index i pairs with secondaryObjects entry i in
	 * syncObjectOffsets and is the index used by hideButton and showButton.
	 */
	public ArrayList<BitmapSticker> buttons = new ArrayList<BitmapSticker>();
	/**
	 * When true, onDraw neither lays out nor draws buttons.
	 */
	public boolean buttonsHidden = false;
	/**
	 * Screen area covered by the fitted background, which may extend past the view. It clips
	 * drawing, sizes the frame placements in applyFrame and is the crop in getSavedBitmap.
	 */
	public Rect clipRect = null;

	/**
	 * Mixed PhotoPlacement, PhotoItem and ImageSticker entries; later entries draw over earlier
	 * ones and win hit tests, which is why moveItemToTop appends.
	 */
	private ArrayList<Object> imageObjects = new ArrayList<Object>();
	/**
	 * PhotoPlacements made by applyFrame; moveItemToTop never reorders them and
	 * notifyActionListener reports no taps for them.
	 */
	private ArrayList<Object> secondaryObjects = new ArrayList<Object>();
	private TouchController gestureHandler = new TouchController(this);
	/**
	 * Latest touch state, copied in handleItemTouch and moveItemToTop and read by drawTouchPoints.
	 */
	private ItemTouchInfo touchTracker = new ItemTouchInfo();
	private boolean showTouchPoints = true;
	/**
	 * Bits 0x1 and 0x2 choose the booleans that fillItemInfo reports.
	 */
	private int dragFlags = 1;
	private Paint touchPaint = new Paint();
	private OnTapListener tapListener;

	/**
	 * Passed back as the first argument of onButtonClick.
	 */
	private int buttonGroupId;
	private Bitmap backgroundBitmap;
	/**
	 * Last result of getObjectBounds, returned again for an out-of-range index.
	 */
	private RectF objectBounds;
	private float imageScale;
	private OnButtonClickListener buttonClickListener;
	private Bitmap buttonBitmap;
	private Point buttonPoint;

	// Freehand Drawing

	private boolean freeHandDrawMode;
	private Bitmap texture;
	/**
	 * Stroke in progress between ACTION_DOWN and ACTION_UP; setDrawingObject also uses it briefly
	 * as a settings template.
	 */
	private Brush currentBrush;
	/**
	 * Finished strokes, redrawn in order on every onDraw.
	 */
	private List<Brush> brushStrokes = new ArrayList<Brush>();

	/**
	 * Brush settings copied from a template by setDrawingObject and applied to each new brush on
	 * ACTION_DOWN.
	 */
	private int brushSize;
	private int drawColor = Color.WHITE;
	private int brushStyle;
	private int brushColor;
	private float brushSoftness;
	private int brushDensity;
	private Paint eraserPaint;
	Context context;
	/**
	 * Keeps button creation in onDraw to a single pass.
	 */
	private boolean buttonsLaidOut;
	/**
	 * Set by bakeToBitmap; no method here clears it.
	 */
	private boolean baked;
	private FrameInfo frameInfo;
	/**
	 * True only while bakeToBitmap renders its snapshot, so that buttons, text items and stickers
	 * stay out of it.
	 */
	private boolean baking;

	public Paint brushPaint;
	public Path strokePath;

	public ArrayList<Object> extraObjects;

	public DrawViewLandScape(Context context, AttributeSet attributeSet, int fallbackStyle) {
		super(context, attributeSet, fallbackStyle);
		this.context = context;
		brushSize = 10;

		brushPaint = new Paint();
		brushPaint.setStrokeWidth(brushSize);
		brushPaint.setAntiAlias(true);
		brushPaint.setDither(true);
		brushPaint.setStyle(Paint.Style.STROKE);
		brushPaint.setStrokeJoin(Paint.Join.ROUND);
		brushPaint.setStrokeCap(Paint.Cap.ROUND);
		brushPaint.setColor(drawColor);

		// Porter-Duff DST_OUT removes destination pixels wherever the source is opaque; applyFrame
		// gives this paint to every frame placement, so frames erase what lies beneath them.
		eraserPaint = new Paint();
		eraserPaint.setXfermode(new PorterDuffXfermode(
				PorterDuff.Mode.DST_OUT));
		strokePath = new Path();

		extraObjects = new ArrayList<Object>();
		pendingObjects = new ArrayList<Object>();
	}

	public DrawViewLandScape(Context context, AttributeSet attributeSet) {
		this(context, attributeSet, 0);
		this.context = context;
	}

	public DrawViewLandScape(Context context) {
		this(context, null);
		this.context = context;
	}

	/**
	 * Appends the object as the topmost entry without redrawing; applyRectToLast then positions
	 * this last entry.
	 */
	public void addImage(Object object) {
		imageObjects.add(object);
	}

	/**
	 * The list must not be empty. A null rect places the last object randomly; otherwise a
	 * placement takes the rect's size, as secondary placements do.
	 */
	public void applyRectToLast(Context context, RectF rectF) {
		Resources resources = context.getResources();
		int i = imageObjects.size();
		if (rectF == null) {
			// When a rect is given and the last entry is not a PhotoPlacement, it is cast to
			// PhotoItem, so a last ImageSticker would raise ClassCastException.
			if ((imageObjects.get(i - 1) instanceof PhotoPlacement))
				((PhotoPlacement) imageObjects.get(i - 1))
						.placeRandomly(resources);
		} else if ((imageObjects.get(i - 1) instanceof PhotoPlacement))
			((PhotoPlacement) imageObjects.get(i - 1)).place(resources, rectF,
					true);
		else
			((PhotoItem) imageObjects.get(i - 1))
					.place(resources, rectF);
	}

	// Places the last sticker at the position, or otherwise the first selected sticker.
	public void placeAt(Context context, boolean toLast, int[] position) {
		// Throws if the list is empty. In the loop, the position goes to the selected sticker or to the
		// last entry when it is a sticker; a selected text item takes none.
		Resources resources = context.getResources();
		int i = imageObjects.size();

		if (toLast) {
			// With toLast, a last entry that is not a sticker is left unchanged.
			if ((imageObjects.get(i - 1) instanceof ImageSticker))
				((ImageSticker) imageObjects.get(i - 1)).placeAt(resources, position);
		} else {
			for (int j = 0; j < imageObjects.size(); j++)
				if ((imageObjects.get(j) instanceof ImageSticker)) {
					// With [sticker A, text T, sticker B] and nothing selected, A is passed over
					// as unselected and not last, T is skipped, and B gets the position as the
					// last entry; if T were selected, the loop would return before reaching B.
					if ((((ImageSticker) imageObjects.get(j)).isSelected())
							|| (imageObjects.size() == j + 1)) {
						((ImageSticker) imageObjects
								.get(j)).placeAt(
								resources, position);
						return;
					}
				} else {
					if (!(imageObjects.get(j) instanceof PhotoItem) || !(((PhotoItem) imageObjects.get(j))
							.isSelected()))
						continue;
					return;
				}

		}
	}


	/**
	 * Only onObjectMoved is invoked here, without a null check, so the listener must be set before
	 * any drag ends.
	 */
	public void setOnTapListener(OnTapListener onTapListener) {
		tapListener = onTapListener;
	}



	/**
	 * In freehand mode every event is consumed and followed by a redraw; otherwise an ACTION_DOWN
	 * on an unlocked button is consumed here, and everything else goes to the gesture handler.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (freeHandDrawMode){
			// getAction is not masked, so secondary-pointer events carry index bits and match no
			// case.
			switch (event.getAction()){

			case MotionEvent.ACTION_DOWN:
				// If brushStyle matches none of these styles, no brush is created, and MOVE and UP
				// then find currentBrush null unless a stroke was left unfinished.
				if (brushStyle == BrushStyles.STYLE_PEN) {
					currentBrush = new PenBrush();
					currentBrush.setColor(brushColor);
					currentBrush.setSize(brushSize);
					currentBrush.onTouch(event);
				} else if (brushStyle == BrushStyles.STYLE_MARKER) {
					currentBrush = new MarkerBrush();
					currentBrush.setColor(brushColor);
					currentBrush.setSize(brushSize);
					currentBrush.onTouch(event);
				} else if (brushStyle == BrushStyles.STYLE_CRAYON) {
					currentBrush = new CrayonBrush();
					currentBrush.setColor(brushColor);
					currentBrush.setSize(brushSize);
					currentBrush.onTouch(event);
				} else if (brushStyle == BrushStyles.STYLE_CHALK) {
					currentBrush = new ChalkBrush();
					currentBrush.setColor(brushColor);
					currentBrush.setSize(brushSize);
					currentBrush.onTouch(event);
				} else if (brushStyle == BrushStyles.STYLE_BITMAP) {
					// Bitmap and layered brushes are built with the view's current width and
					// height.
					currentBrush = new BitmapBrush(getWidth(),getHeight());
					currentBrush.setColor(brushColor);
					currentBrush.setSize(brushSize);
					currentBrush.onTouch(event);
				} else if (brushStyle == BrushStyles.STYLE_LAYERED) {
					currentBrush = new LayeredBrush(getWidth(),getHeight());
					currentBrush.setColor(brushColor);
					currentBrush.setSize(brushSize);
					currentBrush.onTouch(event);
				} else if (brushStyle == BrushStyles.STYLE_SOFT) {
					currentBrush = new SoftBrush();
					currentBrush.setColor(brushColor);
					currentBrush.setSize(brushSize);
					// Only the soft brush takes softness; spray, scatter, sketch, fur and texture
					// take density instead.
					currentBrush.setSoftness(brushSoftness);
					currentBrush.onTouch(event);
				} else if (brushStyle == BrushStyles.STYLE_SIMPLE) {
					currentBrush = new SimpleBrush();
					currentBrush.setColor(brushColor);
					currentBrush.setSize(brushSize);
					currentBrush.onTouch(event);
				} else if (brushStyle == BrushStyles.STYLE_DASHED) {
					currentBrush = new DashedBrush();
					currentBrush.setColor(brushColor);
					currentBrush.setSize(brushSize);
					currentBrush.onTouch(event);
				} else if (brushStyle == BrushStyles.STYLE_DOTTED) {
					currentBrush = new DottedBrush();
					currentBrush.setColor(brushColor);
					currentBrush.setSize(brushSize);
					currentBrush.onTouch(event);
				} else if (brushStyle == BrushStyles.STYLE_SHADOW) {
					currentBrush = new ShadowBrush();
					currentBrush.setColor(brushColor);
					currentBrush.setSize(brushSize);
					currentBrush.onTouch(event);
				} else if (brushStyle == BrushStyles.STYLE_GLOW) {
					currentBrush = new GlowBrush();
					currentBrush.setColor(brushColor);
					currentBrush.setSize(brushSize);
					currentBrush.onTouch(event);
				} else if (brushStyle == BrushStyles.STYLE_NEON) {
					currentBrush = new NeonBrush();
					currentBrush.setColor(brushColor);
					currentBrush.setSize(brushSize);
					currentBrush.onTouch(event);
				} else if (brushStyle == BrushStyles.STYLE_SPRAY) {
					currentBrush = new SprayBrush();
					currentBrush.setColor(brushColor);
					currentBrush.setSize(brushSize);
					currentBrush.setDensity(brushDensity);
					currentBrush.onTouch(event);
				} else if (brushStyle == BrushStyles.STYLE_SCATTER) {
					currentBrush = new ScatterBrush();
					currentBrush.setColor(brushColor);
					currentBrush.setSize(brushSize);
					currentBrush.setDensity(brushDensity);
					currentBrush.onTouch(event);
				} else if (brushStyle == BrushStyles.STYLE_SKETCH) {
					currentBrush = new SketchBrush();
					currentBrush.setColor(brushColor);
					currentBrush.setSize(brushSize);
					currentBrush.setDensity(brushDensity);
					currentBrush.onTouch(event);
				} else if (brushStyle == BrushStyles.STYLE_FUR) {
					currentBrush = new FurBrush();
					currentBrush.setColor(brushColor);
					currentBrush.setSize(brushSize);
					currentBrush.setDensity(brushDensity);
					currentBrush.onTouch(event);
				} else if (brushStyle == BrushStyles.STYLE_TEXTURE) {
					currentBrush = new TextureBrush(context);
					currentBrush.setColor(brushColor);
					currentBrush.setSize(brushSize);
					currentBrush.setDensity(brushDensity);
					currentBrush.setStrokeCap(Paint.Cap.ROUND);
					currentBrush.onTouch(event);
				}
				break;
				case MotionEvent.ACTION_MOVE:
					if (currentBrush != null)
						currentBrush.onTouch(event);
					break;	
				case MotionEvent.ACTION_UP:
					if (currentBrush != null){
						// The stroke is stored before its final onTouch, so the UP point still
						// reaches the stored object.
						brushStrokes.add(currentBrush);
						currentBrush.onTouch(event);
						currentBrush = null;
					}
					break;	
					
			}
			invalidate();
			return  true;
		}else{
			if (event.getAction() != MotionEvent.ACTION_DOWN){
				return gestureHandler.onTouchEvent(event);
			}else{
				float x = event.getX();
				float y= event.getY();
				// Locked buttons are passed through to the gesture handler; an unlocked hit
				// reports buttonGroupId and slot and stops a drag from starting.
				// buttonClickListener is called without a null check.
				for (int i =0;i<buttons.size();i++){
					BitmapSticker sticker = buttons.get(i);
					if (sticker != null && sticker.hitTest(x, y)){
						if (!sticker.locked){
							Log.e("View", "button 1 clicked");
							buttonClickListener.onButtonClick(buttonGroupId, sticker.slot);
							return true;
						}
					}
				}
				return gestureHandler.onTouchEvent(event);
			}
		}
	}

	/**
	 * Draw order: placements in imageObjects, background, secondary placements, buttons, text and
	 * stickers, strokes, live stroke, touch points. The background therefore covers the earlier
	 * placements wherever it is opaque.
	 */
	@Override
	protected void onDraw(Canvas canvas){
		super.onDraw(canvas);
		if (clipRect != null){
			canvas.save();
			canvas.clipRect(clipRect);
		}
		int size = imageObjects.size();

		for (int i=0; i<size; i++){
			// A failure in one placement is logged and skipped, so the rest of the frame still
			// draws.
			try {
				if (imageObjects.get(i) instanceof PhotoPlacement) {
					((PhotoPlacement) imageObjects.get(i)).draw(canvas);
				}
			} 
			catch (Exception ex) {
				Log.v("DrawView", "Error drawing");
			}
		}
		if (backgroundBitmap != null){
			// Cover-fit the background: first try matching the view width, and if the scaled
			// height falls short of the view height, match the height instead. For a 1000x500
			// bitmap in an 800x600 view, scaledHeight = 0.5 * 800 = 400 < 600, so
			// scaledWidth = 2 * 600 = 1200 and scaledHeight = 600.
			float scaledHeight = (1.0F * backgroundBitmap.getHeight()*1.0F / backgroundBitmap.getWidth())* getWidth();
			float scaledWidth = getWidth();
			if (scaledHeight < getHeight()){
				scaledWidth = (1.0F * backgroundBitmap.getWidth() * 1.0F/ backgroundBitmap.getHeight())* getHeight();
				scaledHeight = getHeight();
			}
			// Continuing the 1000x500 in 800x600 case: the edges are (-200, 0, 1000, 600), so the
			// background spills 200 pixels past each side.
			int clipLeft = (int)((getWidth()-scaledWidth)/2.0F);
			int clipTop = (int)((getHeight()-scaledHeight)/2.0F);
			int clipRight = (int)((scaledWidth+getWidth())/2.0F);
			int clipBottom = (int)((scaledHeight+getHeight())/2.0F);
	
			clipRect = new Rect(clipLeft,clipTop,clipRight,clipBottom);
			
			if (clipRect != null && backgroundBitmap != null) {
				// Both operands are int, so the quotient is truncated: 1200 / 1000 gives 1, which
				// then moves left and top by one pixel.
				imageScale = (clipRect.width() / backgroundBitmap.getWidth());
			}
			clipRect.left = (int) (clipRect.left + imageScale);
			clipRect.top = (int) (clipRect.top + imageScale);
			
			canvas.clipRect(clipRect);
			canvas.drawBitmap(backgroundBitmap, null, clipRect, null);
			
			// Circle coordinates are divided by BitmapCutter.scale, multiplied by clip width over
			// frame width, and offset by the clip origin. For example, a clip width of 1200, a
			// frame width of 600, a scale of 1 and a circle x of 100 give 200 + clipRect.left.
			if (!buttonsHidden && !buttonsLaidOut) {
				float[][] arrayForLayout = this.getArrayForLayout();
				for (int r = 0; r < arrayForLayout.length; r++) {
					float left = arrayForLayout[r][0];
					float top = arrayForLayout[r][1];
					float width = arrayForLayout[r][2];
					float height = arrayForLayout[r][3];
					float scaleX = clipRect.width()
							/ width;
					float scaleY = ((float) clipRect.width())
							/ backgroundBitmap.getWidth();
					BitmapSticker bitmapSticker = new BitmapSticker(
							this.buttonBitmap, ((left / BitmapCutter.scale) * scaleX)
									+ clipRect.left, ((top / BitmapCutter.scale) * scaleX)
									+ clipRect.top, scaleY);
					// slot holds the 1-based button number and is passed back as the second
					// argument of onButtonClick. slotCount holds the button count.
					bitmapSticker.slot = (r + 1);
					bitmapSticker.slotCount = arrayForLayout.length;
					buttons.add(bitmapSticker);
				}
				buttonsLaidOut = true;
				// Immediately recenters the new buttons on frame placements that already exist.
				syncObjectOffsets();
			}

		}

		// After baking, the secondary layer is already part of the background pixels.
		if (!baked) {
			int secondaryCount = secondaryObjects.size();
			for (int i = 0; i < secondaryCount; i++) {
				if ((secondaryObjects.get(i) instanceof PhotoItem))
					((PhotoItem) secondaryObjects.get(i)).draw(canvas);
				else if ((secondaryObjects.get(i) instanceof PhotoPlacement)) {
					((PhotoPlacement) secondaryObjects.get(i)).draw(canvas);
				}
			}
		}
		// Locked buttons stay invisible, and no button is drawn into a baking snapshot.
		if (!(buttonsHidden) && (!this.baking)) {
			for (int index = 0; index < this.buttons.size(); index++) {
				if (!(this.buttons.get(index).locked)) {
					this.buttons.get(index).draw(canvas);
				}
			}
		}

		if (!this.baking) {
			int imageCount = imageObjects.size();
			for (int i = 0; i < imageCount; i++) {
				if ((imageObjects.get(i) instanceof PhotoItem))
					((PhotoItem) imageObjects.get(i))
							.draw(canvas);
				else if (
						(imageObjects.get(i) instanceof ImageSticker)) {
					((ImageSticker) imageObjects.get(i)).draw(canvas);
				}
			}

		}
		// Strokes are also drawn during baking, and they stay in brushStrokes, so they are painted
		// again over the baked copy.
		for (Brush s : this.brushStrokes) {
			s.draw(canvas);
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

	// Centers each button on its matching secondary object.
	private void syncObjectOffsets() {
		// Pairs entries by index and skips any secondary entry that has no button. The offset is
		// the difference between the centers: a placement center of (300, 200) and a button center
		// of (280, 190) move the button by (20, 10). Every paired entry is cast to PhotoPlacement.
		if (!this.baked) {
			int size = secondaryObjects.size();
			for (int index = 0; index < size; index++) {
				if (buttons.size() <= index)
					continue;
				PhotoPlacement bitmapPlacement = (PhotoPlacement) this.secondaryObjects
						.get(index);
				BitmapSticker bitmapSticker = this.buttons
						.get(index);
				bitmapSticker.bounds.offset(bitmapPlacement.getCenterX() - bitmapSticker.bounds.centerX(),
						bitmapPlacement.getCenterY() - bitmapSticker.bounds.centerY());
			}
		}
	}

	/**
	 * Returns a 2x4 array whose row i is [circle x, circle y, frame width, frame height]. The loop
	 * runs over the rect count while reading circles, so it needs at most two rects and at least
	 * as many circles. Without frameInfo, both rows stay zero.
	 */
	public float[][] getArrayForLayout() {
		float[][] outputArr = (float[][]) Array
				.newInstance(Float.TYPE, new int[] { 2, 4 });
		if (this.frameInfo != null) {
			for (int i = 0; i < this.frameInfo.getRects().size(); i++) {
				outputArr[i][0] = this.frameInfo
						.getCircles().get(i).getX();
				outputArr[i][1] = this.frameInfo
						.getCircles().get(i).getY();
				outputArr[i][2] = this.frameInfo.getWidth();
				outputArr[i][3] = this.frameInfo.getHeight();
			}
		}
		return outputArr;
	}

	/**
	 * At most two pointers are shown; the radius is 40 times pressure, so a pressure of 0.5 draws
	 * a 20-pixel circle, and two pointers are joined by a line.
	 */
	private void drawTouchPoints(Canvas canvas) {
		if (touchTracker.isDown()) {
			touchPaint.setColor(Color.GREEN);
			touchPaint.setStrokeWidth(1.0F);
			touchPaint.setStyle(Paint.Style.STROKE);
			touchPaint.setAntiAlias(true);
			float[] xs = touchTracker.getXs();
			float[] ys = touchTracker.getYs();
			float[] pressures = touchTracker.getPressures();
			int i = Math.min(touchTracker.getNumTouchPoints(), 2);
			for (int j = 0; j < i; j++) {
				canvas.drawCircle(xs[j], ys[j], 20.0F * (2.0F * pressures[j]), touchPaint);
			}
			if (i == 2) {
				touchPaint.setStrokeWidth(2.0F);
				canvas.drawLine(xs[0], ys[0], xs[1], ys[1], touchPaint);
			}
		}
	}
	public void setOnButtonClickListener(
			OnButtonClickListener onButtonClickListener) {
		buttonClickListener = onButtonClickListener;
	}

	/**
	 * Any object that is not a placement or sticker is cast to PhotoItem. Moving a placement
	 * recenters the buttons so they follow it; the view redraws only when the item reports a
	 * change, and that result is returned.
	 */
	@Override
	public boolean handleItemTouch(Object obj, ItemCallback itemCallback, ItemTouchInfo itemTouchInfo) {
		boolean bObjectMove = false;
		touchTracker.set(itemTouchInfo);
		if ((obj instanceof PhotoPlacement)) {
			bObjectMove = ((PhotoPlacement) obj).setPosition(itemCallback);
			syncObjectOffsets();
		}
		else if ((obj instanceof ImageSticker))
			bObjectMove = ((ImageSticker) obj).setPosition(itemCallback);
		else {
			bObjectMove = ((PhotoItem) obj).setPosition(itemCallback);
		}

		if (bObjectMove) {
			invalidate();
		}
		return bObjectMove;
	}

	// Hit order: text items, then stickers, then placements, then the frame's placements.
	@Override
	public Object getDraggableObjectAtPoint(ItemTouchInfo itemTouchInfo) {
		Log.e("test", "getDraggableObjectAtPoint");
		float x = itemTouchInfo.getX();
		float y = itemTouchInfo.getY();
		Object obj;
		int size = imageObjects.size();
		// Each pass scans from the end, so the topmost item of that kind wins, yet a text item
		// behind a sticker still wins because its pass runs first.
		for (int j = size - 1; j >= 0; j--) {
			obj = this.imageObjects.get(j);
			if ((obj instanceof PhotoItem)) {
				Log.e("test", "getDraggableObjectAtPoint TextObject");
				if (((PhotoItem) obj).contains(x, y))
					return obj;
			}
		}
		for (int j = size - 1; j >= 0; j--) {
			obj = this.imageObjects.get(j);
			if (((obj instanceof ImageSticker))
					&& (((ImageSticker) obj).contains(x, y))) {
				Log.e("test", "getDraggableObjectAtPoint Image");
				return obj;
			}
		}
		for (int j = size - 1; j >= 0; j--) {
			obj = this.imageObjects.get(j);
			if (((obj instanceof PhotoPlacement))
					&& (((PhotoPlacement) obj)
							.contains(x, y))) {
				Log.e("test", "getDraggableObjectAtPoint Image");
				return obj;
			}
		}
		if (!this.baked) {
			int secondaryCount = this.secondaryObjects.size();
			for (int j = secondaryCount - 1; j >= 0; j--) {
				obj = this.secondaryObjects.get(j);
				if (((obj instanceof PhotoPlacement))
						&& (((PhotoPlacement) obj)
								.contains(x, y))) {
					Log.e("test", "getDraggableObjectAtPoint Image");
					return obj;
				}
			}
		}

		return null;
	}
	/**
	 * All branches report the center, the mean of the x and y scales, both scales and the angle.
	 * The local flag is always false, so the eighth argument is just bit 0x1; with dragFlags of 1
	 * the three booleans are true, false and true.
	 */
	@Override
	public void fillItemInfo(Object object,
			ItemCallback itemCallback) {
		boolean flag = false;

		if ((object instanceof PhotoItem)) {
			PhotoItem photoItem = (PhotoItem) object;
			itemCallback.set(photoItem.getCenterX(),
					photoItem.getCenterY(),
					(this.dragFlags & 0x2) == 0, 
					(photoItem.getScaleX() + photoItem.getScaleY()) / 2.0F,
					(this.dragFlags & 0x2) != 0, 
					photoItem.getScaleX(),
					photoItem.getScaleY(), 
					(this.dragFlags & 0x1) != 0 ? true : flag,
					photoItem.getAngle());
		} else if ((object instanceof ImageSticker)) {
			ImageSticker sticker = (ImageSticker) object;
			itemCallback.set(sticker.getCenterX(),
					sticker.getCenterY(),
					(this.dragFlags & 0x2) == 0, 
					(sticker.getScaleX() + sticker.getScaleY()) / 2.0F,
					(this.dragFlags & 0x2) != 0, 
					sticker.getScaleX(),
					sticker.getScaleY(), 
					(this.dragFlags & 0x1) != 0 ? true : flag,
					sticker.getAngle());
		} else {
			PhotoPlacement placement = (PhotoPlacement) object;
			itemCallback.set(placement.getCenterX(),
					placement.getCenterY(),
					(this.dragFlags & 0x2) == 0, 
					(placement.getScaleX() + placement.getScaleY()) / 2.0F,
					(this.dragFlags & 0x2) != 0, 
					placement.getScaleX(),
					placement.getScaleY(), 
					(this.dragFlags & 0x1) != 0 ? true : flag,
					placement.getAngle());
		}
	}

	@Override
	public void moveItemToTop(Object object, ItemTouchInfo itemTouchInfo) {
		touchTracker.set(itemTouchInfo);
		// Remove then add moves the object to the end, which is the top of drawing and hit order;
		// an object not yet in the list is simply appended.
		if ((object != null) && (!secondaryObjects.contains(object))) {
			imageObjects.remove(object);
			imageObjects.add(object);
		}
		invalidate();
	}
	@Override
	public void notifyActionListener(Object object, ItemTouchInfo touchInfo) {
		// Moves of frame placements produce no callback.
		if (!secondaryObjects.contains(object)) {
			tapListener.onObjectMoved(object, touchInfo);
		}

	}
	/**
	 * Uses the same fit as onDraw: a 1000x500 bitmap in an 800x600 view has ratio 2, a scaled
	 * height of 400 < 600, a width of 1200, and clipRect (-200, 0, 1000, 600). An unmeasured view
	 * yields an empty rect. A null bitmap leaves clipRect unchanged, and the result is always 0.
	 */
	public int setBackgroundBitmap(Bitmap bitmap) {
		backgroundBitmap = bitmap;
		invalidate();
		if (bitmap != null) {
			float imageRatio = 1.0F * bitmap.getWidth() / bitmap.getHeight();
			float scaledHeight = this.getWidth() * 1.0F / imageRatio;
			float scaledWidth = this.getWidth();

			this.imageRect.top = ((this.getHeight() - scaledHeight) / 2.0F);
			this.imageRect.bottom = ((this.getHeight() - scaledHeight) / 2.0F);
			this.imageRect.left = 0.0F;
			this.imageRect.right = 0.0F;

			if (scaledHeight < this.getHeight() * 1.0F) {
				scaledHeight = this.getHeight();
				scaledWidth = this.getHeight() * 1.0F * imageRatio;
				this.imageRect.left = ((this.getWidth() - scaledWidth) / 2.0F);
				this.imageRect.right = ((this.getWidth() - scaledWidth) / 2.0F);
				this.imageRect.top = 0.0F;
				this.imageRect.bottom = 0.0F;

				Log.e("View", this.getHeight() + " height : newHeight" + scaledHeight);
			}
			this.clipRect = new Rect((int) this.imageRect.left,
					(int) this.imageRect.top, 
					(int) (scaledWidth + this.imageRect.left),
					(int) (scaledHeight + this.imageRect.top));
		}

		return 0;

	}
	/**
	 * The bitmap is used only when onDraw creates the buttons, which happens once.
	 */
	public void setButtonImage(int buttonGroupId, Bitmap buttonBitmap,
			Point resultPoint) {
		this.buttonGroupId = buttonGroupId;
		this.buttonBitmap = buttonBitmap;
		this.buttonPoint = resultPoint;
		invalidate();
	}
	public Bitmap getBitmap(){
		return backgroundBitmap;
	}
	public ArrayList<Object> getImages() {
		return imageObjects;
	}

	public void removeImage(Object object) {
		imageObjects.remove(object);
		invalidate();
	}
	/**
	 * Locking hides the button and disables its click without redrawing; the index must exist in
	 * buttons.
	 */
	public void hideButton(int index) {
		buttons.get(index).locked = true;
	}

	public void showButton(int index) {
		buttons.get(index).locked = false;
	}

	public void setFreHandDrawMode(boolean freeHand){
		freeHandDrawMode = freeHand;
	}

	/**
	 * The next stroke takes this size; brushPaint is updated as well, but brushes draw with their
	 * own settings.
	 */
	public void setBrushSize(int brushSize){
		this.brushSize = brushSize;
		brushPaint.setStrokeWidth(this.brushSize);
		invalidate();
	}
	/**
	 * Only brushPaint changes; new strokes take their color from brushColor, which
	 * setDrawingObject sets.
	 */
	public void setDrawColor(int drawColor){
		this.drawColor = drawColor;
		brushPaint.setColor(this.drawColor);
		invalidate();
	}
	/**
	 * Clearing the field makes onDraw skip the background; System.gc only requests a collection.
	 */
	public void recycleBackground(){
		if(backgroundBitmap != null){
			backgroundBitmap.recycle();
			backgroundBitmap = null;
		}
		System.gc();
	}
	public void setTexture(Bitmap texture) {
		this.texture = texture;
	}
	/**
	 * When frame placements exist, only their bitmap changes and their positions are kept.
	 * Otherwise one placement is made per circle, which needs clipRect to be set.
	 */
	public void applyFrame(Bitmap frame, FrameInfo info) {
		this.frameInfo = info;
		if ((this.secondaryObjects != null)&& secondaryObjects.size() > 0) {
			updateSecondaryBitmaps(frame);
		} else {
			for (int i = 0; i < info.getCircles()
					.size(); i++) {
				Resources resources = getResources();
				PhotoPlacement placement = new PhotoPlacement(frame,
						resources);
				placement.setClipEnabled(false);
				placement.setPaint(this.eraserPaint);
				addSecondaryObject(placement);
				// ratio converts bitmap pixels to clip pixels: the circles and frame are already scaled
				// by BitmapCutter.scale, so frame units to clip pixels is divided by it. For example, a
				// clip width of 1080 with a frame width of 540 and scale 1 gives 2, so a 60x40
				// bitmap centered at (100, 50) gives (70, 30, 130, 70). That maps to (140, 60, 260,
				// 140) and is then shifted by the clip origin.
				float ratio = (float) this.clipRect.width()/ info.getWidth() / BitmapCutter.scale;
				int offX = this.clipRect.left;
				int offY = this.clipRect.top;

				Matrix matrix = new Matrix();
				matrix.setScale(ratio, ratio);
				// Centers the frame's size on the circle, using integer half-sizes.
				RectF rect = new RectF(
						info.getCircles()
								.get(i).getX() - frame.getWidth() / 2,
						info.getCircles()
								.get(i).getY() - frame.getHeight() / 2,
						info.getCircles()
								.get(i).getX() + frame.getWidth() / 2,
						info.getCircles()
								.get(i).getY() + frame.getHeight() / 2);

				matrix.mapRect(rect);
				rect.offset(offX, offY);
				// Positions the placement just added, because applyRectToSecondary targets the
				// last entry.
				applyRectToSecondary(this.getContext(), rect);
			}

			invalidate();
			// If no buttons exist yet, nothing moves here; onDraw syncs them after laying them
			// out.
			syncObjectOffsets();
		}
	}
	public void updateSecondaryBitmaps(Bitmap bitmap) {
		if ((this.secondaryObjects != null) && (this.secondaryObjects.size() > 0)) {
			// Every entry is cast to PhotoPlacement.
			for (int i = 0; i < this.secondaryObjects.size(); i++) {
				((PhotoPlacement) this.secondaryObjects.get(i)).setBitmap(bitmap);
			}
		}
		invalidate();
	}

	public void addSecondaryObject(Object object) {
		this.secondaryObjects.add(object);
	}
	public void applyRectToSecondary(Context context,
			RectF rectF) {
		Resources resources = context.getResources();
		int i = this.secondaryObjects.size();
		if (rectF == null) {
			if ((this.secondaryObjects.get(i - 1) instanceof PhotoPlacement))
				((PhotoPlacement) this.secondaryObjects
						.get(i - 1)).placeRandomly(resources);
		} else if ((this.secondaryObjects.get(i - 1) instanceof PhotoPlacement))
			((PhotoPlacement) this.secondaryObjects
					.get(i - 1)).place(resources, rectF, true);
		else
			((PhotoItem) this.secondaryObjects
					.get(i - 1)).place(resources, rectF);
	}
	/**
	 * The angle is multiplied by 360 to get degrees, so 0.25 becomes 90. Mapping the rotated rect
	 * gives its axis-aligned bounds: a 100x50 box turned 90 degrees becomes 50x100 around the same
	 * center. An out-of-range index returns the previous result, which is null if none was
	 * computed.
	 */
	public RectF getObjectBounds(int index) {
		if ((this.secondaryObjects == null)
				|| (this.secondaryObjects.size() <= index)) {
			return this.objectBounds;
		}

		PhotoPlacement placement = (PhotoPlacement) this.secondaryObjects.get(index);
		float angle = placement.getAngle();
		this.objectBounds = new RectF(placement.getLeft(),
				placement.getTop(),
				placement.getRight(),
				placement.getBottom());

		Matrix matrix = new Matrix();
		matrix.setRotate(angle * 360.0F, objectBounds.centerX(),
				objectBounds.centerY());
		matrix.mapRect(this.objectBounds);
		return this.objectBounds;
	}

	/**
	 * Runs once. The snapshot matches the view size, so later cover-fitting maps it exactly onto
	 * the view. The old background is recycled unless it already was.
	 */
	public void bakeToBitmap() {
		if (!baked) {
			baking = true;
			Bitmap snapshot = Bitmap.createBitmap(getWidth(), getHeight(), 
					Bitmap.Config.ARGB_8888);
			draw(new Canvas(snapshot));
			if ((backgroundBitmap != null)&& (!backgroundBitmap.isRecycled())) {
				backgroundBitmap.recycle();
			}
			backgroundBitmap = snapshot;
			baked = true;
			baking = false;
		}
	}
	private ArrayList<Object> pendingObjects;

	/**
	 * The brush serves only as a settings template and is never drawn; the object must be a Brush
	 * or the cast fails.
	 */
	public void setDrawingObject(Object object) {
		currentBrush = (Brush) object;
		brushColor = currentBrush.getColor();
		brushSize = currentBrush.getSize();
		brushSoftness = currentBrush.getSoftness();
		brushDensity = currentBrush.getDensity();
		brushStyle = currentBrush.getStyle();
		currentBrush = null;
	}

	/**
	 * Draws everything, including buttons and items, then crops to clipRect clamped to the
	 * snapshot, changing clipRect itself. With (-200, 0, 1000, 600) in 800x600, left becomes 0 and
	 * right becomes 800, giving an 800x600 crop. A null clipRect throws.
	 */
	public Bitmap getSavedBitmap(){
		Bitmap snapshot = Bitmap.createBitmap(getWidth(), getHeight(), 
				Bitmap.Config.ARGB_8888);
		draw(new Canvas(snapshot));
		if(clipRect.left <0){
			clipRect.left = 0;
		}
		if(clipRect.top <0){
			clipRect.top = 0;
		}
		if((clipRect.left + clipRect.width()) > snapshot.getWidth()){
			clipRect.right = snapshot.getWidth();
		}
		if((clipRect.top + clipRect.height()) > snapshot.getHeight()){
			clipRect.bottom = snapshot.getHeight();
		}
		return Bitmap.createBitmap(snapshot, clipRect.left, clipRect.top,
				clipRect.width(), clipRect.height());
	}
	/**
	 * Receives buttonGroupId and the 1-based slot of the tapped button.
	 */
	public static interface OnButtonClickListener {
		public void onButtonClick(int groupId, int id);
	}
	/**
	 * Of these two callbacks, only onObjectMoved is called here.
	 */
	public static interface OnTapListener {
		public void onPathCreated(RectF rectF, Path path,
				List<Point> list);
		public void onObjectMoved(Object object,
				ItemTouchInfo touchInfo);
	}
}
