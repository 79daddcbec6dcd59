// Stand-in for Google Play services' maps API: keeps markers, lines and camera; no tiles.
package com.google.android.gms.maps.model;

import com.dorlavex.transitcore.stubs.maps.MapEngine;

/** A lat/lon rectangle; a west edge east of the east edge means it crosses 180°. */
public final class LatLngBounds {
	public final LatLng southwest;
	public final LatLng northeast;

	public LatLngBounds(LatLng southwest, LatLng northeast) {
		this.southwest = southwest;
		this.northeast = northeast;
	}

	public static Builder builder() {
		return new Builder();
	}

	public boolean contains(LatLng point) {
		return MapEngine.contains(southwest.latitude, southwest.longitude, northeast.latitude,
				northeast.longitude, point.latitude, point.longitude);
	}

	/** The midpoint of the latitudes and of the longitudes. */
	public LatLng getCenter() {
		return new LatLng((southwest.latitude + northeast.latitude) / 2,
				MapEngine.centerLon(southwest.longitude, northeast.longitude));
	}

	/** Grows the smallest bounds holding every included point. */
	public static final class Builder {
		private double south = Double.NaN, west, north, east;

		public Builder include(LatLng point) {
			if (Double.isNaN(south)) {
				south = north = point.latitude;
				west = east = point.longitude;
			} else {
				south = Math.min(south, point.latitude);
				north = Math.max(north, point.latitude);
				west = Math.min(west, point.longitude);
				east = Math.max(east, point.longitude);
			}
			return this;
		}

		/** @throws IllegalStateException when no point was included */
		public LatLngBounds build() {
			if (Double.isNaN(south)) {
				throw new IllegalStateException("no included points");
			}
			return new LatLngBounds(new LatLng(south, west), new LatLng(north, east));
		}
	}
}
