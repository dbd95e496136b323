/*
 * Turns a two-finger touch stream into a running scale factor. ACTION_DOWN records the first
 * pointer id, ACTION_POINTER_DOWN records the second and seeds the reference distance between
 * them, and each ACTION_MOVE compares the new distance with that reference, adjusts scaleFactor,
 * clamps it and notifies the listener. Lifting any finger clears the second pointer and both
 * distances, so a pinch only resumes after another finger goes down.
 */
package com.km.animalphotobackgrounds.cutpaste.util.utils;

import android.view.MotionEvent;

public class PinchZoomDetector {
    /**
     * Accumulates across gestures; a caller can restore a saved value with setScaleFactor before
     * the next pinch.
     */
    private float scaleFactor = 1.0F;
    private float scaleDelta;
    private float previousDistance = 0.0F;
    private float currentDistance = 0.0F;
    private PinchZoomDetector.OnPinchListener listener;
    /**
     * Lower bound only; nothing caps growth.
     */
    private float minScale = 0.3F;
    private int pointerCount = 0;
    private int firstPointerId;
    private int secondPointerId;
    private float secondY;
    private float firstX;
    private float firstY;
    private float secondX;

    public PinchZoomDetector(PinchZoomDetector.OnPinchListener listener) {
        this.listener = listener;
        this.firstPointerId = -1;
        this.secondPointerId = -1;
    }

    public float getScaleFactor() {
        return this.scaleFactor;
    }

    public void setScaleFactor(float newScale) {
        this.scaleFactor = newScale;
    }

    public boolean onTouchEvent(MotionEvent event) {
        this.pointerCount = event.getPointerCount();
        switch(event.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            this.firstPointerId = event.getPointerId(event.getActionIndex());
            break;
        case MotionEvent.ACTION_UP:
            this.firstPointerId = -1;
            this.previousDistance = this.currentDistance = 0.0F;
            break;
        case MotionEvent.ACTION_MOVE:
            // Both ids must be set and two pointers present before their indices are looked up.
            if(this.firstPointerId != -1 && this.secondPointerId != -1 && this.pointerCount > 1) {
                float firstPointerX = event.getX(event.findPointerIndex(this.firstPointerId));
                float firstPointerY = event.getY(event.findPointerIndex(this.firstPointerId));
                float secondPointerX = event.getX(event.findPointerIndex(this.secondPointerId));
                float secondPointerY = event.getY(event.findPointerIndex(this.secondPointerId));
                this.currentDistance = (float)Math.sqrt(Math.pow(Math.abs(firstPointerX - secondPointerX), 2.0D) + Math.pow(Math.abs(firstPointerY - secondPointerY), 2.0D));
                // Grow or shrink the scale by the relative change of the pointer distance
                if(this.previousDistance < this.currentDistance) {
                    // Additive steps: 100 to 110 px gives 1.1, adding 0.1; 110 back to 100 also
                    // gives 1.1, subtracting 0.1, so moving back and forth returns to the same
                    // scale.
                    this.scaleDelta = this.currentDistance / this.previousDistance;
                    this.scaleFactor += this.scaleDelta - 1.0F;
                    // The reference moves with each step, so each event applies only the change
                    // since the previous one.
                    this.previousDistance = this.currentDistance;
                } else if(this.previousDistance > this.currentDistance) {
                    this.scaleDelta = this.previousDistance / this.currentDistance;
                    this.scaleFactor -= this.scaleDelta - 1.0F;
                    this.previousDistance = this.currentDistance;
                }

                // Example: scale 0.35 and a shrink step of 0.1 give 0.25, which is raised to 0.3.
                this.scaleFactor = this.scaleFactor >= this.minScale?this.scaleFactor:this.minScale;
                if(this.listener != null) {
                    this.listener.onPinch(this);
                }
            }
            break;
        case MotionEvent.ACTION_POINTER_DOWN:
            // A further finger replaces the second pointer and reseeds the distance, so the scale
            // does not jump.
            this.secondPointerId = event.getPointerId(event.getActionIndex());
            this.firstX = event.getX(event.findPointerIndex(this.firstPointerId));
            this.firstY = event.getY(event.findPointerIndex(this.firstPointerId));
            this.secondX = event.getX(event.findPointerIndex(this.secondPointerId));
            this.secondY = event.getY(event.findPointerIndex(this.secondPointerId));
            this.currentDistance = this.previousDistance = (float)Math.sqrt(Math.pow(Math.abs(this.firstX - this.secondX), 2.0D) + Math.pow(Math.abs(this.firstY - this.secondY), 2.0D));
            break;
        case MotionEvent.ACTION_POINTER_UP:
            // When the first finger lifts, a finger still down takes its place.
            if(event.getPointerId(event.getActionIndex()) == this.firstPointerId) {
                // Only indices 0 and 1 are considered, so with three fingers the replacement is
                // whichever of those two was not lifted.
                this.firstPointerId = event.getPointerId(event.getActionIndex() == 0 ? 1 : 0);
            }
            this.secondPointerId = -1;
            this.currentDistance = this.previousDistance = 0.0F;
        }

        // Reports every event as handled.
        return true;
    }

    public interface OnPinchListener {
        void onPinch(PinchZoomDetector detector);
    }
}
