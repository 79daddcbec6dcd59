// Stand-in for Google Play services' app indexing Action: a plain record of what the user views.
package com.google.android.gms.appindexing;

import android.net.Uri;

/**
 * A user action (such as viewing a page) that the app reports to app indexing.
 */
public final class Action {

    private final String mType;
    private final String mTitle;
    private final Uri mWebUrl;
    private final Uri mAppUri;

    private Action(String type, String title, Uri webUrl, Uri appUri) {
        mType = type;
        mTitle = title;
        mWebUrl = webUrl;
        mAppUri = appUri;
    }

    public static Action newAction(String type, String title, Uri webUrl, Uri appUri) {
        return new Action(type, title, webUrl, appUri);
    }

    @Override
    public String toString() {
        return "Action{" + mType + ", " + mTitle + ", web=" + mWebUrl + ", app=" + mAppUri + "}";
    }
}
