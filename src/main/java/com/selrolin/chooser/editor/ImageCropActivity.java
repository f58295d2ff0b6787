/*
 * Full-screen crop screen that reads an image path and orientation from the launching intent and
 * shows a CropFragment for them in R.id.container, starting with the rectangle shape. The next,
 * rotate and flip buttons call through to the current fragment. Each shape button instead builds a
 * new fragment for that shape from the same path and orientation, then swaps the three shape icons
 * so only the chosen one shows its selector drawable. Views are found through a lazy cache from id
 * to view.
 */
package com.selrolin.chooser.editor;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.fragment.app.FragmentTransaction;

import com.selrolin.auto.background.changer.R;

import java.util.HashMap;

public final class ImageCropActivity extends androidx.appcompat.app.AppCompatActivity {
    /**
     * Maps view ids (boxed to Integer) to views; it is created on first use by findCachedView.
     */
    private HashMap viewCache;

    private String imagePath = "";
    /**
     * These starting values are replaced in onCreate from the intent before the first fragment is
     * built.
     */
    private int orientation = 90;

    /**
     * Static accessors that the click listeners call with ImageCropActivity.this; setCropShape
     * replaces the fragment rather than changing the current one.
     */
    public static final CropFragment getCropFragment(ImageCropActivity activity) {
        return activity.cropFragment;
    }

    public static final void setCropShape(ImageCropActivity activity, CropShape shape) {
        activity.showCropFragment(shape);
    }

    /**
     * cropFragment is reassigned at once, while commit only schedules the swap, so later button
     * clicks go to the new fragment.
     */
    private final void showCropFragment(CropShape cropShape) {
        androidx.fragment.app.FragmentManager fragmentManager = this.getSupportFragmentManager();
        this.cropFragment = new CropFragment();
        Bundle arguments = new Bundle();
        // The key name CROP_SHAPE, the path and the orientation must match the keys CropFragment
        // reads.
        arguments.putString("CROP_SHAPE", cropShape.name());
        arguments.putString("path", imagePath);
        arguments.putInt("orientation", orientation);
        this.cropFragment.setArguments(arguments);
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.container, this.cropFragment).commit();
    }

    private CropFragment cropFragment;

    private final void setupListeners() {
        this.findCachedView(R.id.next).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                // cropFragment is null only before the first showCropFragment. onCreate shows a
                // fragment before attaching listeners, so this check matters only if that order
                // changes.
                if (getCropFragment(ImageCropActivity.this) != null) {
                    getCropFragment(ImageCropActivity.this).onNextClicked();
                }
            }
        });
        this.findCachedView(R.id.rotateImage).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                if (getCropFragment(ImageCropActivity.this) != null) {
                    getCropFragment(ImageCropActivity.this).rotateImage();
                }
            }
        });
        this.findCachedView(R.id.flipVertical).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                if (getCropFragment(ImageCropActivity.this) != null) {
                    getCropFragment(ImageCropActivity.this).flipVertical();
                }
            }
        });
        this.findCachedView(R.id.flipHorizontal).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                if (getCropFragment(ImageCropActivity.this) != null) {
                    getCropFragment(ImageCropActivity.this).flipHorizontal();
                }
            }
        });
        this.findCachedView(R.id.cropCustom).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                // The shape is applied first, then the icons: the chosen shape gets its selector
                // drawable and the other two get their plain ones.
                setCropShape(ImageCropActivity.this, CropShape.CUSTOMIZED_OVERLAY);
                ((ImageView) findCachedView(R.id.cropCustom)).setImageResource(R.drawable.crop_custom_selector);
                ((ImageView) findCachedView(R.id.cropCircle)).setImageResource(R.drawable.crop_circular);
                ((ImageView) findCachedView(R.id.cropRectangle)).setImageResource(R.drawable.zrop_rectangle);
            }
        });
        this.findCachedView(R.id.cropCircle).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                setCropShape(ImageCropActivity.this, CropShape.CIRCULAR);
                ((ImageView) findCachedView(R.id.cropCustom)).setImageResource(R.drawable.crop_custom);
                ((ImageView) findCachedView(R.id.cropCircle)).setImageResource(R.drawable.crop_circular_selector);
                ((ImageView) findCachedView(R.id.cropRectangle)).setImageResource(R.drawable.zrop_rectangle);
            }
        });
        this.findCachedView(R.id.cropRectangle).setOnClickListener(new View.OnClickListener() {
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
        // A missing view is cached as null and looked up again the next time. Cached views stay
        // tied to the current content view, so calling setContentView again would leave stale
        // entries.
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
        // Hiding the title bar must come before setContentView or the platform throws.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Sets the full-screen flag on the window, hiding the status bar for this screen.
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        this.setContentView(R.layout.activity_image_crop);
        Intent intent = this.getIntent();
        // getExtras returns null for an intent without extras, which would throw here; a missing
        // orientation key reads as 0, not the field's 90.
        this.imagePath = intent.getExtras().getString("path");
        this.orientation = intent.getExtras().getInt("orientation");
        ((ImageView) this.findCachedView(R.id.cropCustom)).setImageResource(R.drawable.crop_custom);
        ((ImageView) this.findCachedView(R.id.cropCircle)).setImageResource(R.drawable.crop_circular);
        ((ImageView) this.findCachedView(R.id.cropRectangle)).setImageResource(R.drawable.zrop_rectangle_selector);
        // Starts with RECT to match the rectangle icon set as selected just above.
        this.showCropFragment(CropShape.RECT);
        this.setupListeners();
    }
}
