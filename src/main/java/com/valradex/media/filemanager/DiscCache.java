package com.valradex.media.filemanager;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;

/**
 * Caches thumbnails as PNG files in the app cache directory, keyed by the source file's name plus
 * its last-modified time, so a modified source gets a new key and its old entry is no longer read.
 */
public class DiscCache {

    public static void addBitmapToDiskCache(Context context, String path, Bitmap bitmap) {
        File myDir = new File(context.getCacheDir().getPath());
        File source = new File(path);
        File file = new File(myDir, source.getName() + "." + source.lastModified());
        if (!file.exists()) {
            BufferedOutputStream os = null;
            try {
                os = new BufferedOutputStream(
                        new FileOutputStream(file));
                if (os != null) {
                    // PNG is lossless, so the quality argument of 50 is ignored.
                    bitmap.compress(Bitmap.CompressFormat.PNG, 50, os);
                    os.flush();
                    os.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
                if (os != null) {
                    try {
                        os.close();
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                }
                // Removes a partly written file so a later lookup does not find it.
                file.delete();
            }
        }
    }

    public static Bitmap getBitmapFromDiscCache(Context context, String path) {
        Bitmap bitmap;

        File myDir = new File(context.getCacheDir().getPath());
        File source = new File(path);

        File file = new File(myDir, source.getName() + "." + source.lastModified());
        // A missing file, or one BitmapFactory cannot decode, yields null.
        if(file.exists()) {
            bitmap = BitmapFactory.decodeFile(file.getPath());
        } else {
            bitmap = null;
        }
        return bitmap;

    }
}
