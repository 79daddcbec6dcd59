/*
 * A read-only SQLite content provider base that maps each request URI to a match code through the
 * shared uriMatcher, then runs the matching query on db. Simple table URIs pass the caller's
 * arguments straight to SQLiteDatabase.query. URIs carrying an id take it from the path and add it
 * as one more bound argument, or build raw SQL that joins stops, routes and directions through
 * their link tables. getType maps the same codes to list or single-item MIME types. Neither
 * uriMatcher nor db is assigned here, so both must be set before getType or query runs, or those
 * calls throw NullPointerException.
 */
package com.dorlavex.transitcore.providers;

import android.app.SearchManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;

import com.dorlavex.transitcore.utilities.L;

import java.util.Arrays;

import junit.framework.Assert;

public abstract class TheBaseContentProvider extends ContentProvider {
	/**
	 * Match codes that uriMatcher returns for each URI pattern; the tens digit groups them by
	 * table (1x routes, 2x directions, 3x stops, 4x paths, 5x points). Values need not follow
	 * declaration order, e.g. DIRECTIONS is 22 and DIRECTIONS_AT_ROUTE is 20, so always use the
	 * names.
	 */
	protected static final int ROUTES                   = 10;
	protected static final int ROUTES_SINGLE            = 11;
	protected static final int ROUTES_AT_STOP           = 12;
	protected static final int DIRECTIONS               = 22;
	protected static final int DIRECTIONS_AT_ROUTE      = 20;
	protected static final int DIRECTIONS_SINGLE        = 21;
	protected static final int DIRECTIONS_AT_STOP       = 23;
	protected static final int STOPS                    = 31;
	protected static final int STOPS_AT_ROUTE           = 33;
	protected static final int STOPS_WITH_DIRECTION     = 30;
	protected static final int STOPS_SINGLE             = 32;
	protected static final int PATHS                    = 40;
	protected static final int PATHS_SINGLE             = 41;
	protected static final int POINTS                   = 50;
	protected static final int POINTS_SINGLE            = 51;
	protected static final int SAVED_ITEMS		        = 61;
	protected static final int SEARCH_SUGGEST_QUERY   	= 80;
	/**
	 * Static, so every instance of every subclass shares one matcher; no URI patterns are added to
	 * it here.
	 */
	protected static UriMatcher uriMatcher;
	
	protected SQLiteDatabase db;

	@Override
	public boolean onCreate() {
		// Returns true without opening db, so db is still null after this.
		return true;
	}

	@Override
	public String getType(Uri uri) {
		L.log();
		String type;

		// Unregistered URIs match no case and reach the default branch, which throws
		// IllegalArgumentException instead of returning null.
		switch (uriMatcher.match(uri)) {
		case ROUTES:
		case ROUTES_AT_STOP:
			type = "vnd.android.cursor.dir/vnd.thuptencho.transitbus.routes";
			break;
		case ROUTES_SINGLE:
			type = "vnd.android.cursor.item/vnd.thuptencho.transitbus.routes";
			break;
		case DIRECTIONS_AT_ROUTE:
		case DIRECTIONS:
		case DIRECTIONS_AT_STOP:
			type = "vnd.android.cursor.dir/vnd.thuptencho.transitbus.directions";
			break;
		case DIRECTIONS_SINGLE:
			type = "vnd.android.cursor.item/vnd.thuptencho.transitbus.directions";
			break;
		case STOPS:
		case STOPS_WITH_DIRECTION:
		case STOPS_AT_ROUTE:
			type = "vnd.android.cursor.dir/vnd.thuptencho.transitbus.stops";
			break;
		case STOPS_SINGLE:
			type = "vnd.android.cursor.item/vnd.thuptencho.transitbus.stops";
			break;
		case PATHS:
			type = "vnd.android.cursor.dir/vnd.thuptencho.transitbus.paths";
			break;
		case PATHS_SINGLE:
			type = "vnd.android.cursor.item/vnd.thuptencho.transitbus.paths";
			break;
		case POINTS:
			type = "vnd.android.cursor.dir/vnd.thuptencho.transitbus.points";
			break;
		case POINTS_SINGLE:
			type = "vnd.android.cursor.item/vnd.thuptencho.transitbus.points";
			break;
		case SAVED_ITEMS:
			type = "vnd.android.cursor.dir/vnd.thuptencho.transitbus.saved_items";
			break;
		case SEARCH_SUGGEST_QUERY:
			type = "vnd.android.cursor.item/vnd.thuptencho.transitbus.search";
			break;

		default:
			throw new IllegalArgumentException("invalid uri %@#blah-blah-tc$");
		}
		return type;
	}

	@Override
	public Cursor query(Uri uri, String[] columns, String where, String[] whereArgs, String sortOrder) {
		L.log();
		L.log(uri.toString());
		Cursor cursor = null;
		String id;
		switch (uriMatcher.match(uri)) {
		case ROUTES:
			cursor = db.query("routes", columns, where, whereArgs, null, null, sortOrder);
			break;
		case ROUTES_SINGLE:
			// Path segment 1 is the id, e.g. routes/7 gives "7". A caller where "name=?" with args
			// ["x"] becomes "name=? AND (_id=?)" with ["x","7"]; the id arg is appended last
			// because its placeholder comes last.
			id = uri.getPathSegments().get(1);
			if (where == null) {
				where = "_id=?";
			} else {
				where = where + " AND (_id=?)";
			}
			whereArgs = appendWhereArg(whereArgs, id);
			cursor = db.query("routes", columns, where, whereArgs, null, null, sortOrder);
			break;
		case DIRECTIONS:
			cursor = db.query("directions", columns, where, whereArgs, null, null, sortOrder);
			break;
		case DIRECTIONS_SINGLE:
			id = uri.getPathSegments().get(1);
			if (where == null) {
				where = "_id=?";
			} else {
				where = where + " AND (_id=?)";
			}
			whereArgs = appendWhereArg(whereArgs, id);
			cursor = db.query("directions", columns, where, whereArgs, null, null, sortOrder);
			break;
		case DIRECTIONS_AT_ROUTE:
			id = uri.getPathSegments().get(1);
			// parseInt throws NumberFormatException on a non-numeric segment. The int is written
			// into the SQL text, not bound, so whereArgs stays unchanged; a null or empty where
			// gets no " AND ".
			int routeId = Integer.parseInt(id);
			where = (where == null ? "" : where) + ((where != null && !where.isEmpty()) ? " AND " : "")
					+ "route__tag IN (SELECT tag FROM routes WHERE _id =" + routeId + ")";
			cursor = db.query("directions", columns, where, whereArgs, null, null, sortOrder);
			break;
		case STOPS:
			cursor = db.query("stops", columns, where, whereArgs, null, null, sortOrder);
			break;
		case STOPS_WITH_DIRECTION:
			String directionId = uri.getPathSegments().get(1);
			// the subquery (SELECT directions.tag FROM directions WHERE
			// directions._id = ?)
			// will return a tag, get the stops with tag
			StringBuilder projection = new StringBuilder();
			// Joins the requested columns with commas, e.g. {"title","tag"} gives "title,tag";
			// null columns select "*".
			if (columns != null) {
				for (int i = 0; i < columns.length; i++) {
					projection.append(columns[i]);
					if (i != columns.length - 1) {
						projection.append(",");
					}
				}
			} else {
				projection.append("*");
			}
			// the direction's ? comes first in the query, then the caller's selection args
			String[] args = new String[1 + (whereArgs == null ? 0 : whereArgs.length)];
			args[0] = directionId;
			if (whereArgs != null) {
				System.arraycopy(whereArgs, 0, args, 1, whereArgs.length);
			}
			// The caller's where follows " AND " without brackets, and sortOrder is not used here:
			// rows always sort by stops._id.
			String appendedWhereClause = " AND ";
			if (where == null) {
				appendedWhereClause = "";
			} else {
				appendedWhereClause += where;
			}

			String query = "SELECT " + projection + " FROM stops JOIN directions_stops ON(stops.tag = directions_stops.stop__tag) "
					+ "\tWHERE directions_stops.direction__tag IN "
					+ "\t\t(SELECT directions.tag FROM directions WHERE directions._id = ?)" + appendedWhereClause
					+ " ORDER BY stops._id; ";
			cursor = db.rawQuery(query, args);
			break;
		case STOPS_SINGLE:
			id = uri.getPathSegments().get(1);
			if (where == null) {
				where = "_id=?";
			} else {
				where = where + " AND (_id=?)";
			}
			whereArgs = appendWhereArg(whereArgs, id);
			cursor = db.query("stops", columns, where, whereArgs, null, null, sortOrder);
			break;
		case STOPS_AT_ROUTE:
			String routeIdString = uri.getPathSegments().get(1);
			StringBuilder stopsProjection =  new StringBuilder();
			if(columns!=null){
				for (int i = 0; i < columns.length; i++) {
					stopsProjection.append(columns[i]);
					if (i != columns.length - 1) {
						stopsProjection.append(",");
					}
				}
			} else {
				stopsProjection.append("*");
			}
			
			// callersWhereAnd puts the caller's clause before the route's ?, so the route id must
			// be the last argument, which appendWhereArg supplies.
			query = "SELECT " +
					stopsProjection.toString() +
					" FROM stops" + 
					" JOIN routes_stops" + 
					" ON stops.tag = routes_stops.stop__tag" +
					" WHERE " + callersWhereAnd(where) +
					"routes_stops.route__tag" +
					" IN (select tag from routes where _id = ?)" +
					(TextUtils.isEmpty(sortOrder) ? "" : " ORDER BY " + sortOrder)
					;
			// the caller's selection args come first, then the route's
			cursor = db.rawQuery(query, appendWhereArg(whereArgs, routeIdString));
			break;
			
			
		case ROUTES_AT_STOP:
			String stopIdString = uri.getPathSegments().get(1);
			String columnString ="";
			// Each column gets a trailing comma and substring drops the last one, e.g.
			// {"_id","title"} gives "_id,title"; null columns become "*". Without a sortOrder,
			// rows sort by _id.
			for(String column:columns != null ? columns : new String[]{"*"}) {
				columnString += column+",";
			}
			String columnsProjection = columnString.substring(0, columnString.length()-1);
			 query = "SELECT "+columnsProjection+" FROM routes " +
					"\tWHERE " + callersWhereAnd(where) + "tag IN (SELECT route__tag FROM routes_stops " +
									"\t\t\t\t\t\tWHERE stop__tag IN " +
													"(SELECT tag FROM stops WHERE _id = ?)" +
									") ORDER BY " + (TextUtils.isEmpty(sortOrder) ? "_id" : sortOrder);
			cursor = db.rawQuery(query, appendWhereArg(whereArgs, stopIdString));
			break;
			
			
		case DIRECTIONS_AT_STOP:

			// Integer.valueOf throws NumberFormatException on a non-numeric segment; the number is
			// turned back into a string so it can be bound.
			int stopIdInt = Integer.valueOf(uri.getPathSegments().get(2)); // directions/stops/#
			String directionColumnString ="";
			// The default directions.* returns only the directions table's columns from the join,
			// not those of directions_stops.
			for(String column:columns != null ? columns : new String[]{"directions.*"}) {
				directionColumnString += column+",";
			}
			String colProjection = directionColumnString.substring(0, directionColumnString.length()-1); 
			query = "select "+colProjection +
					" from directions join directions_stops on directions.tag=" +
							"directions_stops.direction__tag where " + callersWhereAnd(where)
					+ "directions_stops.stop__tag = (select tag from stops where _id=? limit 1)"
					+ (TextUtils.isEmpty(sortOrder) ? "" : " ORDER BY " + sortOrder);
			cursor = db.rawQuery(query, appendWhereArg(whereArgs, String.valueOf(stopIdInt)));
			break;

		case PATHS:
			cursor = db.query("paths", columns, where, whereArgs, null, null, sortOrder, null);
			break;
		case POINTS:
			cursor = db.query("points", columns, where, whereArgs, null, null, sortOrder, null);
			break;
		case SAVED_ITEMS:
			// not supported here, returns a null cursor
			break;
		case SEARCH_SUGGEST_QUERY:

			L.log(uri.toString());
			// Aliases rename the Suggestions columns to the SearchManager suggestion column names,
			// and rowid becomes the _id a Cursor adapter needs.
			String[] searchColumns = { "rowid as _id", // original columns from db with alias
			// Title to display
					"title as " + SearchManager.SUGGEST_COLUMN_TEXT_1,//
					"subTitle as " + SearchManager.SUGGEST_COLUMN_TEXT_2,//
					// Intent to handle
					"idType as " + SearchManager.SUGGEST_COLUMN_INTENT_DATA,//
					"idIcon as " + SearchManager.SUGGEST_COLUMN_ICON_1,//
					"directionIcon as " + SearchManager.SUGGEST_COLUMN_ICON_2,//
					"id as " + SearchManager.SUGGEST_COLUMN_INTENT_DATA_ID
			};

			// The caller's first whereArg is the search text; a null whereArgs throws here, and
			// any further args are dropped.
			String queryWithWildcard = getAppendedWildcardSelectionArgs(whereArgs[0]);
			cursor = db.query("Suggestions", searchColumns, where, new String[]{queryWithWildcard}, null, null, null);
			break;
		default:
			throw new IllegalArgumentException("invalid uri " + uri);
		}
		L.log("columns="+Arrays.toString(columns));
		L.log(where);
		L.log("selectionArguments="+Arrays.toString(whereArgs));
		return cursor;
	}
	
	/**
	 * Returns a new array and never writes to the one passed in; null gives a one-element array
	 * holding just arg.
	 */
	private static String[] appendWhereArg(String[] whereArgs, String arg) {
		if (whereArgs == null) {
			return new String[] { arg };
		}
		String[] result = Arrays.copyOf(whereArgs, whereArgs.length + 1);
		result[whereArgs.length] = arg;
		return result;
	}

	/** The caller's selection, bracketed and joined to the path's condition; its args come before the path's. */
	private static String callersWhereAnd(String where) {
		return TextUtils.isEmpty(where) ? "" : "(" + where + ") AND ";
	}

	/**
	 * Adds "*" after each space-separated word, e.g. "main st" gives "main* st*". Doubled spaces
	 * give an empty word, so "a  b" gives "a* * b*". Null or empty input comes back unchanged.
	 */
	private String getAppendedWildcardSelectionArgs(String query) {
		if(!TextUtils.isEmpty(query)) {
			StringBuilder queryBuilder = new StringBuilder();
			String[] queryWords = TextUtils.split(query, " ");
			for(String word:queryWords) {
				queryBuilder.append(word)
				.append("*")
				.append(" ");
			}
			return queryBuilder.toString().trim();
		}
		return query;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		switch (uriMatcher.match(uri)) {
		case ROUTES:
			break;
		}
		Assert.fail("not implemented");
		return null;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		Assert.fail("not implemented");
		return 0;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		Assert.fail("not implemented");
		return 0;
	}
	
	
}
