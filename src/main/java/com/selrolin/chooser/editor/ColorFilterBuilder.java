/*
 * Builds one colour filter from six adjustments, each kept in its own ColorMatrix that its setter
 * rebuilds from the input. buildFilter multiplies the six into a new ColorMatrixColorFilter on
 * each call. The constructor puts every matrix at its no-change value. The hue matrix stays as
 * created, which is the identity until setHue is called.
 */
package com.selrolin.chooser.editor;

import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;

public class ColorFilterBuilder {

    private final ColorMatrix combined = new ColorMatrix();
    private final ColorMatrix alphaMatrix = new ColorMatrix();
    private final ColorMatrix saturationMatrix = new ColorMatrix();
    private final ColorMatrix warmthMatrix = new ColorMatrix();
    private final ColorMatrix brightnessMatrix = new ColorMatrix();
    private final ColorMatrix contrastMatrix = new ColorMatrix();
    private final ColorMatrix hueMatrix = new ColorMatrix();

    private int alpha = 255;
    private float saturation = 100;
    private float brightness = 255;
    private float contrast = 255;
    private float defaultScale = 1f;

    public ColorFilterBuilder() {
        setAlpha(alpha);
        setSaturation(saturation);
        setBrightness(brightness);
        setContrast(contrast);
        setWarmth(0);
    }

    /**
     * Reset first so each call starts from the identity and earlier builds do not pile up in
     * combined.
     */
    public final ColorMatrixColorFilter buildFilter() {
        combined.reset();
        // The order matters: each matrix is applied after the ones concatenated before it.
        combined.postConcat(brightnessMatrix);
        combined.postConcat(contrastMatrix);
        combined.postConcat(saturationMatrix);
        combined.postConcat(hueMatrix);
        combined.postConcat(warmthMatrix);
        combined.postConcat(alphaMatrix);
        return new ColorMatrixColorFilter(combined);
    }

    public final void setSaturation(float value) {
        saturation = value;
        // Input of 0 to 200 becomes a scale of 0 to 2: 0 gives greyscale, 100 leaves colours as
        // they are, and 200 doubles saturation. Values outside the range are clamped.
        final float saturationScale = Math.min(Math.max(value, 0f), 200f) / 100f;
        saturationMatrix.reset();
        saturationMatrix.setSaturation(saturationScale);
    }

    public final void setAlpha(int alpha) {
        this.alpha = alpha;
        // Only the alpha channel is scaled: 255 keeps it, while 128 multiplies it by about 0.502.
        float alphaScale = (float) Math.min(Math.max(alpha, 0), 255) / 255f;
        alphaMatrix.set(new float[]{1f, 0f, 0f, 0f, 0f, 0f, 1f, 0f, 0f, 0f, 0f, 0f, 1f, 0f, 0f, 0f, 0f, 0f, alphaScale, 0f});
    }

    public final void setBrightness(float value) {
        brightness = value;
        // Maps 0 to 510 onto -0.2 to 0.2, with 255 as zero. For example, 510 scales red by 1.2 and
        // blue by 0.8 and leaves green and alpha unchanged.
        final float brightnessVal = (Math.min(Math.max(value, 0f), 510f) - 255) / 255f / 5f;
        brightnessMatrix.set(new float[]{1f + brightnessVal, 0f, 0f, 0f, 0f, 0f, 1f, 0f, 0f, 0f, 0f, 0f, 1f - brightnessVal, 0f, 0f, 0f, 0f, 0f, 1f, 0f});
    }

    public final void setContrast(float value) {
        contrast = value;
        // Uses the same mapping as brightness but weights the channels differently: at 510, red,
        // green and blue are scaled by 1.2, 0.8 and 1.4; at 0, by 0.8, 1.2 and 0.6.
        float contrastVal = (Math.min(Math.max(value, 0f), 510f) - 255) / 255f / 5f;
        contrastMatrix.set(new float[]{1f + contrastVal, 0f, 0f, 0f, 0f, 0f, 1f - contrastVal, 0, 0f, 0f, 0f, 0f, 1f + 2f * contrastVal, 0f, 0f, 0f, 0f, 0f, 1f, 0f});
    }

    public final void setWarmth(float warmth) {
        float scale = 1 + warmth;
        // The offset keeps mid-grey fixed while all three channels are scaled. For example, warmth
        // 0.2 gives scale 1.2 and offset -25.5, and 127.5 times 1.2 minus 25.5 is 127.5 again.
        // Unlike the other setters, this input is not clamped.
        float transform = (1 - scale) * 0.5f * 255;
        float[] matrix = {scale, 0, 0, 0, transform, 0, scale, 0, 0, transform, 0, 0, scale, 0, transform, 0, 0, 0, 1, 0};
        warmthMatrix.set(matrix);
    }

    public final void setHue(int value) {
        // 0 to 510 with 255 unchanged turns the hue by -180 to 180 degrees about the grey axis,
        // keeping luminance (the weights 0.213, 0.715, 0.072).
        double angle = Math.toRadians((Math.min(Math.max(value, 0), 510) - 255) / 255f * 180f);
        // At 255 the angle is 0, cos is 1 and sin is 0, and the matrix reduces to the identity;
        // 383 gives about 90.4 degrees.
        float cos = (float) Math.cos(angle);
        float sin = (float) Math.sin(angle);
        float lumR = 0.213f, lumG = 0.715f, lumB = 0.072f;
        hueMatrix.set(new float[]{
                lumR + cos * (1 - lumR) - sin * lumR, lumG - cos * lumG - sin * lumG, lumB - cos * lumB + sin * (1 - lumB), 0f, 0f,
                lumR - cos * lumR + sin * 0.143f, lumG + cos * (1 - lumG) + sin * 0.140f, lumB - cos * lumB - sin * 0.283f, 0f, 0f,
                lumR - cos * lumR - sin * (1 - lumR), lumG - cos * lumG + sin * lumG, lumB + cos * (1 - lumB) + sin * lumB, 0f, 0f,
                0f, 0f, 0f, 1f, 0f});
    }
}
