// Stand-in for Google Mobile Ads' com.google.android.gms.ads.AdListener (not served here), with
// the one callback ImagePickerActivity overrides: c(), the ad was closed.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void c() {
    }
}
