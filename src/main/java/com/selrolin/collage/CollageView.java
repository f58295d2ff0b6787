/*
 * Draws one bitmap three times into the same centred rectangle, each pass with its own paint and
 * colour filter. The first two passes draw normally, then a third is blended over them with
 * PorterDuff SCREEN. Each paint takes its filter from a matching ColorFilterBuilder; the public
 * setters change one or all three builders, rebuild every filter and invalidate. Size changes and
 * bitmap changes both feed updateImageBounds, which keeps imageRect fitted to the view.
 */
package com.selrolin.collage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.selrolin.chooser.editor.ColorFilterBuilder;

public class CollageView extends View {

    private Bitmap sourceBitmap;

    private Paint layerTwoPaint = new Paint();
    private Paint layerOnePaint = new Paint();
    private Paint screenPaint = new Paint();

    private final RectF imageRect = new RectF();

    private float viewWidth = 0;
    private float viewHeight = 0;

    final ColorFilterBuilder layerOneAdjuster;
    final ColorFilterBuilder layerTwoAdjuster;
    final ColorFilterBuilder screenAdjuster;

    public CollageView(Context context) {
        this(context,null);
    }

    public CollageView(Context context, AttributeSet attrs) {
        this(context, attrs,0);

    }

    /**
     * The shorter constructors delegate here, so paint setup and the first filter build happen
     * once per instance.
     */
    public CollageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        setPadding(2, 2, 2, 2);

        layerTwoPaint.setAntiAlias(true);
        layerTwoPaint.setFilterBitmap(true);
        layerOnePaint.setAntiAlias(true);
        layerOnePaint.setFilterBitmap(true);
        screenPaint.setAntiAlias(true);
        screenPaint.setFilterBitmap(true);
        // Only this paint blends with SCREEN, lightening what the first two passes drew; the other
        // paints use the default source-over mode.
        screenPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SCREEN));

        layerOneAdjuster = new ColorFilterBuilder();
        layerTwoAdjuster = new ColorFilterBuilder();
        screenAdjuster = new ColorFilterBuilder();
        // Builds the filters up front so the paints are ready before any setter runs.
        updateColorFilters();
    }

    /**
     * Rebuilds all three filters even when only one builder changed, keeping each paint in step
     * with its builder.
     */
    private void updateColorFilters() {

        layerTwoPaint.setColorFilter(layerTwoAdjuster.buildFilter());
        layerOnePaint.setColorFilter(layerOneAdjuster.buildFilter());
        screenPaint.setColorFilter(screenAdjuster.buildFilter());
    }

    // Fits the bitmap into the view, centred and keeping its aspect ratio.
    private final void updateImageBounds() {
        // Runs only once the size is known and a bitmap is set. Until then imageRect keeps its
        // last value, empty at first, so nothing visible is drawn.
        if (viewWidth > 0 && viewHeight > 0 && sourceBitmap != null) {
            final float imageAspectRatio = sourceBitmap.getWidth() / (float) sourceBitmap.getHeight();
            final float viewAspectRatio = viewWidth / viewHeight;
            final float displayWidth;
            final float displayHeight;
            // An image wider than the view fills the width: an 800x400 bitmap in a 400x300 view
            // becomes 400x200 at (0, 50, 400, 250). A 300x600 bitmap instead fills the height at
            // 150x300, at (125, 0, 275, 300).
            if (imageAspectRatio > viewAspectRatio) {
                displayWidth = viewWidth;
                displayHeight = displayWidth * sourceBitmap.getHeight() / sourceBitmap.getWidth();
            } else {
                displayHeight = viewHeight;
                displayWidth = displayHeight * sourceBitmap.getWidth() / sourceBitmap.getHeight();
            }
            imageRect.set(viewWidth / 2f - displayWidth / 2f,
                    viewHeight / 2f - displayHeight / 2f,
                    viewWidth / 2f + displayWidth / 2f,
                    viewHeight / 2f + displayHeight / 2f);
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {

        // super runs first, so the three bitmap passes land on top of anything drawn before them.
        super.dispatchDraw(canvas);

        if (sourceBitmap != null) {

            // The SCREEN pass must come last so that it blends with the two passes drawn before
            // it.
            canvas.drawBitmap(sourceBitmap, null, imageRect, layerOnePaint);
            canvas.drawBitmap(sourceBitmap, null, imageRect, layerTwoPaint);
            canvas.drawBitmap(sourceBitmap, null, imageRect, screenPaint);

        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewWidth = w;
        viewHeight = h;
        updateImageBounds();
    }

    /**
     * Changes only the screen layer, through its builder's alpha setting.
     */
    public void setBrightness(int progress) {
        screenAdjuster.setAlpha(progress);
        updateColorFilters();
        invalidate();
    }

    /**
     * Contrast changes only the screen layer.
     */
    public void setContrast(int progress) {
        screenAdjuster.setContrast(progress);
        updateColorFilters();
        invalidate();
    }

    /**
     * Hue, saturation and the temperature setter change all three layers alike.
     */
    public void setHue(int progress) {
        screenAdjuster.setHue(progress);
        layerTwoAdjuster.setHue(progress);
        layerOneAdjuster.setHue(progress);
        updateColorFilters();
        invalidate();
    }

    /**
     * Recomputes the rect for the new bitmap's aspect ratio. A null bitmap leaves the rect
     * unchanged and stops the bitmap passes.
     */
    public void setImageBitmap(Bitmap bitmap) {
        sourceBitmap = bitmap;
        updateImageBounds();
        updateColorFilters();
        invalidate();
    }

    public void setSaturation(int progress) {
        screenAdjuster.setSaturation(progress);
        layerTwoAdjuster.setSaturation(progress);
        layerOneAdjuster.setSaturation(progress);
        updateColorFilters();
        invalidate();
    }

    /**
     * Drives the brightness setting of every builder.
     */
    public void setTemperature(int progress) {
        screenAdjuster.setBrightness(progress);
        layerTwoAdjuster.setBrightness(progress);
        layerOneAdjuster.setBrightness(progress);
        updateColorFilters();
        invalidate();
    }
}
