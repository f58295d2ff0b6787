// Stand-in for the Facebook Audience Network SDK's initialiser, called as com.facebook.ads.g.a
// (not served here). The stand-in ads need no set-up, so it does nothing.
package com.facebook.ads;

import android.content.Context;

public final class g {

    private g() {
    }

    public static void a(Context context) {
    }
}
