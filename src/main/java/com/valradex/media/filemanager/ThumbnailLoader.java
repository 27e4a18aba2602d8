/*
 * Loads square thumbnails of image and video files into ImageViews off the UI thread. loadBitmap
 * shows a bitmap from the memory cache at once. Otherwise it sets a placeholder icon, chosen from
 * the icons_style preference and the file extension, inside an AsyncDrawable that ties the view to
 * a BitmapWorkerTask. The task tries the disk cache and then decodes the file or takes a video
 * frame. It crops the result to a 196-pixel square, stores it in both caches, and sets it only if
 * the view still points to that task. The static mContext is shared by all instances, and each
 * constructor replaces it.
 */
package com.valradex.media.filemanager;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.LruCache;
import android.widget.ImageView;

import java.io.File;
import java.lang.ref.WeakReference;

public class ThumbnailLoader {

	private int maxMemory;
	final int cacheSize;
	private static final String PREFERENCES_NAME = "Preferences";
	private SharedPreferences preferences;
	private String icons_style;
	private static final String ICONS_STYLE = "icons_style";

	public LruCache<String, Bitmap> mMemoryCache;

	private static Context mContext;

	public ThumbnailLoader(Context context) {
		mContext = context;
		maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
		// Both the cache limit and sizeOf count kilobytes. Example: a 64 MB heap gives 65536 KB
		// and an 8192 KB cache; a 196×196 thumbnail at four bytes per pixel is 150 KB, so about 54
		// fit.
		cacheSize = maxMemory / 8;

		mMemoryCache = new LruCache<String, Bitmap>(cacheSize) {
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				return bitmap.getByteCount() / 1024;
			}
		};
	}

	public void loadBitmap(String iFilePath, ImageView imageView) {
		final String imageKey = iFilePath;

		final Bitmap bitmap = getBitmapFromMemCache(imageKey);
		// The preference is read again on every call, so a change of icon style applies to the
		// next placeholder.
		preferences = mContext.getSharedPreferences(PREFERENCES_NAME,
				Context.MODE_PRIVATE);
		icons_style = preferences.getString(ICONS_STYLE, "normal");
		Bitmap preloadbitmap = null;
		if (iFilePath.toLowerCase().endsWith(".avi")
				|| iFilePath.toLowerCase().endsWith(".mp4")
				|| iFilePath.toLowerCase().endsWith(".3gp")
				|| iFilePath.toLowerCase().endsWith(".flv")
				|| iFilePath.toLowerCase().endsWith(".mkv")) {
			// A style other than normal, flat or custom leaves preloadbitmap null, so the
			// AsyncDrawable shows no icon while loading.
			if (icons_style.equals("normal")) {
				preloadbitmap = BitmapFactory.decodeResource(
						mContext.getResources(), R.drawable.video);
			} else if (icons_style.equals("flat")) {
				preloadbitmap = BitmapFactory.decodeResource(
						mContext.getResources(), R.drawable.video_classic);
			} else if (icons_style.equals("custom")) {
				Bitmap bitmaptemp = null;
				if (new File(Environment.getExternalStorageDirectory()
						+ "/daifilemanager/icons/video.png").exists()) {
					bitmaptemp = BitmapFactory
							.decodeFile(Environment
									.getExternalStorageDirectory()
									+ "/daifilemanager/icons/video.png");
				}
				// decodeFile returns null for a file it cannot decode, so a broken custom icon
				// falls back to the built-in one.
				if (bitmaptemp != null) {
					preloadbitmap = bitmaptemp;
				} else {
					preloadbitmap = BitmapFactory.decodeResource(
							mContext.getResources(), R.drawable.video);
				}
			}
		} else {
			if (icons_style.equals("normal")) {
				preloadbitmap = BitmapFactory.decodeResource(
						mContext.getResources(), R.drawable.image);
			} else if (icons_style.equals("flat")) {
				preloadbitmap = BitmapFactory.decodeResource(
						mContext.getResources(), R.drawable.image_classic);
			} else if (icons_style.equals("custom")) {
				Bitmap bitmaptemp = null;
				if (new File(Environment.getExternalStorageDirectory()
						+ "/daifilemanager/icons/image.png").exists()) {
					bitmaptemp = BitmapFactory
							.decodeFile(Environment
									.getExternalStorageDirectory()
									+ "/daifilemanager/icons/image.png");
				}
				if (bitmaptemp != null) {
					preloadbitmap = bitmaptemp;
				} else {
					preloadbitmap = BitmapFactory.decodeResource(
							mContext.getResources(), R.drawable.image);
				}
			}
		}
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
		} else {
			// Only when no task is already loading this path for the view is a new task started.
			// The placeholder drawable keeps the link to the task so later calls and onPostExecute
			// can find it.
			if (cancelPotentialWork(iFilePath, imageView)) {
				final BitmapWorkerTask task = new BitmapWorkerTask(imageView);
				final AsyncDrawable asyncDrawable = new AsyncDrawable(
						mContext.getResources(), preloadbitmap, task);
				imageView.setImageDrawable(asyncDrawable);
				task.execute(iFilePath);
			}
		}
	}

	public static boolean cancelPotentialWork(String iFilePath,
			ImageView imageView) {
		final BitmapWorkerTask bitmapWorkerTask = getBitmapWorkerTask(imageView);

		if (bitmapWorkerTask != null) {
			final String bitmapData = bitmapWorkerTask.getFilePath();
			// The path is set only in doInBackground, so a task that has not started yet has a
			// null path and is always cancelled here.
			if (!iFilePath.equals(bitmapData)) {
				bitmapWorkerTask.cancel(true);
			} else {
				return false;
			}
		}
		return true;
	}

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

	public Bitmap loadImageFromSdCard(String iFilePath, int maxWidth,
			int maxHeight) {
		Bitmap bitmap = null;
		if (iFilePath.toLowerCase().endsWith(".avi")
				|| iFilePath.toLowerCase().endsWith(".mp4")
				|| iFilePath.toLowerCase().endsWith(".3gp")
				|| iFilePath.toLowerCase().endsWith(".flv")
				|| iFilePath.toLowerCase().endsWith(".mkv")) {
			// Video thumbnails come from ThumbnailUtils and skip the sample-size step; maxWidth
			// and maxHeight apply only to images.
			bitmap = cutAndCropBitmap(ThumbnailUtils.createVideoThumbnail(
					iFilePath, MediaStore.Video.Thumbnails.MINI_KIND));
		} else {
			final BitmapFactory.Options options = new BitmapFactory.Options();
			// The first decode only fills outWidth and outHeight, without allocating pixels, so
			// the sample size can be chosen before the real decode.
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(iFilePath, options);
			options.inSampleSize = calculateInSampleSize(options, maxWidth,
					maxHeight);
			options.inJustDecodeBounds = false;
			bitmap = cutAndCropBitmap(BitmapFactory.decodeFile(iFilePath, options));
		}

		return bitmap;
	}

	// Crops the centre square of the bitmap and scales it to a fixed size
	private Bitmap cutAndCropBitmap(Bitmap bitmap) {
		if (bitmap == null) {
			return null;
		} else {
			final int HALF_DIAMETER = 98;
			final int DIAMETER = HALF_DIAMETER * 2;
			final int width = bitmap.getWidth();
			final int height = bitmap.getHeight();

			// size and newHeight both end up as the smaller side, so the cut is a centred square.
			// Example: 640×480 gives size 480, xStart 80, yStart 0, and then a 480×480 crop scaled
			// to 196×196.
			int size = height;
			if (size > width) {
				size = width;
			}

			int newHeight = height;
			if (newHeight > width) {
				newHeight = newHeight - (newHeight - width);
			}

			int xStart = (width - height) / 2;
			if (xStart < 0) {
				xStart = 0;
			}
			int yStart = (height - width) / 2;
			if (yStart < 0) {
				yStart = 0;
			}

			Bitmap cut = Bitmap.createBitmap(bitmap, xStart, yStart, size,
					newHeight);
			Bitmap scaled = Bitmap.createScaledBitmap(cut, DIAMETER, DIAMETER,
					false);

			return scaled;
		}
	}

	public static int calculateInSampleSize(BitmapFactory.Options options,
			int maxWidth, int maxHeight) {
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;

		// The smaller side sets the ratio, so it stays near the limit while the longer side may
		// stay larger. Example: 4000×3000 with a limit of 140 gives round(3000/140) = 21.
		if (height > maxHeight || width > maxWidth) {
			if (width > height) {
				inSampleSize = Math.round((float) height / (float) maxHeight);
			} else {
				inSampleSize = Math.round((float) width / (float) maxWidth);
			}
		}
		return inSampleSize;
	}

	class BitmapWorkerTask extends AsyncTask<String, Void, Bitmap> {
		private final WeakReference<ImageView> imageViewReference;
		private String mFilePath;

		public BitmapWorkerTask(ImageView imageView) {
			imageViewReference = new WeakReference<ImageView>(imageView);
		}

		public String getFilePath() {
			return mFilePath;
		}

		@Override
		protected Bitmap doInBackground(String... params) {
			// Stored before any work, so cancelPotentialWork can compare this path once the task
			// is running.
			mFilePath = params[0];
			Bitmap bitmap = null;
			bitmap = DiscCache.getBitmapFromDiscCache(mContext, mFilePath);
			if (bitmap == null) {
				bitmap = loadImageFromSdCard(mFilePath, 140, 140);
			}
			if (bitmap != null) {
				// Both caches are filled on the background thread; a hit from the disk cache is
				// also written back to it through DiscCache.
				addBitmapToMemoryCache(mFilePath, bitmap);
				DiscCache.addBitmapToDiskCache(mContext, mFilePath, bitmap);
			}
			return bitmap;
		}

		@Override
		protected void onPostExecute(Bitmap bitmap) {
			// A cancelled task drops its result, so a row that has moved on to another file is not
			// overwritten.
			if (isCancelled()) {
				bitmap = null;
			}

			if (imageViewReference != null && bitmap != null) {
				final ImageView imageView = imageViewReference.get();
				final BitmapWorkerTask bitmapWorkerTask = getBitmapWorkerTask(imageView);
				// The view may have been recycled for another file; only the task its current
				// drawable points to may set the image.
				if (this == bitmapWorkerTask && imageView != null) {
					imageView.setImageBitmap(bitmap);
				}
			}
		}
	}

	static class AsyncDrawable extends BitmapDrawable {
		/**
		 * A weak reference, so the drawable does not keep a finished or cancelled task alive.
		 */
		private final WeakReference<BitmapWorkerTask> bitmapWorkerTaskReference;

		public AsyncDrawable(Resources res, Bitmap bitmap,
				BitmapWorkerTask bitmapWorkerTask) {
			super(res, bitmap);
			bitmapWorkerTaskReference = new WeakReference<BitmapWorkerTask>(
					bitmapWorkerTask);
		}

		public BitmapWorkerTask getBitmapWorkerTask() {
			return bitmapWorkerTaskReference.get();
		}
	}

	public void addBitmapToMemoryCache(String key, Bitmap bitmap) {
		// The first bitmap stored under a path is kept; later ones for the same key are ignored.
		if (getBitmapFromMemCache(key) == null) {
			mMemoryCache.put(key, bitmap);
		}
	}

	public Bitmap getBitmapFromMemCache(String key) {
		return mMemoryCache.get(key);
	}

}
