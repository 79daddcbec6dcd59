/*
 * Pairs a SavedItem with a millisecond timestamp, and converts single items and lists to and from
 * JSON with org.json. Each item nests its SavedItem's own JSON under the savedItem key, so parsing
 * goes through SavedItem.fromJson. Equality and hashing follow the saved item only, while ordering
 * follows the timestamp, newest first.
 */
package com.dorlavex.transitcore.models;

import com.dorlavex.transitcore.utilities.L;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecentItem implements Comparable<RecentItem> {
  
  private static final String K_SAVED_ITEM = "savedItem";
  private static final String K_TIMESTAMP = "timestamp";

  public SavedItem mSavedItem;
  public long mTimestampInMilli;
  
  /**
   * Used by fromJson, which fills fields only for keys that are present.
   */
  public RecentItem(){}
  
  public RecentItem ( SavedItem item, long timestamp ) {
    mSavedItem = item;
    mTimestampInMilli = timestamp;
  }
  
  public void setSavedItem (SavedItem item) {
    mSavedItem = item;
  }
  
  public void setTimestamp (Long timestamp) {
    mTimestampInMilli = timestamp;
  }
  
  @Override
  public String toString() {
    // Throws NullPointerException when no saved item is set.
    return "item:" + mSavedItem.toString() + " timeStamp:" + mTimestampInMilli;
  }
  
  public JSONObject toJsonObject() {
    JSONObject jsonObject = new JSONObject();
    // A JSONException is printed and swallowed, so the caller may get an object that lacks the
    // later keys.
    try {
      
      jsonObject.put(K_SAVED_ITEM, mSavedItem.toJsonObject());
      jsonObject.put(K_TIMESTAMP, mTimestampInMilli);
      
    } catch (JSONException e) {
      e.printStackTrace();
    }

    return jsonObject;
  }

  public static RecentItem fromJson(JSONObject jsonRecentItem) {

    RecentItem recentItem = new RecentItem();
    try {

      // A missing key leaves the saved item null or the timestamp 0; if the nested parse throws,
      // the trace is printed and the partly filled item is still returned.
      if (jsonRecentItem.has(K_SAVED_ITEM)) {
        JSONObject savedItemJsonObject = jsonRecentItem
            .getJSONObject(K_SAVED_ITEM);
        SavedItem savedItem = SavedItem.fromJson(savedItemJsonObject);
        recentItem.setSavedItem(savedItem);
      }

      if (jsonRecentItem.has(K_TIMESTAMP)) {
        long timestamp = jsonRecentItem.getLong(K_TIMESTAMP);
        recentItem.setTimestamp(timestamp);
      }

    } catch (JSONException e) {
      e.printStackTrace();
    }

    return recentItem;
  }
  
  public static String toJsonStringFromList(List<RecentItem> recentItems) {
    JSONArray container = new JSONArray();
    for (RecentItem recentItem : recentItems) {
      container.put(recentItem.toJsonObject());
    }
    return container.toString();
  }
  
  public static List<RecentItem> buildListFromJson(String jsonRecentItemsArray) throws JSONException {
    JSONArray jsonArray = new JSONArray(jsonRecentItemsArray);
    
    L.log(jsonArray.toString());
    
    List<RecentItem> recentItems = new ArrayList<RecentItem>();
    for (int i = 0; i < jsonArray.length(); i++) {
      // Each element must be a JSON object or the cast throws ClassCastException; invalid array
      // text throws JSONException from the constructor above.
      JSONObject jsonRecentItem = (JSONObject) jsonArray.get(i);
      RecentItem recentItem = RecentItem.fromJson(jsonRecentItem);
      recentItems.add(recentItem);
    }
    
    return recentItems;
  }
  
  @Override
  public boolean equals(Object o) {
    if ( this == o )
      return true;
    if ( !(o instanceof RecentItem) )
      return false;
    
    RecentItem other = (RecentItem) o;
    
    // The timestamp is ignored, so the same saved item recorded at different times counts as one
    // entry.
    if (!mSavedItem.equals(other.mSavedItem))
      return false;
    
    return true;
  }

  @Override
  public int hashCode() {
    // Hashes what equals compares, so entries for the same saved item hash alike.
    return mSavedItem.hashCode();
  }
  
  @Override
  public int compareTo(RecentItem another) {

    // Ones with largest mTimestampInMilli should be first
    long difference = mTimestampInMilli - another.mTimestampInMilli;
    // Example: this at 200 and another at 100 gives a difference of 100 and returns -1, so the
    // newer item sorts first; equal times return 0.
    if (difference > 0){ 
      return -1;
    } else {
      return difference < 0 ? 1 : 0;
    }

  }
}
