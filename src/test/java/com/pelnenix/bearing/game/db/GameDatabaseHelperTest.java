/*
 * Tests GameDatabaseHelper's schema defaults and upgrade path under Robolectric, plus the feature
 * list read by ApplicationSettings. Rows come from progress, which leaves updated_by unset, and
 * tableExists counts matching entries in sqlite_master. The upgrade tests call onUpgrade directly
 * on the open writable database rather than changing a version number.
 */
package com.pelnenix.bearing.game.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.pelnenix.bearing.client.ApplicationSettings;
import com.pelnenix.bearing.game.content.GameContentProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GameDatabaseHelperTest {

    /**
     * Opens the same database the provider writes to, which the default-value test relies on when
     * it inserts through the resolver and reads here.
     */
    private final GameDatabaseHelper helper =
        new GameDatabaseHelper(RuntimeEnvironment.getApplication());

    private static ContentValues progress() {
        ContentValues values = new ContentValues();
        values.put("event_oid", "e1");
        values.put("player_uuid", "p1");
        values.put("achievement_uid", "a1");
        values.put("trigger_name", "visit");
        values.put("total", 3);
        return values;
    }

    private static boolean tableExists(SQLiteDatabase db, String table) {
        return DatabaseUtils.longForQuery(db,
            "SELECT count(*) FROM sqlite_master WHERE type = 'table' AND name = ?",
            new String[]{table}) == 1;
    }

    @Test
    public void gameFeatureIsEnabledByTheSettings() {
        // The features string array lists game but not chat.
        assertTrue(ApplicationSettings.isFeatureEnabled("game"));
        assertFalse(ApplicationSettings.isFeatureEnabled("chat"));
    }

    @Test
    public void progressRowWithoutUpdatedByReadsS() {
        RuntimeEnvironment.getApplication().getContentResolver()
            .insert(GameContentProvider.getUri("player_progress"), progress());
        try (Cursor cursor = helper.getReadableDatabase().query("player_progress",
            new String[]{"updated_by"}, null, null, null, null, null)) {
            cursor.moveToFirst();
            // updated_by was left out of the inserted values, so the S read back is the column's
            // default.
            assertEquals("S", cursor.getString(0));
        }
    }

    @Test
    public void upgradeDropsAndRebuildsAllTables() {
        SQLiteDatabase db = helper.getWritableDatabase();
        db.insert("player_progress", null, progress());
        // onCreate's CREATE TABLE statements fail on any of the six tables left standing.
        helper.onUpgrade(db, 5, 6);
        // The earlier row is gone and a new insert succeeds, since insert returns -1 on failure,
        // so the table was dropped and recreated.
        assertEquals(0, DatabaseUtils.queryNumEntries(db, "player_progress"));
        assertTrue(db.insert("player_progress", null, progress()) > 0);
    }

    @Test
    public void upgradeDropsUserProgressOnlyFromVersionOne() {
        SQLiteDatabase db = helper.getWritableDatabase();
        db.execSQL("CREATE TABLE user_progress (uid varchar(255))");
        helper.onUpgrade(db, 5, 6);
        // The user_progress table survives an upgrade from version 5 and is dropped only when
        // upgrading from version 1.
        assertTrue(tableExists(db, "user_progress"));
        helper.onUpgrade(db, 1, 6);
        assertFalse(tableExists(db, "user_progress"));
    }
}
