/*
 * Robolectric tests of BackgroundActivity. setUp fills the statics it uses:
 * MainActivity.resultBitmap as the cut-out, BackgroundLoader.backgroundNames from the assets'
 * backgrounds folder, and a one-photo galleryPaths. It then opens the activity. Tests switch the
 * tabs and check which fragment sits in the container. They read colours at the centre of captured
 * views to check that backgrounds, sliders and dragging reach the picture, and they check the
 * saved JPEG and the share intents.
 */
package com.selrolin.backgrounderaser.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.selrolin.auto.background.changer.R;
import com.selrolin.chooser.editor.BackgroundLoader;
import com.selrolin.chooser.editor.BlurFragment;
import com.selrolin.chooser.editor.ColorBalanceFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

/** The compose screen as MainActivity's Next opens it. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundActivityTest {

    private BackgroundActivity activity;

    /**
     * The statics outlive each test's activity, so they are reassigned before every test.
     */
    @Before
    public void setUp() throws Exception {
        // The cut-out: a red square in the middle of a transparent bitmap.
        MainActivity.resultBitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        Paint red = new Paint();
        red.setColor(Color.RED);
        new Canvas(MainActivity.resultBitmap).drawRect(25, 25, 75, 75, red);
        // Asset names in list order; the second test uses entries 0 and 1, so the folder must hold
        // at least two.
        BackgroundLoader.backgroundNames = new ArrayList<>(Arrays.asList(RuntimeEnvironment.getApplication().getAssets().list("backgrounds")));
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");
        Bitmap yellow = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        yellow.eraseColor(Color.YELLOW);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            yellow.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Filled, so the gallery tab does not query the device's MediaStore.
        BackgroundLoader.galleryPaths = new ArrayList<>(Collections.singletonList(photo.getPath()));
        openCompose();
    }

    /**
     * Builds a fresh activity. The hue and contrast test calls it again after changing
     * resultBitmap.
     */
    private void openCompose() {
        activity = Robolectric.buildActivity(BackgroundActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), BackgroundActivity.class)).setup().get();
        idle();
    }

    private void idle() {
        // idleFor also advances the fake clock by 100 ms, so delayed tasks due in that window run
        // as well as those already queued.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
    }

    private void selectTab(int index) {
        ((TabLayout) activity.findViewById(R.id.tabLayout)).getTabAt(index).select();
        idle();
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    private Fragment panel() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.backgroudnContainer);
    }

    private int centre(int viewId) {
        Bitmap shot = activity.captureView(activity.findViewById(viewId));
        return shot.getPixel(shot.getWidth() / 2, shot.getHeight() / 2);
    }

    /**
     * Allows a difference below 16 in each colour channel and ignores alpha. For example, expected
     * 0xFF0000 passes against 0xFA0805, whose differences are 5, 8 and 5.
     */
    private static void assertColor(int expected, int actual) {
        assertTrue(String.format("expected %08x, got %08x", expected, actual),
                Math.abs(Color.red(expected) - Color.red(actual)) < 16
                        && Math.abs(Color.green(expected) - Color.green(actual)) < 16
                        && Math.abs(Color.blue(expected) - Color.blue(actual)) < 16);
    }

    private void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Metastate is 0. The coordinates are local to the view, since the event is dispatched to
        // that view directly.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
        idle();
    }

    @Test
    public void eachTabShowsItsPanelAndBackReturnsToTabZero() {
        // Tab index i is expected to show panels[i].
        Class<?>[] panels = {ColorBalanceFragment.class, BackgroundContainerFragment.class,
                GalleryFragment.class, BackgroundColorFragment.class, BlurFragment.class};
        // Tab 0's panel is present at opening without selecting any tab.
        assertTrue(panel() instanceof ColorBalanceFragment);
        for (int i = 1; i < panels.length; i++) {
            selectTab(i);
            assertTrue(panels[i].getSimpleName(), panels[i].isInstance(panel()) && panel().getView().isShown());
        }
        selectTab(1);
        // BackgroundContainerFragment sets its instance while its list view exists and clears it
        // in onDestroyView. So leaving tab 1 must destroy that view.
        assertNotNull(BackgroundContainerFragment.getInstance());
        selectTab(2);
        assertNull(BackgroundContainerFragment.getInstance());
        // The first back returns to tab 0 and keeps the activity open; the second back finishes
        // it.
        activity.onBackPressed();
        idle();
        TabLayout tabs = activity.findViewById(R.id.tabLayout);
        assertEquals(0, tabs.getSelectedTabPosition());
        assertTrue(panel() instanceof ColorBalanceFragment && !activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void assetGallerySwatchAndCustomColourRepaintTheBackground() throws Exception {
        Bitmap[] assets = new Bitmap[2];
        for (int i = 0; i < 2; i++) {
            // Decoded straight from the assets, to compare with what the activity draws.
            try (InputStream in = activity.getAssets().open("backgrounds/" + BackgroundLoader.backgroundNames.get(i))) {
                assets[i] = BitmapFactory.decodeStream(in);
            }
        }
        // At opening the background shows the first asset.
        assertColor(assets[0].getPixel(assets[0].getWidth() / 2, assets[0].getHeight() / 2), centre(R.id.collageBgView));

        selectTab(1);
        RecyclerView list = (RecyclerView) panel().getView();
        // BackgroundContainerFragment reports position 1 to the activity for this tap.
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertColor(assets[1].getPixel(assets[1].getWidth() / 2, assets[1].getHeight() / 2), centre(R.id.collageBgView));

        selectTab(2);
        list = (RecyclerView) panel().getView();
        // Gallery entry 0 is the yellow photo written in setUp.
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.galleryImageView).performClick();
        assertColor(Color.YELLOW, centre(R.id.collageBgView));

        selectTab(3);
        // Swatch 1 carries colorPalette[0] from BackgroundColorFragment.
        click(R.id.bgColor1);
        assertColor(BackgroundLoader.colorPalette[0], centre(R.id.collageBgView));

        click(R.id.bgColorCustom);
        ColorPickerFragment picker = (ColorPickerFragment) activity.getSupportFragmentManager().findFragmentByTag("Color Fragment");
        View pickerView = picker.getView();
        ((SeekBar) pickerView.findViewById(R.id.pickerRed)).setProgress(10);
        ((SeekBar) pickerView.findViewById(R.id.pickerGreen)).setProgress(200);
        ((SeekBar) pickerView.findViewById(R.id.pickerBlue)).setProgress(90);
        // OK sends Color.rgb(10, 200, 90) to the activity and dismisses the dialog. After idle,
        // the tag lookup below finds nothing.
        pickerView.findViewById(R.id.pickerOk).performClick();
        idle();
        assertColor(Color.rgb(10, 200, 90), centre(R.id.collageBgView));
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("Color Fragment"));
    }

    /** A user drag from the middle of the bar to x. */
    private void drag(SeekBar bar, float x) {
        // Starting from the middle of the bar makes the move a real drag rather than a tap at x.
        touch(bar, MotionEvent.ACTION_DOWN, bar.getWidth() / 2f, bar.getHeight() / 2f);
        touch(bar, MotionEvent.ACTION_MOVE, x, bar.getHeight() / 2f);
        touch(bar, MotionEvent.ACTION_UP, x, bar.getHeight() / 2f);
    }

    @Test
    public void hueAndContrastSlidersChangeTheCutOutAndResetRestoresIt() {
        assertColor(Color.RED, centre(R.id.collageView1));
        click(R.id.hueBtn);
        SeekBar bar = activity.findViewById(R.id.colorBalanceSeekbar);
        drag(bar, bar.getWidth()); // to the far end: 510, half a turn
        assertEquals(510, bar.getProgress());
        int turned = centre(R.id.collageView1);
        // A half turn of hue moves red toward cyan, so green or blue must exceed red by more than
        // 50.
        assertTrue(Integer.toHexString(turned), Math.max(Color.green(turned), Color.blue(turned)) > Color.red(turned) + 50);
        click(R.id.resetBtn);
        assertColor(Color.RED, centre(R.id.collageView1));

        MainActivity.resultBitmap.eraseColor(Color.GRAY); // contrast shows on mid tones
        openCompose();
        int opening = centre(R.id.collageView1);
        click(R.id.constrastBtn);
        bar = activity.findViewById(R.id.colorBalanceSeekbar);
        assertEquals(255, bar.getProgress()); // unchanged contrast, in the middle
        drag(bar, 0);
        int flat = centre(R.id.collageView1);
        // Dragging to 0 must lower the blue channel of the grey by more than 8 levels.
        assertTrue(Integer.toHexString(opening) + " " + Integer.toHexString(flat), Color.blue(opening) - Color.blue(flat) > 8);
        click(R.id.resetBtn);
        // Checked exactly: the reset must bring back the opening pixel unchanged.
        assertEquals(opening, centre(R.id.collageView1));
    }

    @Test
    public void dragMovesTheCutOut() {
        View collage = activity.findViewById(R.id.collageView1);
        // The point sits an eighth of the way across at mid height. The next assert checks it is
        // not red before the drag.
        int x = collage.getWidth() / 8, y = collage.getHeight() / 2;
        Bitmap before = activity.captureView(activity.findViewById(R.id.finalImage));
        assertTrue(before.getPixel(x, y) != Color.RED);
        // The net move is from (200, 200) to (100, 200), detour to y 190 included, so translation
        // ends at -100 in x and 0 in y.
        touch(collage, MotionEvent.ACTION_DOWN, 200, 200);
        touch(collage, MotionEvent.ACTION_MOVE, 150, 190);
        touch(collage, MotionEvent.ACTION_MOVE, 100, 200);
        touch(collage, MotionEvent.ACTION_UP, 100, 200);
        assertEquals(-100f, collage.getTranslationX(), 0.01f);
        assertEquals(0f, collage.getTranslationY(), 0.01f);
        // After the drag the red square covers that point.
        assertColor(Color.RED, activity.captureView(activity.findViewById(R.id.finalImage)).getPixel(x, y));
    }

    @Test
    public void saveWritesJpegOfCutOutOverBackground() {
        selectTab(3);
        click(R.id.bgColor1);
        click(R.id.save_image);
        // Exactly one file is expected, the one written by this test's save.
        File[] saved = new File(Environment.getExternalStorageDirectory(), "Background Changer").listFiles();
        assertEquals(1, saved.length);
        BitmapFactory.Options options = new BitmapFactory.Options();
        Bitmap image = BitmapFactory.decodeFile(saved[0].getPath(), options);
        // The decoded MIME type checks the format, whatever the file extension is.
        assertEquals("image/jpeg", options.outMimeType);
        assertColor(Color.RED, image.getPixel(image.getWidth() / 2, image.getHeight() / 2));
        // The panel over the bottom of the image is left out of the saved picture.
        assertColor(BackgroundLoader.colorPalette[0], image.getPixel(image.getWidth() / 2, image.getHeight() - 4));
        // Editing goes on after saving.
        activity.onBackPressed();
        idle();
        assertTrue(panel() instanceof ColorBalanceFragment && panel().getView().isShown());
    }

    @Test
    public void shareStartsChooserWithFileProviderUri() {
        selectTab(3);
        click(R.id.bgColor1);
        // The three share buttons, paired by index with the package each send intent must name;
        // null names no package.
        int[] buttons = {R.id.shareMore, R.id.shareFacebook, R.id.shareInsta};
        String[] packages = {null, "com.facebook.katana", "com.instagram.android"};
        for (int i = 0; i < buttons.length; i++) {
            click(buttons[i]);
            // Each click's chooser is taken in click order.
            Intent chooser = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
            Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
            Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
            assertEquals("content", uri.getScheme());
            // The stream Uri must carry the FileProvider authority: package name plus
            // ".fileprovider".
            assertEquals(activity.getPackageName() + ".fileprovider", uri.getAuthority());
            assertEquals(packages[i], send.getPackage());
        }
        // The shared picture, like the saved one, shows the background where the panel lies.
        Bitmap shared = BitmapFactory.decodeFile(new File(Environment.getExternalStorageDirectory(), "temporary_file.jpg").getPath());
        // All 20 bottom rows must show the swatch colour.
        for (int y = shared.getHeight() - 20; y < shared.getHeight(); y++) {
            assertColor(BackgroundLoader.colorPalette[0], shared.getPixel(shared.getWidth() / 2, y));
        }
        selectTab(0); // the panel is back
        assertTrue(panel() instanceof ColorBalanceFragment && panel().getView().isShown());
    }
}
