/*
 * Pairs a Stop with a geofence id copied from the stop's tag, a creation time and an optional
 * custom title, and converts single items and lists to and from JSON with Gson. Expiry is computed
 * from the creation time rather than stored. Equality is judged by geofence id alone.
 */
package com.dorlavex.transitcore.models;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

public class Hotstop {
  Stop mStop;
  String mGeofenceId;
  String mCustomTitle;
  long created;

  public static final String K_STOP_TAG = "stop_tag";
  public static final String K_STOP_ID = "_id";
  public static final String K_RADIUS_IN_METER = "radius_in_meter";
  public static final String K_EXPIRATION = "expiration";
  public static final String K_TITLE = "title";
  public static final String K_ALERT_WHEN = "alert_when";

  /**
   * The stop must be non-null because its mTag is read at once; created records wall-clock time in
   * milliseconds.
   */
  public Hotstop(Stop stop) {
    mStop = stop;
    mGeofenceId = stop.mTag;
    created = System.currentTimeMillis();
  }

  public String getGeofenceId() {
    return mGeofenceId;
  }

  public long getCreated() {
    return created;
  }

  public long getExpiryDateMillis() {
    // Three hours is 10,800,000 ms, so an item created at 1,000,000 expires at 11,800,000.
    return created + (3 * 60 * 60 * 1000);
  }

  public void setCustomTitle(String customTitle) {
    mCustomTitle = customTitle;
  }

  public String getCustomTitle() {
    return mCustomTitle;
  }

  public Stop getStop() {
    return mStop;
  }

  @Override
  public int hashCode() {
    final int prime = 31;
    int result = 1;
    result = prime * result + ((mStop == null) ? 0 : mStop.hashCode());
    return result;
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj)
      return true;
    if (obj == null)
      return false;
    if (getClass() != obj.getClass())
      return false;
    Hotstop other = (Hotstop) obj;
    // Only geofence ids are compared, so hotstops built from stops with the same tag are equal
    // even when their titles or creation times differ.
    if (!other.getGeofenceId().equals(getGeofenceId()))
      return false;
    return true;
  }

  // ==========================================================================
  // JSON
  // ==========================================================================

  public String toJsonString() {
    // Gson writes the non-transient fields by reflection, including the nested Stop.
    Gson gson = new Gson();
    String jsonString = gson.toJson(this);
    return jsonString;
  }

  /**
   * Reads nothing from this instance and returns a new Hotstop parsed from the string.
   */
  public Hotstop buildFromJson(String jsonString) {
    Gson gson = new Gson();
    Hotstop hotstop = gson.fromJson(jsonString, Hotstop.class);
    return hotstop;
  }

  public static String toJsonFromList(List<Hotstop> hotstops) {
    // The TypeToken keeps the List element type that erasure would otherwise lose, so Gson writes
    // and reads Hotstop elements.
    Type listOfHotstop = new TypeToken<List<Hotstop>>() {
    }.getType();
    Gson gson = new Gson();
    String jsonArray = gson.toJson(hotstops, listOfHotstop);
    return jsonArray;
  }

  /**
   * Malformed JSON reaches the caller as JsonSyntaxException.
   */
  public static List<Hotstop> buildListFromJson(String jsonString)
      throws JsonSyntaxException {
    Gson gson = new Gson();
    Type listOfHotstop = new TypeToken<List<Hotstop>>() {
    }.getType();
    List<Hotstop> hotstops = gson.fromJson(jsonString, listOfHotstop);
    return hotstops;
  }

}
