/*
 * Treats null and whitespace-only text, such as "  ", as empty.
 */
package com.dorlavex.transitcore.utilities;

public class StringHelper {
    public static boolean isNullOrEmptyTrimmed(String string) {
        return string == null || string.trim().equals("");
    }

}
