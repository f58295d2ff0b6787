/*
 * Tests the online background catalogue against a local HTTP server that serves PNGs from a cache
 * folder. setUp writes two catalogue images and one already-downloaded copy, resets the static
 * BackgroundLoader.backgroundNames to the bundled asset names and registers an empty media
 * provider so the device-photo query yields no rows. loadCatalogue sets the static URL, starts the
 * load and idles the main looper; the tests then compare the shared name list, and the second test
 * drives BackgroundActivity's list to download and show an entry.
 */
package com.selrolin.chooser.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.selrolin.auto.background.changer.R;
import com.selrolin.backgrounderaser.editor.BackgroundActivity;
import com.selrolin.backgrounderaser.editor.MainActivity;
import com.selrolin.stubs.BackgroundsCatalogueServer;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The online catalogue, served by the stand-in server on this machine. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundCatalogueTest {

    /** The device's MediaStore, with no photos. */
    public static class MediaProvider extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // An empty cursor with the requested columns gives a device with no photos.
            return new MatrixCursor(projection);
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    private final Context context = RuntimeEnvironment.getApplication();
    private HttpServer server;
    private String files;

    /**
     * Writes a 30x20 PNG of one colour, whose centre pixel (15, 10) the last test samples.
     */
    private static void save(File file, int color) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    @Before
    public void setUp() throws Exception {
        File folder = new File(context.getCacheDir(), "catalogue");
        File downloaded = new File(context.getFilesDir(), "Backgrounds");
        // Both folders must be created here; the test fails if either already exists.
        assertTrue(folder.mkdirs() && downloaded.mkdirs());
        save(new File(folder, "sky.png"), Color.BLUE);
        save(new File(folder, "sea.png"), Color.GREEN);
        save(new File(downloaded, "sea.png"), Color.GREEN);
        // Port 0 lets the system choose a free port, read back from getAddress() below.
        server = BackgroundsCatalogueServer.start(0, folder);
        files = "http://127.0.0.1:" + server.getAddress().getPort() + "/backgrounds/";
        // Resets the shared static list, which an earlier load may have grown.
        BackgroundLoader.backgroundNames = new ArrayList<>(Arrays.asList(context.getAssets().list("backgrounds")));
        Robolectric.setupContentProvider(MediaProvider.class, "media");
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @After
    public void tearDown() {
        // A delay of 0 stops the server without waiting for open exchanges.
        server.stop(0);
    }

    private void loadCatalogue(String url) {
        BackgroundLoader.catalogueUrl = url;
        BackgroundLoader.loadBackgrounds(context);
        // 100 ms of looper time lets the callbacks posted by the load run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    @Test
    public void catalogueListsEntriesNotYetDownloadedAndANonJsonAnswerChangesNothing() {
        List<String> before = new ArrayList<>(BackgroundLoader.backgroundNames);
        // A file already in files/Backgrounds is listed after the bundled names by its absolute
        // path.
        before.add(new File(context.getFilesDir(), "Backgrounds/sea.png").getAbsolutePath());
        // This URL answers with a PNG, not JSON, so only the downloaded file is added.
        loadCatalogue(files + "sky.png");
        assertEquals(before, BackgroundLoader.backgroundNames);

        loadCatalogue("http://127.0.0.1:" + server.getAddress().getPort() + "/api/getbackgrounds.json");
        // The JSON catalogue adds only sky.png because sea.png is already downloaded; list
        // equality also checks order, and the downloaded file is not listed twice.
        before.add(files + "sky.png");
        assertEquals(before, BackgroundLoader.backgroundNames);
    }

    @Test
    public void choosingAnOnlineEntryOnTheBackgroundTabDownloadsAndAppliesIt() {
        loadCatalogue("http://127.0.0.1:" + server.getAddress().getPort() + "/api/getbackgrounds.json");
        int position = BackgroundLoader.backgroundNames.indexOf(files + "sky.png");
        // BackgroundActivity shows the eraser's result, so a blank 10x10 bitmap is supplied.
        MainActivity.resultBitmap = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
        BackgroundActivity activity = Robolectric.buildActivity(BackgroundActivity.class).setup().get();
        ((TabLayout) activity.findViewById(R.id.tabLayout)).getTabAt(1).select();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        RecyclerView list = (RecyclerView) activity.getSupportFragmentManager()
                .findFragmentById(R.id.backgroudnContainer).getView();
        tap(list, position);

        File file = new File(context.getFilesDir(), "Backgrounds/sky.png");
        assertTrue(file.exists());
        // The online entry is replaced in place by its local path, so the position stays valid for
        // later taps.
        assertEquals(file.getAbsolutePath(), BackgroundLoader.backgroundNames.get(position));
        assertEquals(Color.BLUE, shownCentre(activity));
        tap(list, 1); // bg_green, then the downloaded file again
        assertTrue(shownCentre(activity) != Color.BLUE);
        tap(list, position);
        // Choosing the downloaded entry again shows the saved file's own centre colour.
        assertEquals(BitmapFactory.decodeFile(file.getPath()).getPixel(15, 10), shownCentre(activity));
    }

    private static void tap(RecyclerView list, int position) {
        // Scrolling first binds a view holder; findViewHolderForAdapterPosition returns null for
        // positions not laid out.
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private static int shownCentre(BackgroundActivity activity) {
        // The chosen background is set on the collage view as a BitmapDrawable.
        Bitmap shown = ((BitmapDrawable) activity.findViewById(R.id.collageBgView).getBackground()).getBitmap();
        return shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2);
    }
}
