// Stand-in for Google Play services' AdRequest: an empty ad request.
package com.google.android.gms.ads;

/**
 * A request for an ad.
 */
public final class AdRequest {

    private AdRequest() {
    }

    /**
     * Builds a request.
     */
    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
