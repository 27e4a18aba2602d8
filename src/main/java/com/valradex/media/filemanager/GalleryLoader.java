/*
 * Loads full-screen bitmaps by file path and keeps decoded results in a memory cache measured in
 * kilobytes. loadBitmap sets a cached bitmap at once. Otherwise it starts a BitmapWorkerTask,
 * which decodes off the UI thread, caches the result under the same path and sets it on the
 * ImageView if that view still exists. Videos get a platform thumbnail. Images are read twice:
 * first for bounds only, then with a power-of-two sample size chosen against the screen size read
 * in the constructor.
 */
package com.valradex.media.filemanager;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.LruCache;
import android.widget.ImageView;

import java.lang.ref.WeakReference;

public class GalleryLoader {

	private int screenWidth, screenHeight;

	private LruCache<String, Bitmap> mMemoryCache;

	public GalleryLoader(Context context) {
		// The budget is an eighth of the heap in kilobytes, matching sizeOf; a 256 MB heap gives
		// 32768 KB.
		final int cacheSize = (int) (Runtime.getRuntime().maxMemory() / 1024) / 8;

		mMemoryCache = new LruCache<String, Bitmap>(cacheSize) {
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				return bitmap.getByteCount() / 1024;
			}
		};
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		screenWidth = metrics.widthPixels;
		screenHeight = metrics.heightPixels;
	}

	public void loadBitmap(String iFilePath, ImageView imageView) {
		final Bitmap bitmap = mMemoryCache.get(iFilePath);
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
		} else {
			new BitmapWorkerTask(imageView).execute(iFilePath);
		}
	}

	private Bitmap loadImageFromSdCard(String iFilePath) {
		// Extensions are matched case-insensitively, so CLIP.MP4 counts as a video; its thumbnail
		// skips the sample-size step.
		if (iFilePath.toLowerCase().endsWith(".mp4")
				|| iFilePath.toLowerCase().endsWith(".avi")
				|| iFilePath.toLowerCase().endsWith(".3gp")
				|| iFilePath.toLowerCase().endsWith(".mkv")) {
			return ThumbnailUtils.createVideoThumbnail(iFilePath,
					MediaStore.Video.Thumbnails.FULL_SCREEN_KIND);
		}
		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(iFilePath, options);
		options.inSampleSize = calculateInSampleSize(options);
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(iFilePath, options);
	}

	// Largest power of two that keeps the image at least as big as it is shown fitted to the screen
	private int calculateInSampleSize(BitmapFactory.Options options) {
		int inSampleSize = 1;
		// For a 4000x3000 photo on a 1080x1920 screen: at 1 the half width 2000 >= 1080, so the
		// size becomes 2; at 2 the quarters 1000 and 750 are both below, so the loop stops and the
		// photo decodes at 2000x1500.
		while (options.outWidth / (inSampleSize * 2) >= screenWidth
				|| options.outHeight / (inSampleSize * 2) >= screenHeight) {
			inSampleSize *= 2;
		}
		return inSampleSize;
	}

	class BitmapWorkerTask extends AsyncTask<String, Void, Bitmap> {
		private final WeakReference<ImageView> imageViewReference;

		public BitmapWorkerTask(ImageView imageView) {
			imageViewReference = new WeakReference<ImageView>(imageView);
		}

		@Override
		protected Bitmap doInBackground(String... params) {
			Bitmap bitmap = loadImageFromSdCard(params[0]);
			if (bitmap != null) {
				mMemoryCache.put(params[0], bitmap);
			}
			return bitmap;
		}

		@Override
		protected void onPostExecute(Bitmap bitmap) {
			final ImageView imageView = imageViewReference.get();
			if (bitmap != null && imageView != null) {
				imageView.setImageBitmap(bitmap);
			}
		}
	}
}
