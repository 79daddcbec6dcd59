/*
 * Callback pair that reports to its implementer whether database initialization succeeded or
 * failed.
 */
package com.dorlavex.transitcore.utilities;

public interface DatabaseOpenedListener {
    void dbInitializeSuccess();
    void dbInitializeFail();
}
