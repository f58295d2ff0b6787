// Stand-in for the Facebook Audience Network SDK's com.facebook.ads.NativeAdLayout (not served
// here): a plain ViewGroup the ad layout is added to.
package com.facebook.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class NativeAdLayout extends FrameLayout {

    public NativeAdLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
