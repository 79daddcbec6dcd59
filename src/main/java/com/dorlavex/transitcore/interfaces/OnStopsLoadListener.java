/*
 * Callback that hands a finished list of Stop objects to its implementer.
 */
package com.dorlavex.transitcore.interfaces;

import com.dorlavex.transitcore.models.Stop;

import java.util.List;

public interface OnStopsLoadListener {
	public void onFinish(List<Stop> stops);
}
