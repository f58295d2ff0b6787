// Stand-in for the Facebook Audience Network SDK's com.facebook.ads.MediaView (not served here):
// a plain View, so native_ad_layout inflates.
package com.facebook.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class MediaView extends View {

    public MediaView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
