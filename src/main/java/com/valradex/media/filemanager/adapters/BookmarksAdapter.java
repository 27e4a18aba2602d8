/*
 * Binds a list of bookmark names to rows that show a label and an icon, each icon picked from a
 * key in a second list held at the same position. The text color string is read from the shared
 * "Preferences" file when the adapter is built. Whether it equals "#ffffffff" (ignoring case)
 * decides between the white and dark icon sets and between two label colors. getView caches each
 * row's views in a ViewHolder tag and registers a preference listener. When the color key changes,
 * the listener rereads the color and calls notifyDataSetChanged so that visible rows are bound
 * again with the new variant.
 */
package com.valradex.media.filemanager.adapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valradex.media.filemanager.R;

import java.util.ArrayList;
import java.util.List;

public class BookmarksAdapter extends ArrayAdapter<String> {
	/**
	 * Icon keys read by position alongside the adapter's items, so this list must be at least as
	 * long as the item list or getView throws for the extra rows.
	 */
	private List<String> iconsbook = new ArrayList<String>();
	private int resource;
	Context cont;
	private static final String PREFERENCES_NAME = "Preferences";
	private static final String BOOKMARKS_COLOR_LIST_TEXT = "bookmarks_color_list_text";

	/**
	 * Holder of the row bound most recently; the preference listener recolors the label through
	 * this field, so it affects only that one row.
	 */
	private ViewHolder viewHolder;
	private SharedPreferences preferences;
	/**
	 * Current text color string, first set in the constructor and replaced by the listener; only
	 * "#ffffffff" (any case) selects the light variants.
	 */
	private String bookmarks_color_list_text;

	static class ViewHolder {
		TextView label;
		ImageView ikonka;
	}

	/**
	 * The icons list is kept by reference, not copied; textViewResourceId is the row layout
	 * inflated in getView, not a TextView id.
	 */
	public BookmarksAdapter(Context context, int textViewResourceId,
			List<String> objects, List<String> icons) {
		super(context, textViewResourceId, objects);

		this.cont = context;
		this.iconsbook = icons;
		preferences = context.getSharedPreferences(PREFERENCES_NAME,
				Context.MODE_MULTI_PROCESS);
		// When the key is absent the default string is used, which is not "#ffffffff", so the dark
		// icons and darklabel color apply.
		bookmarks_color_list_text = preferences.getString(
				BOOKMARKS_COLOR_LIST_TEXT, "#d9000000");
		this.resource = textViewResourceId;

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		String item = getItem(position);
		RelativeLayout RowView;

		// A fresh row is a RelativeLayout with the layout inflated into it (attachToRoot true).
		// This makes the RelativeLayout the row's root, which is why recycled views can be cast
		// back to it below.
		if (convertView == null) {
			RowView = new RelativeLayout(getContext());
			String inflater = Context.LAYOUT_INFLATER_SERVICE;
			LayoutInflater vi;
			vi = (LayoutInflater) getContext().getSystemService(inflater);
			vi.inflate(resource, RowView, true);

			// The child lookups run once per new row and are stored in the tag, so recycled rows
			// skip findViewById.
			viewHolder = new ViewHolder();
			viewHolder.label = (TextView) RowView.findViewById(R.id.labelbookmarks);
			viewHolder.ikonka = (ImageView) RowView.findViewById(R.id.icon);
			RowView.setTag(viewHolder);
		} else {
			// Assumes any recycled view was created by the branch above and so carries a
			// ViewHolder tag.
			RowView = (RelativeLayout) convertView;
			viewHolder = (ViewHolder) RowView.getTag();
		}

		// Maps the icon key to a drawable pair. Example: key "camera_book" with color "#FFFFFFFF"
		// lowercases to a match, giving camera_book_white; with "#d9000000" it gives
		// camera_book_dark.
		if (iconsbook.get(position).equals("download_book")) {
			if (bookmarks_color_list_text.toLowerCase().equals("#ffffffff")) {
				viewHolder.ikonka.setImageResource(R.drawable.download_book_white);
			} else {
				viewHolder.ikonka.setImageResource(R.drawable.download_book_dark);
			}

		} else if (iconsbook.get(position).equals("storage_book")) {
			if (bookmarks_color_list_text.toLowerCase().equals("#ffffffff")) {
				viewHolder.ikonka.setImageResource(R.drawable.storage_book_white);
			} else {
				viewHolder.ikonka.setImageResource(R.drawable.storage_book_dark);
			}

		} else if (iconsbook.get(position).equals("camera_book")) {
			if (bookmarks_color_list_text.toLowerCase().equals("#ffffffff")) {
				viewHolder.ikonka.setImageResource(R.drawable.camera_book_white);
			} else {
				viewHolder.ikonka.setImageResource(R.drawable.camera_book_dark);
			}

		} else if (iconsbook.get(position).equals("music_book")) {
			if (bookmarks_color_list_text.toLowerCase().equals("#ffffffff")) {
				viewHolder.ikonka.setImageResource(R.drawable.music_book_white);
			} else {
				viewHolder.ikonka.setImageResource(R.drawable.music_book_dark);
			}

		} else if (iconsbook.get(position).equals("bluetooth_book")) {
			if (bookmarks_color_list_text.toLowerCase().equals("#ffffffff")) {
				viewHolder.ikonka.setImageResource(R.drawable.bluetooth_book_white);
			} else {
				viewHolder.ikonka.setImageResource(R.drawable.bluetooth_book_dark);
			}

		} else if (iconsbook.get(position).equals("bin_book")) {
			if (bookmarks_color_list_text.toLowerCase().equals("#ffffffff")) {
				viewHolder.ikonka.setImageResource(R.drawable.bin_book_white);
			} else {
				viewHolder.ikonka.setImageResource(R.drawable.bin_book_dark);
			}

		} else if (iconsbook.get(position).equals("cloud_book")) {
			if (bookmarks_color_list_text.toLowerCase().equals("#ffffffff")) {
				viewHolder.ikonka.setImageResource(R.drawable.cloud_book_white);
			} else {
				viewHolder.ikonka.setImageResource(R.drawable.cloud_book_dark);
			}

		} else if (iconsbook.get(position).equals("documents_book")) {
			if (bookmarks_color_list_text.toLowerCase().equals("#ffffffff")) {
				viewHolder.ikonka.setImageResource(R.drawable.documents_book_white);
			} else {
				viewHolder.ikonka.setImageResource(R.drawable.documents_book_dark);
			}

		} else if (iconsbook.get(position).equals("heart_book")) {

			if (bookmarks_color_list_text.toLowerCase().equals("#ffffffff")) {
				viewHolder.ikonka.setImageResource(R.drawable.heart_book_white);
			} else {
				viewHolder.ikonka.setImageResource(R.drawable.heart_book_dark);
			}

		} else if (iconsbook.get(position).equals("image_book")) {
			if (bookmarks_color_list_text.toLowerCase().equals("#ffffffff")) {
				viewHolder.ikonka.setImageResource(R.drawable.image_book_white);
			} else {
				viewHolder.ikonka.setImageResource(R.drawable.image_book_dark);
			}

		} else if (iconsbook.get(position).equals("star_book")) {
			if (bookmarks_color_list_text.toLowerCase().equals("#ffffffff")) {
				viewHolder.ikonka.setImageResource(R.drawable.star_book_white);
			} else {
				viewHolder.ikonka.setImageResource(R.drawable.star_book_dark);
			}

		} else if (iconsbook.get(position).equals("usb_book")) {
			if (bookmarks_color_list_text.toLowerCase().equals("#ffffffff")) {
				viewHolder.ikonka.setImageResource(R.drawable.usb_book_white);
			} else {
				viewHolder.ikonka.setImageResource(R.drawable.usb_book_dark);
			}

		} else if (iconsbook.get(position).equals("phone_book")) {
			if (bookmarks_color_list_text.toLowerCase().equals("#ffffffff")) {
				viewHolder.ikonka.setImageResource(R.drawable.phone_book_white);
			} else {
				viewHolder.ikonka.setImageResource(R.drawable.phone_book_dark);
			}

		} else if (iconsbook.get(position).equals("work_book")) {
			if (bookmarks_color_list_text.toLowerCase().equals("#ffffffff")) {
				viewHolder.ikonka.setImageResource(R.drawable.work_book_white);
			} else {
				viewHolder.ikonka.setImageResource(R.drawable.work_book_dark);
			}

		} else if (iconsbook.get(position).equals("video_book")) {
			if (bookmarks_color_list_text.toLowerCase().equals("#ffffffff")) {
				viewHolder.ikonka.setImageResource(R.drawable.video_book_white);
			} else {
				viewHolder.ikonka.setImageResource(R.drawable.video_book_dark);
			}
		} else {
			// Any key not matched above, including an unknown one, falls back to the folder icon
			// in the matching color variant.
			if (bookmarks_color_list_text.toLowerCase().equals("#ffffffff")) {
				viewHolder.ikonka.setImageResource(R.drawable.folder_book_white);
			} else {
				viewHolder.ikonka.setImageResource(R.drawable.folder_book_dark);
			}
		}

		// The label color follows the same test as the icon, so icon and text always switch
		// between light and dark together.
		if (bookmarks_color_list_text.toLowerCase().equals("#ffffffff")) {
			viewHolder.label.setTextColor(getContext().getResources().getColor(
					R.color.lightlabel));
		} else {
			viewHolder.label.setTextColor(getContext().getResources().getColor(
					R.color.darklabel));
		}
		viewHolder.label.setText(item);

		// A new listener instance is registered on each call to getView.
		preferences
				.registerOnSharedPreferenceChangeListener(new BookmarksPreferenceListener());
		return RowView;
	}

	/**
	 * Keeps the adapter in step with later edits to the color preference.
	 */
	class BookmarksPreferenceListener implements
			SharedPreferences.OnSharedPreferenceChangeListener {

		@Override
		public void onSharedPreferenceChanged(
				SharedPreferences sharedPreferences, String key) {
			// Only a change to the color key rereads the value and triggers a rebind; changes to
			// other keys leave the stored string as it is.
			if (key.equals(BOOKMARKS_COLOR_LIST_TEXT)) {
				bookmarks_color_list_text = sharedPreferences.getString(
						BOOKMARKS_COLOR_LIST_TEXT, "#d9000000");
				notifyDataSetChanged();
			}

			// Runs for every key change and applies the current color to the label in the
			// viewHolder field.
			if (bookmarks_color_list_text.toLowerCase().equals("#ffffffff")) {
				viewHolder.label.setTextColor(getContext().getResources()
						.getColor(R.color.lightlabel));
			} else {
				viewHolder.label.setTextColor(getContext().getResources()
						.getColor(R.color.darklabel));
			}

		}
	}

}
