// Stand-in for Amazon's maps API (com.amazon.geo.mapsv2): keeps markers and camera; no tiles.
package com.amazon.geo.mapsv2;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/** A fragment holding one map; its view is the stand-in's plain drawing of the map. */
public class MapFragment extends Fragment {
	private final AmazonMap map = new AmazonMap();

	/** The fragment's map (never null in the stand-in). */
	public final AmazonMap getMap() {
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
