// Stand-in for Google Play services' AppIndex: the entry points of the app indexing API.
package com.google.android.gms.appindexing;

import com.google.android.gms.common.api.Api;

/**
 * The app indexing API token and its API.
 */
public final class AppIndex {

    public static final Api API = new Api("AppIndex.API");

    public static final AppIndexApi AppIndexApi = new AppIndexApi();

    private AppIndex() {
    }
}
