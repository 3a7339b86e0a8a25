/*
 * Exercises GameContentProvider through the Robolectric application's ContentResolver, mostly on
 * the categories table. Rows are built by category or insertThree and read back with names, which
 * projects only the name column in cursor order. The cases cover row URIs returned by insert,
 * observer notification, all-or-nothing bulkInsert, selection and sort order, directory and item
 * URIs for six tables, delete, update, and rejection of an unknown table.
 */
package com.pelnenix.bearing.game.content;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;

import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.pelnenix.bearing.client.ApplicationDelegate;
import com.pelnenix.bearing.game.db.GameDatabaseHelper;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GameContentProviderTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final ContentResolver resolver = app.getContentResolver();
    private final Uri categories = GameContentProvider.getUri("categories");

    /**
     * Every row shares event_oid e1; uid, name and position differ so selections and sort orders
     * can tell the rows apart.
     */
    private static ContentValues category(String uid, String name, int position) {
        ContentValues values = new ContentValues();
        values.put("event_oid", "e1");
        values.put("uid", uid);
        values.put("name", name);
        values.put("position", position);
        return values;
    }

    private List<String> names(Uri uri, String selection, String[] selectionArgs, String sortOrder) {
        List<String> names = new ArrayList<>();
        try (Cursor cursor = resolver.query(uri, new String[]{"name"}, selection, selectionArgs,
            sortOrder)) {
            while (cursor.moveToNext()) names.add(cursor.getString(0));
        }
        return names;
    }

    /**
     * Art, Sports and Music at positions 1 to 3; Art, inserted first, gets rowid 1, which the
     * delete and update tests reach through an item URI.
     */
    private void insertThree() {
        resolver.bulkInsert(categories, new ContentValues[]{
            category("c1", "Art", 1), category("c2", "Sports", 2), category("c3", "Music", 3)});
    }

    @Test
    public void insertReturnsTheNewRowsUri() {
        // Confirms ApplicationDelegate.onCreate ran, so its static context is the test
        // application.
        assertSame(app, ApplicationDelegate.getContext());
        resolver.insert(categories, category("c0", "Art", 0));
        // A row is inserted first so the returned id must single out the second row; both the
        // parsed rowid and the item URI itself must yield only Sports.
        Uri row = resolver.insert(categories, category("c1", "Sports", 1));
        assertEquals(List.of("Sports"), names(categories, "rowid = ?",
            new String[]{String.valueOf(ContentUris.parseId(row))}, null));
        assertEquals(List.of("Sports"), names(row, null, null, null));
    }

    @Test
    public void insertMissingNotNullColumnGivesEmptyUriAndStoresNothing() {
        ContentValues noName = category("c1", "Sports", 1);
        noName.remove("name");
        // A row without name is refused: insert returns Uri.EMPTY rather than throwing, and
        // nothing is stored.
        assertEquals(Uri.EMPTY, resolver.insert(categories, noName));
        assertEquals(List.of(), names(categories, null, null, null));
    }

    @Test
    public void insertAndBulkInsertNotifyObservers() {
        int[] changes = {0};
        resolver.registerContentObserver(categories, true, new ContentObserver(null) {
            @Override
            public void onChange(boolean selfChange) {
                changes[0]++;
            }
        });
        resolver.insert(categories, category("c1", "Sports", 1));
        assertEquals(2, resolver.bulkInsert(categories, new ContentValues[]{
            category("c2", "Art", 2), category("c3", "Music", 3)}));
        // Expects two change notifications in total for one insert plus one two-row bulkInsert,
        // which returns the count of rows stored.
        assertEquals(2, changes[0]);
        assertEquals(3, names(categories, null, null, null).size());
    }

    @Test
    public void bulkInsertWithABadRowThrowsAndStoresNoneOfTheBatch() {
        ContentValues noName = category("c2", "Art", 2);
        noName.remove("name");
        // The valid first row is not kept when the second fails, and the SQLException reaches the
        // caller.
        assertThrows(SQLException.class, () -> resolver.bulkInsert(categories,
            new ContentValues[]{category("c1", "Sports", 1), noName}));
        assertEquals(List.of(), names(categories, null, null, null));
    }

    @Test
    public void queryAppliesSelectionAndSortOrder() {
        insertThree();
        // position > 1 keeps Sports (2) and Music (3); name DESC puts Sports first.
        assertEquals(List.of("Sports", "Music"),
            names(categories, "position > ?", new String[]{"1"}, "name DESC"));
    }

    @Test
    public void everyTableIsReachedByItsDirectoryAndItemUris() {
        // Column names read directly from the helper's database must match both URIs; id 7 matches
        // no row, but an empty cursor still reports its columns.
        SQLiteDatabase db = new GameDatabaseHelper(app).getReadableDatabase();
        for (String table : new String[]{"achievements", "categories", "game_info", "rule_actions",
            "player_progress", "player"}) {
            String[] columns = db.query(table, null, null, null, null, null, null).getColumnNames();
            Uri uri = GameContentProvider.getUri(table);
            assertArrayEquals(table, columns,
                resolver.query(uri, null, null, null, null).getColumnNames());
            assertArrayEquals(table, columns, resolver.query(Uri.withAppendedPath(uri, "7"), null,
                null, null, null).getColumnNames());
        }
    }

    @Test
    public void deleteRemovesOnlySelectedRows() {
        insertThree();
        // position < 3 removes Art and Sports; deleting item id 1 then returns 0 because Art,
        // rowid 1, is already gone.
        assertEquals(2, resolver.delete(categories, "position < ?", new String[]{"3"}));
        assertEquals(List.of("Music"), names(categories, null, null, null));
        assertEquals(0, resolver.delete(ContentUris.withAppendedId(categories, 1), null, null));
    }

    @Test
    public void updateChangesSelectedRows() {
        insertThree();
        ContentValues values = new ContentValues();
        values.put("name", "Games");
        // Only uid c2 matches, renaming Sports; the item URI with no selection then renames only
        // rowid 1, Art.
        assertEquals(1, resolver.update(categories, values, "uid = ?", new String[]{"c2"}));
        assertEquals(List.of("Art", "Games", "Music"), names(categories, null, null, "position"));
        values.put("name", "Crafts");
        assertEquals(1, resolver.update(ContentUris.withAppendedId(categories, 1), values, null,
            null));
        assertEquals(List.of("Crafts", "Games", "Music"), names(categories, null, null, "position"));
    }

    @Test
    public void unknownTableIsRejected() {
        // An unserved table name makes query throw instead of returning a cursor.
        assertThrows(IllegalArgumentException.class,
            () -> resolver.query(GameContentProvider.getUri("users"), null, null, null, null));
    }
}
