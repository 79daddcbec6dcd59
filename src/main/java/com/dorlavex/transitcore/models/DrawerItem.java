/*
 * Plain data holder for one drawer row: an id, a title, a left drawable resource and a view type,
 * plus an Intent attached after construction.
 */
package com.dorlavex.transitcore.models;

import android.content.Intent;

public class DrawerItem {
  /**
   * Equals the number of VIEW_TYPE constants, which run 0 to 2, so adding a type means raising
   * this count.
   */
  public static final int VIEW_TYPE_COUNT = 3;
  public static final int VIEW_TYPE_SEARCH = 0;
  public static final int VIEW_TYPE_MAIN = 1;
  public static final int VIEW_TYPE_HEADER = 2;
  public int drawableResourceLeft;
  public String title;
  /**
   * Null until setIntent is called.
   */
  public Intent intent;
  public int id = 0;
  public int viewType = -1;
  public boolean isDefaultFeature = false;
  
  public DrawerItem (int id, String title, int drawableResourceLeft, int viewType) {
    this.id = id;
    this.title = title;
    this.drawableResourceLeft = drawableResourceLeft;
    this.viewType = viewType;
  }
  
  public void setIntent (Intent intent) {
    this.intent = intent;
  }

}
