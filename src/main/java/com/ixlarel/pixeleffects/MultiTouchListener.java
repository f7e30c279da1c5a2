/*
 * Turns touch events on a view into translation, scale and rotation set directly on that view.
 * onTouch keeps the last single-finger point for dragging. When the second finger lands, it also
 * saves the finger span, the finger angle, the scale and the rotation, and every later two-finger
 * move is measured against these saved values instead of the previous move. point converts each
 * pointer into the parent's frame before span and angle use it.
 */
package com.ixlarel.pixeleffects;

import android.view.MotionEvent;
import android.view.View;

/**
 * Moves the touched view with one finger and scales it with two; a twist of two fingers rotates
 * it only when rotation is enabled. Points are taken in the parent's coordinates, so the view's
 * own transform does not feed back into the gesture.
 */
public class MultiTouchListener implements View.OnTouchListener {

    private boolean rotationEnabled = true;
    private float lastX, lastY;
    private float startSpan, startAngle, startScale, startRotation;

    public MultiTouchListener enableRotation(boolean enabled) {
        rotationEnabled = enabled;
        return this;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                float[] p = point(view, event, 0);
                lastX = p[0];
                lastY = p[1];
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // Only the second finger's arrival saves the starting values; a third finger
                // leaves them unchanged, and moves still read pointers 0 and 1.
                if (event.getPointerCount() == 2) {
                    float[] a = point(view, event, 0), b = point(view, event, 1);
                    startSpan = span(a, b);
                    startAngle = angle(a, b);
                    startScale = view.getScaleX();
                    startRotation = view.getRotation();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (event.getPointerCount() >= 2) {
                    float[] a = point(view, event, 0), b = point(view, event, 1);
                    // startSpan stays 0 until a second finger lands, and also when both fingers
                    // land on one spot; skipping then avoids a division by zero. Fingers 100 px
                    // apart spreading to 150 px with startScale 1 give scale 1.5.
                    if (startSpan > 0) {
                        float scale = startScale * span(a, b) / startSpan;
                        view.setScaleX(scale);
                        view.setScaleY(scale);
                    }
                    if (rotationEnabled) {
                        view.setRotation(startRotation + angle(a, b) - startAngle);
                    }
                } else {
                    float[] m = point(view, event, 0);
                    // Adds the finger's shift since the last event, so a view already moved keeps
                    // its offset.
                    view.setTranslationX(view.getTranslationX() + m[0] - lastX);
                    view.setTranslationY(view.getTranslationY() + m[1] - lastY);
                    lastX = m[0];
                    lastY = m[1];
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // The finger that stays down drags on from where it is, without a jump.
                float[] k = point(view, event, event.getActionIndex() == 0 ? 1 : 0);
                lastX = k[0];
                lastY = k[1];
                break;
        }
        return true;
    }

    private static float[] point(View view, MotionEvent event, int index) {
        float[] p = {event.getX(index), event.getY(index)};
        // getMatrix holds the view's translation, scale and rotation about its pivot. Adding left
        // and top turns the mapped point into parent coordinates, so moving the view under a still
        // finger does not change the point.
        view.getMatrix().mapPoints(p);
        p[0] += view.getLeft();
        p[1] += view.getTop();
        return p;
    }

    private static float span(float[] a, float[] b) {
        return (float) Math.hypot(b[0] - a[0], b[1] - a[1]);
    }

    private static float angle(float[] a, float[] b) {
        return (float) Math.toDegrees(Math.atan2(b[1] - a[1], b[0] - a[0]));
    }
}
