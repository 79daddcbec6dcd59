/*
 * Plain holder with public fields and no behaviour; unlike the other models, its id is a String.
 */
package com.dorlavex.transitcore.models;

/**
 * A vehicle of the feed's vehicleLocations answer.
 */
public class Vehicle {

  public String _id;
  public String routeTag;
  public String dirTag;
  public double lat;
  public double lon;
  public int secsSinceReport;
  public boolean predictable;
  public int heading;
}
