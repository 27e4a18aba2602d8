/*
 * Stores bookmarks as rows of one SQLite table holding a bookmark name, a sciezka string and an
 * icon string, converting between Bookmarks objects and rows. open() must be called before any
 * other method, since each one uses the handle it sets, and close() releases that handle.
 * DatabaseHelper creates the table on first use and drops and recreates it when the version
 * changes, discarding existing rows.
 */
package com.valradex.media.filemanager;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseAdapter {

    public static final String KEY_ID = "_id";
    public static final String KEY_BOOKMARK = "bookmark";
    public static final String KEY_SCIEZKA = "sciezka";
    public static final String KEY_ICONBOOK = "iconbook";

    /**
     * Cursor positions, valid only for projections listing columns in KEY_ID, KEY_BOOKMARK,
     * KEY_SCIEZKA, KEY_ICONBOOK order, as both queries here do.
     */
    public static final int ID_COLUMN = 0;
    public static final int BOOKMARK_COLUMN = 1;
    public static final int SCIEZKA_COLUMN = 2;
    public static final int ICONBOOK_COLUMN = 3;

    /**
     * AUTOINCREMENT keeps ids of deleted rows from being reused.
     */
    public static final String ID_OPTIONS = "INTEGER PRIMARY KEY AUTOINCREMENT";
    public static final String BOOKMARK_OPTIONS = "TEXT NOT NULL";
    public static final String SCIEZKA_OPTION = "TEXT NOT NULL";
    public static final String ICONBOOK_OPTION = "TEXT NOT NULL";

    private static final String DB_NAME = "database.db";
    private static final String DB_TABLE = "bookmarksTable";
    private static final int DB_VERSION = 1;

    private DatabaseHelper myDatabaseHelper;
    private SQLiteDatabase db;

    private static final String DB_CREATE =
            "create table " + DB_TABLE +
                    " (" + KEY_ID + " " + ID_OPTIONS +
                    ", " + KEY_BOOKMARK + " " + BOOKMARK_OPTIONS +
                    ", " + KEY_SCIEZKA + " " + SCIEZKA_OPTION +
                    ", " + KEY_ICONBOOK + " " + ICONBOOK_OPTION +
                    ");";

    private final Context context;

    public DatabaseAdapter(Context _context) {
        this.context = _context;
        myDatabaseHelper = new DatabaseHelper(context, DB_NAME, null, DB_VERSION);
    }

    public DatabaseAdapter open() {
        db = myDatabaseHelper.getWritableDatabase();

        return this;
    }

    public void close() {
        db.close();
    }

    public long insertBookmarks(Bookmarks _bookmarks) {
        ContentValues newBookmarksValues = new ContentValues();

        newBookmarksValues.put(KEY_BOOKMARK, _bookmarks.getBookmarkName());
        newBookmarksValues.put(KEY_SCIEZKA, _bookmarks.getBookmarkSciezka());
        newBookmarksValues.put(KEY_ICONBOOK, _bookmarks.getBookmarkIcon());

        // Returns the new row id, or -1 if the insert fails, for example when a NOT NULL column
        // receives null.
        return db.insert(DB_TABLE, null, newBookmarksValues);
    }

    public boolean updateBookmarks(long _index, Bookmarks _bookmarks) {
        String where = KEY_ID + "=" + _index;
        ContentValues updateBookmarksValues = new ContentValues();
        updateBookmarksValues.put(KEY_BOOKMARK, _bookmarks.getBookmarkName());
        updateBookmarksValues.put(KEY_SCIEZKA, _bookmarks.getBookmarkSciezka());
        updateBookmarksValues.put(KEY_ICONBOOK, _bookmarks.getBookmarkIcon());

        // True when at least one row matched the id.
        return db.update(DB_TABLE, updateBookmarksValues, where, null) > 0;
    }

    public boolean deleteBookmarks(long _index) {
        return db.delete(DB_TABLE, KEY_ID + "=" + _index, null) > 0;
    }

    public void deleteAll() {
        // A where clause of "1" matches every row.
        db.delete(DB_TABLE, "1", null);
    }

    public Cursor getAllEntries() {
        return db.query(DB_TABLE, new String[] {KEY_ID, KEY_BOOKMARK, KEY_SCIEZKA, KEY_ICONBOOK}, null, null, null, null, null);
    }

    /**
     * The id must exist: moveToFirst's result is not checked, so reading columns of an empty
     * cursor throws.
     */
    public Bookmarks getEntry(long _index) {
        Cursor cursor = db.query(true, DB_TABLE, new String[] {KEY_ID, KEY_BOOKMARK, KEY_SCIEZKA, KEY_ICONBOOK}, KEY_ID + "=" + _index, null, null, null, null, null);
        cursor.moveToFirst();
        Bookmarks mBookmark = new Bookmarks(_index, cursor.getString(BOOKMARK_COLUMN ), cursor.getString(SCIEZKA_COLUMN ), cursor.getString(ICONBOOK_COLUMN ));
        cursor.close();

        return mBookmark;
    }

    private static class DatabaseHelper extends SQLiteOpenHelper {

        public DatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
            super(context, name, factory, version);
        }

        @Override
        public void onCreate(SQLiteDatabase _db) {
            _db.execSQL(DB_CREATE);
        }

        /**
         * Any version change drops the table, so stored bookmarks do not survive it.
         */
        @Override
        public void onUpgrade(SQLiteDatabase _db, int oldVer, int newVer) {
            _db.execSQL("DROP TABLE IF EXISTS " + DB_TABLE);
            onCreate(_db);
        }
    }
}
