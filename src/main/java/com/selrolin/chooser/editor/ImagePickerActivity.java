/*
 * Runs the start screen that leads to the image picker. onCreate sets up a native ad, an
 * interstitial, a privacy link, a more-apps link and the picker button, and asks for write access
 * to external storage. The picker button shows the interstitial when one is loaded and otherwise
 * goes straight on; either way the storage check decides between asking for permission and opening
 * PickerImageActivity. Every permission request uses request code 0, so onRequestPermissionsResult
 * treats the startup request and the button request alike. A back press opens a rating dialog, and
 * the dialog's callbacks are what call finish.
 */
package com.selrolin.chooser.editor;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.codemybrainsout.ratingdialog.RatingDialog;
import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.AdIconView;
import com.facebook.ads.AudienceNetworkAds;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdLayout;
import com.facebook.ads.NativeAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.selrolin.auto.background.changer.PickerImageActivity;
import com.selrolin.auto.background.changer.R;

import java.util.ArrayList;
import java.util.List;

public final class ImagePickerActivity extends AppCompatActivity {

    private Uri mediaUri = null;

    private NativeAdLayout adContainer;
    private NativeAd nativeAd;
    private LinearLayout nativeAdView;

    /**
     * Created and loaded once in onCreate; the picker button checks isLoaded and attaches its
     * close listener on each click.
     */
    InterstitialAd interstitialAd;

    private void populateNativeAd(@NonNull NativeAd nativeAd) {

        // Drops views bound by an earlier registration of this ad before the new ones are bound.
        nativeAd.unregisterView();

        adContainer = findViewById(R.id.native_ad_container);
        LayoutInflater inflater = LayoutInflater.from(ImagePickerActivity.this);
        // Inflated with attachToRoot false so the layout params come from adContainer, then added
        // explicitly on the next line.
        nativeAdView = (LinearLayout) inflater.inflate(R.layout.native_ad_layout, adContainer, false);
        adContainer.addView(nativeAdView);

        LinearLayout adChoicesContainer = findViewById(R.id.ad_choices_container);
        AdChoicesView adChoicesView = new AdChoicesView(ImagePickerActivity.this, nativeAd, adContainer);
        // Clearing first keeps a single AdChoices view in its container if this runs again.
        adChoicesContainer.removeAllViews();
        adChoicesContainer.addView(adChoicesView, 0);


        AdIconView nativeAdIcon = nativeAdView.findViewById(R.id.native_ad_icon);
        TextView nativeAdTitle = nativeAdView.findViewById(R.id.native_ad_title);
        MediaView nativeAdMedia = nativeAdView.findViewById(R.id.native_ad_media);
        TextView nativeAdSocialContext = nativeAdView.findViewById(R.id.native_ad_social_context);
        TextView nativeAdBody = nativeAdView.findViewById(R.id.native_ad_body);
        TextView sponsoredLabel = nativeAdView.findViewById(R.id.native_ad_sponsored_label);
        Button nativeAdCallToAction = nativeAdView.findViewById(R.id.native_ad_call_to_action);

        // Setting the Text.
        nativeAdCallToAction.setText(nativeAd.getAdCallToAction());
        // INVISIBLE rather than GONE keeps the button's space in the layout when the ad has no
        // call to action.
        nativeAdCallToAction.setVisibility(nativeAd.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);
        nativeAdTitle.setText(nativeAd.getAdvertiserName());
        nativeAdSocialContext.setText(nativeAd.getAdSocialContext());
        nativeAdBody.setText(nativeAd.getAdBodyText());
        sponsoredLabel.setText(nativeAd.getSponsoredTranslation());

        // Only the title and the call-to-action button are clickable.
        List<View> clickableViews = new ArrayList<>();
        clickableViews.add(nativeAdTitle);
        clickableViews.add(nativeAdCallToAction);
        // Binds the inflated layout to the ad, handing it the media and icon views to fill.
        nativeAd.registerViewForInteraction(nativeAdView, nativeAdMedia, nativeAdIcon, clickableViews);

    }

    /**
     * Returns false when there is no active network, because getActiveNetworkInfo then returns
     * null; otherwise it returns whether that network reports itself connected.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    private void loadNativeAd() {

        // Each call replaces the field, and the listener below compares incoming ads against it.
        nativeAd = new NativeAd(this, "YOUR_PLACEMENT_ID");
        nativeAd.setAdListener(new NativeAdListener() {
            @Override
            public void onAdLoaded(Ad ad) {
                // Ignores a load event for any ad that is no longer the current field, for example
                // after loadNativeAd ran twice, so only the newest ad is populated.
                if (nativeAd == null || nativeAd != ad) {
                    return;
                }
                populateNativeAd(nativeAd);
            }

            // Errors, clicks, impressions and media downloads are left unhandled; on error nothing
            // is populated.
            @Override
            public void onError(Ad ad, AdError error) {

            }

            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }

            @Override
            public void onMediaDownloaded(Ad ad) {

            }
        });
        nativeAd.loadAd();

    }

    /**
     * Returns false below API 16, so older devices go straight to the picker. Otherwise it returns
     * true while WRITE_EXTERNAL_STORAGE is not granted.
     */
    private boolean needsStoragePermission() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && ActivityCompat.checkSelfPermission(
                this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED;
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void requestStoragePermission() {

        ActivityCompat.shouldShowRequestPermissionRationale(
                this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Request code 0 is the one onRequestPermissionsResult matches, and the startup request in
        // onCreate uses it too.
        ActivityCompat.requestPermissions(this,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 0);

    }

    private void showRateDialog()
    {

        Drawable d = ContextCompat.getDrawable(this,R.drawable.ic_launcher);
        // The full store web URL, which every "rate" path opens.
        final String storeUrl =  "https://play.google.com/store/apps/details?id="+this.getPackageName();

        // The rating library compares the chosen rating with threshold(3.0f) to pick between the
        // cleared and failed callbacks; session(2) is also handed to it.
        new RatingDialog.Builder(this)
                .icon(d)
                .session(2)
                .threshold(3.0f)
                .title("How was your experience with us?")
                .titleTextColor(R.color.black)
                .positiveButtonText("Rate Us")
                .negativeButtonText("Later")
                .positiveButtonTextColor(R.color.primaryColor)
                .negativeButtonTextColor(R.color.grey_500)
                .ratingBarColor(R.color.filter_color_brown)
                .playstoreUrl(storeUrl)
                .onThresholdCleared(new RatingDialog.Builder.RatingThresholdClearedListener() {
                    @Override
                    public void onThresholdCleared(RatingDialog dialog, float rate, boolean thankUser) {
                        // A rating that clears the threshold closes the activity, completing the
                        // back press that opened the dialog.
                        finish();

                    }
                })
                .onThresholdFailed(new RatingDialog.Builder.RatingThresholdFailedListener() {
                    @Override
                    public void onThresholdFailed(RatingDialog dialog, float rate, boolean thankUser) {
                        dialog.dismiss();
                        // Dismissing before finish avoids leaving the dialog's window attached to
                        // a finishing activity.
                        finish();

                    }
                })
                .onRatingChanged(new RatingDialog.Builder.RatingDialogListener() {
                    @Override
                    public void onRatingSelected(float rate, boolean thankUser) {
                        // If no app can handle the store URL, the exception is swallowed and the
                        // tap does nothing.
                        try {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(storeUrl)));
                        } catch (android.content.ActivityNotFoundException anfe) {

                        }
                    }
                })
                .onRatingBarFormSumbit(new RatingDialog.Builder.RatingDialogFormListener() {
                    @Override
                    public void onFormSubmitted(String badRating) {

                        // Uses the same store link and silent fallback as rating selection; the
                        // badRating text is not read here.
                        try {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(storeUrl)));
                        } catch (android.content.ActivityNotFoundException anfe) {

                        }
                    }
                })
                .onNegativeButtonClicked(new RatingDialog.Builder.RatingDialogNegativeListener() {
                    @Override
                    public void onNegativeButtonClicked() {
                        // Pressing Later closes the activity, so back followed by Later leaves the
                        // screen without rating.
                        finish();
                    }
                })
                .onIconClicked(new RatingDialog.Builder.RatingDialogIconListener() {
                    @Override
                    public void onIconClicked() {
                        try {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(storeUrl)));
                        } catch (android.content.ActivityNotFoundException anfe) {

                        }                    }
                })
                .build()
                .show();

    }

    private void loadInterstitialAd()
    {
        // A default request with no extra targeting; onCreate sets the unit ID before calling
        // this.
        AdRequest adRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);
    }


    @Override
    public void onBackPressed() {
        // super is not called, so back alone does not finish the activity; the dialog callbacks
        // do.
        showRateDialog();
    }

    @Override
    protected void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set before any findViewById below.
        setContentView(R.layout.activity_image_picker);

        // Audience Network is initialised before the native ad load that follows.
        AudienceNetworkAds.initialize(this);

        loadNativeAd();

        ImageView privacy = findViewById(R.id.privacy);

        privacy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                final Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("https://apps.example/privacy/"));
                startActivity(intent);
            }
        });

        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId("YOUR_AD_UNIT_ID");
        loadInterstitialAd();

        findViewById(R.id.image_picker_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {

                    // Once the interstitial is closed, continue to the picker.
                    interstitialAd.setAdListener(new AdListener() {
                        @Override
                        public void onAdClosed() {

                            // Takes the same branch as the not-loaded path below. After a
                            // permission request, the picker opens later from
                            // onRequestPermissionsResult if access is granted.
                            if (needsStoragePermission()) {
                                requestStoragePermission();
                            } else {
                                final Intent intent = new Intent(ImagePickerActivity.this, PickerImageActivity.class);
                                startActivity(intent);
                            }
                        }

                    });


                // The listener is replaced before show on every click, so the close handler
                // belongs to the latest click. With no loaded ad, the user continues without
                // waiting.
                if (interstitialAd.isLoaded()) {
                    interstitialAd.show();

                } else {

                   if (needsStoragePermission()) {
                    requestStoragePermission();
                     } else {
                    final Intent intent = new Intent(ImagePickerActivity.this, PickerImageActivity.class);
                    startActivity(intent);
                     }
                }


            }
        });





        findViewById(R.id.moreapps).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {


                // Opens the store developer page only when a connection is reported; otherwise a
                // short toast is shown.
                if (isNetworkAvailable(ImagePickerActivity.this)) {

                final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/developer?id=ExampleDeveloper"));
                startActivity(intent);
                }
                else
                    Toast.makeText(ImagePickerActivity.this, "No Internet Available", Toast.LENGTH_SHORT).show();

            }
        });

        // On API 23+ without write access, backgrounds load only after a grant arrives in
        // onRequestPermissionsResult; otherwise they load right away.
        if( Build.VERSION.SDK_INT >= 23 && checkSelfPermission( "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED ) {
            requestPermissions(new String[] {"android.permission.WRITE_EXTERNAL_STORAGE"}, 0);
        } else {
            BackgroundLoader.loadBackgrounds(getApplicationContext());
        }


        // Asset backgrounds load on every create, whatever the permission state.
        BackgroundLoader.loadAssetBackgrounds(this);
    }


    @TargetApi(23)
    @Override
    public void onRequestPermissionsResult(final int requestCode,
                                           final String[] permissions, final int[] grantResults) {

        // A grant from either the startup request or requestStoragePermission opens the picker.
        if (requestCode == 0) {
            // An empty array, as when the permission dialog is dismissed, falls through to the
            // denial toast.
            if (grantResults.length == 1 &&
                    grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startActivity(new Intent(this, PickerImageActivity.class));
                BackgroundLoader.loadBackgrounds(getApplicationContext());
            } else {
                Toast.makeText(this, "Sheet is useless without access to external storage :/",
                        Toast.LENGTH_SHORT).show();
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }


}
