package com.valradex.media.filemanager;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;
import android.provider.MediaStore;

import java.io.File;
import java.io.OutputStream;

/**
 * Writing to the external card on KitKat (API 19), where java.io may not write there:
 * the media provider's files table does it for us
 */
public class MediaFileFunctions {

	/**
	 * Matches rows by the absolute file path; the "?" is filled from the argument array, so paths
	 * need no quoting.
	 */
	private static final String WHERE = MediaStore.MediaColumns.DATA + "=?";

	/**
	 * Function to delete a file or an empty folder - only KK mode
	 * @param context
	 * @param path
	 * @return true if it is gone
	 */
	public static boolean deleteKK(Context context,String path) {
		File file = new File(path);
		try {
			ContentResolver resolver = context.getContentResolver();
			Uri files = MediaStore.Files.getContentUri("external");
			String[] args = new String[] {file.getAbsolutePath()};
			// The return value of delete is not used; success is judged only by whether the file
			// is gone from disk.
			resolver.delete(files, WHERE, args);
			if (file.exists()) {
				// not known to the provider yet: add it, then delete the row with the file
				ContentValues values = new ContentValues();
				values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
				resolver.insert(files, values);
				resolver.delete(files, WHERE, args);
			}
		} catch (Throwable ignored) {}
		// Any error from the provider is swallowed, so false is the only sign of failure. A folder
		// goes only when it is empty.
		return !file.exists();
	}

	/**
	 * Function to getOutputStream - only KK mode
	 * @param context
	 * @param path
	 * @return the stream, or null
	 */
	public static OutputStream getOutputStreamKK(Context context,String path) {
		OutputStream stream = null;
		try {
			ContentResolver resolver = context.getContentResolver();
			Uri files = MediaStore.Files.getContentUri("external");
			Uri uri = null;
			// Reuses an existing row for the path, so a second insert is not made for it. The path
			// is matched as given, not made absolute as in deleteKK.
			Cursor cursor = resolver.query(files, new String[] {BaseColumns._ID}, WHERE, new String[] {path}, null);
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					uri = ContentUris.withAppendedId(files, cursor.getLong(0));
				}
				cursor.close();
			}
			if (uri == null) {
				ContentValues values = new ContentValues();
				values.put(MediaStore.MediaColumns.DATA, path);
				uri = resolver.insert(files, values);
			}
			if (uri != null) {
				stream = resolver.openOutputStream(uri);
			}
		} catch (Throwable ignored) {}
		// Null when no row could be found or made, or on any error. The caller must close a
		// returned stream.
		return stream;
	}
}
