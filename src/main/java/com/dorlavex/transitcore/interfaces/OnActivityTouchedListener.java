/*
 * Single-method callback with no arguments, run when an activity is touched.
 */
package com.dorlavex.transitcore.interfaces;

public interface OnActivityTouchedListener {
  public void onActivityTouched(); 
}
