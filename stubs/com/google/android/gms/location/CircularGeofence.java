// Stand-in for the geofence that Google Play services' Geofence.Builder builds: a plain value object.
package com.google.android.gms.location;

import android.location.Location;

/**
 * The geofence built by Geofence.Builder.
 */
final class CircularGeofence implements Geofence {

    final String requestId;
    final double latitude;
    final double longitude;
    final float radius;
    final long expirationDuration;
    final int transitionTypes;

    CircularGeofence(String requestId, double latitude, double longitude, float radius,
                     long expirationDuration, int transitionTypes) {
        this.requestId = requestId;
        this.latitude = latitude;
        this.longitude = longitude;
        this.radius = radius;
        this.expirationDuration = expirationDuration;
        this.transitionTypes = transitionTypes;
    }

    @Override
    public String getRequestId() {
        return requestId;
    }

    /**
     * Whether the location is in the circle (haversine distance to the centre at most the radius).
     */
    boolean contains(Location location) {
        final double earthRadius = 6371008.8;
        double lat1 = Math.toRadians(latitude);
        double lat2 = Math.toRadians(location.getLatitude());
        double dLat = lat2 - lat1;
        double dLon = Math.toRadians(location.getLongitude() - longitude);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        double distance = 2 * earthRadius * Math.asin(Math.min(1.0, Math.sqrt(a)));
        return distance <= radius;
    }

    @Override
    public String toString() {
        return "Geofence{" + requestId + " " + latitude + "," + longitude + " r=" + radius
                + " transitions=" + transitionTypes + " expiration=" + expirationDuration + "}";
    }
}
