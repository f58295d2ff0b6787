// Stand-in for the Facebook Audience Network SDK's com.facebook.ads.NativeAd (not served here),
// under the short member names ImagePickerActivity calls. There is no ad server: h() (load)
// answers "no fill" through the listener's error callback and no ad data is ever present.
package com.facebook.ads;

import android.content.Context;
import android.view.View;

import java.util.List;

public class NativeAd implements Ad {

    private NativeAdListener listener;

    public NativeAd(Context context, String placementId) {
    }

    public void setAdListener(NativeAdListener listener) {
        this.listener = listener;
    }

    /** Load: always "no fill". */
    public void h() {
        if (listener != null) {
            listener.a(this, AdError.NO_FILL);
        }
    }

    /** Unregisters the views of an earlier ad: nothing is ever registered. */
    public void s() {
    }

    /** Has a call to action. */
    public boolean j() {
        return false;
    }

    /** Title. */
    public String l() {
        return null;
    }

    /** Body. */
    public String m() {
        return null;
    }

    /** Call-to-action text. */
    public String n() {
        return null;
    }

    /** Social context. */
    public String o() {
        return null;
    }

    /** Sponsored label. */
    public String p() {
        return null;
    }

    public void registerViewForInteraction(View view, MediaView mediaView, AdIconView adIconView,
                                           List<View> clickableViews) {
    }
}
