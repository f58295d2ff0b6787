/*
 * Drives the eraser screen under Robolectric with synthetic touches and checks the edited bitmap
 * pixel by pixel. Each test starts through start(), which hands a generated bitmap to the activity
 * through the static BackgroundLoader.backgroundBitmap, runs AsyncTask work inline and sets the
 * cursor lift and brush width. gesture() maps bitmap coordinates to view coordinates through the
 * view's current translation and zoom, so assertions can name bitmap pixels directly. The tests
 * cover erasing with undo and redo, Next at full resolution, the fill, threshold and lasso tools,
 * zoom and pan, and the background popup.
 */
package com.selrolin.backgrounderaser.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PointF;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.SeekBar;

import com.google.android.material.tabs.TabLayout;
import com.selrolin.auto.background.changer.R;
import com.selrolin.chooser.editor.BackgroundLoader;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * DARK differs from RED only by 0xFF - 0xDC = 35 in the red channel, the gap the fill
     * threshold test relies on; LIFT is in screen pixels.
     */
    static final int RED = 0xFFFF0000, DARK = 0xFFDC0000, BLUE = 0xFF0000FF, LIFT = 40;
    /**
     * Kept so a test can drive the lifecycle again, as the scaled Next test does.
     */
    ActivityController<MainActivity> controller;
    MainActivity act;
    TouchImageView image;
    BrushView brush;

    @Before
    public void open() {
        // A redFrom of 160 leaves no all-red row, so the field is three vertical bands: red at x
        // 0..59, dark red at 60..79 and blue at 80..159.
        start(field(160));
    }

    /** 160x160: red x<60 and rows from redFrom, dark red 60..79 (35 from red), blue from 80. */
    static Bitmap field(int redFrom) {
        Bitmap src = Bitmap.createBitmap(160, 160, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 160; x++) {
            for (int y = 0; y < 160; y++) {
                // With field(150), rows 150..159 are red across the full width, joining the left
                // band to the right edge.
                src.setPixel(x, y, x < 60 || y >= redFrom ? RED : x < 80 ? DARK : BLUE);
            }
        }
        return src;
    }

    /** Opens MainActivity as ImageCropActivity's Next does, with the cursor LIFT above the finger and a 20 px brush. */
    void start(Bitmap src) {
        // The activity takes its source from this static field, so it is assigned before the
        // activity is built.
        BackgroundLoader.backgroundBitmap = src;
        // Runs AsyncTask work on the calling thread, so its results are in place once the main
        // looper is idled.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        controller = Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup();
        act = controller.get();
        idle();
        image = act.findViewById(R.id.drawingImageView);
        brush = act.findViewById(R.id.brushContainingView);
        // The tests then expect brush.offsetY to equal LIFT, which eraseUndoRedoNextAndRestore
        // asserts through the cursor position.
        seek(R.id.offsetSeekBar).setProgress(350 + LIFT);
        seek(R.id.widthSeekBar).setProgress(0);
    }

    void idle() {
        // idleFor advances the paused looper's clock, so messages delayed by up to 500 ms also
        // run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    SeekBar seek(int id) {
        return act.findViewById(id);
    }

    void tab(int i) {
        ((TabLayout) act.findViewById(R.id.tabLayout)).getTabAt(i).select();
    }

    int px(int x, int y) {
        return act.workingBitmap.getPixel(x, y);
    }

    void event(int action, float x, float y) {
        image.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    /** One-finger gesture whose edit lands lift above the finger, given in bitmap pixels. */
    void gesture(float lift, float... b) {
        // Translation and zoom are read once, before the first event, so every point of the
        // gesture uses the same mapping.
        PointF t = image.getTransform();
        float z = image.getCurrentZoom();
        int n = b.length;
        for (int i = 0; i < n; i += 2) {
            // Bitmap point (bx, by) goes to view point (t.x + bx * z, t.y + by * z + lift); with t
            // = (160, 155), z = 1 and lift 40, point (30, 100) becomes (190, 295). The first pair
            // is the DOWN, every later pair a MOVE.
            event(i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, t.x + b[i] * z, t.y + b[i + 1] * z + lift);
        }
        // The finger lifts at the last point, so a single pair is a tap; b needs at least one pair
        // or b[n - 2] is out of range.
        event(MotionEvent.ACTION_UP, t.x + b[n - 2] * z, t.y + b[n - 1] * z + lift);
    }

    /**
     * Pointer ids are 0 and 1 and both fingers share one height, so only the horizontal span
     * changes during a pinch.
     */
    MotionEvent two(int action, float x0, float x1, float y) {
        MotionEvent.PointerProperties[] pp = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        MotionEvent.PointerCoords[] pc = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
        for (int i = 0; i < 2; i++) {
            pp[i].id = i;
            pc[i].x = i == 0 ? x0 : x1;
            pc[i].y = y;
        }
        return MotionEvent.obtain(0, 0, action, 2, pp, pc, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    @Test
    public void eraseUndoRedoNextAndRestore() {
        PointF t = image.getTransform();
        assertEquals(1f, image.getCurrentZoom(), 0);
        // At zoom 1 the bitmap is centred: a view 480 wide gives t.x = (480 - 160) / 2 = 160.
        assertEquals((image.getWidth() - 160) / 2f, t.x, 0);
        assertEquals((image.getHeight() - 160) / 2f, t.y, 0);
        // a stroke whose cursor stays above the image changes nothing
        gesture(LIFT, 30, -30, 100, -30);
        // Nothing changed, so no undo step was recorded.
        assertFalse(act.undoButton.isEnabled());
        assertEquals(0, countClear());
        gesture(LIFT, 30, 40, 30, 100);
        // The brush view's centre follows the finger; subtracting offsetY gives the cursor, which
        // must sit on the stroke's last point (30, 100).
        assertEquals(30, brush.centerX - t.x, 0);
        assertEquals(100, brush.centerY - brush.offsetY - t.y, 0);
        Bitmap overlay = Bitmap.createBitmap(brush.getWidth(), brush.getHeight(), Bitmap.Config.ARGB_8888);
        brush.draw(new Canvas(overlay)); // the brush circle is drawn round the landing point
        // A pixel one radius right of the landing point must be painted, so the ring passes there.
        assertTrue(Color.alpha(overlay.getPixel((int) (t.x + 30 + brush.circleRadius), (int) (t.y + 100))) > 0);
        int[] all = pixels();
        for (int i = 0; i < all.length; i++) {
            int x = i % 160, y = i / 160;
            // d is the distance from (x, y) to the segment x = 30, 40 <= y <= 100; pixel (33, 30)
            // gives hypot(3, 10), about 10.4, inside the band where neither check applies.
            double d = Math.hypot(x - 30, Math.max(0, Math.max(40 - y, y - 100)));
            if (d < 7) assertTrue(Color.alpha(all[i]) < 8); // the brush edge is blurred by 1 px
            if (d > 14) assertEquals(x < 60 ? RED : x < 80 ? DARK : BLUE, all[i]);
        }
        assertEquals(0, px(30, 70));
        act.undoButton.performClick();
        // Undo brings back every erased pixel.
        assertEquals(0, countClear());
        act.redoButton.performClick();
        assertEquals(0, px(30, 70));

        // Next hands the edit on through the static MainActivity.resultBitmap and starts
        // BackgroundActivity.
        act.nextButton.performClick();
        idle();
        assertEquals(0, MainActivity.resultBitmap.getPixel(30, 70));
        assertEquals(RED, MainActivity.resultBitmap.getPixel(10, 70));
        Intent next = shadowOf(act).getNextStartedActivity();
        assertEquals(BackgroundActivity.class.getName(), next.getComponent().getClassName());

        tab(3); // Reset: the restore brush
        // Restores x = 30 from y 50 to 90, inside the erased strip.
        gesture(LIFT, 30, 50, 30, 90);
        assertEquals(RED, px(30, 70));
        tab(0);
        // Switching back to the eraser tab keeps the restored pixels.
        assertEquals(RED, px(30, 70));
        assertEquals(0, px(30, 35)); // erased beyond the restore stroke
    }

    int[] pixels() {
        int[] all = new int[160 * 160];
        // Stride 160 equals the width, so index i is pixel (i % 160, i / 160).
        act.workingBitmap.getPixels(all, 0, 160, 0, 0, 160, 160);
        return all;
    }

    /**
     * Counts fully transparent pixels; 0 is the tests' sign that nothing was erased.
     */
    int countClear() {
        int n = 0;
        for (int p : pixels()) {
            if (p == 0) n++;
        }
        return n;
    }

    @Test
    public void nextOnAScaledImageAgainAfterTheScreenWasStopped() {
        Bitmap big = Bitmap.createBitmap(400, 600, Bitmap.Config.ARGB_8888);
        big.eraseColor(RED);
        start(big); // edited at the screen's height, 470 px: scale 470 / 600
        assertEquals(470, act.workingBitmap.getHeight());
        gesture(LIFT, 100, 100, 100, 200);
        for (int pass = 0; pass < 2; pass++) {
            act.nextButton.performClick();
            idle();
            Bitmap result = MainActivity.resultBitmap; // full resolution
            assertEquals(600, result.getHeight());
            // Pixel (128, 192) maps to about (100.3, 150.4) in the 470 px working bitmap (128 *
            // 470 / 600, 192 * 470 / 600), the middle of the stroke.
            assertEquals(0, Color.alpha(result.getPixel(128, 192)));
            // Pixel (300, 500) maps to about (235, 392), far from the stroke.
            assertEquals(RED, result.getPixel(300, 500));
            controller.pause().stop().restart().start().resume(); // e.g. back from BackgroundActivity
        }
    }

    @Test
    public void autoFillThresholdAndLasso() {
        start(field(150)); // the red field touches the left and the right edge
        // Tab 1 is the fill tool; its taps land act.topOffset above the finger, not LIFT.
        tab(1);
        gesture(act.topOffset, 160, 80); // just past the right edge: no fill, no undo step
        idle();
        assertEquals(0, countClear());
        assertFalse(act.undoButton.isEnabled());
        gesture(act.topOffset, 30, 80); // a tap: the fill lands topOffset above the finger
        idle();
        assertEquals(0, px(30, 80));
        // The fill follows the red region into the bottom rows, so it reaches the bottom row and,
        // through rows 150..159, the right edge.
        assertEquals(0, px(59, 159));
        for (int y = 0; y < 160; y++) {
            assertEquals(0, px(0, y));
        }
        for (int y = 150; y < 160; y++) {
            assertEquals(0, px(159, y));
        }
        // A distance of 35 is outside the default threshold, so neither the dark band nor blue is
        // filled.
        assertEquals(DARK, px(60, 80));
        assertEquals(BLUE, px(100, 80));
        SeekBar threshold = seek(R.id.thresholdSeekBar);
        threshold.setProgress(50);
        // setProgress does not call onStopTrackingTouch, so the listener is called by hand; the
        // fill is then redone with the new threshold and no new tap.
        shadowOf(threshold).getOnSeekBarChangeListener().onStopTrackingTouch(threshold);
        idle();
        assertEquals(0, px(70, 80));
        assertEquals(BLUE, px(100, 80));
        gesture(act.topOffset, 100, -20); // tap off the image
        idle();
        assertEquals(BLUE, px(100, 80));

        tab(2); // lasso a square of the blue part
        // A closed square from (90, 20) to (150, 140); the last point repeats the first.
        gesture(LIFT, 90, 20, 150, 20, 150, 140, 90, 140, 90, 20);
        assertEquals(BLUE, px(120, 80));
        assertEquals(0, px(120, 10));
        // Outside the lasso is cleared, including blue at x 85, left of the square.
        assertEquals(0, px(85, 80));
    }

    @Test
    public void zoomAndPanKeepStrokesUnderTheCursor() {
        // Tab 4 only zooms and pans; countClear later confirms nothing was erased.
        tab(4);
        float y = image.getHeight() / 2f;
        event(MotionEvent.ACTION_DOWN, 60, y);
        // The pointer index in the action bits says finger 1 goes down; the fingers start 200 px
        // apart and spread 10 px each per step to 300 px.
        image.dispatchTouchEvent(two(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 60, 260, y));
        for (int i = 1; i <= 5; i++) {
            image.dispatchTouchEvent(two(MotionEvent.ACTION_MOVE, 60 - 10 * i, 260 + 10 * i, y));
        }
        image.dispatchTouchEvent(two(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 10, 310, y));
        event(MotionEvent.ACTION_UP, 10, y);
        float zoom = image.getCurrentZoom();
        assertTrue(zoom > 1.2f);
        PointF before = image.getTransform();
        event(MotionEvent.ACTION_DOWN, 100, 100);
        event(MotionEvent.ACTION_MOVE, 115, 110);
        event(MotionEvent.ACTION_UP, 115, 110);
        PointF after = image.getTransform();
        // A one-finger drag of (15, 10) moves the translation by exactly that much and leaves the
        // zoom alone.
        assertEquals(before.x + 15, after.x, 0.01);
        assertEquals(before.y + 10, after.y, 0.01);
        assertEquals(zoom, image.getCurrentZoom(), 0.001);
        assertEquals(0, countClear());

        tab(0);
        gesture(LIFT, 40, 60, 40, 90);
        Bitmap screen = Bitmap.createBitmap(image.getWidth(), image.getHeight(), Bitmap.Config.ARGB_8888);
        image.draw(new Canvas(screen));
        int cx = (int) brush.centerX, cy = (int) (brush.centerY - brush.offsetY);
        // The rendered screen is clear under the cursor after erasing at the new zoom.
        assertEquals(0, Color.alpha(screen.getPixel(cx, cy)));
        // At the finger, 40 px below the last cursor point, the image stays red.
        assertEquals(RED, screen.getPixel(cx, cy + 40));
        assertEquals(RED, screen.getPixel(cx + 20, cy));
    }

    @Test
    public void backgroundPopupSetsTheContainerBackground() {
        View container = act.findViewById(R.id.imageViewContainer);
        // Each row pairs a popup button with the drawable it must set.
        int[][] choices = {{R.id.white_bg, R.drawable.white_pattern}, {R.id.black_bg, R.drawable.black_pattern},
                {R.id.transparent_bg, R.drawable.pattern}};
        for (int[] c : choices) {
            act.findViewById(R.id.bg_button).performClick();
            PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            assertTrue(popup.isShowing());
            popup.getContentView().findViewById(c[0]).performClick();
            assertFalse(popup.isShowing());
            // Drawable instances differ on each getDrawable call, so their shared constant states
            // are compared instead.
            assertEquals(act.getDrawable(c[1]).getConstantState(), container.getBackground().getConstantState());
        }
    }
}
