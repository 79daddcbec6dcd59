/*
 * Plain holder of one stop; StopsMapFragment reads mLat, mLon, mTitle, mRoutesCsv and _id to draw
 * and identify its marker.
 */
package com.dorlavex.transitcore.models;

import com.google.gson.Gson;

/**
 * A row of the stops table. A stop that is not in the database keeps empty strings.
 */
public class Stop {

  public int _id;
  public String mTag = "";
  public String mTitle = "";
  public double mLat;
  public double mLon;
  public String mStopId = "";
  public String mRoutesCsv = "";
  public String mDirectionName = "";

  /**
   * Gives the stop's JSON form.
   */
  @Override
  public String toString() {

    // Builds a new Gson on each call and writes every field, _id included.
    return new Gson().toJson(this);
  }
}
