/*
 * Callback interface that receives a prediction as one string.
 */
package com.dorlavex.transitcore.services;

public interface OnPredictionReadyListener {
    public void onPredictionReady(String prediction);
}
