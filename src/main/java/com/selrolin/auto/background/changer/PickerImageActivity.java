package com.selrolin.auto.background.changer;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.provider.MediaStore;

import androidx.exifinterface.media.ExifInterface;

import com.selrolin.chooser.editor.ImageCropActivity;

import java.io.IOException;

/**
 * Asks the device's gallery for one photo and hands its file path and EXIF orientation (degrees)
 * to ImageCropActivity; a cancelled pick just closes this screen.
 */
public class PickerImageActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Request code 1 is the only request made here, so onActivityResult does not check it.
        startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick comes back with a result other than RESULT_OK and usually no data.
        if (resultCode == RESULT_OK && data != null) {
            // May be null when the Uri is neither a file nor a content Uri with a readable row.
            String path = UriPathResolver.getPath(this, data.getData());
            int orientation = 0;
            try {
                // Gives 0, 90, 180 or 270; ImageCropActivity receives the degrees, not the EXIF
                // tag value.
                orientation = new ExifInterface(path).getRotationDegrees();
            } catch (IOException e) {
                // No readable EXIF: the photo is taken as upright.
            }
            Intent intent = new Intent(this, ImageCropActivity.class);
            intent.putExtra("path", path);
            intent.putExtra("orientation", orientation);
            startActivity(intent);
        }
        // Finishes in every case, so going back from the crop screen skips this one.
        finish();
    }
}
