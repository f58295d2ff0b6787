/*
 * Tests the crop screen as the picker opens it, with a photo path and an EXIF turn of 90 degrees.
 * Each tapThenNext call taps tools on the same activity, so flips and rotation add up across
 * calls, then presses Next and reads the crop that ImageCropActivity hands on through the static
 * BackgroundLoader.backgroundBitmap. The first test finally opens MainActivity with the last Next
 * intent; the second checks that an unreadable path leaves Next inert.
 */
package com.selrolin.chooser.editor;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;


import com.selrolin.auto.background.changer.R;
import com.selrolin.backgrounderaser.editor.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class CropFragmentTest {

    private ImageCropActivity crop;
    /**
     * Holds the intent from the latest Next, so the eraser can be opened with it afterwards.
     */
    private Intent eraserIntent;

    // Opens the crop screen the way the picker does: the photo's path and its EXIF turn.
    private void openCrop(String path) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImageCropActivity.class)
                .putExtra("path", path).putExtra("orientation", 90);
        crop = Robolectric.buildActivity(ImageCropActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    // Taps the given buttons, then Next; returns the cropped image handed to MainActivity.
    private Bitmap tapThenNext(int... ids) {
        for (int id : ids) {
            crop.findViewById(id).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        crop.findViewById(R.id.next).performClick();
        // getNextStartedActivity removes the intent it returns, so each call sees only its own
        // Next.
        eraserIntent = shadowOf(crop).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), eraserIntent.getComponent().getClassName());
        return BackgroundLoader.backgroundBitmap;
    }

    // Checks the colours a quarter and three quarters along the image's long side.
    private static void assertEnds(Bitmap b, int first, int second) {
        // A square counts as tall and is sampled along its middle column.
        boolean wide = b.getWidth() > b.getHeight();
        int w = b.getWidth(), h = b.getHeight();
        // ORing with 0xFF0F0F0F forces full alpha and sets each channel's low four bits, so slight
        // drift from scaling or PNG is ignored: 0xFFFF0000 and 0xFFFE0203 both become 0xFFFF0F0F.
        assertEquals(first, b.getPixel(wide ? w / 4 : w / 2, wide ? h / 2 : h / 4) | 0xFF0F0F0F);
        assertEquals(second, b.getPixel(wide ? 3 * w / 4 : w / 2, wide ? h / 2 : 3 * h / 4) | 0xFF0F0F0F);
    }

    @Test
    public void eachShapeRotateAndFlipsThenNextOpensTheEraserWithTheCrop() throws Exception {
        // A 200x100 photo (it fits the eraser's screen unscaled), red left half and blue right
        // half; turned 90 degrees it is red on top.
        Context context = RuntimeEnvironment.getApplication();
        int[] pixels = new int[200 * 100];
        for (int i = 0; i < pixels.length; i++) {
            pixels[i] = i % 200 < 100 ? Color.RED : Color.BLUE;
        }
        Bitmap photo = Bitmap.createBitmap(pixels, 200, 100, Bitmap.Config.ARGB_8888);
        File file = new File(context.getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        openCrop(file.getPath());
        int red = 0xFFFF0F0F, blue = 0xFF0F0FFF;

        Bitmap rect = tapThenNext(R.id.cropRectangle);
        // The 90-degree turn makes the 200x100 photo tall, red on top.
        assertTrue(rect.getHeight() > rect.getWidth());
        assertEnds(rect, red, blue);
        Bitmap circle = tapThenNext(R.id.cropCircle);
        assertEquals(circle.getWidth(), circle.getHeight());
        // The corner lies outside the circle and is transparent.
        assertEquals(Color.TRANSPARENT, circle.getPixel(0, 0));
        assertEquals(255, Color.alpha(circle.getPixel(circle.getWidth() / 2, circle.getHeight() / 2)));
        Bitmap custom = tapThenNext(R.id.cropCustom);
        assertTrue(custom.getHeight() > custom.getWidth());
        // The vertical flip puts blue on top.
        assertEnds(tapThenNext(R.id.cropRectangle, R.id.flipVertical), blue, red);
        Bitmap turned = tapThenNext(R.id.rotateImage);
        // Rotating that result makes it wide with red on the left.
        assertTrue(turned.getWidth() > turned.getHeight());
        assertEnds(turned, red, blue);
        turned = tapThenNext(R.id.flipHorizontal);
        assertEnds(turned, blue, red);

        // The eraser shows the crop at its own size, since 200x100 needs no scaling.
        MainActivity eraser = Robolectric.buildActivity(MainActivity.class, eraserIntent).setup().get();
        Bitmap editing = ((BitmapDrawable) ((ImageView) eraser.findViewById(R.id.drawingImageView)).getDrawable()).getBitmap();
        assertEquals(turned.getWidth(), editing.getWidth());
        assertEquals(turned.getHeight(), editing.getHeight());
    }

    @Test
    public void unreadablePhotoToastsInsteadOfCrashing() {
        openCrop("/no/such/photo.jpg");
        assertEquals("Could not open the photo", ShadowToast.getTextOfLatestToast());
        assertFalse(crop.isFinishing());
        // With no photo loaded, no shape makes Next start anything.
        for (int id : new int[] {R.id.cropCircle, R.id.cropRectangle}) {
            crop.findViewById(id).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            crop.findViewById(R.id.next).performClick();
            assertNull(shadowOf(crop).getNextStartedActivity());
        }
    }
}
