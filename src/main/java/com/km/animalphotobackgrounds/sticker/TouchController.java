package com.km.animalphotobackgrounds.sticker;

import android.view.MotionEvent;

/**
 * Turns a view's touches into moves of the item under the finger: one finger drags it, two fingers
 * scale it by the change of their distance and turn it by the change of their angle, and a touch
 * that goes up where it went down (within TAP_SLOP, one finger) is reported as a tap.
 */
public class TouchController {
    /**
     * In pixels of midpoint movement. Once the fingers' midpoint moves more than this, the gesture
     * counts as a drag and no tap is reported.
     */
    private static final float TAP_SLOP = 10;

    private final DragListener listener;
    private final ItemTouchInfo touch = new ItemTouchInfo();
    private final ItemCallback start = new ItemCallback();
    /**
     * Refilled on every move; a listener that keeps a reference to it sees it change.
     */
    private final ItemCallback moved = new ItemCallback();
    private Object item;
    private boolean dragged;
    private float startX;
    private float startY;
    private float startSpan;
    private float startTurn;

    public TouchController(DragListener listener) {
        this.listener = listener;
    }

    public boolean onTouchEvent(MotionEvent event) {
        // Read before the switch, so every case sees the fingers still down.
        touch.read(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // May be null when no item is under the finger. Moves are then ignored, but
                // moveItemToTop still gets the null.
                item = listener.getDraggableObjectAtPoint(touch);
                dragged = false;
                anchor();
                listener.moveItemToTop(item, touch);
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_POINTER_UP:
                // The gesture starts afresh from the item's present place with the fingers left.
                dragged = true;
                // Without a new anchor, the midpoint shift when a finger joins or leaves would
                // make the item jump by that amount.
                anchor();
                break;
            case MotionEvent.ACTION_MOVE:
                if (item != null) {
                    move();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // A tap needs ACTION_UP; a cancelled gesture never reports one.
                if (item != null && !dragged && event.getActionMasked() == MotionEvent.ACTION_UP) {
                    listener.notifyActionListener(item, touch);
                }
                item = null;
                // A null item tells the view that nothing is held any more.
                listener.moveItemToTop(null, touch);
                break;
        }
        // The event is always consumed, so the view keeps getting the rest of the gesture.
        return true;
    }

    /**
     * Moves are measured from this anchor, not from the previous event, so small errors don't add
     * up over a long drag.
     */
    private void anchor() {
        if (item != null) {
            listener.fillItemInfo(item, start);
            startX = touch.midX();
            startY = touch.midY();
            startSpan = touch.span();
            startTurn = touch.turn();
        }
    }

    private void move() {
        float dx = touch.midX() - startX;
        float dy = touch.midY() - startY;
        if (Math.hypot(dx, dy) > TAP_SLOP) {
            dragged = true;
        }
        // startSpan > 0 avoids dividing by zero when the gesture was anchored with one finger or
        // with two at the same point.
        boolean pinch = touch.getNumTouchPoints() > 1 && startSpan > 0;
        // Example: fingers 200 px apart at the anchor and 300 px now give a factor of 1.5, so a
        // scale of 2 becomes 3.
        float factor = pinch ? touch.span() / startSpan : 1;
        // In radians. A difference that crosses ±π is off by a whole turn, which draws the same.
        float turn = pinch ? touch.turn() - startTurn : 0;
        // Any value the item doesn't allow to change is passed on from start unchanged.
        moved.set(start.getCenterX() + dx, start.getCenterY() + dy,
                start.uniformScale, start.uniformScale ? start.getScale() * factor : start.getScale(),
                start.xyScale, start.xyScale ? start.getScaleX() * factor : start.getScaleX(),
                start.xyScale ? start.getScaleY() * factor : start.getScaleY(),
                start.rotatable, start.rotatable ? start.getAngle() + turn : start.getAngle());
        // The result is ignored. After a refused place the anchor stays, so the next move is again
        // measured from it.
        listener.handleItemTouch(item, moved, touch);
    }

    /**
     * The view side of TouchController: finds the item at a point, reports and takes its place,
     * brings it to the top, and hears of taps.
     */
    public interface DragListener {
        Object getDraggableObjectAtPoint(ItemTouchInfo touchInfo);

        void fillItemInfo(Object obj, ItemCallback callback);

        boolean handleItemTouch(Object obj, ItemCallback callback, ItemTouchInfo touchInfo);

        void moveItemToTop(Object obj, ItemTouchInfo touchInfo);

        void notifyActionListener(Object obj, ItemTouchInfo touchInfo);
    }

    /**
     * Where the (at most two) fingers are, with their pressures, and whether any is still down.
     * getX and getY give the first finger.
     */
    public static class ItemTouchInfo {
        private final float[] xs = new float[2];
        private final float[] ys = new float[2];
        private final float[] pressures = new float[2];
        private int numPoints;
        private boolean down;

        void read(MotionEvent event) {
            int action = event.getActionMasked();
            // A finger going up is left out, so the points are the ones still on the screen.
            int leaving = action == MotionEvent.ACTION_POINTER_UP ? event.getActionIndex() : -1;
            numPoints = 0;
            // At most two fingers are kept; any further pointer is ignored.
            for (int i = 0; i < event.getPointerCount() && numPoints < xs.length; i++) {
                if (i != leaving) {
                    xs[numPoints] = event.getX(i);
                    ys[numPoints] = event.getY(i);
                    pressures[numPoints] = event.getPressure(i);
                    numPoints++;
                }
            }
            // false on UP or CANCEL, though that last point is still recorded.
            down = action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_CANCEL;
        }

        /**
         * Copies the values, not the arrays, so the copy doesn't follow later reads of other.
         */
        public void set(ItemTouchInfo other) {
            System.arraycopy(other.xs, 0, xs, 0, xs.length);
            System.arraycopy(other.ys, 0, ys, 0, ys.length);
            System.arraycopy(other.pressures, 0, pressures, 0, pressures.length);
            numPoints = other.numPoints;
            down = other.down;
        }

        float midX() {
            return numPoints > 1 ? (xs[0] + xs[1]) / 2 : xs[0];
        }

        float midY() {
            return numPoints > 1 ? (ys[0] + ys[1]) / 2 : ys[0];
        }

        float span() {
            return numPoints > 1 ? (float) Math.hypot(xs[1] - xs[0], ys[1] - ys[0]) : 0;
        }

        float turn() {
            // The angle from the first finger to the second, between -π and π.
            return numPoints > 1 ? (float) Math.atan2(ys[1] - ys[0], xs[1] - xs[0]) : 0;
        }

        public float getX() {
            return xs[0];
        }

        public float getY() {
            return ys[0];
        }

        /**
         * These return the live arrays. Only the first getNumTouchPoints entries are current, and
         * they change with the next event.
         */
        public float[] getXs() {
            return xs;
        }

        public float[] getYs() {
            return ys;
        }

        public float[] getPressures() {
            return pressures;
        }

        public int getNumTouchPoints() {
            return numPoints;
        }

        public boolean isDown() {
            return down;
        }
    }
}
