/*
 * Describes a saved route or stop by its route, direction and stop tags plus an item type, with a
 * display title, background color and numeric id. setAsRouteItem and setAsStopItem fill the fields
 * for each type, and fromJson rebuilds items through them, so only those two types survive a round
 * trip. toJsonObject and fromJson share the K_ keys, and the list methods wrap them in a JSON
 * array. Equality and hashing rely on the tags and type alone, so items that differ only in id,
 * title or color match.
 */
package com.dorlavex.transitcore.models;

import android.graphics.Color;

import com.dorlavex.transitcore.utilities.L;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SavedItem {

  // Properties
  public int _id;
  public String routeTag = "";
  public String directionTag = "";
  public String stopTag = "";
  /**
   * Transient and left out of toJsonObject, so predictions are never persisted and start empty
   * after parsing.
   */
  public transient List<Prediction> predictions = new ArrayList<Prediction>();
  public String itemType = "";
  public String customTitle = "";
  /**
   * Defaults to Color.WHITE, the same fallback fromJson uses when the key is missing.
   */
  public int backgroundColor = Color.WHITE;

  // Constants
  public static final String K_ID = "_id";
  public static final String K_ROUTE_TAG = "route_tag";
  public static final String K_DIRECTION_TAG = "direction_tag";
  public static final String K_STOP_TAG = "stop_tag";
  public static final String K_SAVED_ITEM_TYPE = "saved_item_type";
  public static final String K_TITLE = "title";
  public static final String K_BACKGROUND_COLOR = "background_color";
  
  
  @Override
  /**
   * It's important that this only looks at the identity fields, not at id, title or color.
   */
  public int hashCode() {

    final int prime = 31;
    int result = 1;
    result = prime * result + ((directionTag == null) ? 0 : directionTag.hashCode());
    result = prime * result + ((itemType == null) ? 0 : itemType.hashCode());
    result = prime * result + ((routeTag == null) ? 0 : routeTag.hashCode());
    result = prime * result + ((stopTag == null) ? 0 : stopTag.hashCode());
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
    SavedItem other = (SavedItem) obj;
    // Each tag is compared null-safely, so two null tags match; _id, customTitle, backgroundColor
    // and predictions play no part.
    if (directionTag == null) {
      if (other.directionTag != null)
        return false;
    } else if (!directionTag.equals(other.directionTag))
      return false;

    if (itemType == null) {
      if (other.itemType != null)
        return false;
    } else if (!itemType.equals(other.itemType))
      return false;

    if (routeTag == null) {
      if (other.routeTag != null)
        return false;
    } else if (!routeTag.equals(other.routeTag))
      return false;

    if (stopTag == null) {
      if (other.stopTag != null)
        return false;
    } else if (!stopTag.equals(other.stopTag))
      return false;

    return true;
  }
  
  public void setAsRouteItem(String routeTag, String directionTag,
      String stopTag, String customTitle, int backgroundColor) {

    this.routeTag = routeTag;
    this.directionTag = directionTag;
    this.stopTag = stopTag;
    this.customTitle = customTitle;
    // This literal must match the check in fromJson, or saved routes come back as bare items.
    this.itemType = "route";
    this.backgroundColor = backgroundColor;
  }

  public void setAsStopItem(String stopTag, String customTitle, int backgroundColor) {

    // Route and direction are cleared, so stop items for the same stop tag compare equal whatever
    // those fields held before.
    this.routeTag = "";
    this.directionTag = "";
    this.stopTag = stopTag;
    this.customTitle = customTitle;
    this.itemType = "stop";
    this.backgroundColor = backgroundColor;
  }

  @Override
  public String toString() {
    return "id:" + _id + " routeTag:" + routeTag + " directionTag:"
        + directionTag + " stopTag:" + stopTag + " customTitle:" + customTitle
        + " itemType:" + itemType + " backgroundColor:" + backgroundColor;
  }

  public JSONObject toJsonObject() {
    
    JSONObject jsonObject = new JSONObject();
    
    try {
      
      // Every field is written, empty tags included; on JSONException the trace is printed and
      // whatever was already put is returned.
      jsonObject.put(K_ID, _id);

      jsonObject.put(K_ROUTE_TAG, routeTag);

      jsonObject.put(K_DIRECTION_TAG, directionTag);

      jsonObject.put(K_STOP_TAG, stopTag);

      jsonObject.put(K_TITLE, customTitle);

      jsonObject.put(K_SAVED_ITEM_TYPE, itemType);

      jsonObject.put(K_BACKGROUND_COLOR, backgroundColor);

    } catch (JSONException e) {
      e.printStackTrace();
    }
    
    return jsonObject;

  }
  
  public static SavedItem fromJson(JSONObject jsonItem) throws JSONException {

    // Set defaults so you don't have to check for null

    int id = 0;
    String savedItemType = "";
    String routeTag = "";
    String directionTag = "";
    String stopTag = "";
    String title = "";
    int backgroundColor = Color.WHITE;

    if (jsonItem.has(K_ID)) {
      // getInt and getString throw JSONException when a present value cannot convert, and that
      // exception propagates to the caller.
      id = jsonItem.getInt(K_ID);
    }

    if (jsonItem.has(K_SAVED_ITEM_TYPE)) {
      savedItemType = jsonItem.getString(K_SAVED_ITEM_TYPE);
    }

    if (jsonItem.has(K_ROUTE_TAG)) {
      routeTag = jsonItem.getString(K_ROUTE_TAG);
    }

    if (jsonItem.has(K_DIRECTION_TAG)) {
      directionTag = jsonItem.getString(K_DIRECTION_TAG);
    }

    if (jsonItem.has(K_STOP_TAG)) {
      stopTag = jsonItem.getString(K_STOP_TAG);
    }
    
    if (jsonItem.has(K_TITLE)) {
      title = jsonItem.getString(K_TITLE);
    }
    
    if (jsonItem.has(K_BACKGROUND_COLOR)) {
      backgroundColor = jsonItem.getInt(K_BACKGROUND_COLOR);
    }

    SavedItem savedItem = new SavedItem();
    savedItem._id = id;
    // Any other or missing type returns an item with only its id, empty tags and a white background,
    // dropping the title and color read above.
    if (savedItemType.equals("route")) {
      savedItem.setAsRouteItem(routeTag, directionTag, stopTag, title, backgroundColor);
    } else if (savedItemType.equals("stop")) {
      // Example: a stop object that also carries route_tag 7 comes back with an empty routeTag,
      // since setAsStopItem clears it.
      savedItem.setAsStopItem(stopTag, title, backgroundColor);
    }

    return savedItem;
  }

  public static String toJsonStringFromList(List<SavedItem> savedItems) {

    JSONArray container = new JSONArray();
    for (SavedItem item : savedItems) {
      JSONObject jsonObject = item.toJsonObject();
      container.put(jsonObject);
    }

    String jsonString = container.toString();

    return jsonString;
  }

  public static List<SavedItem> buildListFromJson(String jsonString) throws JSONException {

    // Malformed array text throws JSONException; an element that is not a JSON object throws
    // ClassCastException at the cast.
    JSONArray jsonArray = new JSONArray(jsonString);
    
    L.log(jsonArray.toString());
    
    List<SavedItem> savedItems = new ArrayList<SavedItem>();
    for (int i = 0; i < jsonArray.length(); i++) {
      JSONObject jsonItem = (JSONObject) jsonArray.get(i);
      // Items keep array order, and equal items are not merged.
      SavedItem savedItem = fromJson(jsonItem);
      savedItems.add(savedItem);
    }

    return savedItems;
  }
  
}
