package com.selrolin.chooser.editor;

/**
 * Colour balance callbacks: each passes the slider value of its adjustment.
 */
public interface IntChangeListener {
    void onBrightnessChanged(int brightness);

    void onContrastChanged(int contrast);

    void onHueChanged(int hue);

    void onSaturationChanged(int saturation);
    public void onWarmthChanged(int warmth);
}
