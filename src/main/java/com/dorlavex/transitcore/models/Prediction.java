/*
 * Holds one arrival prediction as string fields that Gson maps to and from JSON, and orders
 * predictions by their minutes value.
 */
package com.dorlavex.transitcore.models;

import com.google.gson.Gson;

public class Prediction implements Comparable<Prediction> {

  /**
   * Every field defaults to an empty string, so a field missing from parsed JSON stays empty
   * rather than null.
   */
  public String epochTime = "";
  public String seconds = "";
  public String minutes = "";
  public String isDeparture = "";
  public String affectedByLayover = "";
  public String branch = "";
  public String dirTag = "";
  public String vehicle = "";
  public String block = "";
  public String tripTag = "";
  public String agencyTitle = "";
  public String routeTag= "";
  public String routeTitle= "";
  public String stopTag = "";
  public String stopTitle= "";
  public String directionTitle = "";

  @Override
  public int compareTo(Prediction another) {
    
    // Integer.parseInt throws NumberFormatException if either minutes string is not an integer;
    // for example, 3 against 12 returns -1.
    int thisMinute = Integer.parseInt(minutes);
    int anotherMinute = Integer.parseInt(another.minutes);
    
    if (thisMinute < anotherMinute) {
      return -1;
    } else if (thisMinute > anotherMinute) {
      return 1;
    }
    
    return 0;
  }
  
  @Override
  public String toString(){
    
    // Printing a prediction therefore yields its full JSON.
    return toJson();
  }
  
  public String toJson(){
    
    return new Gson().toJson(this);
  }
  
  public static Prediction fromJson(String jsonString) {
    return new Gson().fromJson(jsonString, Prediction.class);
  }

}
