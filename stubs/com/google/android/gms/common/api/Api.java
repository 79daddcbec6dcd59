// Stand-in for Google Play services' Api: the token that names an API added to a GoogleApiClient.
package com.google.android.gms.common.api;

/**
 * Names one API (location, app indexing...) that a client can use.
 */
public final class Api {

    private final String mName;

    public Api(String name) {
        mName = name;
    }

    @Override
    public String toString() {
        return "Api{" + mName + "}";
    }
}
