// Stand-in for Google Play services' Geofence: a circular region with the transitions to watch.
package com.google.android.gms.location;

/**
 * A geofence: a circle around a point, identified by its request id.
 */
public interface Geofence {

    int GEOFENCE_TRANSITION_ENTER = 1;
    int GEOFENCE_TRANSITION_EXIT = 2;

    /** Expiration duration of a fence that never expires. */
    long NEVER_EXPIRE = -1L;

    String getRequestId();

    /**
     * Builds a circular geofence.
     */
    final class Builder {
        private String mRequestId;
        private double mLatitude;
        private double mLongitude;
        private float mRadius;
        private boolean mHasRegion;
        /**
         * Defaults to never expiring, so build() accepts a builder with no expiration set, which
         * the real builder rejects.
         */
        private long mExpirationDuration = NEVER_EXPIRE;
        private int mTransitionTypes;

        public Builder setRequestId(String requestId) {
            mRequestId = requestId;
            return this;
        }

        public Builder setCircularRegion(double latitude, double longitude, float radius) {
            mLatitude = latitude;
            mLongitude = longitude;
            mRadius = radius;
            mHasRegion = true;
            return this;
        }

        public Builder setExpirationDuration(long durationMillis) {
            mExpirationDuration = durationMillis;
            return this;
        }

        public Builder setTransitionTypes(int transitionTypes) {
            mTransitionTypes = transitionTypes;
            return this;
        }

        /**
         * @throws IllegalArgumentException without a request id, a region or a transition type
         */
        public Geofence build() {
            if (mRequestId == null) {
                throw new IllegalArgumentException("Request ID not set.");
            }
            if (!mHasRegion || mRadius <= 0) {
                throw new IllegalArgumentException("Geofence region not set.");
            }
            if (mTransitionTypes == 0) {
                throw new IllegalArgumentException("Transition types not set.");
            }
            return new CircularGeofence(mRequestId, mLatitude, mLongitude, mRadius,
                    mExpirationDuration, mTransitionTypes);
        }
    }
}
