package com.selrolin.chooser.editor;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

import com.selrolin.auto.background.changer.R;

import java.util.HashMap;

/**
 * Hosts a CropFragment and rebuilds it with a new shape each time a shape button is pressed,
 * passing along the image path and orientation.
 */
public final class ImageCropActivity extends androidx.appcompat.app.AppCompatActivity {
    private HashMap viewCache;

    private String imagePath = "";
    /**
     * The default of 90 only holds until onCreate reads the orientation extra.
     */
    private int orientation = 90;

    public static final CropFragment getCropFragment(ImageCropActivity activity) {
        CropFragment fragment = activity.cropFragment;
        return fragment;
    }

    public static final void setCropShape(ImageCropActivity activity, CropShape shape) {
        activity.showCropFragment(shape);
    }

    /**
     * Each call creates a new fragment and replaces whatever sits in the container, so any crop
     * edits made in the old fragment are lost.
     */
    private final void showCropFragment(CropShape cropShape) {
        androidx.fragment.app.FragmentManager fragmentManager = this.getSupportFragmentManager();
        this.cropFragment = new CropFragment();
        Bundle arguments = new Bundle();
        // The key name DEMO_PRESET, the path and the orientation must match the keys CropFragment
        // reads.
        arguments.putString("DEMO_PRESET", cropShape.name());
        arguments.putString("path", imagePath);
        arguments.putInt("orientation", orientation);
        CropFragment cropFragment = this.cropFragment;

        cropFragment.setArguments(arguments);
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        CropFragment cropFragment2 = this.cropFragment;

        transaction.replace(R.id.container, (androidx.fragment.app.Fragment) cropFragment2).commit();
    }

    private CropFragment cropFragment;

    /**
     * Button handlers check for a null fragment because they can fire before showCropFragment has
     * run.
     */
    private final void setupListeners() {
        ((TextView) this.findCachedView(R.id.next)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                if (getCropFragment(ImageCropActivity.this) != null) {
                    getCropFragment(ImageCropActivity.this).onNextClicked();
                }
            }
        });
        ((ImageView) this.findCachedView(R.id.rotateImage)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                if (getCropFragment(ImageCropActivity.this) != null) {
                    getCropFragment(ImageCropActivity.this).rotateImage();
                }
            }
        });
        ((ImageView) this.findCachedView(R.id.flipVertical)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                if (getCropFragment(ImageCropActivity.this) != null) {
                    getCropFragment(ImageCropActivity.this).flipVertical();
                }
            }
        });
        ((ImageView) this.findCachedView(R.id.flipHorizontal)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                if (getCropFragment(ImageCropActivity.this) != null) {
                    getCropFragment(ImageCropActivity.this).flipHorizontal();
                }
            }
        });
        ((ImageView) this.findCachedView(R.id.cropCustom)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                // The three shape icons are reset together so that exactly one shows its selected
                // drawable.
                setCropShape(ImageCropActivity.this, CropShape.CUSTOMIZED_OVERLAY);
                ((ImageView) findCachedView(R.id.cropCustom)).setImageResource(R.drawable.crop_custom_selector);
                ((ImageView) findCachedView(R.id.cropCircle)).setImageResource(R.drawable.crop_circular);
                ((ImageView) findCachedView(R.id.cropRectangle)).setImageResource(R.drawable.zrop_rectangle);
            }
        });
        ((ImageView) this.findCachedView(R.id.cropCircle)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                setCropShape(ImageCropActivity.this, CropShape.CIRCULAR);
                ((ImageView) findCachedView(R.id.cropCustom)).setImageResource(R.drawable.crop_custom);
                ((ImageView) findCachedView(R.id.cropCircle)).setImageResource(R.drawable.crop_circular_selector);
                ((ImageView) findCachedView(R.id.cropRectangle)).setImageResource(R.drawable.zrop_rectangle);
            }
        });
        ((ImageView) this.findCachedView(R.id.cropRectangle)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                setCropShape(ImageCropActivity.this, CropShape.RECT);
                ((ImageView) findCachedView(R.id.cropCustom)).setImageResource(R.drawable.crop_custom);
                ((ImageView) findCachedView(R.id.cropCircle)).setImageResource(R.drawable.crop_circular);
                ((ImageView) findCachedView(R.id.cropRectangle)).setImageResource(R.drawable.zrop_rectangle_selector);
            }
        });
    }

    // Looks a view up by id once and caches it for later calls
    public View findCachedView(int id) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }

        View view = (View) this.viewCache.get(id);
        if (view == null) {
            view = this.findViewById(id);
            this.viewCache.put(id, view);
        }

        return view;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Feature 1 hides the title bar; this must come before setContentView or the platform
        // throws.
        this.requestWindowFeature(1);
        // Flag 1024 makes the window fullscreen.
        this.getWindow().setFlags(1024, 1024);
        this.setContentView(R.layout.activity_image_crop);
        Intent intent = this.getIntent();
        // The intent must carry extras with a path; without them getExtras returns null and this
        // line throws.
        String path = intent.getExtras().getString("path");
        this.imagePath = path;
        intent = this.getIntent();
        this.orientation = intent.getExtras().getInt("orientation");
        ((ImageView) this.findCachedView(R.id.cropCustom)).setImageResource(R.drawable.crop_custom);
        ((ImageView) this.findCachedView(R.id.cropCircle)).setImageResource(R.drawable.crop_circular);
        ((ImageView) this.findCachedView(R.id.cropRectangle)).setImageResource(R.drawable.zrop_rectangle_selector);
        // Rectangle is the starting shape, which matches the icon selected just above.
        this.showCropFragment(CropShape.RECT);
        this.setupListeners();
    }
}
