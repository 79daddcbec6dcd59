/*
 * Plain holder pairing a database file name with its version number.
 */
package com.dorlavex.transitcore.utilities;

public class AssetDbInfo {
    public String dbFilename;
    public int dbVersion;
    
    public AssetDbInfo(String filename, int ver) {
        dbFilename = filename;
        dbVersion = ver;
    }
}
