package com.selrolin.auto.background.changer;

import android.graphics.Bitmap;
import android.util.Log;

import com.selrolin.backgrounderaser.editor.BitmapDecoder;

import java.io.IOException;

/**
 * Decodes a photo with the smallest power-of-two sample size that keeps it within BitmapDecoder's
 * bound; an unreadable file gives null.
 */
public class BitmapLoader {

    /**
     * Callers get null for any file BitmapDecoder cannot read and must check for it before use.
     */
    public Bitmap decodeSampledBitmap(String path) {
        try {
            // BitmapDecoder does not use its context; angle 0 leaves the photo unrotated.
            return BitmapDecoder.decodeRotated(null, path, 0);
        } catch (IOException e) {
            // The concatenation keeps the logged text non-null when the exception carries no
            // message.
            Log.e("BitmapLoader", "" + e.getMessage());
            return null;
        }
    }
}
