package com.selrolin.collage;

import android.view.MotionEvent;
import android.view.View;

/**
 * One finger drags the view; two fingers scale and turn it about its centre. Every touch is
 * consumed.
 */
public class CollageTouchListener implements View.OnTouchListener {

    // Raw (screen) position of the finger minus the view's translation when the drag started.
    private float dragOffsetX, dragOffsetY;
    private boolean dragging;

    // Span and angle of the two fingers on screen, with the view's scale and rotation, at the
    // start of the pinch.
    private float startSpan, startAngle, startScale, startRotation;

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (event.getActionMasked()) {
            // Every gesture begins as a one-finger drag.
            case MotionEvent.ACTION_DOWN:
                startDrag(view, event);
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // The event's points are in the view's own (scaled, turned) frame, so the scale
                // and rotation are added back to get the span and angle on screen.
                startSpan = span(event) * view.getScaleX();
                startAngle = angle(event) + view.getRotation();
                startScale = view.getScaleX();
                startRotation = view.getRotation();
                // Stops the drag so the view does not jump when a finger lifts.
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (event.getPointerCount() > 1) {
                    // startSpan is 0 when both fingers started on the same spot; the guard avoids
                    // dividing by it.
                    if (startSpan > 0) {
                        // For example, a start span of 100 at scale 1, with the fingers now 150
                        // apart on screen, gives scale 1.5.
                        float scale = startScale * span(event) * view.getScaleX() / startSpan;
                        // Angles are in degrees: fingers turned 30° on screen add 30 to the
                        // starting rotation.
                        float rotation = startRotation + angle(event) + view.getRotation() - startAngle;
                        view.setScaleX(scale);
                        // The same factor on both axes keeps the aspect ratio.
                        view.setScaleY(scale);
                        view.setRotation(rotation);
                    }
                } else if (!dragging) {
                    // The finger left on the view after a pinch continues as a new drag.
                    startDrag(view, event);
                } else {
                    view.setTranslationX(event.getRawX() - dragOffsetX);
                    view.setTranslationY(event.getRawY() - dragOffsetY);
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // The remaining finger restarts the drag on its next move.
                dragging = false;
                break;
        }
        return true;
    }

    private void startDrag(View view, MotionEvent event) {
        // Raw coordinates do not move with the view, unlike event.getX. The offset keeps the view
        // from jumping to the finger.
        dragOffsetX = event.getRawX() - view.getTranslationX();
        dragOffsetY = event.getRawY() - view.getTranslationY();
        dragging = true;
    }

    private static float span(MotionEvent event) {
        // Only pointers 0 and 1 count; any further finger is ignored.
        return (float) Math.hypot(event.getX(1) - event.getX(0), event.getY(1) - event.getY(0));
    }

    private static float angle(MotionEvent event) {
        return (float) Math.toDegrees(Math.atan2(event.getY(1) - event.getY(0), event.getX(1) - event.getX(0)));
    }
}
