/*
 * Tests the start screen: the rate dialog shown on Back, the privacy and more-apps links, and the
 * storage permission result. start() builds the activity and drops what onCreate started, so later
 * getNextStartedActivity calls see only what the test's own action opens. assertView checks that
 * an action opened a URL with ACTION_VIEW; find() searches the dialog's view tree depth first for
 * the rating bar or a button by its label.
 */
package com.selrolin.chooser.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RatingBar;

import com.selrolin.auto.background.changer.PickerImageActivity;
import com.selrolin.auto.background.changer.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/** The start screen as the launcher starts it. */
@RunWith(RobolectricTestRunner.class)
public class ImagePickerActivityTest {

    private static ImagePickerActivity start() {
        ImagePickerActivity activity = Robolectric.buildActivity(ImagePickerActivity.class).setup().get();
        // Drops the storage request that onCreate starts.
        shadowOf(activity).clearNextStartedActivities();
        return activity;
    }

    private static void assertView(ImagePickerActivity activity, String url) {
        // getNextStartedActivity removes what it returns, so each opened page is checked once.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(url, intent.getDataString());
    }

    private static View find(View view, Class<?> type, String text) {
        // A label is matched only when given, and then the view is cast to Button, so type must be
        // Button or a subclass.
        if (type.isInstance(view) && (text == null || text.equals(((Button) view).getText().toString()))) {
            return view;
        }
        // A leaf view is no ViewGroup, so the loop ends at once and the search moves on.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), type, text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Back, then a rating (none when 0), then a button of the rate dialog. */
    private static ImagePickerActivity answerRateDialog(float rating, String button) {
        ImagePickerActivity activity = start();
        activity.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Back shows the dialog instead of finishing.
        assertTrue(dialog.isShowing() && !activity.isFinishing());
        View root = dialog.getWindow().getDecorView();
        if (rating > 0) {
            ((RatingBar) find(root, RatingBar.class, null)).setRating(rating);
            // A positive rating opens the store page for this package at once, before any button
            // is pressed.
            assertView(activity, "https://play.google.com/store/apps/details?id=" + activity.getPackageName());
        }
        find(root, Button.class, button).performClick();
        return activity;
    }

    @Test
    public void backOpensRateDialogWhoseRatingOpensTheStoreAndWhoseButtonsFinish() {
        // Ratings 3 and 2 both open the store inside answerRateDialog, and Rate Us then finishes;
        // Later with no rating also finishes.
        assertTrue(answerRateDialog(3, "Rate Us").isFinishing());
        assertTrue(answerRateDialog(2, "Rate Us").isFinishing());
        assertTrue(answerRateDialog(0, "Later").isFinishing());
    }

    @Test
    public void privacyOpensItsPageAndMoreAppsNeedsANetwork() {
        ImagePickerActivity activity = start();
        activity.findViewById(R.id.privacy).performClick();
        assertView(activity, "https://apps.example/privacy/");

        ShadowConnectivityManager connectivity = shadowOf(
                (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE));
        // A connected Wi-Fi network is active for the first more-apps tap.
        connectivity.setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        activity.findViewById(R.id.moreapps).performClick();
        assertView(activity, "https://play.google.com/store/apps/developer?id=ExampleDeveloper");

        // With no active network, more apps starts nothing and shows a toast.
        connectivity.setActiveNetworkInfo(null);
        activity.findViewById(R.id.moreapps).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals("No Internet Available", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void storageDenialToastsAndGrantOpensThePicker() {
        ImagePickerActivity activity = start();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // The request code is 0, which both results below pass back.
        assertEquals(0, request.requestCode);
        activity.onRequestPermissionsResult(0, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("Sheet is useless without access to external storage :/", ShadowToast.getTextOfLatestToast());
        // A denial starts no activity.
        assertNull(shadowOf(activity).getNextStartedActivity());

        // A grant also loads the device's photos and the catalogue: no photos, nothing listens.
        Robolectric.setupContentProvider(BackgroundCatalogueTest.MediaProvider.class, "media");
        // Nothing listens on port 0, so the catalogue request made after the grant fails.
        BackgroundLoader.catalogueUrl = "http://127.0.0.1:0/api/getbackgrounds.json";
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        activity.onRequestPermissionsResult(0, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(PickerImageActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
