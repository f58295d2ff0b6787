/*
 * Collects candidate background images into static lists using AsyncTasks. GalleryImageTask fills
 * galleryPaths with MediaStore image paths and adds files already saved in the app's Backgrounds
 * folder to backgroundNames. ServerBackgroundTask reads a JSON catalogue and adds the remote paths
 * whose files are not yet in that folder. AssetBackgroundTask puts the names found in the assets
 * backgrounds folder ahead of the existing entries, so one list holds absolute file paths, remote
 * paths and asset names together. loadBackgrounds starts the gallery task and then the server
 * task. Under AsyncTask's default serial executor, the server task runs only after the gallery
 * task has finished.
 */
package com.selrolin.chooser.editor;

import android.annotation.TargetApi;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Outline;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.MediaStore;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewOutlineProvider;

import com.selrolin.backgrounderaser.editor.BackgroundContainerFragment;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class BackgroundLoader {

    /**
     * Static, so a single bitmap and a single loading flag are shared by every user of the class
     * in the process.
     */
    public static Bitmap backgroundBitmap = null;
    public static Boolean isLoading = false;

    /**
     * Address of the backgrounds catalogue JSON that ServerBackgroundTask reads.
     */
    public static String catalogueUrl = "https://www.backgrounds.example/api/getbackgrounds.json";

    /**
     * Both lists are filled from background threads. GalleryImageTask swaps in a new galleryPaths
     * on each run, and only AssetBackgroundTask replaces backgroundNames; the other tasks only
     * append to it.
     */
    public static List<String> galleryPaths = new ArrayList<>();
    public static List<String> backgroundNames = new ArrayList<>();

    /**
     * Ten fixed colours, parsed once when the class loads.
     */
    public static final int[] colorPalette = new int[]{
            Color.parseColor("#6952ea"),
            Color.parseColor("#ff887c"),
            Color.parseColor("#41ecae"),
            Color.parseColor("#52bcea"),
            Color.parseColor("#ea6152"),
            Color.parseColor("#ea52b0"),
            Color.parseColor("#5de16d"),
            Color.parseColor("#ffeb7b"),
            Color.parseColor("#284fde"),
            Color.parseColor("#88e9fe")};

    /**
     * Scales by the screen density and rounds to the nearest pixel; for example, 3 dp at density
     * 1.5 gives 4.5, which rounds to 5.
     */
    static int dpToPx(Context context, float dp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics()));
    }

    /**
     * Asset backgrounds are not loaded here; loadAssetBackgrounds has to be called separately for
     * those.
     */
    public static void loadBackgrounds(Context context) {

        GalleryImageTask galleryImageTask = new GalleryImageTask(context);
        galleryImageTask.execute();
        loadServerBackgrounds(context);

    }

    public static void loadServerBackgrounds(Context context) {
        ServerBackgroundTask serverBackgroundTask = new ServerBackgroundTask(context);
        serverBackgroundTask.execute();
    }

    public static void loadAssetBackgrounds(Context context) {
        AssetBackgroundTask assetBackgroundTask = new AssetBackgroundTask(context);
        assetBackgroundTask.execute();
    }

    private static class ServerBackgroundTask extends AsyncTask<Void, Void, Void> {

        private Context context;

        public ServerBackgroundTask(Context context) {
            this.context = context;

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        /**
         * Reads the whole response line by line and parses it as a JSON array of objects, each
         * holding a background string. Any failure, such as no network, bad JSON or a missing key,
         * is logged and ends the scan, but entries added before it stay in the list.
         */
        @Override
        protected Void doInBackground(Void... voids) {

            backgroundNames.size();

            try {
                URL url = new URL(catalogueUrl);
                InputStream inputStream = url.openConnection().getInputStream();
                StringBuilder stringBuilder = new StringBuilder();
                String line;

                // Closing the reader closes the stream too, also when the read fails.
                try (BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream))) {
                    while ((line = reader.readLine()) != null) {
                        stringBuilder.append(line + "\n");
                    }
                }

                String json_string = stringBuilder.toString();
                JSONArray jsonArray = new JSONArray(json_string);
                boolean exist = false;
                File filesDir = context.getFilesDir();
                File downloadDirectory = new File(filesDir, "Backgrounds");
                // mkdir creates only this last folder, which is enough because filesDir itself
                // already exists.
                if (!downloadDirectory.exists())
                    downloadDirectory.mkdir();

                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    String bgPath = jsonObject.getString("background");
                    // Keeps the text after the last slash, so a/b/sky.png gives sky.png; with no
                    // slash, lastIndexOf returns -1 and the whole path is kept.
                    String filename = bgPath.substring(bgPath.lastIndexOf("/") + 1, bgPath.length());
                    File file = new File(downloadDirectory, filename);

                    // Only list backgrounds that have not been downloaded yet
                    exist = file.exists();
                    if (!exist) {
                        // The contains check stops a repeated run from adding the same catalogue
                        // path twice.
                        if (!backgroundNames.contains(bgPath)) {
                            backgroundNames.add(bgPath);
                        }
                    }
                }
            } catch (Exception e) {

                Log.e("ServerBackThumbError", "" + e.getMessage());
            }

            return null;
        }


        @Override
        protected void onPostExecute(Void aVoid) {
            // This runs on the main thread even after a logged failure, so the adapter is
            // refreshed whether or not any names were added; it is skipped while no fragment
            // instance exists.
            if (BackgroundContainerFragment.getInstance() != null) {
                BackgroundContainerFragment.getInstance().refreshAdapter();
            }
        }
    }

    private static class AssetBackgroundTask extends AsyncTask<Void, Void, Void> {

        private Context context;

        public AssetBackgroundTask(Context context) {
            this.context = context;

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        /**
         * Rebuilds backgroundNames with the asset names first, followed by the earlier entries not
         * already among them, so duplicates are dropped. If listing the assets fails,
         * backgroundNames is left unchanged.
         */
        @Override
        protected Void doInBackground(Void... voids) {

            try {
                // subList returns a view over the old list object. Because backgroundNames is then
                // pointed at a new list rather than changed, the view still yields the earlier
                // entries.
                List<String> tmpBackgroundNames = backgroundNames.subList(0, backgroundNames.size());

                // Asset backgrounds come first, followed by the previously known entries
                String[] files = context.getAssets().list("backgrounds");
                backgroundNames = new ArrayList<String>(Arrays.asList(files));

                for (String backgroundName : tmpBackgroundNames) {
                    if (!backgroundNames.contains(backgroundName)) {
                        backgroundNames.add(backgroundName);
                    }
                }

            } catch (Exception ex) {
                Log.e("Assets Error", "" + ex.getMessage());
            }

            return null;
        }


        @Override
        protected void onPostExecute(Void aVoid) {

        }
    }

    private static class GalleryImageTask extends AsyncTask<Void, Void, Void> {

        private Context context;

        public GalleryImageTask(Context context) {
            this.context = context;

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        /**
         * Queries external images, newest first by date taken, and collects the file path column
         * from every row.
         */
        @Override
        protected Void doInBackground(Void... voids) {

            Uri uri;
            Cursor cursor;

            int columnIndexData, columnIndexFolderName;

            String absolutePathOfImage = null;
            uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;

            String[] projection = {MediaStore.MediaColumns.DATA, MediaStore.Images.Media.BUCKET_DISPLAY_NAME};

            cursor = context.getContentResolver().query(uri, projection, null,
                    null, "datetaken DESC");

            columnIndexData = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA);
            columnIndexFolderName = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);

            // A fresh list on each run, so running again does not duplicate gallery paths.
            galleryPaths = new ArrayList<>();

            while (cursor.moveToNext()) {
                absolutePathOfImage = cursor.getString(columnIndexData);
                galleryPaths.add(absolutePathOfImage);
            }
            cursor.close();

            File filesDir = context.getFilesDir();
            File downloadDirectory = new File(filesDir, "Backgrounds");
            if (downloadDirectory.exists()) {
                // Saved files are added by absolute path. These are the same files that
                // ServerBackgroundTask finds present by name, so it leaves their catalogue paths
                // out.
                for (File file : downloadDirectory.listFiles()) {
                    if (!backgroundNames.contains(file.getAbsolutePath())) {
                        backgroundNames.add(file.getAbsolutePath());
                    }
                }
            }

            return null;
        }


        @Override
        protected void onPostExecute(Void aVoid) {

        }
    }

    /**
     * ViewOutlineProvider exists only from API 21, hence the target annotation. The outline is a
     * fixed rectangle from the given width and height in view coordinates, not the view's measured
     * size.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    static class RoundedPhoneOutline extends ViewOutlineProvider {

        int width, height;

        RoundedPhoneOutline(int width, int height) {
            this.width = width;
            this.height = height;
        }

        @Override
        public void getOutline(View view, Outline outline) {

            outline.setRect(0, 0, width, height);
        }
    }
}
