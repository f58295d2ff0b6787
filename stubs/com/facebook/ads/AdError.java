// Stand-in for the Facebook Audience Network SDK's com.facebook.ads.AdError (not served here).
// The stand-in ads only ever report NO_FILL, since there is no ad server.
package com.facebook.ads;

public class AdError {

    static final AdError NO_FILL = new AdError("No fill");

    private final String errorMessage;

    private AdError(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
