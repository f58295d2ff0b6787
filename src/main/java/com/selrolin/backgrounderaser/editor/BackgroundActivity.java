/*
 * Puts the cut-out subject held in MainActivity.resultBitmap over a chosen background, lets the
 * user adjust and blur it, then saves or shares the result. A TabLayout swaps fragments into the
 * editing panel. Those fragments report back through the listener interfaces, which record where
 * the background came from in sourceType, backgroundIndex or galleryPath and update backgroundView
 * or collageView. Blur requests rebuild their input from that recorded origin, or from the cutout
 * for tag 1. Remote backgrounds are fetched by DownloadBackgroundTask, which stores them in
 * internal storage and rewrites their entry in BackgroundLoader.backgroundNames. Save and share
 * both take the panel out of finalImageLayout, draw the layout into a bitmap and then put the
 * panel back.
 */
package com.selrolin.backgrounderaser.editor;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.OvershootInterpolator;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentTransaction;

import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.google.android.material.tabs.TabLayout;
import com.selrolin.auto.background.changer.BitmapLoader;
import com.selrolin.auto.background.changer.R;
import com.selrolin.auto.background.changer.UriPathResolver;
import com.selrolin.chooser.editor.BackgroundLoader;
import com.selrolin.chooser.editor.BlurFragment;
import com.selrolin.chooser.editor.ColorBalanceFragment;
import com.selrolin.chooser.editor.ImageSelectionListener;
import com.selrolin.chooser.editor.IntChangeListener;
import com.selrolin.collage.CollageTouchListener;
import com.selrolin.collage.CollageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;
import java.util.Calendar;

/**
 * Activity for the editor screen; it receives colour, slider and background choices from its
 * fragments through the three listener interfaces it implements.
 */
public class BackgroundActivity extends androidx.fragment.app.FragmentActivity implements ColorPickerFragment.ColorSelectedListener, IntChangeListener, ImageSelectionListener  {

    CollageView collageView;
    FloatingActionButton saveButton;
    TextView backButton;
    /**
     * Path of the gallery image last chosen through onPathSelected or onActivityResult;
     * getSourceBitmap decodes it again when sourceType is GALLERY.
     */
    String galleryPath;
    /**
     * Shows the background behind the cutout; backgrounds are set as its background drawable, and
     * its foreground image is cleared whenever a new background is applied.
     */
    ImageView backgroundView;
    RelativeLayout finalImageLayout;
    /**
     * Editing panel that hosts the tab fragments; it is removed from finalImageLayout while the
     * image is captured for saving or sharing.
     */
    FrameLayout backgroundContainer;
    BitmapLoader bitmapLoader;
    private TabLayout tabLayout;

    private FloatingActionMenu saveMenu;
    FloatingActionButton shareMoreButton;
    FloatingActionButton shareFacebookButton;
    FloatingActionButton shareInstaButton;
    /**
     * Position in BackgroundLoader.backgroundNames of the last picked preset background, read by
     * getSourceBitmap when sourceType is BACKGROUND.
     */
    private int backgroundIndex = 0;

    /**
     * Request code that onActivityResult matches to reload the cutout and restore the tab named in
     * the result's tabIndex extra.
     */
    private int tabRequestCode = 100;
    /**
     * Records which kind of background is showing, so getSourceBitmap knows how to rebuild an
     * unblurred copy for the blur slider.
     */
    private ImageSource sourceType = ImageSource.BACKGROUND;
    /**
     * Index of the last preset swatch; it is written by applyBackgroundColor and stays unchanged
     * when the custom picker is used.
     */
    private int colorIndex = 0;
    /**
     * Fragment that the tab listener last put in the panel; it stays null until a tab is selected,
     * because the first ColorBalanceFragment is committed without setting it.
     */
    private androidx.fragment.app.Fragment currentFragment;

    /**
     * Makes a string usable as a single file name: "a b/c:d&e" becomes "a_b-c-d-e". Null comes
     * back as null.
     */
    public static String sanitizeFileName(String name) {
       if(name != null){
           return name.replace("/", "-")
                   .replace(" ", "_")
                   .replace(":", "-")
                   .replace("&", "-");
       }else {
           return name;
       }
    }

    /**
     * Sends the image to an app through the system chooser. Type 1 limits the intent to the
     * Instagram package, type 2 to the Facebook package, and any other value leaves every app that
     * accepts the intent eligible. The read-URI flag lets the receiving app open the FileProvider
     * content URI.
     */
    private void shareImage(Uri photoUri, int type) {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_STREAM, photoUri);
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        shareIntent.setType("image/png");
        if(type==1) {
            shareIntent.setPackage("com.instagram.android");
        }
        if(type==2) {
            shareIntent.setPackage("com.facebook.katana");
        }
        startActivity(Intent.createChooser(shareIntent, "Share Image"));
    }

    /**
     * Builds the toggle animation of the floating menu icon: it shrinks to 20% over 50 ms, then
     * grows back over 150 ms with an overshoot.
     */
    private void animateMenuIcon() {
        AnimatorSet set = new AnimatorSet();
        ObjectAnimator scaleOutX =
                ObjectAnimator.ofFloat(saveMenu.getMenuIconView(), "scaleX", 1.0f, 0.2f);
        ObjectAnimator scaleOutY =
                ObjectAnimator.ofFloat(saveMenu.getMenuIconView(), "scaleY", 1.0f, 0.2f);

        ObjectAnimator scaleInX =
                ObjectAnimator.ofFloat(saveMenu.getMenuIconView(), "scaleX", 0.2f, 1.0f);
        ObjectAnimator scaleInY =
                ObjectAnimator.ofFloat(saveMenu.getMenuIconView(), "scaleY", 0.2f, 1.0f);

        scaleOutX.setDuration(50);
        scaleOutY.setDuration(50);

        scaleInX.setDuration(150);
        scaleInY.setDuration(150);

        // The drawable is swapped at the start of the grow phase, while the icon is at its
        // smallest; isOpened picks the cross or the share icon.
        scaleInX.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                saveMenu.getMenuIconView().setImageResource(saveMenu.isOpened()
                        ? R.drawable.cross : R.drawable.sharee);
            }
        });

        set.play(scaleOutX).with(scaleOutY);
        // after(scaleOutX) makes both grow animators wait for the shrink to finish, so the two
        // phases run one after the other.
        set.play(scaleInX).with(scaleInY).after(scaleOutX);
        set.setInterpolator(new OvershootInterpolator(2));

        // The set is handed to the menu, which plays it each time the menu opens or closes.
        saveMenu.setIconToggleAnimatorSet(set);
    }

    /**
     * Kinds of background that getSourceBitmap can rebuild: a listed preset, a gallery file, or
     * whatever backgroundView currently draws.
     */
    enum ImageSource {
        BACKGROUND(0), GALLERY(1), COLOR(2);
        private ImageSource(int code) {
            this.code = code;
        }
        private int code;
    }

    /**
     * Produces an unblurred copy of the current background for onProgressChanged. Downloaded
     * presets are read from their stored path, bundled presets from assets/backgrounds, and
     * gallery images from galleryPath. Colour backgrounds are captured from the live view. Names
     * still containing "http" leave the result null, and onProgressChanged then does nothing.
     */
    private Bitmap getSourceBitmap() {
        Bitmap bitmap = null;
        switch (sourceType) {
            case BACKGROUND:
                // Entries that the download task has rewritten to absolute files-directory paths
                // are recognised by the /data/user substring.
                if(BackgroundLoader.backgroundNames.get(backgroundIndex).contains("/data/user")) {
                    bitmap = BitmapFactory.decodeFile(BackgroundLoader.backgroundNames.get(backgroundIndex));
                }else if(BackgroundLoader.backgroundNames.get(backgroundIndex).contains("http")) {
                }else {
                    // try-with-resources closes the asset stream even when decoding fails; a
                    // failure is only logged and the method returns null.
                    try (InputStream ims = getAssets().open("backgrounds/" + BackgroundLoader.backgroundNames.get(backgroundIndex))) {
                        bitmap = BitmapFactory.decodeStream(ims);
                    } catch (Exception e) {
                        Log.e("Error", e.getMessage());
                    }
                }
                break;
            case GALLERY:
                String path = (new File(galleryPath)).getAbsolutePath();
                bitmap = BitmapFactory.decodeFile(path);
                break;
            default:
                // COLOR and any other source fall back to rendering backgroundView, so the colour
                // set on the view becomes the blur input.
                bitmap = captureView(backgroundView);
        }
        return bitmap;
    }

    /**
     * Captures the composed layout without the editing panel, as Save does, writes it as a JPEG to
     * a fixed file in external storage and shares it through the app's FileProvider. Each call
     * overwrites the file left by the previous share.
     */
    private void shareToApp(int type) {
        // The panel is detached only for the capture and re-added straight afterwards, so it is
        // left out of the shared image.
        finalImageLayout.removeView(backgroundContainer);
        final Bitmap bitmap = captureView(finalImageLayout);
        finalImageLayout.addView(backgroundContainer);
        final Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("image/jpeg");
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Quality 100 keeps the shared JPEG at the highest setting; the bytes are held in memory
        // before the file is written.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bytes);

        // Fixed name in the external storage root, so each share reuses the same file.
        File f = new File(Environment.getExternalStorageDirectory() + File.separator + "temporary_file.jpg");
        try {
            if(f.exists()){
                f.delete();
            }
            f.createNewFile();
            FileOutputStream fo = new FileOutputStream(f);
            fo.write(bytes.toByteArray());
            fo.close();
        } catch (IOException e) {
            // Nothing is shared when the file could not be written.
            e.printStackTrace();
            return;
        }

        // The authority must match a FileProvider declared as package name plus ".fileprovider";
        // getUriForFile throws if the file's directory isn't covered by that provider's paths.
        Uri photoURI = FileProvider.getUriForFile(this,
                getPackageName() + ".fileprovider",
                f);
        shareImage(photoURI,type);
    }

    /**
     * Renders a view into a new ARGB_8888 bitmap of its current size. The view must already be
     * laid out, because Bitmap.createBitmap throws for a width or height of 0.
     */
    protected Bitmap captureView(View iv) {
        Bitmap bitmap = Bitmap.createBitmap(iv.getWidth(), iv.getHeight(),Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        iv.draw(canvas);
        return bitmap;
    }

    @Override
    public void onProgressChanged(float newProgress, int tag) {
        Bitmap originalBitmap = null;
        if(tag == 1){
            originalBitmap = MainActivity.resultBitmap;
        }else {
            originalBitmap = getSourceBitmap();
        }

        if(originalBitmap!=null) {

            float bitmapWidth = originalBitmap.getWidth();
            float bitmapHeight = originalBitmap.getHeight();
            int dstWidth = Math.round(bitmapWidth * 1);
            int dstHeight = Math.round(bitmapHeight * 1);

            Bitmap outBitmap = null;
            Bitmap inputBitmap = originalBitmap;
            // ScriptIntrinsicBlur with a U8_4 element needs 8-bit RGBA pixels, so other configs
            // are converted to a mutable ARGB_8888 copy first.
            if (inputBitmap.getConfig() != Bitmap.Config.ARGB_8888) {
                outBitmap = inputBitmap.copy(Bitmap.Config.ARGB_8888, true);
            } else {
                outBitmap = inputBitmap;
            }
            Bitmap.createScaledBitmap(originalBitmap, dstWidth, dstHeight, false);

            // Output bitmap matches the source size; the output allocation is created with the
            // input's type, so copyTo fills it pixel for pixel.
            Bitmap bitmapForBG = Bitmap.createBitmap(originalBitmap.getWidth(), originalBitmap.getHeight(), Bitmap.Config.ARGB_8888);
            if (newProgress > 0.0F) {
                RenderScript renderScript = RenderScript.create(getApplicationContext());
                Allocation inputAllocation = Allocation.createFromBitmap(renderScript, outBitmap);
                Allocation outputAllocation = Allocation.createTyped(renderScript, inputAllocation.getType());
                ScriptIntrinsicBlur blurScript = ScriptIntrinsicBlur.create(renderScript, Element.U8_4(renderScript));

                Log.e("Blur Radius", " Current Radius : " + newProgress);
                // RenderScript's intrinsic blur accepts radii greater than 0 and at most 25;
                // setRadius throws outside that range, and the catch only logs, so forEach still
                // runs with the script's current radius.
                try {
                    blurScript.setRadius(newProgress);
                } catch (Exception e) {
                    Log.e("Radius error", e.getMessage());
                }
                blurScript.setInput(inputAllocation);
                blurScript.forEach(outputAllocation);
                outputAllocation.copyTo(bitmapForBG);
                // Allocations, the script and the context are destroyed on every call, because
                // each slider change creates a new RenderScript context.
                inputAllocation.destroy();
                outputAllocation.destroy();
                blurScript.destroy();
                renderScript.destroy();

                 if(tag==1){
                collageView.setImageBitmap(bitmapForBG);
                }else {
                     BitmapDrawable bitmpDrawable = new BitmapDrawable(getResources(), bitmapForBG);
                     backgroundView.setBackground(bitmpDrawable);
                 }
            }
        }
    }


    /**
     * Writes the bitmap as a JPEG (quality 90) into a "Background Changer" folder in external
     * storage, then asks the media scanner to index it so that galleries list it.
     */
    public void saveToGallery(Bitmap finalBitmap) {
        File extPath = Environment.getExternalStorageDirectory();
        File root = new File(extPath, File.separator + "Background Changer");
        root.mkdirs();
        // Only seconds are zero-padded. Hour 14, minute 5 and second 7 give "14:5:07", which
        // sanitizeFileName turns into "14-5-07"; the "/" between the time and the date also
        // becomes "-", so the name stays a single file in root.
        Calendar c = Calendar .getInstance();
        String month = (c.get(Calendar.MONTH) + 1) + "";
        String date = c.get(Calendar.DAY_OF_MONTH) + "";
        String year = c.get(Calendar.YEAR) + "";
        String hour = c.get(Calendar.HOUR_OF_DAY) + "";
        String minute = c.get(Calendar.MINUTE) + "";
        int sec = c.get(Calendar.SECOND);
        String second = c.get(Calendar.SECOND) + "";

        if(sec < 10) {
            second = "0" + sec;
        }

        String fileName = "bg_p-"+ hour + ":" + minute + ":" + second + "/" + month+"-"+date+"-"+year+".jpg";
        fileName = sanitizeFileName(fileName);
        File file = new File(root, fileName);
        // A save within the same second produces the same name, so the earlier file is deleted and
        // replaced.
        if (file.exists())
            file.delete();
        try (FileOutputStream out = new FileOutputStream(file)) {
            finalBitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.flush();
            out.close();
            String[] filels = new String[]{file.toString()};
            String[] typels = new String[]{"/image/jpeg"};
            Toast.makeText(getApplicationContext(), "Image Saved to"+filels[0], Toast.LENGTH_LONG).show();
            MediaScannerConnection.scanFile(this,filels,typels,null);

        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(getApplicationContext(), "Image could not be saved", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Checks connectivity by resolving a host name. It blocks on DNS, and Android forbids network
     * access on the main thread, so the tab listener calls it from a worker thread. Any exception,
     * including a failed lookup, yields false.
     */
    public boolean isOnline() {
        InetAddress ipAddr = null;
        try {
            ipAddr = InetAddress.getByName("google.com");
            if (ipAddr.equals("")) {
                return false;
            } else {
                return true;
            }
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Click handler for the colour swatches. Swatch n, counting from 1, applies colorPalette[n-1],
     * so the palette needs at least 10 entries. The custom swatch opens the picker instead, which
     * reports back through onColorSelected.
     */
    public void applyBackgroundColor(View view) {
        // The source is switched to COLOR before the switch, so the custom swatch also switches
        // it, even before the picker returns a colour.
        sourceType = ImageSource.COLOR;
        switch (view.getId()) {
            case R.id.bgColor1:
                colorIndex = 0;
                backgroundView.setBackgroundColor(BackgroundLoader.colorPalette[0]);
                break;
            case R.id.bgColor2:
                colorIndex = 1;
                backgroundView.setBackgroundColor(BackgroundLoader.colorPalette[1]);
                break;
            case R.id.bgColor3:
                colorIndex = 2;
                backgroundView.setBackgroundColor(BackgroundLoader.colorPalette[2]);
                break;
            case R.id.bgColor4:
                colorIndex = 3;
                backgroundView.setBackgroundColor(BackgroundLoader.colorPalette[3]);
                break;
            case R.id.bgColor5:
                colorIndex = 4;
                backgroundView.setBackgroundColor(BackgroundLoader.colorPalette[4]);
                break;
            case R.id.bgColor6:
                colorIndex = 5;
                backgroundView.setBackgroundColor(BackgroundLoader.colorPalette[5]);
                break;
            case R.id.bgColor7:
                colorIndex = 6;
                backgroundView.setBackgroundColor(BackgroundLoader.colorPalette[6]);
                break;
            case R.id.bgColor8:
                colorIndex = 7;
                backgroundView.setBackgroundColor(BackgroundLoader.colorPalette[7]);
                break;
            case R.id.bgColor9:
                colorIndex = 8;
                backgroundView.setBackgroundColor(BackgroundLoader.colorPalette[8]);
                break;
            case R.id.bgColor10:
                colorIndex = 9;
                backgroundView.setBackgroundColor(BackgroundLoader.colorPalette[9]);
                break;
            case R.id.bgColorCustom:
                // The picker is shown as a dialog fragment; its chosen colour comes back through
                // onColorSelected.
                androidx.fragment.app.FragmentManager manager = getSupportFragmentManager();
                ColorPickerFragment colorPickerFragment = new ColorPickerFragment();
                colorPickerFragment.show(manager,"Color Fragment");
                break;
        }
    }

    @Override
    public void onPathSelected(String path) {
        sourceType = ImageSource.GALLERY;
        galleryPath = path;
        String filePath = (new File(path)).getAbsolutePath();
        Bitmap bitmap = BitmapFactory.decodeFile(filePath);
        BitmapDrawable bitmpDrawable = new BitmapDrawable(this.getResources(), bitmap);
        // Clearing the foreground image stops it from covering the new background drawable.
        backgroundView.setImageBitmap(null);
        backgroundView.setBackground(bitmpDrawable);
    }

    @Override
    public void onColorSelected(int color) {
        backgroundView.setBackgroundColor(color);
        sourceType = ImageSource.COLOR;
    }

    @Override
    public void onItemSelected(int position) {
        sourceType = ImageSource.BACKGROUND;
        backgroundIndex = position;

        //Downloading new background
        if(BackgroundLoader.backgroundNames.get(position).contains("http")) {
            // The task receives the URL and the position as strings; it parses the position back
            // to rewrite that list entry once the file is stored.
            DownloadBackgroundTask downloadBackgroundTask = new DownloadBackgroundTask();
            downloadBackgroundTask.execute(BackgroundLoader.backgroundNames.get(position),""+position);
        }

        // The download runs asynchronously, so at this point the entry still holds the URL and the
        // http branch below shows the toast; the background is applied later, in
        // onBitmapDownloaded.
        if(BackgroundLoader.backgroundNames.get(position).contains("/data/user")) {
            backgroundView.setImageBitmap(null);
            Bitmap bitmap = BitmapFactory.decodeFile(BackgroundLoader.backgroundNames.get(position));
            BitmapDrawable bitmpDrawable = new BitmapDrawable(this.getResources(), bitmap);
            backgroundView.setBackground(bitmpDrawable);
        }else if(BackgroundLoader.backgroundNames.get(position).contains("http")) {
            //Downloading new background
            Toast.makeText(this,"Downloading start... Please background will apply in a few moment!!!",Toast.LENGTH_SHORT).show();
        }else {
            // An asset that can't be opened or decoded is ignored silently, and the previous
            // background stays.
            try (InputStream ims = getAssets().open("backgrounds/" + BackgroundLoader.backgroundNames.get(position))) {
                backgroundView.setImageBitmap(null);
                Bitmap bitmap = BitmapFactory.decodeStream(ims);
                BitmapDrawable bitmpDrawable = new BitmapDrawable(this.getResources(), bitmap);
                backgroundView.setBackground(bitmpDrawable);
            } catch (Exception e) {
            }
        }
    }

    @Override
    public void onBrightnessChanged(int value) {
        collageView.setBrightness(value);
    }

    @Override
    public void onContrastChanged(int value) {
        collageView.setContrast(value);
    }

    @Override
    public void onHueChanged(int value) {
        collageView.setHue(value);
    }

    @Override
    public void onSaturationChanged(int value) {
        collageView.setSaturation(value);
    }

    @Override
    public void onWarmthChanged(int value) {
        collageView.setTemperature(value);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK && requestCode == 1) {
            Uri uri = data.getData();
            galleryPath = UriPathResolver.getPath(this, uri);
            Bitmap bitmap = bitmapLoader.decodeSampledBitmap(galleryPath);
            BitmapDrawable d = new BitmapDrawable(this.getResources(), bitmap);
            backgroundView.setBackground(d);
        }

        if(requestCode == tabRequestCode && data!=null){
            collageView.setImageBitmap(MainActivity.resultBitmap);
            int tabIndex = data.getIntExtra("tabIndex",0);
            // Selecting the tab fires onTabSelected, which puts that tab's fragment in the panel;
            // getTabAt returns null for an index outside 0..4.
            tabLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    tabLayout.getTabAt(tabIndex).select();
                }
            },500);
        }
    }

    @Override
    public void onBackPressed() {

        if(tabLayout.getSelectedTabPosition()==0){
            finish();
        }else {
            tabLayout.getTabAt(0).select();
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // The no-title and fullscreen window features are set before setContentView, which Android
        // requires for requestWindowFeature.
        setContentView(R.layout.activity_background);

        collageView = findViewById(R.id.collageView1);
        // The cutout from MainActivity must already be set when this screen opens; it is also
        // reloaded when another screen returns with tabRequestCode.
        collageView.setImageBitmap(MainActivity.resultBitmap);
        saveButton = findViewById(R.id.save_image);
        backButton = findViewById(R.id.share_Image);
        backgroundView = findViewById(R.id.collageBgView);
        finalImageLayout = findViewById(R.id.finalImage);
        backgroundContainer = findViewById(R.id.backgroudnContainer);
        tabLayout = findViewById(R.id.tabLayout);

        saveMenu = findViewById(R.id.saveImage);
        shareMoreButton = findViewById(R.id.shareMore);
        shareFacebookButton = findViewById(R.id.shareFacebook);
        shareInstaButton = findViewById(R.id.shareInsta);

        bitmapLoader = new BitmapLoader();

        // The first list entry is loaded as a bundled asset. If it has been rewritten to a path or
        // is a URL, opening fails, the error is logged and no initial background is set.
        if(BackgroundLoader.backgroundNames.size()>0) {
            try (InputStream ims = getAssets().open("backgrounds/" + BackgroundLoader.backgroundNames.get(0))) {
                Bitmap bitmap = BitmapFactory.decodeStream(ims);
                BitmapDrawable bitmpDrawable = new BitmapDrawable(this.getResources(), bitmap);
                backgroundView.setBackground(bitmpDrawable);
            } catch (Exception e) {
                Log.e("BackgroundImg",""+e.getMessage());
            }
        }

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The editing panel is removed from the layout before capture, so it does not
                // appear in the saved image, and put back afterwards.
                finalImageLayout.removeView(backgroundContainer);
                saveMenu.close(true);
                saveToGallery(captureView(finalImageLayout));
                finalImageLayout.addView(backgroundContainer);
            }
        });

        shareMoreButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                shareToApp(0);
            }
        });

        shareFacebookButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                shareToApp(2);
            }
        });

        shareInstaButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                shareToApp(1);
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // Returning true consumes every touch on the background view, so gestures there go
        // nowhere.
        findViewById(R.id.collageBgView).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return true;
            }
        });

        // Moving and scaling of the cutout is handled by CollageTouchListener.
        collageView.setOnTouchListener(new CollageTouchListener());

        // Tab order fixes the positions that onTabSelected, onBackPressed and the tabIndex extra
        // rely on: 0 Color Balance, 1 Background, 2 Gallery, 3 Bg Color, 4 Blur.
        tabLayout.addTab(tabLayout.newTab().setText("Color Balance"));
        tabLayout.addTab(tabLayout.newTab().setText("Background"));
        tabLayout.addTab(tabLayout.newTab().setText("Gallery"));
        tabLayout.addTab(tabLayout.newTab().setText("Bg Color"));
        tabLayout.addTab(tabLayout.newTab().setText("Blur"));
        // The first added tab becomes selected before the listener below is registered, so its
        // fragment has to be committed here by hand.
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        ColorBalanceFragment colorBalanceFragment = new ColorBalanceFragment();
        fragmentTransaction.replace(R.id.backgroudnContainer,colorBalanceFragment);
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                FragmentTransaction fragmentTransaction;
                switch (tab.getPosition()) {
                    case 0:
                        // Each tab change replaces the panel's fragment with a new instance and
                        // records it in currentFragment, which the download task checks.
                        fragmentTransaction = getSupportFragmentManager().beginTransaction();
                        ColorBalanceFragment colorBalanceFragment = new ColorBalanceFragment();
                        currentFragment = colorBalanceFragment;
                        fragmentTransaction.replace(R.id.backgroudnContainer,colorBalanceFragment);
                        fragmentTransaction.addToBackStack(null);
                        fragmentTransaction.commit();
                        break;
                    case 1:
                        fragmentTransaction = getSupportFragmentManager().beginTransaction();
                        BackgroundContainerFragment backgroundContainerFragment = new BackgroundContainerFragment();
                        currentFragment = backgroundContainerFragment;
                        fragmentTransaction.replace(R.id.backgroudnContainer, currentFragment);
                        fragmentTransaction.addToBackStack(null);
                        fragmentTransaction.commit();
                        // The connectivity check blocks, so it runs on a new thread, and the
                        // dialog is built back on the UI thread.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                if(!isOnline()) {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            SharedPreferences preferences = getSharedPreferences(getString(R.string.app_name), MODE_PRIVATE);
                                            // The dialog appears only while "showAgainDialog" is
                                            // true, which is the default when the key has never
                                            // been written.
                                            boolean check = preferences.getBoolean("showAgainDialog", true);
                                            if(check) {
                                                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(BackgroundActivity.this);
                                                LayoutInflater layoutInflater = getLayoutInflater();
                                                View promptView = layoutInflater.inflate(R.layout.dialog_chechbox, null);
                                                CheckBox checkBox = promptView.findViewById(R.id.checkbox);
                                                checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                                                    @Override
                                                    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                                                        SharedPreferences preferences = getSharedPreferences(getString(R.string.app_name), MODE_PRIVATE);
                                                        SharedPreferences.Editor editor = preferences.edit();
                                                        // Ticking the box stores false so the dialog stops
                                                        // appearing; unticking it while the dialog is open
                                                        // restores true. commit writes synchronously.
                                                        if (isChecked) {
                                                            editor.putBoolean("showAgainDialog", false);
                                                        } else {
                                                            editor.putBoolean("showAgainDialog", true);
                                                        }
                                                        editor.commit();
                                                    }
                                                });
                                                alertDialogBuilder.setTitle("Internet Connection");
                                                alertDialogBuilder.setView(promptView);
                                                alertDialogBuilder.setMessage("Please connect to internet to download more backgrounds!")
                                                        .setCancelable(true)
                                                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                                            @Override
                                                            public void onClick(DialogInterface intent, int id) {
                                                            }
                                                        });
                                                AlertDialog noConnection = alertDialogBuilder.create();
                                                noConnection.show();
                                            }
                                        }
                                    });
                                }
                            }
                        }).start();
                        break;
                    case 2:
                        fragmentTransaction = getSupportFragmentManager().beginTransaction();
                        GalleryFragment galleryFragment = new GalleryFragment();
                        currentFragment = galleryFragment;
                        fragmentTransaction.replace(R.id.backgroudnContainer,galleryFragment);
                        fragmentTransaction.addToBackStack(null);
                        fragmentTransaction.commit();
                        break;
                    case 3:
                        fragmentTransaction = getSupportFragmentManager().beginTransaction();
                        BackgroundColorFragment backgroundColorFragment = new BackgroundColorFragment();
                        currentFragment = backgroundColorFragment;
                        fragmentTransaction.replace(R.id.backgroudnContainer,currentFragment);
                        fragmentTransaction.addToBackStack(null);
                        fragmentTransaction.commit();
                        break;
                    case 4:
                        fragmentTransaction = getSupportFragmentManager().beginTransaction();
                        BlurFragment blurFragment = new BlurFragment();
                        currentFragment = blurFragment;
                        fragmentTransaction.replace(R.id.backgroudnContainer,currentFragment);
                        fragmentTransaction.addToBackStack(null);
                        fragmentTransaction.commit();
                        break;
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        collageView.setVisibility(View.VISIBLE);
        // Sets an initial brightness value on the cutout view before the first slider change.
        collageView.setBrightness(127);
        // Installs the menu icon animation, which the menu plays each time it opens or closes.
        animateMenuIcon();
    }

    /**
     * Raw AsyncTask whose params are the URL and the list position as strings. It fetches the
     * image off the UI thread, stores it under the app's files directory, and applies it on the UI
     * thread.
     */
    class DownloadBackgroundTask extends AsyncTask {
        File cacheDir;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // onPreExecute runs on the UI thread, so the files directory is looked up there before
            // the background work starts.
            cacheDir = BackgroundActivity.this.getFilesDir();
        }

        /**
         * The saved file is named after the URL's last path segment: "a/b/sky.jpg" becomes
         * "sky.jpg". If decoding fails, bitmap is null, compress throws and the catch returns
         * null. If the file already exists, it is neither rewritten nor recorded in the list, but
         * the decoded bitmap is still returned.
         */
        protected Bitmap downloadBitmap(String... param) {
            Bitmap bitmap = null;
            String urlStr = param[0];
            int index = Integer.parseInt(param[1]);

            String fileName = urlStr.substring(urlStr.lastIndexOf("/") + 1, urlStr.length());
            URL url = null;

            try {
                url = new URL(urlStr);

                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                connection.setDoInput(true);
                connection.connect();
                InputStream input = connection.getInputStream();
                bitmap = BitmapFactory.decodeStream(input);
                input.close();
                connection.disconnect();

                File dir = new File(cacheDir, "Backgrounds");
                if (!dir.exists()) {
                    dir.mkdir();
                }

                File file = new File(dir, fileName);
                if (!file.exists()) {
                    FileOutputStream outStream = new FileOutputStream(file);
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 90, outStream);
                    outStream.flush();
                    outStream.close();
                    // Replacing the URL with the stored file path means later selections and blur
                    // rebuilds read the local copy, through their /data/user branch.
                    BackgroundLoader.backgroundNames.set(index,file.getAbsolutePath());
                }

            } catch (Exception e) {
                Log.e("BackgroundError",""+e.getMessage());
                e.printStackTrace();
                return null;
            }

            return bitmap;
        }

        /**
         * Runs on the UI thread via onPostExecute. A null bitmap means the download failed, and
         * nothing changes. On success the new image becomes the background, and an open background
         * list is refreshed so it shows the rewritten entry.
         */
        protected void onBitmapDownloaded(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            if(bitmap!=null){
                Toast.makeText(getApplicationContext(),"Background Successfully Downloaded.",Toast.LENGTH_SHORT).show();
                BitmapDrawable bitmpDrawable = new BitmapDrawable(BackgroundActivity.this.getResources(), bitmap);
                backgroundView.setImageBitmap(null);
                backgroundView.setBackground(bitmpDrawable);
                if(currentFragment instanceof BackgroundContainerFragment) {
                    ((BackgroundContainerFragment)currentFragment).refreshAdapter();
                }
            }

        }


        @Override
        protected Object doInBackground(Object[] strings) {
            // Runs on the worker thread; both params must be Strings, or the casts throw.
            return downloadBitmap((String) strings[0], (String) strings[1]);
        }

        @Override
        protected void onPostExecute(Object o) {
            onBitmapDownloaded((Bitmap) o);
        }
    }
}
