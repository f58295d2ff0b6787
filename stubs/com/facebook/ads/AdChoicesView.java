// Stand-in for the Facebook Audience Network SDK's com.facebook.ads.AdChoicesView (not served
// here): a plain empty View.
package com.facebook.ads;

import android.content.Context;
import android.view.View;

public class AdChoicesView extends View {

    public AdChoicesView(Context context, NativeAd nativeAd, NativeAdLayout nativeAdLayout) {
        super(context);
    }
}
