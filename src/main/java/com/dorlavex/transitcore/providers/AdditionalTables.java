/*
 * Builds a full-text search table of suggestions from the existing routes and stops tables, and
 * holds the schema for a saved-items table. createOtherTablesIfNecessary checks sqlite_master for
 * the Suggestions table and, only when it is missing, creates it as an FTS4 virtual table and
 * fills it from all routes, then all stops. The package name given to the constructor goes into
 * android.resource URIs that point at the stop icon drawable.
 */
package com.dorlavex.transitcore.providers;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dorlavex.transitcore.R;
import com.dorlavex.transitcore.utilities.Helper;
import com.dorlavex.transitcore.utilities.L;

/**
 * This class mantains logic for additional tables for the database.
 * 
 * 
 */

public class AdditionalTables {

	/**
	 * Index 0 is the Suggestions FTS4 table, created only when absent; index 1 defines SavedItem
	 * and carries IF NOT EXISTS itself.
	 */
	private final String[] CREATE_TABLES = {
			// creating virtual table with FTS4
			"CREATE VIRTUAL TABLE Suggestions USING FTS4 ("
					+ "id INTEGER NOT NULL, "
					+ "idType VARCHAR(45) NOT NULL,"
					+ "subTitle VARCHAR(45) NOT NULL,"
					+ "idIcon VARCHAR(150) NULL,"
					+ "directionIcon VARCHAR(150) NULL,"
					+ "title VARCHAR(145) NULL)",
			"CREATE TABLE IF NOT EXISTS SavedItem ("
					+ "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
					+ "saved_item_type VARCHAR(45) NOT NULL,"
					+ "title VARCHAR(45) NULL,"
					+ "route_tag VARCHAR(45) NULL,"
					+ "direction_tag VARCHAR(45) NULL,"
					+ "stop_tag VARCHAR(45) NULL);"
	};

	String mPackageName = null;

	public AdditionalTables(String packageName) {
		mPackageName = packageName;
	}

	public void createOtherTablesIfNecessary(SQLiteDatabase db) {
		L.log();
		// An existing table is left as it is, so its rows are not refreshed on later calls.
		if (isTableExists(db, "Suggestions")) {
			L.log("Suggestions  table already exists..returning");

		} else {
			L.log("creating Suggestions table");
			db.execSQL(CREATE_TABLES[0]);

			// fill the new virtual table with all routes and stops of the
			// agency
			refillVirtualTableSuggestion(db);
		}

	}// createOtherTablesIfNecessary

	private boolean isTableExists(SQLiteDatabase db, String tableName) {
		// Matches any sqlite_master entry with this tbl_name; the name is concatenated into the
		// SQL, so it must be a plain identifier.
		String sql = "select DISTINCT tbl_name from sqlite_master where tbl_name = '"
				+ tableName + "'";

		L.log(sql);

		Cursor cursor = db.rawQuery(sql, null);

		if (cursor != null) {
			if (cursor.getCount() > 0) {
				cursor.close();
				L.log("yes..table " + tableName + " exists");
				return true;
			}
			cursor.close();
		}
		L.log("no..table " + tableName + " does not exists");

		return false;
	}// isTableExists

	/**
	 * Returns 0 when the count query yields no row.
	 */
	private int getRowCount(SQLiteDatabase db, String table) {

		// counts the rows in the table
		Cursor c = db.rawQuery("select count(*) from " + table, null);
		int count = 0;
		if (c != null) {
			if (c.getCount() > 0) {
				c.moveToFirst();
				count = c.getInt(0);
			}
		}

		c.close();
		return count;
	}// getRowCount

	// refills the virtual table Suggestions
	private void refillVirtualTableSuggestion(SQLiteDatabase db) {
		L.log();
		// clean all rows from the virtual table first
		db.delete("Suggestions", " 1", null);
		// create table rows from routes and stops
		Cursor routesCursor = db.query("routes", new String[] { "_id",
				"title" }, null, null, null, null, null);
		Cursor stopsCursor = db.query("stops", new String[] { "_id",
				"title", "routesCsv", "directionName" }, null, null,
				null, null, null);
		// Routes are inserted before stops, and each call runs its own transaction, so a failure
		// while inserting stops leaves the route rows committed.
		doInsertsForSuggestionTable(db, routesCursor, "route");
		doInsertsForSuggestionTable(db, stopsCursor, "stop");

		routesCursor.close();
		stopsCursor.close();

	}// refillVirtualTableSuggestion

	private void doInsertsForSuggestionTable(SQLiteDatabase db, Cursor c,
			String idType) {
		L.log();
		// An empty cursor inserts nothing and opens no transaction.
		if (c.getCount() > 0) {
			c.moveToFirst();

			// insert into virtual table

			try {
				db.beginTransaction();
				while (!c.isAfterLast()) {

					ContentValues contentValues = new ContentValues();

					// Each row records whether it came from a route or a stop, so a search hit can
					// be traced back to its source table.
					contentValues.put("idType", idType);

					if ("route".equalsIgnoreCase(idType)) {
						contentValues.put("id",
								c.getInt(c.getColumnIndex("_id")));

						// Routes store the raw drawable resource id as idIcon, while stops store a
						// full android.resource URI string; a route's directionIcon is an empty
						// string.
						contentValues.put("idIcon",
								R.drawable.ic_route);

						contentValues.put("directionIcon",
								new String());

						contentValues
								.put("title",
										c.getString(c
												.getColumnIndex("title")));
						// subTitle is NOT NULL in the schema, so routes get a fixed placeholder.
						contentValues.put(
								"subTitle",
								"-");
					} else if ("stop".equalsIgnoreCase(idType)) {
						contentValues.put("id",
								c.getInt(c.getColumnIndex("_id")));
						
						String dirName = c
								.getString(c
										.getColumnIndex("directionName"));
						
						int dirResId = Helper.getImageResourceForDirectionName(dirName);
						
						
						String iconUri = ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + mPackageName + "/"+ dirResId;
								
						// directionIcon holds the raw resource id chosen by Helper from the stop's
						// direction name.
						contentValues.put("directionIcon", dirResId);
						
						iconUri = ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + mPackageName + "/"+ R.drawable.ic_stop;
						contentValues.put("idIcon", iconUri);
										

						contentValues.put("title",
								c.getString(c.getColumnIndex("title")));
						// A stop's subtitle is its routesCsv value, the routes that serve it.
						contentValues.put("subTitle",
								c.getString(c.getColumnIndex("routesCsv")));
					}

					db.insert("Suggestions", null, contentValues);
					c.moveToNext();

				}// while
				// Marking success before endTransaction commits every row from this cursor; an
				// exception in the loop skips this line and the whole batch is rolled back.
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}

		}// if statement
	}// doInsertsForSuggestionTable

}// Additional Tables
