/*
 * Stores two bookmarks through DatabaseAdapter on Robolectric's database, then lists them, updates
 * one and deletes the other. The Bookmarks passed to insert carry id 0, and the test uses the row
 * ids that insertBookmarks returns.
 */
package com.valradex.media.filemanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DatabaseAdapterTest {

    @Test
    public void bookmarksAreStoredListedRenamedAndDeleted() {
        DatabaseAdapter db = new DatabaseAdapter(RuntimeEnvironment.getApplication()).open();
        long music = db.insertBookmarks(new Bookmarks(0, "Music", "/sdcard/Music", "music_book_dark"));
        long photos = db.insertBookmarks(new Bookmarks(0, "Photos", "/sdcard/DCIM", "camera_book_dark"));

        Cursor cursor = db.getAllEntries();
        assertEquals(2, cursor.getCount());
        cursor.moveToFirst();
        // The first row is expected to be the first insert.
        assertEquals("Music", cursor.getString(DatabaseAdapter.BOOKMARK_COLUMN));
        assertEquals("/sdcard/Music", cursor.getString(DatabaseAdapter.SCIEZKA_COLUMN));
        cursor.close();

        // Changes both the name and the icon of the photos row.
        assertTrue(db.updateBookmarks(photos, new Bookmarks(photos, "Camera", "/sdcard/DCIM", "star_book_dark")));
        Bookmarks renamed = db.getEntry(photos);
        assertEquals("Camera", renamed.getBookmarkName());
        assertEquals("star_book_dark", renamed.getBookmarkIcon());

        assertTrue(db.deleteBookmarks(music));
        // Deleting a row that is already gone returns false.
        assertFalse(db.deleteBookmarks(music));
        assertEquals(1, db.getAllEntries().getCount());
        db.close();
    }
}
