// Stand-in for the Facebook Audience Network SDK's com.facebook.ads.Ad (not served here): the
// common type of the ads handed to the listeners.
package com.facebook.ads;

public interface Ad {
}
