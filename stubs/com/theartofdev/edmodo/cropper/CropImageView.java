// Stands in for com.theartofdev.edmodo.cropper.CropImageView (the image cropper view), which is
// not served under that package. It hands on to the served cropper com.canhub.cropper.CropImageView
// (com.vanniktech:android-image-cropper 4.5.0): that view class is final, so this is a FrameLayout
// holding one of it and forwarding only the calls CropFragment makes. The nested enums carry only
// the constants CropOptions and CropFragment name, each mapped to the served constant of that name.

package com.theartofdev.edmodo.cropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class CropImageView extends FrameLayout {

    public enum CropShape { RECTANGLE, OVAL }

    public enum Guidelines { ON_TOUCH, ON }

    public enum ScaleType { CENTER_INSIDE }

    private final com.canhub.cropper.CropImageView cropView;

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // XML attributes given to this view never reach the inner cropper, unlike the library
        // view, which reads its cropper attributes from them.
        cropView = new com.canhub.cropper.CropImageView(context);
        addView(cropView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setImageBitmap(Bitmap bitmap) {
        cropView.setImageBitmap(bitmap);
    }

    public void setCropShape(CropShape cropShape) {
        cropView.setCropShape(com.canhub.cropper.CropImageView.CropShape.valueOf(cropShape.name()));
    }

    /** Also fixes the aspect ratio, as in the served view. */
    public void setAspectRatio(int aspectRatioX, int aspectRatioY) {
        cropView.setAspectRatio(aspectRatioX, aspectRatioY);
    }

    public void setGuidelines(Guidelines guidelines) {
        cropView.setGuidelines(com.canhub.cropper.CropImageView.Guidelines.valueOf(guidelines.name()));
    }

    public void rotateImage(int degrees) {
        cropView.rotateImage(degrees);
    }

    public void flipImageVertically() {
        cropView.flipImageVertically();
    }

    public void flipImageHorizontally() {
        cropView.flipImageHorizontally();
    }

    public Bitmap getCroppedImage() {
        return cropView.getCroppedImage();
    }
}
