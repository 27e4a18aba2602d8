package com.valradex.media.filemanager;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.util.LruCache;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.io.File;
import java.lang.ref.WeakReference;

public class ApkIconLoader {
    private final static String PREFERENCES_NAME = "Preferences";
    private final static String ICONS_STYLE = "icons_style";
    public LruCache<String, Bitmap> mMemoryCache;
    private static Context context;
    private SharedPreferences preferences;
    private int iconsize;
    final int cacheSize ;
    private int maxMemory;
    private String icons_style;

    public ApkIconLoader(Context pContext) {
        context = pContext;
        // Get max available VM memory, exceeding this amount will throw an
        // OutOfMemory exception. Stored in kilobytes as LruCache takes an
        // int in its constructor.
        maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);

        // Use 1/8th of the available memory for this memory cache.
        cacheSize = maxMemory / 8;

        mMemoryCache = new LruCache<String, Bitmap>(cacheSize) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {//for small icons
                // The cache size will be measured in kilobytes rather than
                // number of items.
                return bitmap.getByteCount() / 1024;
            }
        };
    }

    public void loadApkIcon(String filePath,ImageView imageView, int apksize) {
        final String imageKey = filePath;
        Bitmap bitmap = getBitmapFromMemCache(imageKey);

        preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        icons_style = preferences.getString(ICONS_STYLE, "normal");
        iconsize = apksize;

        Bitmap preloadbitmap = null;

        if (icons_style.equals("normal")){
            preloadbitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.apk);
        } else if (icons_style.equals("flat")) {
            preloadbitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.apk_classic);
        } else if (icons_style.equals("custom")) {

            Bitmap bm = null;

            if (new File(Environment.getExternalStorageDirectory() + "/daifilemanager/icons/apk.png").exists()) {
                bm = BitmapFactory.decodeFile(Environment.getExternalStorageDirectory() + "/daifilemanager/icons/apk.png");
            }
            if (bm != null) {
                preloadbitmap = bm;
            } else {
                preloadbitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.apk);
            }
        }
        if (bitmap != null) {
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(apksize, apksize);
            imageView.setLayoutParams(layoutParams);
            imageView.setImageBitmap(bitmap);
        } else if (cancelPotentialWork(filePath, imageView)) {
            final BitmapWorkerTask task = new BitmapWorkerTask(imageView);
            final AsyncDrawable asyncDrawable = new AsyncDrawable(context.getResources(), preloadbitmap, task);
            imageView.setImageDrawable(asyncDrawable);
            task.execute(filePath);
        }
    }

    class BitmapWorkerTask extends AsyncTask<String, Void, Bitmap> {
        private String mFilePath;
        private final WeakReference<ImageView> imageViewReference;
        public BitmapWorkerTask(ImageView imageView) {
            imageViewReference = new WeakReference<ImageView>(imageView);
        }
        public String getFilePath() {
            return mFilePath;
        }
        @Override
        protected Bitmap doInBackground(String... params) {
            mFilePath = params[0];
            Bitmap bitmap = null;
            bitmap = DiscCache.getBitmapFromDiscCache(context, mFilePath);
            if (bitmap == null ) {
                bitmap = loadImageFromSdCard(mFilePath);
            }
            if (bitmap != null ) {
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
                if (this == bitmapWorkerTask && imageView != null) {
                    imageView.setImageBitmap(bitmap);
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams (iconsize, iconsize);
                    imageView.setLayoutParams(layoutParams);
                }
            }
        }
    }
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

    private boolean cancelPotentialWork(String data, ImageView imageView) {
        final BitmapWorkerTask bitmapWorkerTask = getBitmapWorkerTask(imageView);
        if (bitmapWorkerTask != null) {
            if (data.equals(bitmapWorkerTask.getFilePath())) {
                // The same work is already in progress.
                return false;
            } else {
                // Cancel previous task
                bitmapWorkerTask.cancel(true);
            }
        }
        // No task associated with the ImageView, or an existing task was
        // cancelled.
        return true;
    }

    private BitmapWorkerTask getBitmapWorkerTask(ImageView imageView) {
        if (imageView != null) {
            final Drawable drawable = imageView.getDrawable();
            if (drawable instanceof AsyncDrawable) {
                final AsyncDrawable asyncDrawable = (AsyncDrawable) drawable;
                return asyncDrawable.getBitmapWorkerTask();
            }
        }
        return null;
    }

    public Bitmap loadImageFromSdCard(String filePath) {
        Drawable d = null;
        Bitmap bitmap = null;
        PackageInfo packageinfo = context.getPackageManager().getPackageArchiveInfo(filePath, PackageManager.GET_ACTIVITIES);
        if (packageinfo != null) {
            ApplicationInfo appinfo = packageinfo.applicationInfo;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                appinfo.sourceDir = filePath;
                appinfo.publicSourceDir = filePath;
            }
            d = appinfo.loadIcon(context.getPackageManager());
            if (d instanceof BitmapDrawable) {
                bitmap = ((BitmapDrawable) d).getBitmap();
            }
        }

        return cutAndCropBitmap(bitmap);
    }

    private Bitmap cutAndCropBitmap(Bitmap bitmapImg) {

        Bitmap cutImg = null;

        if (bitmapImg == null) {
            return cutImg;
        }

        int intw = bitmapImg.getWidth();
        int inth = bitmapImg.getHeight();

        int outw = 0;
        int outh = 0;
        int pixsize = 196;

        if (inth > intw) {
            outw = intw;
            outh = outw;
        } else
        {
            outw = inth;
            outh = outw;
        }

        if (inth > intw) {
            //vertical
            outh = inth - (inth - intw);
        } else {
            //horizontal
            outh = inth;
        }
        int countX = (intw - inth) / 2;
        if (countX < 0)
            countX = 0;
        int countY = (inth - intw) / 2;
        if (countY < 0)
            countY = 0;
        cutImg = Bitmap.createBitmap(bitmapImg, countX, countY, outw, outh);

        Bitmap scaleimg = null;
        scaleimg = Bitmap.createScaledBitmap(cutImg, pixsize, pixsize, false);

        return scaleimg;

    }

    public void addBitmapToMemoryCache(String key, Bitmap bitmap) {
        if (getBitmapFromMemCache(key) == null) {
            mMemoryCache.put(key, bitmap);
        }
    }

    public Bitmap getBitmapFromMemCache(String key) {
        return mMemoryCache.get(key);
    }
}
