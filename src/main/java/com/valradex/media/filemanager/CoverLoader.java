/*
 * Loads square album-art thumbnails for audio files into ImageViews off the UI thread. It checks
 * an in-memory LRU cache, then a disk cache, then the file's embedded picture. loadBitmap shows a
 * cached bitmap at once; otherwise it shows a placeholder AsyncDrawable that weakly holds a
 * BitmapWorkerTask, and cancelPotentialWork and onPostExecute use that link to find which task
 * owns a view. The worker decodes the artwork downsampled, crops a centered square, scales it to
 * 196 by 196 and stores it in both caches before posting it.
 */
package com.valradex.media.filemanager;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.LruCache;
import android.widget.ImageView;

import java.io.File;
import java.lang.ref.WeakReference;

public class CoverLoader {

    private static final String PREFERENCES_NAME = "Preferences";
    private static final String ICONS_STYLE = "icons_style";
    /**
     * Static, so it is shared by every CoverLoader and overwritten by each new constructor; the
     * worker task and the static helpers read it.
     */
    private static Context context;
    private SharedPreferences preferences;
    private String icons_style;

    private int maxMemory;
    public LruCache<String, Bitmap> mMemoryCache;

    public CoverLoader(Context _context) {
        context = _context;
        // Heap limit in kilobytes, the same unit sizeOf uses; a 64 MB limit gives 65536, so
        // cacheSize becomes 8192.
        maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
        // Use 1/8th of the available memory for this memory cache.
        cacheSize = maxMemory / 8;
        mMemoryCache = new LruCache<String, Bitmap>(cacheSize) {
            // Counts entries in kilobytes so the limit bounds memory rather than entry count; a
            // 196 by 196 bitmap at 4 bytes per pixel is 153664 bytes, counted as 150.
            protected int sizeOf(String key, Bitmap bitmap) {

                return bitmap.getByteCount() / 1024;
            }
        };
    }

    final int cacheSize;
    public void loadBitmap(String filePath, ImageView imageView) {

        Bitmap bitmap = getBitmapFromMemCache(filePath);

        // Read on every call, so a changed icon style applies to the next load.
        preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        icons_style = preferences.getString(ICONS_STYLE, "normal");

        Bitmap preloadbitmap = null;
        // Any other style value leaves the placeholder null, so the AsyncDrawable gets no bitmap.
        if(icons_style.equals("normal")) {
            preloadbitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.music);
        } else if (icons_style.equals("flat")) {
            preloadbitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.music_classic);
        } else if (icons_style.equals("custom")) {
            Bitmap bm = null;
            if (new File(Environment.getExternalStorageDirectory() + "/daifilemanager/icons/music.png").exists()) {
                bm = BitmapFactory.decodeFile(Environment.getExternalStorageDirectory() + "/daifilemanager/icons/music.png");
            }
            // Falls back to the bundled music icon when the custom file is absent or fails to
            // decode.
            if (bm != null) {
                preloadbitmap = bm;
            } else {
                preloadbitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.music);
            }

        }

        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
        } else {
            // False means this view's pending task already targets filePath, so no second task is
            // started.
            if (cancelPotentialWork( filePath, imageView)) {
                final BitmapWorkerTask task = new BitmapWorkerTask(imageView);
                final AsyncDrawable asyncDrawable =
                        new AsyncDrawable(context.getResources(), preloadbitmap, task);
                imageView.setImageDrawable(asyncDrawable);
                task.execute(filePath);
            }
        }
    }

    /**
     * Returns true when a new task may start: the view has no task, or its task targets another
     * path and has just been cancelled. A task records its path only once doInBackground runs, so
     * a task still queued reports null and is cancelled too.
     */
    public static boolean cancelPotentialWork(String data, ImageView imageView) {
        final BitmapWorkerTask bitmapWorkerTask = getBitmapWorkerTask(imageView);

        if (bitmapWorkerTask != null) {
            final String bitmapData = bitmapWorkerTask.getFilePath();
            if (bitmapData != null && bitmapData.equals(data)) {
                return false;
            } else {
                // Cancel previous task
                bitmapWorkerTask.cancel(true);
            }
            return true;
        }

        return true;
        // No task associated with the ImageView, or an existing task was cancelled
    }

    /**
     * Holds the view weakly so a pending load does not keep a discarded view alive.
     */
    class BitmapWorkerTask extends AsyncTask<String, Void, Bitmap> {
        private final WeakReference<ImageView> imageViewReference;
        private String mFilePath = null;

        public BitmapWorkerTask(ImageView imageView) {
            imageViewReference = new WeakReference<ImageView>(imageView);
        }

        public String getFilePath() {
            return mFilePath;
        }

        @Override
        protected Bitmap doInBackground(String... params) {
            mFilePath = params[0];
            // Artwork is decoded only on a disk miss. A disk hit is still put into the memory
            // cache below, and the disk write is skipped because the file already exists.
            Bitmap bitmap = DiscCache.getBitmapFromDiscCache(context, mFilePath);
            if(bitmap == null) {
                bitmap = loadImageFromSdCard(mFilePath, 140, 140);
            }
            if(bitmap != null) {

                addBitmapToMemoryCache(mFilePath, bitmap);
                DiscCache.addBitmapToDiskCache(context, mFilePath, bitmap);
            }
            return bitmap;
        }
        @Override
        protected void onPostExecute(Bitmap bitmap) {
            if (isCancelled()) {
                bitmap = null;
            }
            if (imageViewReference != null && bitmap != null) {
                final ImageView imageView = imageViewReference.get();
                final BitmapWorkerTask bitmapWorkerTask =
                        getBitmapWorkerTask(imageView);
                // The view may since have been given a newer task for another path; only the task
                // still attached may set the image, so a late result cannot overwrite it.
                if (this == bitmapWorkerTask && imageView != null) {
                    imageView.setImageBitmap(bitmap);
                }
            }
        }
    }

    /**
     * Null for a null view, for any drawable other than an AsyncDrawable, or when the weakly held
     * task is gone.
     */
    private static BitmapWorkerTask getBitmapWorkerTask(ImageView imageView) {
        if (imageView != null) {
            final Drawable drawable = imageView.getDrawable();
            if (drawable instanceof AsyncDrawable) {
                final AsyncDrawable asyncDrawable = (AsyncDrawable) drawable;
                return asyncDrawable.getBitmapWorkerTask();
            }
        }
        return null;
    }

    /**
     * Returns null when there is no embedded picture or reading throws; width and height only
     * steer sampling, since cutAndCropBitmap always resizes to 196 by 196.
     */
    public Bitmap loadImageFromSdCard(String musicFile, int width, int height)
    {
        Bitmap bMap = null;
        try
        {
            MediaMetadataRetriever mmr = new MediaMetadataRetriever();
            byte[] artwork;
            try
            {
                mmr.setDataSource(musicFile);
                artwork = mmr.getEmbeddedPicture();
            }
            finally
            {
                // Released in finally so the retriever is freed even when setDataSource fails.
                mmr.release();
            }

            BitmapFactory.Options options = new BitmapFactory.Options();

            if(artwork != null) {
                // First pass reads only the dimensions so the sample size is chosen before any
                // pixels are allocated.
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeByteArray(artwork, 0, artwork.length, options);
                options.inSampleSize = calculateInSampleSize(options, width,
                        height);
                options.inJustDecodeBounds = false;
                bMap = BitmapFactory.decodeByteArray(artwork, 0, artwork.length, options);
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();

        }

        bMap = cutAndCropBitmap(bMap);

        return bMap;
    }


    /**
     * Takes the largest centered square and scales it to 196 by 196. For 250 by 150, w and h are
     * both 150, x is 50 and y is clamped from -50 to 0.
     */
    private Bitmap cutAndCropBitmap(Bitmap bitmap) {
        Bitmap bitm = null;
        if (bitmap == null) {
            bitm = null;
        } else {
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            int w,h;
            if( height > width) {
                w = width;
            } else {
                w = height;
            }

            if ( height > width) {
                h = height - (height - width);
            } else {
                h = height;
            }

            int x = (width - height) / 2;

            if (x < 0) {
                x = 0;
            }

            int y = (height - width) / 2;

            if (y < 0) {
                y = 0;
            }

            Bitmap croppedBitmap = Bitmap.createBitmap(bitmap, x, y, w,h);

            bitm = Bitmap.createScaledBitmap(croppedBitmap, 196, 196, false);
        }

        return bitm;
    }

    /**
     * Chooses a factor from the shorter side: for 1000 by 600 with 140 by 140 requested, w > h so
     * it returns round(600/140) = 4, decoding to 250 by 150. Images within the requested size get
     * 1.
     */
    public static int calculateInSampleSize (BitmapFactory.Options options, int reqWidth, int reqHeight) {

        int h = options.outHeight;
        int w = options.outWidth;
        if (h > reqHeight || w > reqWidth) {
            if (w > h) {
                return Math.round((float)h/(float)reqHeight);
            }
            return Math.round((float)w/(float)reqWidth);
        } return 1;
    }

    /**
     * Placeholder that ties a view to its loading task; the weak reference lets a finished task be
     * collected while the placeholder is still shown.
     */
    static class AsyncDrawable extends BitmapDrawable {
        private final WeakReference<BitmapWorkerTask> bitmapWorkerTaskReference;

        public AsyncDrawable(Resources res, Bitmap bitmap,
                             BitmapWorkerTask bitmapWorkerTask) {
            super(res, bitmap);
            bitmapWorkerTaskReference =
                    new WeakReference<BitmapWorkerTask>(bitmapWorkerTask);
        }

        public BitmapWorkerTask getBitmapWorkerTask() {
            return bitmapWorkerTaskReference.get();
        }
    }


    /**
     * Keeps the first bitmap stored under a key rather than replacing it; LruCache methods are
     * synchronized, so worker threads may call this.
     */
    public void addBitmapToMemoryCache(String key, Bitmap bitmap) {

        if (getBitmapFromMemCache(key) == null) {
            mMemoryCache.put(key, bitmap);
        }
    }



    public Bitmap getBitmapFromMemCache(String key) {

        return mMemoryCache.get(key);

    }



}
