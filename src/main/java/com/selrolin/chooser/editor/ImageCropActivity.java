package com.selrolin.chooser.editor;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.f.a.n;

import com.selrolin.auto.background.changer.R;
import com.selrolin.auto.background.changer.ResourceIds;

import java.util.HashMap;

/**
 * Hosts a CropFragment and rebuilds it with a new shape each time a shape button is pressed,
 * passing along the image path and orientation.
 */
public final class ImageCropActivity extends androidx.appcompat.app.c {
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
        androidx.f.a.i fragmentManager = this.k();
        this.cropFragment = new CropFragment();
        Bundle arguments = new Bundle();
        // The key name DEMO_PRESET, the path and the orientation must match the keys CropFragment
        // reads.
        arguments.putString("DEMO_PRESET", cropShape.name());
        arguments.putString("path", imagePath);
        arguments.putInt("orientation", orientation);
        CropFragment cropFragment = this.cropFragment;

        cropFragment.g(arguments);
        n transaction = fragmentManager.a();
        CropFragment cropFragment2 = this.cropFragment;

        transaction.a(R.id.container, (androidx.f.a.d) cropFragment2).b();
    }

    private CropFragment cropFragment;

    /**
     * Button handlers check for a null fragment because they can fire before showCropFragment has
     * run.
     */
    private final void setupListeners() {
        ((TextView) this.findCachedView(ResourceIds.id.next)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                if (getCropFragment(ImageCropActivity.this) != null) {
                    getCropFragment(ImageCropActivity.this).onNextClicked();
                }
            }
        });
        ((ImageView) this.findCachedView(ResourceIds.id.rotateImage)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                if (getCropFragment(ImageCropActivity.this) != null) {
                    getCropFragment(ImageCropActivity.this).rotateImage();
                }
            }
        });
        ((ImageView) this.findCachedView(ResourceIds.id.flipVertical)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                if (getCropFragment(ImageCropActivity.this) != null) {
                    getCropFragment(ImageCropActivity.this).flipVertical();
                }
            }
        });
        ((ImageView) this.findCachedView(ResourceIds.id.flipHorizontal)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                if (getCropFragment(ImageCropActivity.this) != null) {
                    getCropFragment(ImageCropActivity.this).flipHorizontal();
                }
            }
        });
        ((ImageView) this.findCachedView(ResourceIds.id.cropCustom)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                // The three shape icons are reset together so that exactly one shows its selected
                // drawable.
                setCropShape(ImageCropActivity.this, CropShape.CUSTOMIZED_OVERLAY);
                ((ImageView) findCachedView(ResourceIds.id.cropCustom)).setImageResource(R.drawable.crop_custom_selector);
                ((ImageView) findCachedView(ResourceIds.id.cropCircle)).setImageResource(R.drawable.crop_circular);
                ((ImageView) findCachedView(ResourceIds.id.cropRectangle)).setImageResource(R.drawable.zrop_rectangle);
            }
        });
        ((ImageView) this.findCachedView(ResourceIds.id.cropCircle)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                setCropShape(ImageCropActivity.this, CropShape.CIRCULAR);
                ((ImageView) findCachedView(ResourceIds.id.cropCustom)).setImageResource(R.drawable.crop_custom);
                ((ImageView) findCachedView(ResourceIds.id.cropCircle)).setImageResource(R.drawable.crop_circular_selector);
                ((ImageView) findCachedView(ResourceIds.id.cropRectangle)).setImageResource(R.drawable.zrop_rectangle);
            }
        });
        ((ImageView) this.findCachedView(ResourceIds.id.cropRectangle)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                setCropShape(ImageCropActivity.this, CropShape.RECT);
                ((ImageView) findCachedView(ResourceIds.id.cropCustom)).setImageResource(R.drawable.crop_custom);
                ((ImageView) findCachedView(ResourceIds.id.cropCircle)).setImageResource(R.drawable.crop_circular);
                ((ImageView) findCachedView(ResourceIds.id.cropRectangle)).setImageResource(R.drawable.zrop_rectangle_selector);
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
        ((ImageView) this.findCachedView(ResourceIds.id.cropCustom)).setImageResource(R.drawable.crop_custom);
        ((ImageView) this.findCachedView(ResourceIds.id.cropCircle)).setImageResource(R.drawable.crop_circular);
        ((ImageView) this.findCachedView(ResourceIds.id.cropRectangle)).setImageResource(R.drawable.zrop_rectangle_selector);
        // Rectangle is the starting shape, which matches the icon selected just above.
        this.showCropFragment(CropShape.RECT);
        this.setupListeners();
    }
}
