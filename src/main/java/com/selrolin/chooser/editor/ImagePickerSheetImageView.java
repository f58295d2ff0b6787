/*
 * An ImageView whose four constructors pass straight to the superclass and whose measuring reuses
 * the width constraint for the height.
 */
package com.selrolin.chooser.editor;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.ImageView;

final class ImagePickerSheetImageView extends ImageView {

    public ImagePickerSheetImageView(final Context context) {
        super(context);
    }

    public ImagePickerSheetImageView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public ImagePickerSheetImageView(final Context context, final AttributeSet attrs,
                                     final int defStyle) {
        super(context, attrs, defStyle);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public ImagePickerSheetImageView(final Context context, final AttributeSet attrs,
                                     final int defStyleAttr, final int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    // Square view: the height follows the width.
    @Override
    public void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        // Passing widthMeasureSpec twice gives ImageView the same mode and size on both axes, so
        // an exact 120px width yields an exact 120px height.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }
}
