/*
 * Drives PickerImageActivity against a MediaStore under Robolectric. The first test writes a small
 * JPEG tagged with EXIF orientation 270, inserts it into the gallery and returns its content Uri
 * as the pick result. It then checks that the crop screen receives a path to the same bytes,
 * together with orientation 270. The second test returns RESULT_CANCELED and checks that nothing
 * further starts. In both tests the picker must be finishing.
 */
package com.selrolin.auto.background.changer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.exifinterface.media.ExifInterface;

import com.selrolin.chooser.editor.ImageCropActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;

@RunWith(RobolectricTestRunner.class)
public class PickerImageActivityTest {

    @Test
    public void pickedGalleryPhotoOpensCropWithItsPathAndExifOrientation() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File photo = new File(context.getCacheDir(), "camera.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // Any small JPEG serves here; it only carries the EXIF tag.
            Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        ExifInterface exif = new ExifInterface(photo.getPath());
        // ExifInterface.getRotationDegrees reads ROTATE_270 back as 270, the value the crop intent
        // is checked for.
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_270));
        exif.saveAttributes();
        // The photo goes into the device's gallery (MediaStore), which answers the pick with its row.
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, "photo.jpg");
        values.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg");
        // Inserting returns the row's content Uri, and the bytes copied below become that row's
        // file. The picker resolves the row to a path, which is compared with the photo by content
        // rather than by name.
        Uri uri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        try (OutputStream out = context.getContentResolver().openOutputStream(uri)) {
            out.write(Files.readAllBytes(photo.toPath()));
        }

        PickerImageActivity picker = Robolectric.buildActivity(PickerImageActivity.class).setup().get();
        Intent pick = shadowOf(picker).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.getData());
        // Stands in for the gallery answering the request that onCreate made.
        shadowOf(picker).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));

        Intent crop = shadowOf(picker).getNextStartedActivity();
        assertEquals(ImageCropActivity.class.getName(), crop.getComponent().getClassName());
        assertArrayEquals(Files.readAllBytes(photo.toPath()), Files.readAllBytes(Paths.get(crop.getStringExtra("path"))));
        // Default -1 tells a missing extra apart from an orientation of 0.
        assertEquals(270, crop.getIntExtra("orientation", -1));
        assertTrue(picker.isFinishing());
    }

    @Test
    public void cancelledPickOnlyFinishes() {
        PickerImageActivity picker = Robolectric.buildActivity(PickerImageActivity.class).setup().get();
        Intent pick = shadowOf(picker).getNextStartedActivity();
        // Cancelled and with null data; the picker must start nothing for this result.
        shadowOf(picker).receiveResult(pick, Activity.RESULT_CANCELED, null);
        assertNull(shadowOf(picker).getNextStartedActivity());
        assertTrue(picker.isFinishing());
    }
}
