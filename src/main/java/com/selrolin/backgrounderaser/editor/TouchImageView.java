/*
 * Keeps one Matrix as the view's image matrix and changes it in three ways. centre() resets it to
 * a pure translation that centres the drawable whenever a bitmap is set or the view is resized,
 * which drops any zoom. The scale detector post-multiplies pinch scaling about the focus point.
 * Single-finger moves post-translate by the distance since the previous event while pan is on.
 * getCurrentZoom and getTransform read the scale and translation back, so callers can map view
 * points to bitmap pixels.
 */
package com.selrolin.backgrounderaser.editor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * Shows the editing bitmap through its image matrix: zoom 1 and centred at first, pinch to zoom,
 * one-finger drag to pan while panning is on. A view point maps to the bitmap pixel
 * (point - getTransform()) / getCurrentZoom().
 */
public class TouchImageView extends ImageView {

    private final Matrix matrix = new Matrix();
    /**
     * Scratch array that both getters refill on every read.
     */
    private final float[] values = new float[9];
    /**
     * Position of the tracked finger, updated on every event. Because ACTION_DOWN sets it, the
     * first move after a down translates only by the distance moved since that down.
     */
    private final PointF last = new PointF();
    private final ScaleGestureDetector scaleDetector;
    private boolean pan;

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float factor = detector.getScaleFactor();
                matrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                setImageMatrix(matrix);
                return true;
            }
        });
        // MainActivity forwards only some single-finger events, so no double-tap zoom
        scaleDetector.setQuickScaleEnabled(false);
    }

    public void setPan(boolean pan) {
        this.pan = pan;
    }

    /**
     * Reading MSCALE_X alone is enough: pinches scale both axes equally, and nothing here rotates
     * or skews the matrix.
     */
    public float getCurrentZoom() {
        matrix.getValues(values);
        return values[Matrix.MSCALE_X];
    }

    public PointF getTransform() {
        matrix.getValues(values);
        return new PointF(values[Matrix.MTRANS_X], values[Matrix.MTRANS_Y]);
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        centre();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        centre();
    }

    private void centre() {
        Drawable d = getDrawable();
        if (d == null) {
            return;
        }
        // setTranslate also clears any scale. A 400x300 drawable in a 1000x800 view gets
        // translation (300, 250) at zoom 1.
        matrix.setTranslate((getWidth() - d.getIntrinsicWidth()) / 2f, (getHeight() - d.getIntrinsicHeight()) / 2f);
        setImageMatrix(matrix);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The scale detector sees every event, even with pan off, so pinch zoom works in every
        // mode.
        scaleDetector.onTouchEvent(event);
        int action = event.getActionMasked();
        // The one-pointer check keeps a pinch from also panning the image.
        if (pan && action == MotionEvent.ACTION_MOVE && event.getPointerCount() == 1) {
            matrix.postTranslate(event.getX() - last.x, event.getY() - last.y);
            setImageMatrix(matrix);
        }
        // drags go on from the finger that stays down
        int index = (action == MotionEvent.ACTION_POINTER_UP && event.getActionIndex() == 0) ? 1 : 0;
        last.set(event.getX(index), event.getY(index));
        return true;
    }
}
