/*
 * Exposes the six game tables through content URIs under one authority and routes each call to the
 * matching SQLite table. Collection paths such as game/achievements/ match codes 100 to 105, and
 * item paths ending in a numeric id match 200 to 205. getTableName turns either code into a table
 * name, and for item codes the id becomes a rowid filter. query, insert, update, delete and
 * bulkInsert all use the helper that onCreate stores in a static field, so onCreate must run
 * first. Cursors from query are registered for change notifications, and insert and bulkInsert
 * notify the request URI after writing.
 */
package com.pelnenix.bearing.game.content;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.pelnenix.bearing.game.db.GameDatabaseHelper;
import com.newrelic.agent.android.instrumentation.SQLiteInstrumentation;

public class GameContentProvider extends ContentProvider {

    /**
     * Static, so it is shared by every instance of the provider; each onCreate replaces it with a
     * new helper.
     */
    private static GameDatabaseHelper database;

    private static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    /**
     * @param objectType
     * @return base content path for the given objectType
     */
    private static String getBasePath(String objectType) {
        return "game/" + objectType + "/";
    }

    private static String getItemBasePath(String objectType) {
        // The '#' wildcard of UriMatcher matches one numeric segment, so game/achievements/7
        // matches code 200 but game/achievements/abc matches nothing.
        return getBasePath(objectType) + "#";
    }

    static {
        uriMatcher.addURI("com.pelnenix.apple05LTIb2C.game.provider",
            getBasePath("achievements"), 100);
        uriMatcher.addURI("com.pelnenix.apple05LTIb2C.game.provider",
            getItemBasePath("achievements"), 200);
        uriMatcher.addURI("com.pelnenix.apple05LTIb2C.game.provider",
            getBasePath("categories"), 101);
        uriMatcher.addURI("com.pelnenix.apple05LTIb2C.game.provider",
            getItemBasePath("categories"), 201);
        uriMatcher.addURI("com.pelnenix.apple05LTIb2C.game.provider",
            getBasePath("game_info"), 102);
        uriMatcher.addURI("com.pelnenix.apple05LTIb2C.game.provider",
            getItemBasePath("game_info"), 202);
        uriMatcher.addURI("com.pelnenix.apple05LTIb2C.game.provider",
            getBasePath("rule_actions"), 103);
        uriMatcher.addURI("com.pelnenix.apple05LTIb2C.game.provider",
            getItemBasePath("rule_actions"), 203);
        uriMatcher.addURI("com.pelnenix.apple05LTIb2C.game.provider",
            getBasePath("player_progress"), 104);
        uriMatcher.addURI("com.pelnenix.apple05LTIb2C.game.provider",
            getItemBasePath("player_progress"), 204);
        uriMatcher.addURI("com.pelnenix.apple05LTIb2C.game.provider",
            getBasePath("player"), 105);
        uriMatcher.addURI("com.pelnenix.apple05LTIb2C.game.provider",
            getItemBasePath("player"), 205);
    }

    /**
     * @param objectType the table name the content refers to
     * @return content uri based on the given objectType
     */
    public static Uri getUri(String objectType) {
        // The objectType is inserted as is, so the URI only matches later if objectType is one of
        // the six type names registered above.
        return Uri.parse("content://com.pelnenix.apple05LTIb2C.game.provider/" + getBasePath(objectType));
    }

    @Override
    public boolean onCreate() {
        database = new GameDatabaseHelper(getContext());
        return false;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {

        // Unmatched URIs throw IllegalArgumentException before the database is opened. The numeric
        // id in an item URI is added to selection as a rowid filter.
        String table = getTableName(uri);
        if (uriMatcher.match(uri) >= 200) {
            selection = DatabaseUtils.concatenateWhere(selection, "rowid = ?");
            selectionArgs = DatabaseUtils.appendSelectionArgs(selectionArgs,
                new String[]{uri.getLastPathSegment()});
        }

        // Opening the database may run GameDatabaseHelper.onCreate or onUpgrade on first use or
        // after a version change.
        SQLiteDatabase db = database.getWritableDatabase();

        Cursor cursor;
        if (!(db instanceof SQLiteDatabase)){
            cursor = db.query(table, projection, selection, selectionArgs, null, null, sortOrder);
        } else {
            // With a non-null db this instrumented call is the branch taken; both branches pass
            // identical arguments and must be kept in step.
            cursor = SQLiteInstrumentation.query(db,
                table, projection, selection, selectionArgs, null, null, sortOrder);
        }
        if (cursor != null)
            cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues contentValues) {
        String table = getTableName(uri);
        SQLiteDatabase db = database.getWritableDatabase();

        long id;
        if (!(db instanceof SQLiteDatabase)){
            id = db.insert(table, null, contentValues);
        } else {
            id = SQLiteInstrumentation.insert(db, table,
                null, contentValues);
        }
        // SQLiteDatabase.insert returns -1 on failure; in that case Uri.EMPTY is returned and
        // nothing is notified.
        Uri insertedUri = Uri.EMPTY;
        if (id >= 0) {
            // Example: a new row with rowid 3 in player gives a URI ending in game/player/3, which
            // matches item code 205.
            insertedUri = ContentUris.withAppendedId(getUri(table), id);
            // Observers are notified on the request URI, not on the item URI built above.
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return insertedUri;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        String table = getTableName(uri);
        if (uriMatcher.match(uri) >= 200) {
            // Example: selection "uid = ?" with args ["a1"] on game/categories/7 becomes "(uid =
            // ?) AND (rowid = ?)" with args ["a1", "7"]; a null selection becomes just "rowid =
            // ?".
            selection = DatabaseUtils.concatenateWhere(selection, "rowid = ?");
            selectionArgs = DatabaseUtils.appendSelectionArgs(selectionArgs,
                new String[]{uri.getLastPathSegment()});
        }
        SQLiteDatabase db = database.getWritableDatabase();
        int count;
        if (!(db instanceof SQLiteDatabase)){
            count = db.delete(table, selection, selectionArgs);
        } else {
            count = SQLiteInstrumentation.delete(db,
                table, selection, selectionArgs);
        }
        // Returns the number of deleted rows; unlike insert, no change notification is sent.
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues contentValues, String selection,
                      String[] selectionArgs) {
        String table = getTableName(uri);
        // Uses the same rowid narrowing as delete, so an item URI changes at most that one row.
        if (uriMatcher.match(uri) >= 200) {
            selection = DatabaseUtils.concatenateWhere(selection, "rowid = ?");
            selectionArgs = DatabaseUtils.appendSelectionArgs(selectionArgs,
                new String[]{uri.getLastPathSegment()});
        }
        SQLiteDatabase db = database.getWritableDatabase();
        int count;
        if (!(db instanceof SQLiteDatabase)){
            count = db.update(table, contentValues, selection, selectionArgs);
        } else {
            count = SQLiteInstrumentation.update(db,
                table, contentValues, selection, selectionArgs);
        }
        // Returns the number of rows changed, without a change notification.
        return count;
    }

    /**
     * Insert array of values into the respective table
     */
    @Override
    public int bulkInsert(Uri uri, ContentValues[] contentValues) {

        String table = getTableName(uri);
        int insertedCount = 0;

        SQLiteDatabase db = database.getWritableDatabase();

        // All rows go into one transaction. insertOrThrow throws on a failed row, which skips
        // setTransactionSuccessful, so endTransaction rolls back every row of the batch and the
        // exception reaches the caller.
        db.beginTransaction();
        try {
            for (ContentValues contentValue : contentValues) {
                long id;
                if (!(db instanceof SQLiteDatabase)){
                    id = db.insertOrThrow(table, null, contentValue);
                } else {
                    id = SQLiteInstrumentation.insertOrThrow(db,
                        table, null, contentValue);
                }
                if (id < 0) {
                    break;
                } else {
                    insertedCount++;
                }
            }
            // With an empty array the count is 0, so the empty transaction still commits and
            // observers are still notified.
            if (insertedCount >= 0) {
                db.setTransactionSuccessful();
                getContext().getContentResolver().notifyChange(uri, null);
            }
        } finally {
            db.endTransaction();
        }
        return insertedCount;
    }

    /**
     * Obtains the table name from the uri
     * @return database table name
     */
    private String getTableName(Uri uri) {
        String table;
        // Collection and item codes of a type share one table; an unmatched URI gives
        // UriMatcher.NO_MATCH and falls to the default case.
        switch (uriMatcher.match(uri)) {
            case 100:
            case 200:
                table = "achievements";
                break;
            case 101:
            case 201:
                table = "categories";
                break;
            case 102:
            case 202:
                table = "game_info";
                break;
            case 103:
            case 203:
                table = "rule_actions";
                break;
            case 104:
            case 204:
                table = "player_progress";
                break;
            case 105:
            case 205:
                table = "player";
                break;
            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }
        return table;
    }
}
