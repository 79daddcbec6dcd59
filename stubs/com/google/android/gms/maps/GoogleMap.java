// Stand-in for Google Play services' maps API: keeps markers, lines and camera; no tiles.
package com.google.android.gms.maps;

import com.dorlavex.transitcore.stubs.maps.MapEngine;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.List;

/** The map: markers, lines, camera and listeners, kept by a {@link MapEngine}. */
public final class GoogleMap {
	final MapEngine engine = new MapEngine();
	private final UiSettings uiSettings = new UiSettings();
	private OnCameraChangeListener cameraChangeListener;
	private OnMarkerClickListener markerClickListener;

	GoogleMap() {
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

	public final Polyline addPolyline(PolylineOptions options) {
		return new Polyline(engine, options);
	}

	/** Removes all markers and lines. */
	public final void clear() {
		engine.clear();
	}

	/**
	 * Changes the camera at once, then tells the camera-change listener once the view is laid out
	 * (the listener is also told when the view gets or changes its size).
	 */
	public final void moveCamera(CameraUpdate update) {
		// The move is applied even before the view is laid out, while Google Maps throws
		// IllegalStateException when a newLatLngBounds(bounds, padding) update is applied to a map
		// that has no size yet.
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

	/** Ignored: the visible region is the whole view. */
	public final void setPadding(int left, int top, int right, int bottom) {
	}

	/** Ignored: no traffic layer. */
	public final void setTrafficEnabled(boolean enabled) {
	}

	public final UiSettings getUiSettings() {
		return uiSettings;
	}

	public final Projection getProjection() {
		return new Projection(engine);
	}

	/** Stand-in hook: the current markers, in the order added. */
	public final List<Marker> getMarkers() {
		return engine.markers(Marker.class);
	}

	/** Stand-in hook: the current lines, in the order added. */
	public final List<Polyline> getPolylines() {
		return engine.lines(Polyline.class);
	}

	/** Stand-in hook for a user's tap on a marker: calls the marker-click listener, returns its result. */
	public final boolean performMarkerClick(Marker marker) {
		OnMarkerClickListener l = markerClickListener;
		// With no listener, or one that returns false, nothing more happens here, while Google
		// Maps then centres the camera on the marker and opens its info window.
		return l != null && l.onMarkerClick(marker);
	}
}
