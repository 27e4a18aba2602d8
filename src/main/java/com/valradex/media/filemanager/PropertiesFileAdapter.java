/*
 * Fills one list row per file path string with an icon chosen by extension, the file name and its
 * size, plus a menu button whose taps go to a listener set from outside. Rows are recycled through
 * a holder kept as the view's tag. The dark-theme flag is read from shared preferences once, in
 * the constructor, so a change to that setting only shows in a new adapter. The menu button
 * carries its row position as a tag so the listener can tell which item was tapped.
 */
package com.valradex.media.filemanager;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.util.List;

public class PropertiesFileAdapter extends ArrayAdapter<String> {

	private final static String PREFERENCES_NAME = "Preferences";
	private final static String DARKTHEME_CHECKBOX = "usedarktheme";
	private View.OnClickListener onItemMenuClickListener;
	private int resource;
	/**
	 * Read once at construction and applied only when a row view is first inflated.
	 */
	private boolean usedarktheme;

	static class ViewHolder {
		ImageView icon;
		TextView label;
		TextView size;
		ImageButton context_menu;
	}

	public PropertiesFileAdapter(Context context, int textViewResourceId,
			List<String> objects) {
		super(context, textViewResourceId, objects);
		resource = textViewResourceId;
		SharedPreferences preferences = context.getSharedPreferences(
				PREFERENCES_NAME, Context.MODE_MULTI_PROCESS);
		usedarktheme = preferences.getBoolean(DARKTHEME_CHECKBOX, false);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;

		// New rows get their views looked up, themed and given the forwarder once; recycled rows
		// reuse the holder from the tag, so that work is not repeated for them.
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(resource,
					parent, false);
			viewHolder = new ViewHolder();
			viewHolder.icon = (ImageView) convertView.findViewById(R.id.icon);
			viewHolder.label = (TextView) convertView.findViewById(R.id.label);
			viewHolder.size = (TextView) convertView.findViewById(R.id.size);
			viewHolder.context_menu = (ImageButton) convertView
					.findViewById(R.id.context_menu);
			// Kept unfocusable so the list row itself still takes item clicks while the button
			// handles its own taps.
			viewHolder.context_menu.setFocusable(false);
			viewHolder.context_menu
					.setOnClickListener(new ItemMenuClickForwarder());
			if (usedarktheme) {
				viewHolder.label.setTextColor(getContext().getResources()
						.getColor(R.color.lightlabel));
				viewHolder.size.setTextColor(getContext().getResources()
						.getColor(R.color.lightsublabel));
				viewHolder.context_menu.setImageResource(R.drawable.menu_white);
				viewHolder.context_menu
						.setBackgroundResource(R.drawable.light_ripple_borderless_listcontextmenu);
			}
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		File file = new File(getItem(position));
		// The name is lower-cased so extension matching ignores case, e.g. "Photo.JPG" gets the
		// image icon.
		viewHolder.icon.setImageResource(getIcon(file.getName().toLowerCase()));
		viewHolder.label.setText(file.getName());
		// File.length() gives 0 for a path that does not exist, and that 0 is what gets formatted.
		viewHolder.size.setText(FileFunction.getBytesSize(file.length()));
		// Set on every bind because a recycled button would otherwise keep the position of the row
		// it showed before.
		viewHolder.context_menu.setTag(Integer.valueOf(position));

		return convertView;
	}

	/**
	 * Suffixes are tried top to bottom and the first match wins; "backup.tar.gz" matches ".tar.gz"
	 * for the archive icon, and a name with no listed suffix gets the noname icon.
	 */
	private int getIcon(String name) {
		if (name.endsWith(".apk")) {
			return R.drawable.apk;
		} else if (name.endsWith(".doc") || name.endsWith(".docx")) {
			return R.drawable.doc;
		} else if (name.endsWith(".xls") || name.endsWith(".xlsx")) {
			return R.drawable.xls;
		} else if (name.endsWith(".ppt") || name.endsWith(".pptx")) {
			return R.drawable.ppt;
		} else if (name.endsWith(".pdf")) {
			return R.drawable.pdf;
		} else if (name.endsWith(".txt") || name.endsWith(".rtf")
				|| name.endsWith(".xml") || name.endsWith(".java")
				|| name.endsWith(".css")) {
			return R.drawable.text;
		} else if (name.endsWith(".html") || name.endsWith(".htm")) {
			return R.drawable.html;
		} else if (name.endsWith(".png") || name.endsWith(".jpg")
				|| name.endsWith(".jpeg") || name.endsWith(".bmp")
				|| name.endsWith(".gif")) {
			return R.drawable.image;
		} else if (name.endsWith(".mp4") || name.endsWith(".avi")
				|| name.endsWith(".3gp") || name.endsWith(".flv")
				|| name.endsWith(".mkv")) {
			return R.drawable.video;
		} else if (name.endsWith(".epub") || name.endsWith(".djv")
				|| name.endsWith(".djvu")) {
			return R.drawable.book;
		} else if (name.endsWith(".mp3") || name.endsWith(".wma")
				|| name.endsWith(".m4a") || name.endsWith(".ogg")
				|| name.endsWith(".wav")) {
			return R.drawable.music;
		} else if (name.endsWith(".zip") || name.endsWith(".rar")
				|| name.endsWith(".tar") || name.endsWith(".tar.gz")) {
			return R.drawable.archive;
		}
		return R.drawable.noname;
	}

	public void setOnItemMenuClickListener(View.OnClickListener onItemMenuClickListener) {
		this.onItemMenuClickListener = onItemMenuClickListener;
	}

	/**
	 * Passes the tap on to whatever listener is current; while none is set, taps do nothing.
	 */
	class ItemMenuClickForwarder implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			if (onItemMenuClickListener != null) {
				onItemMenuClickListener.onClick(v);
			}
		}
	}
}
