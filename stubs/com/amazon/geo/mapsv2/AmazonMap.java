// Stand-in for Amazon's maps API (com.amazon.geo.mapsv2): keeps markers and camera; no tiles.
package com.amazon.geo.mapsv2;

import com.dorlavex.transitcore.stubs.maps.MapEngine;
import com.amazon.geo.mapsv2.model.CameraPosition;
import com.amazon.geo.mapsv2.model.LatLng;
import com.amazon.geo.mapsv2.model.Marker;
import com.amazon.geo.mapsv2.model.MarkerOptions;

import java.util.List;

/** The map: markers, camera and listeners, kept by a {@link MapEngine}. */
public final class AmazonMap {
	final MapEngine engine = new MapEngine();
	private OnCameraChangeListener cameraChangeListener;
	private OnMarkerClickListener markerClickListener;

	AmazonMap() {
		engine.setResizeListener(new Runnable() {
			@Override
			public void run() {
				notifyCameraChange();
			}
		});
	}

	public interface OnCameraChangeListener {
		void onCameraChange(CameraPosition position);
	}

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	public final Marker addMarker(MarkerOptions options) {
		return new Marker(engine, options);
	}

	/** Removes all markers. */
	public final void clear() {
		engine.clear();
	}

	/**
	 * Changes the camera at once, then tells the camera-change listener once the view is laid out
	 * (the listener is also told when the view gets or changes its size).
	 */
	public final void moveCamera(CameraUpdate update) {
		engine.apply(update.move);
		if (engine.isLaidOut()) {
			notifyCameraChange();
		}
	}

	private void notifyCameraChange() {
		OnCameraChangeListener l = cameraChangeListener;
		if (l != null) {
			l.onCameraChange(getCameraPosition());
		}
	}

	public final CameraPosition getCameraPosition() {
		MapEngine.Camera c = engine.camera();
		return new CameraPosition(new LatLng(c.lat, c.lon), c.zoom, 0, 0);
	}

	public final void setOnCameraChangeListener(OnCameraChangeListener listener) {
		cameraChangeListener = listener;
	}

	public final void setOnMarkerClickListener(OnMarkerClickListener listener) {
		markerClickListener = listener;
	}

	/** Ignored: the stand-in has no location layer. */
	public final void setMyLocationEnabled(boolean enabled) {
	}

	public final Projection getProjection() {
		return new Projection(engine);
	}

	/** Stand-in hook: the current markers, in the order added. */
	public final List<Marker> getMarkers() {
		return engine.markers(Marker.class);
	}

	/** Stand-in hook for a user's tap on a marker: calls the marker-click listener, returns its result. */
	public final boolean performMarkerClick(Marker marker) {
		OnMarkerClickListener l = markerClickListener;
		// Without a listener this returns false. In the library, false also lets the map do its
		// default handling of the click: it centres on the marker and opens its info window. This
		// stub never does that.
		return l != null && l.onMarkerClick(marker);
	}
}
