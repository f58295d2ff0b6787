// Stand-in for Google Mobile Ads' com.google.android.gms.ads.InterstitialAd (not served here),
// under the short names ImagePickerActivity calls. There is no ad server: nothing ever loads,
// a() ("is loaded") stays false and b() (show) does nothing.
package com.google.android.gms.ads;

import android.content.Context;

public final class InterstitialAd {

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    /** Nothing is ever shown, so the listener is never called. */
    public void setAdListener(AdListener adListener) {
    }

    public void loadAd(AdRequest adRequest) {
    }

    public boolean a() {
        return false;
    }

    public void b() {
    }
}
