// Stand-in for the Facebook Audience Network SDK's com.facebook.ads.NativeAdListener (not served
// here), under the short member names ImagePickerActivity calls: a(Ad) loaded, a(Ad, AdError)
// error, b(Ad), c(Ad) and d(Ad) for the click, impression and media events the stand-in never sends.
package com.facebook.ads;

public interface NativeAdListener {

    void a(Ad ad);

    void a(Ad ad, AdError error);

    void b(Ad ad);

    void c(Ad ad);

    void d(Ad ad);
}
