package com.selrolin.backgrounderaser.editor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import java.io.FileInputStream;
import java.io.IOException;

public class BitmapDecoder {
    private static int maxDimension = 1290;

    /**
     * Decodes the file at most once at full size and returns it rotated by angle degrees; any
     * angle of 0 or less skips the rotation. A file that cannot be decoded gives null.
     */
    public static Bitmap decodeRotated(Context context, String filePath, int angle) throws IOException {
        FileInputStream is = new FileInputStream(filePath);
        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inJustDecodeBounds = true;
        BitmapFactory.decodeStream(is, null, opt);
        is.close();
        int width;
        int height;
        // For quarter turns width and height swap, so the size check uses the dimensions the
        // picture will have after rotation.
        if (angle == 90 || angle == 270) {
            width = opt.outHeight;
            height = opt.outWidth;
        } else {
            width = opt.outWidth;
            height = opt.outHeight;
        }
        is = new FileInputStream(filePath);
        int scale = 1;
        if (height > maxDimension || width > maxDimension) {
            // Smallest power-of-two sample size that brings the larger side down to maxDimension
            scale = (int) Math.pow(2.0, (int) Math.ceil(Math.log((double) maxDimension / Math.max(width, height)) / Math.log(0.5)));
        }
        opt = new BitmapFactory.Options();
        opt.inSampleSize = scale;
        Bitmap b = BitmapFactory.decodeStream(is, null, opt);
        is.close();
        if (angle <= 0 || b == null) {
            return b;
        }
        Matrix m = new Matrix();
        m.postRotate((float) angle);
        // Filtering is on, so the rotated copy is smoothed; the unrotated bitmap b is left for the
        // collector.
        return Bitmap.createBitmap(b, 0, 0, b.getWidth(), b.getHeight(), m, true);
    }
}
