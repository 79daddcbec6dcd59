/*
 * Plain holder with public fields that callers fill in and read; it has no methods.
 */
package com.dorlavex.transitcore.models;

/**
 * A row of the directions table. mUseForUI is the useForUI column read as an int.
 */
public class Direction {

  public String mName = "";
  public String mRoute__tag = "";
  public String mTag = "";
  public String mTitle = "";
  public String mBranch = "";
  public int mUseForUI;
}
