/*
 * Measures how far the line between two fingers has turned since the second finger touched down.
 * ACTION_DOWN stores the first pointer id, ACTION_POINTER_DOWN stores the second and snapshots
 * both positions as the reference line, and each ACTION_MOVE computes the signed angle between the
 * current and reference lines and notifies the listener. The value is the total turn since the
 * snapshot, not a per-event change.
 */
package com.km.animalphotobackgrounds.cutpaste.util.utils;

import android.view.MotionEvent;

public class RotationGestureDetector {
    private RotationGestureDetector.OnRotationListener listener;
    private int pointerCount = 0;
    private int firstPointerId;
    private int secondPointerId;
    private float firstX;
    private float firstY;
    private float secondX;
    private float secondY;
    /**
     * Kept after the fingers lift, so getRotation returns the last measured angle until a new
     * gesture moves.
     */
    private float rotation;

    public RotationGestureDetector(RotationGestureDetector.OnRotationListener listener) {
        this.listener = listener;
        this.firstPointerId = -1;
        this.secondPointerId = -1;
    }

    public float getRotation() {
        return this.rotation;
    }

    public boolean onTouchEvent(MotionEvent event) {
        this.pointerCount = event.getPointerCount();
        switch(event.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            this.firstPointerId = event.getPointerId(event.getActionIndex());
            break;
        case MotionEvent.ACTION_UP:
            this.firstPointerId = -1;
            break;
        case MotionEvent.ACTION_MOVE:
            float firstPointerX;
            float firstPointerY;
            if(this.firstPointerId != -1 && this.secondPointerId != -1 && this.pointerCount > 1) {
                firstPointerX = event.getX(event.findPointerIndex(this.firstPointerId));
                firstPointerY = event.getY(event.findPointerIndex(this.firstPointerId));
                float secondPointerX = event.getX(event.findPointerIndex(this.secondPointerId));
                float secondPointerY = event.getY(event.findPointerIndex(this.secondPointerId));
                // Arguments run current second, current first, reference second, reference first,
                // so both lines point from the first finger to the second.
                this.rotation = this.computeAngle(secondPointerX, secondPointerY, firstPointerX, firstPointerY, this.secondX, this.secondY, this.firstX, this.firstY);
                if(this.listener != null) {
                    this.listener.onRotate(this);
                }
            }
            break;
        case MotionEvent.ACTION_CANCEL:
        case MotionEvent.ACTION_OUTSIDE:
        // Case order in a switch does not affect matching, so the cases below default still run
        // for their actions.
        default:
            break;
        case MotionEvent.ACTION_POINTER_DOWN:
            this.secondPointerId = event.getPointerId(event.getActionIndex());
            // The snapshot is taken at each pointer-down, so a third finger replaces the reference
            // line.
            this.firstX = event.getX(event.findPointerIndex(this.firstPointerId));
            this.firstY = event.getY(event.findPointerIndex(this.firstPointerId));
            this.secondX = event.getX(event.findPointerIndex(this.secondPointerId));
            this.secondY = event.getY(event.findPointerIndex(this.secondPointerId));
            break;
        case MotionEvent.ACTION_POINTER_UP:
            // When the first finger lifts, a finger still down takes its place. Any lifted pointer
            // clears secondPointerId, even if it was not the tracked one.
            if(event.getPointerId(event.getActionIndex()) == this.firstPointerId) {
                this.firstPointerId = event.getPointerId(event.getActionIndex() == 0 ? 1 : 0);
            }
            this.secondPointerId = -1;
        }

        return true;
    }

    // Angle in degrees between the current and the initial line through both pointers, in [-180, 180]
    private float computeAngle(float point1X, float point1Y, float point2X, float point2Y, float point3X, float point3Y, float point4X, float point4Y) {
        // Screen y grows downward, so a positive result means the line turned clockwise on screen.
        float angle = (float)Math.toDegrees((float)Math.atan2(point1Y - point2Y, point1X - point2X) - (float)Math.atan2(point3Y - point4Y, point3X - point4X));
        // The raw difference lies in (-360, 360); e.g. current 170 and reference -170 give 340,
        // which the next checks turn into -20.
        angle %= 360.0F;
        if(angle < -180.0F) {
            angle += 360.0F;
        }

        if(angle > 180.0F) {
            angle -= 360.0F;
        }

        return angle;
    }

    public interface OnRotationListener {
        void onRotate(RotationGestureDetector detector);
    }
}
