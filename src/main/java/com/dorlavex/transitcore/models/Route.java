/*
 * Plain holder of one route, with the latMin to lonMax values that getAgencyBounds aggregates over
 * all routes.
 */
package com.dorlavex.transitcore.models;

/**
 * A row of the routes table. A route that is not in the database keeps the defaults.
 */
public class Route {

  public int _id;
  public String mTag = "";
  public String mTitle = "";
  public String mColor = "";
  public double mLatMin;
  public double mLatMax;
  public double mLonMin;
  public double mLonMax;
}
