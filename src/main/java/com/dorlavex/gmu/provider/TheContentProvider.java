/*
 * Provides this app's transit data from a bundled SQLite database, as a subclass of the shared
 * base provider. onCreate works out which schema version is already installed and builds a
 * DbAssetHelper for it. The database itself is opened lazily on the first query, and the inherited
 * query then runs against it. The static block binds each path under this app's authority to one
 * of the base class's integer match codes.
 */
package com.dorlavex.gmu.provider;

import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.dorlavex.gmu.R;
import com.dorlavex.transitcore.providers.TheBaseContentProvider;
import com.dorlavex.transitcore.utilities.DbAssetHelper;
import com.dorlavex.transitcore.utilities.L;

import java.io.File;

public class TheContentProvider extends TheBaseContentProvider {
    /**
     * Every path added to the matcher below is registered under this authority.
     */
    protected static String providerAuthority = "com.dorlavex.gmu.provider";

    private DbAssetHelper dbInitializer;

    @Override
    public boolean onCreate() {
        L.log();

        DbAssetHelper.getAssetDbInfoFromFile(getContext());

        String dbName = getContext().getString(R.string.dbName);
        String dbDirectoryPath = DbAssetHelper.getDbDirectoryPath(getContext());
        File dbFile = new File(dbDirectoryPath, dbName);
        // Default version used when no database file exists yet, or when the installed file
        // reports version 0.
        int dbVersion = 1;
        if (dbFile.exists()) {
            // Opened read-only and closed again at once; it is only needed to read the version
            // stored in the file.
            SQLiteDatabase installedDB = SQLiteDatabase.openDatabase(dbFile.getAbsolutePath(), null, SQLiteDatabase.OPEN_READONLY);
            // For example, a file reporting version 3 gives 3, and one reporting 0 keeps the
            // default of 1.
            dbVersion = (installedDB.getVersion() != 0) ? installedDB.getVersion() : dbVersion;
            installedDB.close();
        }

        dbInitializer = new DbAssetHelper(getContext(), dbName, dbVersion);
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // The inherited db field stays null until the first query, so onCreate never opens the
        // database; each later query reuses the same handle.
        if (db == null) {
            db = dbInitializer.getWritableDatabase();
        }
        return super.query(uri, projection, selection, selectionArgs, sortOrder);
    }

    static {
        // "#" matches only a numeric segment. So "directions/stops/5" can only match
        // DIRECTIONS_AT_STOP, and never "directions/#".
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        uriMatcher.addURI(providerAuthority, "routes", ROUTES);
        uriMatcher.addURI(providerAuthority, "routes/#/directions", DIRECTIONS_AT_ROUTE);
        uriMatcher.addURI(providerAuthority, "routes/#/stops", STOPS_AT_ROUTE);
        uriMatcher.addURI(providerAuthority, "routes/#", ROUTES_SINGLE);
        uriMatcher.addURI(providerAuthority, "stops/#/routes", ROUTES_AT_STOP);
        uriMatcher.addURI(providerAuthority, "directions/#/stops", STOPS_WITH_DIRECTION);
        uriMatcher.addURI(providerAuthority, "directions/#", DIRECTIONS_SINGLE);
        uriMatcher.addURI(providerAuthority, "directions/stops/#", DIRECTIONS_AT_STOP);
        uriMatcher.addURI(providerAuthority, "directions", DIRECTIONS);
        uriMatcher.addURI(providerAuthority, "stops", STOPS);
        uriMatcher.addURI(providerAuthority, "stops/#", STOPS_SINGLE);
        uriMatcher.addURI(providerAuthority, "paths", PATHS);
        uriMatcher.addURI(providerAuthority, "paths/#", PATHS_SINGLE);
        uriMatcher.addURI(providerAuthority, "points", POINTS);
        uriMatcher.addURI(providerAuthority, "points/#", POINTS_SINGLE);
        uriMatcher.addURI(providerAuthority, "search_suggest_query", SEARCH_SUGGEST_QUERY);
    }


}
