package com.selrolin.chooser.editor;

/**
 * Every callback passes a single int, whose meaning depends on the method.
 */
public interface IntChangeListener {
    void onColorSelected(int color);

    void onShapeSelected(int shape);

    void onSizeChanged(int progress);

    void onAlphaChanged(int progress);
    public void onIndexChanged(int mode);
}
