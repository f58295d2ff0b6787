package com.selrolin.chooser.editor;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.canhub.cropper.CropImage;
import com.selrolin.auto.background.changer.R;
import com.selrolin.backgrounderaser.editor.BitmapDecoder;
import com.selrolin.backgrounderaser.editor.MainActivity;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.io.IOException;

/**
 * Shows the photo in a crop view set up for the CropShape named by the CROP_SHAPE argument;
 * Next hands the cropped image to MainActivity through BackgroundLoader.backgroundBitmap.
 */
public class CropFragment extends androidx.fragment.app.Fragment {

    private CropShape shape;
    private CropImageView cropImageView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_crop, container, false);
        cropImageView = view.findViewById(R.id.cropImageView);
        Bundle arguments = getArguments();
        // The argument must be present and exactly a CropShape name, or valueOf throws.
        shape = CropShape.valueOf(arguments.getString("CROP_SHAPE"));
        try {
            // A missing orientation reads as 0.
            cropImageView.setImageBitmap(BitmapDecoder.decodeRotated(getContext(), arguments.getString("path"), arguments.getInt("orientation")));
        } catch (IOException e) {
            Toast.makeText(getContext(), "Could not open the photo", Toast.LENGTH_SHORT).show();
        }
        // Indexed by ordinal: the table needs an entry for every CropShape constant, in
        // declaration order.
        switch (CropShapeSwitchMap.caseNumbers[shape.ordinal()]) {
            case 1:
                cropImageView.setCropShape(CropImageView.CropShape.RECTANGLE);
                break;
            case 2:
                cropImageView.setCropShape(CropImageView.CropShape.OVAL);
                // A 1:1 aspect turns the oval into a circle.
                cropImageView.setAspectRatio(1, 1);
                break;
            case 3:
                // The crop window stays free; only the guidelines change, shown all the time.
                cropImageView.setGuidelines(CropImageView.Guidelines.ON);
                break;
            default:
                // CUSTOM and the other shapes keep the crop view's defaults.
                break;
        }
        return view;
    }

    public void rotateImage() {
        // Each call adds a quarter turn to the crop view's image.
        cropImageView.rotateImage(90);
    }

    public void flipVertical() {
        cropImageView.flipImageVertically();
    }

    public void flipHorizontal() {
        cropImageView.flipImageHorizontally();
    }

    public void onNextClicked() {
        Bitmap cropped = cropImageView.getCroppedImage();
        if (cropped == null) { // the photo could not be opened: stay here, the toast said so
            return;
        }
        if (shape == CropShape.CIRCULAR) {
            // The crop view returns the oval's bounding square; the corners are made transparent.
            cropped = CropImage.INSTANCE.toOvalBitmap(cropped);
        }
        // Static hand-off: MainActivity picks up the bitmap from here, not from the intent.
        BackgroundLoader.backgroundBitmap = cropped;
        // This screen is not finished, so Back from MainActivity returns to the crop.
        startActivity(new Intent(getActivity(), MainActivity.class));
    }
}
