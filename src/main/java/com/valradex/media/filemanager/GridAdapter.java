/*
 * Supplies the cells of a grid view, each holding one image slot filled from the string array
 * according to a display mode fixed at construction. Mode 0 treats each string as a color and
 * paints the slot's background. Mode 1 maps each string key to a drawable, picking a white or dark
 * variant from a theme flag. Mode 2 ignores the strings' contents and takes the drawable at the
 * same position in a resource array. The theme flag is read from shared preferences once, in the
 * constructor, so a later change to it only shows in a newly built adapter.
 */
package com.valradex.media.filemanager;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

public class GridAdapter extends BaseAdapter {
	private ImageView imageView;
	private Context context;
	/**
	 * The cell count comes from this array's length in every mode, including mode 2, where only
	 * its size matters.
	 */
	private final String[] image;
	private SharedPreferences preferences;
	private static final String DARKTHEME_CHECKBOX = "usedarktheme";
	private static final String PREFERENCES_NAME = "Preferences";
	private boolean usedarktheme;
	// 0: color swatches, 1: named icons, 2: bookmark imagery
	private int mode;

	public GridAdapter(Context context, String[] image, int mode) {
		this.context = context;
		this.image = image;
		this.mode = mode;
		preferences = context.getSharedPreferences(PREFERENCES_NAME,Context.MODE_MULTI_PROCESS);
		// Defaults to false, meaning dark drawables, when the key was never stored; getView never
		// re-reads it.
		usedarktheme = preferences.getBoolean(DARKTHEME_CHECKBOX, false);
	}

	@Override
	public int getCount() {
		return image.length;
	}

	@Override
	public Object getItem(int position) {
		// No item objects are exposed: callers get null here and the same id 0 for every position,
		// so position is the only way to tell cells apart.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View gridView = null;
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// A layout is chosen only when no recycled view is given, with gridcolors for mode 0 and
		// gridimages for every other mode. A recycled cell keeps whatever layout it was built
		// with, and is expected to contain the grid_item_image view looked up below.
		if (convertView == null) {
			if (mode == 0) {
				gridView = inflater.inflate(R.layout.gridcolors, null);
			} else {
				gridView = inflater.inflate(R.layout.gridimages, null);
			}
		} else {
			gridView = convertView;
		}

		imageView = (ImageView) gridView.findViewById(R.id.grid_item_image);
		if (mode == 0) {
			// Color.parseColor accepts forms such as "#RRGGBB" or "#AARRGGBB" and throws
			// IllegalArgumentException for strings it cannot parse; for example, "#FF0000" gives a
			// red background.
			imageView.setBackgroundColor(Color.parseColor(image[position]));
		} else if (mode == 1) {
			// Each recognized key selects its _white drawable when the dark theme flag is set and
			// its _dark one otherwise; for example, "usb_book" with the flag on shows
			// usb_book_white.
			if (image[position].equals("music_book")) {
				if (usedarktheme) {
					imageView.setImageResource(R.drawable.music_book_white);
				} else {
					imageView.setImageResource(R.drawable.music_book_dark);
				}
			} else if (image[position].equals("storage_book")) {
				if (usedarktheme) {
					imageView.setImageResource(R.drawable.storage_book_white);
				} else {
					imageView.setImageResource(R.drawable.storage_book_dark);
				}
			} else if (image[position].equals("download_book")) {
				if (usedarktheme) {
					imageView.setImageResource(R.drawable.download_book_white);
				} else {
					imageView.setImageResource(R.drawable.download_book_dark);
				}
			} else if (image[position].equals("camera_book")) {
				if (usedarktheme) {
					imageView.setImageResource(R.drawable.camera_book_white);
				} else {
					imageView.setImageResource(R.drawable.camera_book_dark);
				}
			} else if (image[position].equals("bluetooth_book")) {
				if (usedarktheme) {
					imageView.setImageResource(R.drawable.bluetooth_book_white);
				} else {
					imageView.setImageResource(R.drawable.bluetooth_book_dark);
				}
			} else if (image[position].equals("bin_book")) {
				if (usedarktheme) {
					imageView.setImageResource(R.drawable.bin_book_white);
				} else {
					imageView.setImageResource(R.drawable.bin_book_dark);
				}
			} else if (image[position].equals("cloud_book")) {
				if (usedarktheme) {
					imageView.setImageResource(R.drawable.cloud_book_white);
				} else {
					imageView.setImageResource(R.drawable.cloud_book_dark);
				}
			} else if (image[position].equals("documents_book")) {
				if (usedarktheme) {
					imageView.setImageResource(R.drawable.documents_book_white);
				} else {
					imageView.setImageResource(R.drawable.documents_book_dark);
				}
			} else if (image[position].equals("heart_book")) {
				if (usedarktheme) {
					imageView.setImageResource(R.drawable.heart_book_white);
				} else {
					imageView.setImageResource(R.drawable.heart_book_dark);
				}
			} else if (image[position].equals("image_book")) {
				if (usedarktheme) {
					imageView.setImageResource(R.drawable.image_book_white);
				} else {
					imageView.setImageResource(R.drawable.image_book_dark);
				}
			} else if (image[position].equals("star_book")) {
				if (usedarktheme) {
					imageView.setImageResource(R.drawable.star_book_white);
				} else {
					imageView.setImageResource(R.drawable.star_book_dark);
				}
			} else if (image[position].equals("usb_book")) {
				if (usedarktheme) {
					imageView.setImageResource(R.drawable.usb_book_white);
				} else {
					imageView.setImageResource(R.drawable.usb_book_dark);
				}
			} else if (image[position].equals("phone_book")) {
				if (usedarktheme) {
					imageView.setImageResource(R.drawable.phone_book_white);
				} else {
					imageView.setImageResource(R.drawable.phone_book_dark);
				}
			} else if (image[position].equals("work_book")) {
				if (usedarktheme) {
					imageView.setImageResource(R.drawable.work_book_white);
				} else {
					imageView.setImageResource(R.drawable.work_book_dark);
				}
			} else if (image[position].equals("video_book")) {
				if (usedarktheme) {
					imageView.setImageResource(R.drawable.video_book_white);
				} else {
					imageView.setImageResource(R.drawable.video_book_dark);
				}
			} else if (image[position].equals("normal")) {
				imageView.setImageResource(R.drawable.mtd);
			} else if (image[position].equals("custom")) {
				imageView.setImageResource(R.drawable.custom);
			} else if (image[position].equals("flat")) {
				imageView.setImageResource(R.drawable.classic);
			} else {
				// Any key not matched above falls back to the folder icon in the theme's variant.
				if (usedarktheme) {
					imageView.setImageResource(R.drawable.folder_book_white);
				} else {
					imageView.setImageResource(R.drawable.folder_book_dark);
				}
			}

		} else if (mode == 2) {
			// Position indexes straight into the bookmarks_imagery array, so position 3 shows the
			// array's fourth entry; 0 is the fallback id when that entry holds no resource.
			TypedArray imgs = gridView.getResources().obtainTypedArray(
					R.array.bookmarks_imagery);
			imageView.setImageResource(imgs.getResourceId(position, 0));
			// Releases the TypedArray right after its one read; it must not be used after this
			// call.
			imgs.recycle();
		}

		// For a mode other than 0, 1 or 2, the cell is returned with its image untouched, keeping
		// whatever a recycled view last showed.
		return gridView;
	}

}
