// Stand-in for OpenIAB's Logger: only the switch that the app sets.
package org.onepf.oms.util;

/**
 * Turns the billing library's logging on or off.
 */
public final class Logger {

    private static boolean sLoggable;

    private Logger() {
    }

    public static void setLoggable(boolean loggable) {
        sLoggable = loggable;
    }
}
