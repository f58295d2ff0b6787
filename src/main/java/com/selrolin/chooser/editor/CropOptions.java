/*
 * Gathers the crop view settings in one object so they can be set up first and applied later. The
 * aspect ratio and the enum fields start with defaults: a 1:1 ratio, a rectangle shape, guidelines
 * shown on touch and centre-inside scaling.
 */
package com.selrolin.chooser.editor;

import android.util.Pair;

import com.theartofdev.edmodo.cropper.CropImageView;

/**
 * Holds settings for the crop view; setters store values as given, with no range or null checks,
 * so the caller owns their validity, and getters read them back to apply to the view.
 */
public final class CropOptions {
    /**
     * Java's default of false means every flag stays off until its setter is called.
     */
    private boolean autoZoomEnabled;
    private boolean fixAspectRatio;
    private boolean multiTouchEnabled;
    private boolean showCropOverlay;
    private boolean showProgressBar;
    private boolean showProportion;
    /**
     * Starts at 0 until setMaxZoom is called.
     */
    private int maxZoom;
    private Pair<Integer, Integer> aspectRatio = new Pair<>(1, 1);
    private CropImageView.CropShape cropShape = CropImageView.CropShape.RECTANGLE;
    private CropImageView.Guidelines guidelines = CropImageView.Guidelines.ON_TOUCH;
    private CropImageView.ScaleType scaleType = CropImageView.ScaleType.CENTER_INSIDE;

    /**
     * The reference is stored as is; android.util.Pair has final fields, so sharing it does not
     * let the caller change the ratio later.
     */
    public final void setAspectRatio(Pair<Integer, Integer> pair) {
        this.aspectRatio = pair;
    }

    public final Pair<Integer, Integer> getAspectRatio() {
        return aspectRatio;
    }

    public final void setCropShape(CropImageView.CropShape cropShape) {
        this.cropShape = cropShape;
    }

    public final CropImageView.CropShape getCropShape() {
        return cropShape;
    }

    public final void setGuidelines(CropImageView.Guidelines guidelines) {
        this.guidelines = guidelines;
    }

    public final CropImageView.Guidelines getGuidelines() {
        return guidelines;
    }

    public final void setScaleType(CropImageView.ScaleType scaleType) {
        this.scaleType = scaleType;
    }

    public final CropImageView.ScaleType getScaleType() {
        return scaleType;
    }

    public final void setMaxZoom(int maxZoom) {
        this.maxZoom = maxZoom;
    }

    public final int getMaxZoom() {
        return maxZoom;
    }

    public final void setAutoZoomEnabled(boolean autoZoomEnabled) {
        this.autoZoomEnabled = autoZoomEnabled;
    }

    public final boolean isAutoZoomEnabled() {
        return autoZoomEnabled;
    }

    /**
     * Only the lock flag is kept here; the ratio to lock to comes from aspectRatio.
     */
    public final void setFixAspectRatio(boolean fixAspectRatio) {
        this.fixAspectRatio = fixAspectRatio;
    }

    public final boolean isFixAspectRatio() {
        return fixAspectRatio;
    }

    public final void setMultiTouchEnabled(boolean multiTouchEnabled) {
        this.multiTouchEnabled = multiTouchEnabled;
    }

    public final boolean isMultiTouchEnabled() {
        return multiTouchEnabled;
    }

    public final void setShowCropOverlay(boolean showCropOverlay) {
        this.showCropOverlay = showCropOverlay;
    }

    public final boolean isShowCropOverlay() {
        return showCropOverlay;
    }

    public final void setShowProgressBar(boolean showProgressBar) {
        this.showProgressBar = showProgressBar;
    }

    public final boolean isShowProgressBar() {
        return showProgressBar;
    }

    public final void setShowProportion(boolean showProportion) {
        this.showProportion = showProportion;
    }

    public final boolean isShowProportion() {
        return showProportion;
    }
}
