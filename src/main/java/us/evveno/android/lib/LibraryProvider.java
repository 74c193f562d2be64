/*
 * Exposes three SQLite tables, constants, functions and expressions, as a ContentProvider, with
 * one list URI and one single-row URI for each table. The framework calls attachInfo first, which
 * records the authority in LibraryContract and then triggers onCreate; onCreate builds the URI
 * matcher under that authority and takes its open helper from the shared LibraryDatabase. Every
 * CRUD method switches on the matcher code to pick a table. Queries go through per-table
 * projection maps that add the computed formula, type and status columns. Each successful write
 * notifies content observers and asks the shared database's invalidation tracker to refresh
 * asynchronously.
 */
package us.evveno.android.lib;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import androidx.sqlite.db.SimpleSQLiteQuery;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.HashMap;

import us.evveno.android.lib.LibraryContract.Constants;
import us.evveno.android.lib.LibraryContract.Expressions;
import us.evveno.android.lib.LibraryContract.Functions;

public class LibraryProvider extends ContentProvider {

	/**
	 * Each map turns a requested column name into the SQL that produces it, so all three tables
	 * answer to the same names such as formula, type and status. With a null projection,
	 * SQLiteQueryBuilder selects every value in the map.
	 */
	private static HashMap<String, String> constantProjectionMap;
	private static HashMap<String, String> functionProjectionMap;
	private static HashMap<String, String> expressionProjectionMap;
	
	static {
		constantProjectionMap = new HashMap<String, String>();
		constantProjectionMap.put("_id", "_id");
		constantProjectionMap.put("name", "name");
		constantProjectionMap.put("subscript", "subscript");
		constantProjectionMap.put("expression", "expression");
		constantProjectionMap.put("description", "description");
		constantProjectionMap.put("modified", "modified");
		// The subscript is bracketed only when non-empty: name g, subscript 0, expression 9.8
		// gives g[0]=9.8, while an empty subscript gives g=9.8. A NULL subscript also takes the
		// ELSE branch, because LENGTH(NULL) is NULL.
		constantProjectionMap.put("formula", "name||(CASE WHEN LENGTH(SUBSCRIPT) > 0 THEN '['||SUBSCRIPT||']' ELSE '' END)||'='||expression as formula");
		// The constants table has no type column, so every row reports the literal 'c'.
		constantProjectionMap.put("type", "'c' as type");
		constantProjectionMap.put("status", "status");
		
		functionProjectionMap = new HashMap<String, String>();
		functionProjectionMap.put("_id", "_id");
		functionProjectionMap.put("name", "name");
		functionProjectionMap.put("params", "params");
		functionProjectionMap.put("expression", "expression");
		functionProjectionMap.put("description", "description");
		functionProjectionMap.put("modified", "modified");
		// Name sin with params x gives sin(x). In SQLite, || with a NULL operand yields NULL, so a
		// row with NULL params gets a NULL formula.
		functionProjectionMap.put("formula", "name||'('||params||')' as formula");
		functionProjectionMap.put("type", "'f' as type");
		functionProjectionMap.put("status", "status");

		expressionProjectionMap = new HashMap<String, String>();
		expressionProjectionMap.put("_id", "_id");
		expressionProjectionMap.put("name", "name");
		expressionProjectionMap.put("expression", "expression");
		expressionProjectionMap.put("description", "description");
		expressionProjectionMap.put("modified", "modified");
		// Expressions use their stored type column, and since the table has no status column they
		// report a literal 0.
		expressionProjectionMap.put("formula", "name as formula");
		expressionProjectionMap.put("type", "type");
		expressionProjectionMap.put("status", "0 as status");
	}

	private UriMatcher uriMatcher;

	/**
	 * The even codes are the single-row forms, whose last path segment is a numeric row id.
	 */
	private static final int UM_CONSTANTS = 1;
	private static final int UM_CONSTANT_ID = 2;
	private static final int UM_FUNCTIONS = 3;
	private static final int UM_FUNCTION_ID = 4;
	private static final int UM_EXPRESSIONS = 5;
	private static final int UM_EXPRESSION_ID = 6;
	
	/**
	 * Creates the version 9 schema and migrates older files step by step to it.
	 */
	private static class DatabaseHelper extends SQLiteOpenHelper {

		private static final String DB_NAME = "library.db";
		private static final int DB_VERSION = 9;

		DatabaseHelper(Context context) {
			super(context, DB_NAME, null, DB_VERSION);
		}
		
		@Override
		public void onCreate(SQLiteDatabase db) {

			// Constants and functions both carry status (NOT NULL, default 0), category and owner.
			// Expressions have a type column instead and no status.
			db.execSQL("CREATE TABLE constants ("
					 + "_id INTEGER PRIMARY KEY,"
					 + "name TEXT,"
					 + "subscript TEXT,"
					 + "expression TEXT,"
					 + "description TEXT,"
					 + "modified INTEGER,"
					 + "status INTEGER NOT NULL DEFAULT 0,"
					 + "category TEXT,"
					 + "owner TEXT"
					 + ");");
			
			db.execSQL("CREATE TABLE functions ("
						 + "_id INTEGER PRIMARY KEY,"
						 + "name TEXT,"
						 + "params TEXT,"
						 + "expression TEXT,"
						 + "description TEXT,"
						 + "modified INTEGER,"
						 + "status INTEGER NOT NULL DEFAULT 0,"
						 + "category TEXT,"
						 + "owner TEXT"
						 + ");");

			db.execSQL("CREATE TABLE expressions ("
					 + "_id INTEGER PRIMARY KEY,"
					 + "name TEXT,"
					 + "expression TEXT,"
					 + "description TEXT,"
					 + "modified INTEGER,"
					 + "type TEXT"
					 + ");");

		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// The steps are cumulative and run in ascending order, so a database several versions
			// behind applies every later step in turn, unless it is rebuilt at the current schema.
			if(oldVersion < 2) {
				// Versions below 2 are not migrated: all three tables are dropped and rebuilt from
				// onCreate. The return is needed because the ALTER steps below would fail on
				// columns the new tables already have.
				Log.w("LibraryProvider",
						"Upgrading database from version " + oldVersion + " to "
						+ newVersion + ", which will destroy all old data");
	
				db.execSQL("DROP TABLE IF EXISTS constants");
				db.execSQL("DROP TABLE IF EXISTS functions");
				db.execSQL("DROP TABLE IF EXISTS expressions");
				onCreate(db);
				return;
			}
			// Below version 4, the graphs table is removed and expressions gain the type column.
			if(oldVersion < 4) {
				db.execSQL("DROP TABLE IF EXISTS graphs");
				db.execSQL("ALTER TABLE expressions ADD type TEXT");
			}
			// Existing expressions with no type become 'e'. At exactly version 5, the ALTER
			// failure for an existing column is swallowed; the UPDATE in that block runs only if
			// the ALTER succeeds.
			if(oldVersion < 5) {
				db.execSQL("UPDATE expressions SET TYPE='e' WHERE TYPE IS NULL");
			}
			else {
				if(oldVersion == 5) {
					// The type column may already exist at version 5
					try {
						db.execSQL("ALTER TABLE expressions ADD type TEXT");
						db.execSQL("UPDATE expressions SET TYPE='e' WHERE TYPE IS NULL");
					} catch(Exception e) {
					}
				}
			}
			// Example: a version 6 file skips the blocks above, then runs the version 7, 8 and 9
			// steps in that order.
			if(oldVersion < 7) {
				db.execSQL("ALTER TABLE constants ADD status INTEGER NOT NULL DEFAULT 0");
				db.execSQL("ALTER TABLE constants ADD category TEXT");
				db.execSQL("ALTER TABLE constants ADD owner TEXT");
				db.execSQL("UPDATE constants SET status=0");
			}
			if(oldVersion < 8) {
				db.execSQL("ALTER TABLE functions ADD status INTEGER NOT NULL DEFAULT 0");
				db.execSQL("ALTER TABLE functions ADD category TEXT");
				db.execSQL("ALTER TABLE functions ADD owner TEXT");
				db.execSQL("UPDATE functions SET status=0");
			}
			// The args column stays in the table but is emptied once its values are copied into
			// params.
			if(oldVersion < 9) {
				db.execSQL("ALTER TABLE functions ADD params TEXT");
				db.execSQL("UPDATE functions SET params = args");
				db.execSQL("UPDATE functions SET args = NULL");
			}
				
		}
	}

	/**
	 * Assigned in onCreate from LibraryDatabase, so this provider and the database share one open
	 * helper. It is null until onCreate runs.
	 */
	private SupportSQLiteOpenHelper dbHelper;

	/**
	 * The authority must be stored before super.attachInfo, because that call runs onCreate, which
	 * registers the matcher patterns under LibraryContract.authority.
	 */
	@Override
	public void attachInfo(Context context, ProviderInfo info) {
		LibraryContract.authority = info.authority;
		super.attachInfo(context, info);
	}

	/**
	 * For id URIs the filter is _id=<id>, ANDed with any caller selection in parentheses:
	 * constants/7 with name=? becomes _id=7 AND (name=?). The id is digits only, because the
	 * matcher's # pattern rejects anything else. The count is returned and observers are notified
	 * even when no row matched.
	 */
	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		SupportSQLiteDatabase db = dbHelper.getWritableDatabase();

		int count;
		switch (uriMatcher.match(uri)) {
		case UM_CONSTANTS:
			count = db.delete("constants", selection, selectionArgs);
			break;

		case UM_CONSTANT_ID:
			String id = uri.getPathSegments().get(1);
			count = db.delete("constants", "_id=" + id
					+ (!TextUtils.isEmpty(selection) ? " AND (" + selection
							+ ')' : ""), selectionArgs);
			break;

		case UM_FUNCTIONS:
			count = db.delete("functions", selection, selectionArgs);
			break;

		case UM_FUNCTION_ID:
			id = uri.getPathSegments().get(1);
			count = db.delete("functions", "_id=" + id
					+ (!TextUtils.isEmpty(selection) ? " AND (" + selection
							+ ')' : ""), selectionArgs);
			break;

		case UM_EXPRESSIONS:
			count = db.delete("expressions", selection, selectionArgs);
			break;

		case UM_EXPRESSION_ID:
			id = uri.getPathSegments().get(1);
			count = db.delete("expressions", "_id=" + id
					+ (!TextUtils.isEmpty(selection) ? " AND (" + selection
							+ ')' : ""), selectionArgs);
			break;
			
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}

		getContext().getContentResolver().notifyChange(uri, null);
		LibraryDatabase.getInstance(getContext()).getInvalidationTracker().refreshVersionsAsync();
		return count;
	}
	
	/**
	 * Returns the dir MIME type for list URIs and the item type for single-row URIs. Unmatched
	 * URIs throw instead of returning null.
	 */
	@Override
	public String getType(Uri uri) {
		switch (uriMatcher.match(uri)) {
		case UM_CONSTANTS:
			return "vnd.android.cursor.dir/us.evveno.constant";
			
		case UM_CONSTANT_ID:
			return "vnd.android.cursor.item/us.evveno.constant";
			
		case UM_FUNCTIONS:
			return "vnd.android.cursor.dir/us.evveno.function";
			
		case UM_FUNCTION_ID:
			return "vnd.android.cursor.item/us.evveno.function";
			
		case UM_EXPRESSIONS:
			return "vnd.android.cursor.dir/us.evveno.expression";
			
		case UM_EXPRESSION_ID:
			return "vnd.android.cursor.item/us.evveno.expression";
			
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
	}

	/**
	 * The caller's values are copied, so the defaults added below never appear in the caller's
	 * object. Only key presence is checked, so a key mapped to null still passes. Constants and
	 * functions require name and expression, and expressions also require type. Any missing
	 * modified is set to the current time in milliseconds, and a missing status becomes 0 for
	 * constants and functions. Observers are notified on the new row's URI, not on the request
	 * URI.
	 */
	@Override
	public Uri insert(Uri uri, ContentValues initialValues) {
		long rowId;
		ContentValues values;
		
		switch(uriMatcher.match(uri)) {
		case UM_CONSTANTS:
			if (initialValues != null) {
				values = new ContentValues(initialValues);
			} else {
				values = new ContentValues();
			}

			Long now = Long.valueOf(System.currentTimeMillis());

			if (values.containsKey("name") == false) {
				throw new IllegalArgumentException("Missing constant name");
			}
			if (values.containsKey("expression") == false) {
				throw new IllegalArgumentException("Missing constant expression");
			}
			if (values.containsKey("modified") == false) {
				values.put("modified", now);
			}
			if (values.containsKey("status") == false) {
				values.put("status", 0);
			}

			SupportSQLiteDatabase db = dbHelper.getWritableDatabase();
			rowId = db.insert("constants", SQLiteDatabase.CONFLICT_NONE, values);
			// An insert that yields no row id (-1) fails. Any non-positive id is reported as an
			// SQLException.
			if (rowId > 0) {
				Uri requestUri = ContentUris.withAppendedId(Constants.getContentUri(), rowId);
				getContext().getContentResolver().notifyChange(requestUri, null);
				LibraryDatabase.getInstance(getContext()).getInvalidationTracker().refreshVersionsAsync();
				return requestUri;
			}
			throw new SQLException("Failed to insert row into " + uri);

		// Same validation and defaults as constants, applied to the functions table.
		case UM_FUNCTIONS:
			if (initialValues != null) {
				values = new ContentValues(initialValues);
			} else {
				values = new ContentValues();
			}

			now = Long.valueOf(System.currentTimeMillis());

			if (values.containsKey("name") == false) {
				throw new IllegalArgumentException("Missing function name");
			}
			if (values.containsKey("expression") == false) {
				throw new IllegalArgumentException("Missing function expression");
			}
			if (values.containsKey("modified") == false) {
				values.put("modified", now);
			}
			if (values.containsKey("status") == false) {
				values.put("status", 0);
			}

			db = dbHelper.getWritableDatabase();
			rowId = db.insert("functions", SQLiteDatabase.CONFLICT_NONE, values);
			if (rowId > 0) {
				Uri requestUri = ContentUris.withAppendedId(Functions.getContentUri(), rowId);
				getContext().getContentResolver().notifyChange(requestUri, null);
				LibraryDatabase.getInstance(getContext()).getInvalidationTracker().refreshVersionsAsync();
				return requestUri;
			}
			throw new SQLException("Failed to insert row into " + uri);
			
		// Unlike the other two tables, expressions need a type and get no status default, since
		// the table has no status column.
		case UM_EXPRESSIONS:
			if (initialValues != null) {
				values = new ContentValues(initialValues);
			} else {
				values = new ContentValues();
			}

			now = Long.valueOf(System.currentTimeMillis());

			if (values.containsKey("name") == false) {
				throw new IllegalArgumentException("Missing expression name");
			}
			if (values.containsKey("expression") == false) {
				throw new IllegalArgumentException("Missing expression expression");
			}
			if (values.containsKey("type") == false) {
				throw new IllegalArgumentException("Missing type expression");
			}
			if (values.containsKey("modified") == false) {
				values.put("modified", now);
			}

			db = dbHelper.getWritableDatabase();
			rowId = db.insert("expressions", SQLiteDatabase.CONFLICT_NONE, values);
			if (rowId > 0) {
				Uri requestUri = ContentUris.withAppendedId(Expressions.getContentUri(), rowId);
				getContext().getContentResolver().notifyChange(requestUri, null);
				LibraryDatabase.getInstance(getContext()).getInvalidationTracker().refreshVersionsAsync();
				return requestUri;
			}
			throw new SQLException("Failed to insert row into " + uri);
			
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
	}

	/**
	 * The # patterns match only numeric segments, so constants/abc gets NO_MATCH and each CRUD
	 * method throws IllegalArgumentException. Returning true reports a successful start.
	 */
	@Override
	public boolean onCreate() {
		uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
		uriMatcher.addURI(LibraryContract.authority, "constants", UM_CONSTANTS);
		uriMatcher.addURI(LibraryContract.authority, "constants/#", UM_CONSTANT_ID);
		uriMatcher.addURI(LibraryContract.authority, "functions", UM_FUNCTIONS);
		uriMatcher.addURI(LibraryContract.authority, "functions/#", UM_FUNCTION_ID);
		uriMatcher.addURI(LibraryContract.authority, "expressions", UM_EXPRESSIONS);
		uriMatcher.addURI(LibraryContract.authority, "expressions/#", UM_EXPRESSION_ID);
		dbHelper = LibraryDatabase.getInstance(getContext()).getOpenHelper();
		return true;
	}

	/**
	 * List URIs fall back to a name-based sort when the caller gives none; single-row URIs keep
	 * the caller's order. For single-row URIs, appendWhere adds _id=<id>, and the builder ANDs it
	 * with the caller's selection.
	 */
	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

		switch (uriMatcher.match(uri)) {
		case UM_CONSTANTS:
			qb.setTables("constants");
			qb.setProjectionMap(constantProjectionMap);

			// If no sort order is specified, sort by name and subscript
			if (TextUtils.isEmpty(sortOrder)) {
				sortOrder = "name ASC, subscript ASC";
			}

			break;

		case UM_CONSTANT_ID:
			qb.setTables("constants");
			qb.setProjectionMap(constantProjectionMap);
			qb.appendWhere("_id=" + uri.getLastPathSegment());
			break;

		case UM_FUNCTIONS:
			qb.setTables("functions");
			qb.setProjectionMap(functionProjectionMap);

			// If no sort order is specified, sort by name
			if (TextUtils.isEmpty(sortOrder)) {
				sortOrder = "name ASC";
			}

			break;

		case UM_FUNCTION_ID:
			qb.setTables("functions");
			qb.setProjectionMap(functionProjectionMap);
			qb.appendWhere("_id=" + uri.getLastPathSegment());
			break;

		case UM_EXPRESSIONS:
			qb.setTables("expressions");
			qb.setProjectionMap(expressionProjectionMap);

			// If no sort order is specified, sort by name
			if (TextUtils.isEmpty(sortOrder)) {
				sortOrder = "name ASC";
			}

			break;

		case UM_EXPRESSION_ID:
			qb.setTables("expressions");
			qb.setProjectionMap(expressionProjectionMap);
			qb.appendWhere("_id=" + uri.getLastPathSegment());
			break;

		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}

		// Get the database and run the query
		SupportSQLiteDatabase db = dbHelper.getReadableDatabase();
		// The builder only produces the SQL text, with no group-by, having or limit.
		// SimpleSQLiteQuery then binds selectionArgs to the ? placeholders when the support
		// database runs it.
		Cursor c = db.query(new SimpleSQLiteQuery(qb.buildQuery(projection, selection, null,
				null, sortOrder, null), selectionArgs));

		// Tells the Cursor what URI to watch, so it knows when its source data
		// changes
		c.setNotificationUri(getContext().getContentResolver(), uri);
		return c;
	}

	/**
	 * Uses the same filter scheme as delete: for id URIs, _id=<id> ANDed with any caller
	 * selection. Values pass through unchecked, and modified is not refreshed automatically.
	 * CONFLICT_NONE applies no conflict resolution, so a constraint failure is not replaced or
	 * ignored.
	 */
	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		SupportSQLiteDatabase db = dbHelper.getWritableDatabase();

		int count;
		switch (uriMatcher.match(uri)) {
		case UM_CONSTANTS:
			count = db.update("constants", SQLiteDatabase.CONFLICT_NONE, values, selection, selectionArgs);
			break;

		case UM_CONSTANT_ID:
			String id = uri.getPathSegments().get(1);
			count = db.update("constants", SQLiteDatabase.CONFLICT_NONE, values, "_id=" + id
					+ (!TextUtils.isEmpty(selection) ? " AND (" + selection
							+ ')' : ""), selectionArgs);
			break;

		case UM_FUNCTIONS:
			count = db.update("functions", SQLiteDatabase.CONFLICT_NONE, values, selection, selectionArgs);
			break;

		case UM_FUNCTION_ID:
			id = uri.getPathSegments().get(1);
			count = db.update("functions", SQLiteDatabase.CONFLICT_NONE, values, "_id=" + id
					+ (!TextUtils.isEmpty(selection) ? " AND (" + selection
							+ ')' : ""), selectionArgs);
			break;

		case UM_EXPRESSIONS:
			count = db.update("expressions", SQLiteDatabase.CONFLICT_NONE, values, selection, selectionArgs);
			break;

		case UM_EXPRESSION_ID:
			id = uri.getPathSegments().get(1);
			count = db.update("expressions", SQLiteDatabase.CONFLICT_NONE, values, "_id=" + id
					+ (!TextUtils.isEmpty(selection) ? " AND (" + selection
							+ ')' : ""), selectionArgs);
			break;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}

		// Observers are notified and the tracker is refreshed even when the count is zero.
		getContext().getContentResolver().notifyChange(uri, null);
		LibraryDatabase.getInstance(getContext()).getInvalidationTracker().refreshVersionsAsync();
		return count;
	}

}
