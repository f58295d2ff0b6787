package com.selrolin.backgrounderaser.editor;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * Transparent overlay over MainActivity's image showing where an edit lands: the brush circle or
 * the lasso line offsetY above the finger (centerX, centerY), the auto target MainActivity's
 * topOffset above it, and a small handle at the finger.
 */
public class BrushView extends View {

    /**
     * MainActivity writes these fields directly. Changing them does not redraw the view; the
     * caller must invalidate.
     */
    public float centerX, centerY, offsetY, circleRadius;
    /**
     * Kept in view coordinates at the finger; onDraw lifts it by offsetY.
     */
    public Path strokePath = new Path();

    // 0 pan (nothing), 1 brush circle, 2 auto target, 3 lasso line
    private int mode;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public BrushView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.RED);
        paint.setStrokeWidth(3);
    }

    /**
     * Does not invalidate; the new mode shows on the next redraw.
     */
    public void setMode(int mode) {
        this.mode = mode;
    }

    public void startStroke(float x, float y) {
        strokePath.moveTo(x, y);
        invalidate();
    }

    public void extendStroke(float x, float y) {
        strokePath.lineTo(x, y);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Pan mode draws nothing, not even the handle.
        if (mode == 0) {
            return;
        }
        // MainActivity's fills shift the touch by topOffset, its strokes by offsetY
        float lift = (mode == 2) ? ((MainActivity) getContext()).topOffset : offsetY;
        float y = centerY - lift;
        paint.setStyle(Paint.Style.STROKE);
        if (mode == 1) {
            canvas.drawCircle(centerX, y, circleRadius, paint);
        } else if (mode == 2) {
            // A 12 px circle with a 40 px cross marks the point the auto fill samples.
            canvas.drawCircle(centerX, y, 12, paint);
            canvas.drawLine(centerX - 20, y, centerX + 20, y, paint);
            canvas.drawLine(centerX, y - 20, centerX, y + 20, paint);
        } else {
            canvas.save();
            // Moves the whole path up by the same lift as its end circle, so the line sits where
            // the edit lands.
            canvas.translate(0, -offsetY);
            canvas.drawPath(strokePath, paint);
            canvas.restore();
            canvas.drawCircle(centerX, y, 6, paint);
        }
        // Joins the target to the finger; with a lift of 0 it collapses to a point.
        canvas.drawLine(centerX, y, centerX, centerY, paint);
        paint.setStyle(Paint.Style.FILL);
        // The handle is filled; everything above it is drawn in outline.
        canvas.drawCircle(centerX, centerY, 10, paint);
    }
}
