// Stand-in for Google Play services' maps API: keeps markers, lines and camera; no tiles.
package com.google.android.gms.maps;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/** A fragment holding one map; its view is the stand-in's plain drawing of the map. */
public class MapFragment extends Fragment {
	private final GoogleMap map = new GoogleMap();

	/** The fragment's map (never null in the stand-in). */
	public final GoogleMap getMap() {
		// Google Play services' getMap returns null while the map is not ready yet.
		return map;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return map.engine.createView(inflater.getContext());
	}

	@Override
	public void onDestroyView() {
		map.engine.dropView();
		super.onDestroyView();
	}
}
