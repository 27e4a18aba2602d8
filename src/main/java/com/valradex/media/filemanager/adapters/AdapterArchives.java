/*
 * Draws the rows of a zip archive listing. Its items are entry paths with a leading slash, and
 * folders end in "/". The constructor reads display preferences and indexes the archive's entries
 * under the same slash-prefixed names, so getView can show an item's size and date. getView reuses
 * rows through a ViewHolder kept in the row's tag. It then sets colours from the stored text
 * colour, an icon from the name and icon style, and the selection tint from checkedFiles, which
 * maps positions to checked state. Clicks on a row's icon or menu button reach listeners set by
 * the caller, with the position in the clicked view's tag.
 */
package com.valradex.media.filemanager.adapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valradex.media.filemanager.FileFunction;
import com.valradex.media.filemanager.R;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class AdapterArchives extends ArrayAdapter<String> {

	/**
	 * Keys read from the "Preferences" store, each with a default that applies when it is unset.
	 */
	private static final String ICONS_STYLE = "icons_style";
	private static final String FULLFILENAME_CHECKBOX = "fullfilename";
	private static final String ACTIVE_FILELIST_LIST_TEXT = "activefilelist_list_text";
	private final static String PREFERENCES_NAME = "Preferences";
	/**
	 * Chosen again in each getView from the text colour, then used for checked rows.
	 */
	private int selectionColor;
	/**
	 * Maps position to checked state; the constructor adds false for each initial position, so
	 * getCheckedItemPositions can walk keys 0 to size-1.
	 */
	private HashMap<Integer, Boolean> checkedFiles = new HashMap<Integer, Boolean>();
	// entries of the zip by the name the list holds ("/dir/", "/dir/a.txt")
	private HashMap<String, ZipEntry> zipentries = new HashMap<String, ZipEntry>();
	private View.OnClickListener onItemMenuClickListener;
	private View.OnClickListener onIconClickListener;
	private SharedPreferences preferences;
	/**
	 * Holder of the row being bound; setIcon writes through it, so it only has meaning during a
	 * getView call.
	 */
	private ViewHolder viewHolder;
	private boolean fullfilename;
	private int resource;
	/**
	 * Index of the last row, which gets the bottom margin; -1 for an empty list.
	 */
	private int listsize;
	private String item;
	private int icon_size;
	String typeview;
	private String icons_style;
	private int imagesize;
	private String activefilelist_list_text;

	public AdapterArchives(Context context, int textViewResourceId,
			List<String> objects, String mod, int iconsize, String viewtype,
			ArrayList<String> hidden) {
		super(context, textViewResourceId, objects);
		listsize = objects.size() - 1;
		icon_size = iconsize;
		typeview = viewtype;
		preferences = context
				.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		icons_style = preferences.getString(ICONS_STYLE, "normal");
		fullfilename = preferences.getBoolean(FULLFILENAME_CHECKBOX, false);
		activefilelist_list_text = preferences.getString(
				ACTIVE_FILELIST_LIST_TEXT, "#ffffffff");
		resource = textViewResourceId;
		for (int i = 0; i < objects.size(); i++) {
			checkedFiles.put(i, false);
		}
		try {
			// Read once here; if the archive can't be opened the map stays empty and rows show no
			// size or date.
			ZipFile zf = new ZipFile(mod);
			for (Enumeration<? extends ZipEntry> e = zf.entries(); e.hasMoreElements();) {
				ZipEntry ze = e.nextElement();
				String name = ze.getName();
				// Normalised to the list's "/dir/a.txt" form so getView can look items up
				// directly.
				if (!name.startsWith("/")) {
					name = "/" + name;
				}
				zipentries.put(name, ze);
			}
			zf.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		item = getItem(position);
		// A row is inflated only when there is no recycled view; otherwise its holder comes back
		// from the tag.
		if (convertView == null) {
			LinearLayout RowView = new LinearLayout(getContext());
			LayoutInflater li = (LayoutInflater) getContext().getSystemService(
					Context.LAYOUT_INFLATER_SERVICE);
			li.inflate(resource, RowView, true);

			viewHolder = new ViewHolder();
			viewHolder.rowlayout = (LinearLayout) RowView
					.findViewById(R.id.rowlayout);
			viewHolder.iconlayout = (LinearLayout) RowView
					.findViewById(R.id.iconlayout);
			final float scale = getContext().getResources()
					.getDisplayMetrics().density;
			// Converts dp to pixels, rounded to nearest: 30 dp at density 1.75 is 52.5, and adding
			// 0.5 then cutting gives 53.
			imagesize = (int) (icon_size * scale + 0.5f);
			viewHolder.iconlayout.setLayoutParams(new LinearLayout.LayoutParams(
					imagesize, imagesize));
			viewHolder.dataandsize = (LinearLayout) RowView
					.findViewById(R.id.dataandsize);
			// Simple lists hide size and date, and later skip filling them.
			if (typeview.equals("simplelist")) {
				viewHolder.dataandsize.setVisibility(View.GONE);
			}
			viewHolder.label = (TextView) RowView.findViewById(R.id.label);
			viewHolder.topmargin = RowView.findViewById(R.id.topmargin);
			viewHolder.bottommargin = RowView
					.findViewById(R.id.bottommargin);
			viewHolder.ikonka = (ImageView) RowView.findViewById(R.id.icon);
			viewHolder.ikonka.setFocusable(false);
			// One forwarder per row; the listener tells which row was hit from the position tag
			// set at the end of getView.
			viewHolder.ikonka.setOnClickListener(new IconClickForwarder());
			viewHolder.ikonka.setLayoutParams(new LinearLayout.LayoutParams(
					imagesize, imagesize));
			viewHolder.size = (TextView) RowView.findViewById(R.id.size);
			viewHolder.date = (TextView) RowView.findViewById(R.id.date);
			viewHolder.context_menu = (ImageButton) RowView
					.findViewById(R.id.context_menu);
			viewHolder.context_menu.setFocusable(false);
			viewHolder.context_menu
					.setOnClickListener(new ItemMenuClickForwarder());
			RowView.setTag(viewHolder);
			convertView = RowView;
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// White text, compared lower-cased, picks light colours, a white menu icon and a white
		// selection tint; any other value picks the dark set.
		if (activefilelist_list_text.toLowerCase().equals(
				"#ffffffff")) {
			viewHolder.label.setTextColor(getContext().getResources()
					.getColor(R.color.lightlabel));
			viewHolder.size.setTextColor(getContext().getResources().getColor(
					R.color.lightsublabel));
			viewHolder.date.setTextColor(getContext().getResources().getColor(
					R.color.lightsublabel));
			viewHolder.context_menu.setImageResource(R.drawable.menu_white);
			viewHolder.context_menu
					.setBackgroundResource(R.drawable.light_ripple_borderless_listcontextmenu);
			// An alpha of 0x33 is 51 of 255, about a 20% tint.
			selectionColor = Color.parseColor("#33ffffff");
		} else {
			viewHolder.label.setTextColor(getContext().getResources()
					.getColor(R.color.darklabel));
			viewHolder.size.setTextColor(getContext().getResources().getColor(
					R.color.darksublabel));
			viewHolder.date.setTextColor(getContext().getResources().getColor(
					R.color.darksublabel));
			viewHolder.context_menu.setImageResource(R.drawable.menu_dark);
			viewHolder.context_menu
					.setBackgroundResource(R.drawable.dark_ripple_borderless_listcontextmenu);
			selectionColor = Color.parseColor("#33000000");
		}

		// The first row gets the top margin and the last the bottom one; a one-row list has
		// listsize 0 and takes only the first branch.
		if (position == 0) {
			viewHolder.topmargin.setVisibility(View.VISIBLE);
			viewHolder.bottommargin.setVisibility(View.GONE);
		} else if (position == listsize) {
			viewHolder.bottommargin.setVisibility(View.VISIBLE);
			viewHolder.topmargin.setVisibility(View.GONE);
		} else {
			viewHolder.topmargin.setVisibility(View.GONE);
			viewHolder.bottommargin.setVisibility(View.GONE);
		}

		// Lower-cased so "Song.MP3" matches ".mp3"; the folder test below uses the item as is.
		String name = item.toLowerCase();
		boolean folder = item.endsWith("/");
		if (folder) {
			// With the normal style, folders use folder_light unless the text colour is
			// "#d9000000"; every other case goes through setIcon.
			if (icons_style.equals("normal")
					&& !activefilelist_list_text.toLowerCase().equals("#d9000000")) {
				viewHolder.ikonka.setImageResource(R.drawable.folder_light);
			} else {
				setIcon("folder", R.drawable.folder, R.drawable.folder_classic);
			}
		} else if (name.endsWith(".doc") || name.endsWith(".docx")) {
			setIcon("doc", R.drawable.doc, R.drawable.doc_classic);
		} else if (name.endsWith(".xls") || name.endsWith(".xlsx")) {
			setIcon("xls", R.drawable.xls, R.drawable.xls_classic);
		} else if (name.endsWith(".ppt") || name.endsWith(".pptx")) {
			setIcon("ppt", R.drawable.ppt, R.drawable.ppt_classic);
		} else if (name.endsWith(".txt") || name.endsWith(".rtf")
				|| name.endsWith(".xml") || name.endsWith(".java")
				|| name.endsWith(".css")) {
			setIcon("text", R.drawable.text, R.drawable.text_classic);
		} else if (name.endsWith(".mp3") || name.endsWith(".wma")
				|| name.endsWith(".m4a") || name.endsWith(".ogg")
				|| name.endsWith(".ape") || name.endsWith(".wav")) {
			setIcon("music", R.drawable.music, R.drawable.music_classic);
		} else if (name.endsWith(".apk")) {
			setIcon("apk", R.drawable.apk, R.drawable.apk_classic);
		} else if (name.endsWith(".pdf")) {
			setIcon("pdf", R.drawable.pdf, R.drawable.pdf_classic);
		} else if (name.endsWith(".jpg") || name.endsWith(".png")
				|| name.endsWith(".jpeg") || name.endsWith(".bmp")
				|| name.endsWith(".gif")) {
			setIcon("image", R.drawable.image, R.drawable.image_classic);
		} else if (name.endsWith(".avi") || name.endsWith(".3gp")
				|| name.endsWith(".mp4") || name.endsWith(".flv")
				|| name.endsWith(".mkv")) {
			setIcon("video", R.drawable.video, R.drawable.video_classic);
		} else if (name.endsWith(".rar") || name.endsWith(".zip")
				|| name.endsWith(".tar") || name.endsWith(".tar.gz")) {
			setIcon("archive", R.drawable.archive, R.drawable.archive_classic);
		} else if (name.endsWith(".epub") || name.endsWith(".djv")
				|| name.endsWith(".djvu")) {
			setIcon("book", R.drawable.book, R.drawable.book_classic);
		} else if (name.endsWith(".html") || name.endsWith(".htm")) {
			setIcon("html", R.drawable.html, R.drawable.html_classic);
		} else {
			setIcon("noname", R.drawable.noname, R.drawable.noname_classic);
		}

		if (fullfilename) {
			viewHolder.label.setSingleLine(false);
		} else {
			viewHolder.label.setSingleLine(true);
		}

		// File.getName drops a trailing slash, so "/dir/" is labelled "dir".
		viewHolder.label.setText(new File(item).getName());

		if (!typeview.equals("simplelist")) {
			// Looked up by the exact item string; a folder shows the folder label whether or not
			// it has an entry.
			ZipEntry entry = zipentries.get(item);
			if (folder) {
				viewHolder.size.setText(R.string.folder);
			} else if (entry != null) {
				viewHolder.size.setText(FileFunction.getBytesSize(entry.getSize()));
			} else {
				viewHolder.size.setText("");
			}
			// folders made up from the entries' paths have no entry of their own
			if (entry != null && entry.getTime() != -1) {
				SimpleDateFormat sdf = new SimpleDateFormat(
						"dd MMM yyyy HH:mm", Locale.getDefault());
				viewHolder.date.setText(sdf.format(new Date(entry.getTime())));
			} else {
				viewHolder.date.setText("");
			}
		}

		Boolean checked = checkedFiles.get(position);
		// A position with no entry leaves the background as it was.
		if (checked != null) {
			if (checked) {
				viewHolder.rowlayout.setBackgroundColor(selectionColor);
			} else {
				viewHolder.rowlayout.setBackgroundColor(Color.TRANSPARENT);
			}
		}

		// Both clickable views carry the position, which the caller's listeners read.
		viewHolder.context_menu.setTag(Integer.valueOf(position));
		viewHolder.ikonka.setTag(Integer.valueOf(position));

		return convertView;
	}

	// icons_style: "normal", "flat" or "custom" (a png of that name in daifilemanager/icons)
	private void setIcon(String iconname, int normal, int flat) {
		if (icons_style.equals("normal")) {
			viewHolder.ikonka.setImageResource(normal);
		} else if (icons_style.equals("flat")) {
			viewHolder.ikonka.setImageResource(flat);
		} else if (icons_style.equals("custom")) {
			Bitmap bm = null;
			File imgFile = new File(Environment.getExternalStorageDirectory()
					+ "/daifilemanager/icons/" + iconname + ".png");
			if (imgFile.exists()) {
				bm = BitmapFactory.decodeFile(imgFile.getPath());
			}
			// A custom file that is missing or can't be decoded falls back to the normal resource.
			if (bm != null) {
				viewHolder.ikonka.setImageBitmap(bm);
			} else {
				viewHolder.ikonka.setImageResource(normal);
			}
		}
	}

	/**
	 * Views of one row, found once and stored in the row's tag.
	 */
	final static class ViewHolder {
		LinearLayout rowlayout;
		LinearLayout iconlayout;
		View topmargin;
		View bottommargin;
		TextView label;
		TextView size;
		TextView date;
		LinearLayout dataandsize;
		ImageButton context_menu;
		ImageView ikonka;
	}

	public void toggleChecked(int position) {
		if (checkedFiles.get(position)) {
			checkedFiles.put(position, false);
		} else {
			checkedFiles.put(position, true);
		}
		// Redraws the rows so the background follows the new state.
		notifyDataSetChanged();
	}

	public void allToggleChecked(int position) {
		// Only sets, never clears; called once per position to check several rows.
		checkedFiles.put(position, true);
		notifyDataSetChanged();
	}

	public boolean stopSelecting() {
		// True once no position is checked.
		return !checkedFiles.containsValue(true);
	}

	public List<Integer> getCheckedItemPositions() {
		List<Integer> checkedItemPositions = new ArrayList<Integer>();
		// Walks keys 0 to size-1 in order, so positions come out ascending.
		for (int i = 0; i < checkedFiles.size(); i++) {
			if (checkedFiles.get(i)) {
				checkedItemPositions.add(i);
			}
		}

		return checkedItemPositions;
	}

	public void setOnItemMenuClickListener(View.OnClickListener onItemMenuClickListener) {
		this.onItemMenuClickListener = onItemMenuClickListener;
	}

	public void setOnIconClickListener(View.OnClickListener onIconClickListener) {
		this.onIconClickListener = onIconClickListener;
	}

	/**
	 * Forwarders let the listener be set after rows exist; with no listener set, a click does
	 * nothing.
	 */
	class ItemMenuClickForwarder implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			if (onItemMenuClickListener != null) {
				onItemMenuClickListener.onClick(v);
			}
		}
	}

	class IconClickForwarder implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			if (onIconClickListener != null) {
				onIconClickListener.onClick(v);
			}
		}
	}
}
