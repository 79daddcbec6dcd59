/*
 * Robolectric shadow for the hidden PackageMonitor class whose register and unregister do nothing,
 * so code that registers a package monitor during tests reaches no package manager call.
 */
package com.dorlavex.gmu;

import android.content.Context;
import android.os.Handler;
import android.os.UserHandle;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Robolectric 4.18.1 on SDK 35 throws from IPackageManager.registerPackageMonitorCallback, which
 * every ActivityChooserModel (behind the menus' ShareActionProvider) calls; package changes never
 * happen here, so registering is a no-op. Applied to every test through robolectric.properties.
 */
@Implements(className = "com.android.internal.content.PackageMonitor", isInAndroidSdk = false)
public class ShadowPackageMonitor {

    /**
     * Empty body: nothing is registered, so the monitor never hears of a package change.
     */
    @Implementation
    protected void register(Context context, UserHandle user, Handler handler) {
    }

    @Implementation
    protected void unregister() {
    }
}
