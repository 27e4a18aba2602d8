/*
 * Shows a list of file-path strings as rows of a file browser, giving each row an icon, a name, a
 * size or item count, and a date or path. The constructor reads display settings from shared
 * preferences, creates the thumbnail, APK-icon and cover loaders, and marks every position
 * unchecked. getView builds or reuses a row through ViewHolder, then picks colors, margins, the
 * icon, the text and the background from the cached settings. Selection lives in a
 * position-to-boolean map, and focusChild starts a highlight that fades out and is cleared by a
 * delayed task. Icon and menu clicks go through forwarders to listeners that callers set later,
 * and a preference listener refreshes the cached settings and redraws.
 */
package com.valradex.media.filemanager.adapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Environment;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valradex.media.filemanager.ApkIconLoader;
import com.valradex.media.filemanager.CoverLoader;
import com.valradex.media.filemanager.FileFunction;
import com.valradex.media.filemanager.R;
import com.valradex.media.filemanager.ThumbnailLoader;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class AdapterFiles extends ArrayAdapter<String> {

	/**
	 * Preference keys, shared by the constructor and PreferenceChangeListener so both read the
	 * same entries.
	 */
	private static final String THUMBNAILS_CHECKBOX = "thumbnails";
	private static final String ICONS_STYLE = "icons_style";
	private static final String ROOT_CHECKBOX = "rootaccess";
	private static final String FULLFILENAME_CHECKBOX = "fullfilename";
	private static final String NUMBER_OF_ELEMENTS_CHECKBOX = "numberofelements";
	private static final String ACTIVE_FILELIST_LIST_TEXT = "activefilelist_list_text";
	private static final String ACTIVE_FILELIST_LIST_BACKGROUND = "activefilelist_list_background";
	private final ThumbnailLoader tnloader;
	private final ApkIconLoader apkiconloader;
	private CoverLoader coverLoader;
	private int focusColor;
	private int selectionColor;
	/**
	 * Maps list position to checked state. Every position from 0 to size-1 gets an entry, so
	 * toggleChecked and getCheckedItemPositions can unbox a value for each index.
	 */
	private HashMap<Integer, Boolean> checkedFiles = new HashMap<Integer, Boolean>();
	/**
	 * Position whose row plays the fade-out highlight; -1 means no row is focused.
	 */
	private int focusOnePosition = -1;
	private View.OnClickListener onItemMenuClickListener;
	private View.OnClickListener onIconClickListener;
	/**
	 * Paths drawn with a dimmed icon even when File.isHidden() is false. The constructor replaces
	 * this default with the caller's list.
	 */
	ArrayList<String> hiddenelements = new ArrayList<String>();
	private final static String PREFERENCES_NAME = "Preferences";
	private SharedPreferences preferences;
	private SharedPreferences.OnSharedPreferenceChangeListener listener;
	/**
	 * Holder of the row being bound. It is set again on each getView call, so it only holds
	 * meaning during that call.
	 */
	private ViewHolder viewHolder;
	private boolean thumbnails;
	private boolean fullfilename;
	private boolean numberofelements;
	private boolean rootaccess;
	private int resource;
	/**
	 * Index of the last item, used to show the bottom margin. For example, 5 items give 4, and an
	 * empty list gives -1, which matches no position.
	 */
	private int listsize;
	private String item;
	private String mode;
	/**
	 * Icon box size in density-independent units, turned into pixels when a row is inflated.
	 */
	private int icon_size;
	String typeview;
	private String icons_style;
	/**
	 * Pixel sizes of the icon box and of the smaller APK icon, computed in getView.
	 */
	private int imagesize;
	private int apksize;
	private String activefilelist_list_text;
	private String activefilelist_list_background;

	/**
	 * The preference values read here get the same defaults as in PreferenceChangeListener, so a
	 * missing key looks the same either way.
	 */
	public AdapterFiles(Context context, int textViewResourceId,
			List<String> objects, String mod, int iconsize, String viewtype,
			ArrayList<String> hidden) {
		super(context, textViewResourceId, objects);
		mode = mod;
		// Fixed from the list size at construction. refreshList does not update it.
		listsize = objects.size() - 1;
		icon_size = iconsize;
		typeview = viewtype;
		preferences = context
				.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		thumbnails = preferences.getBoolean(THUMBNAILS_CHECKBOX, true);
		icons_style = preferences.getString(ICONS_STYLE, "normal");
		rootaccess = preferences.getBoolean(ROOT_CHECKBOX, false);
		fullfilename = preferences.getBoolean(FULLFILENAME_CHECKBOX, false);
		numberofelements = preferences.getBoolean(NUMBER_OF_ELEMENTS_CHECKBOX,
				false);
		activefilelist_list_text = preferences.getString(
				ACTIVE_FILELIST_LIST_TEXT, "#ffffffff");
		activefilelist_list_background = preferences.getString(
				ACTIVE_FILELIST_LIST_BACKGROUND, "#fffafafa");
		resource = textViewResourceId;
		tnloader = new ThumbnailLoader(getContext());
		apkiconloader = new ApkIconLoader(getContext());
		coverLoader = new CoverLoader(getContext());
		// The list is kept as given, so later changes the caller makes to it show up on the next
		// redraw.
		hiddenelements = hidden;
		// One unchecked entry per item, so selection lookups never start out empty.
		for (int i = 0; i < objects.size(); i++) {
			checkedFiles.put(i, false);
		}
	}

	/**
	 * Binds one row. It reuses or inflates the view, applies the text-color theme, the edge
	 * margins, the icon chosen by directory state or extension, the label and detail text, hidden
	 * dimming and the background from selection or focus. Finally it tags the icon and menu button
	 * with the position so click handlers can tell which row was clicked.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A failed lookup is only printed, and item then keeps the path bound on the previous
		// call.
		try {
			item = getItem(position);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// A new listener is registered on every bind. The field keeps the latest one strongly
		// reachable, because SharedPreferences holds its listeners only weakly.
		listener = new PreferenceChangeListener();
		preferences.registerOnSharedPreferenceChangeListener(listener);
		// A new row is inflated into a LinearLayout wrapper and its views are cached in a holder
		// stored as the row's tag. A recycled row just reads that holder back.
		if (convertView == null) {
			LinearLayout RowView = new LinearLayout(getContext());
			String inflater = Context.LAYOUT_INFLATER_SERVICE;
			LayoutInflater li = (LayoutInflater) getContext().getSystemService(
					inflater);
			li.inflate(resource, RowView, true);

			viewHolder = new ViewHolder();
			viewHolder.rowlayout = (LinearLayout) RowView
					.findViewById(R.id.rowlayout);
			viewHolder.iconlayout = (LinearLayout) RowView
					.findViewById(R.id.iconlayout);
			final float scale = getContext().getResources()
					.getDisplayMetrics().density;
			// Converts units to pixels with rounding: icon_size 48 at density 2.0 gives 48*2+0.5 =
			// 96.5, so 96 px. The APK size then gives (48-20)*2+0.5 = 56.5, so 56 px.
			imagesize = (int) (icon_size * scale + 0.5f);
			apksize = (int) ((icon_size - 20) * scale + 0.5f);
			viewHolder.iconlayout.setLayoutParams(new LinearLayout.LayoutParams(
					imagesize, imagesize));
			viewHolder.dataandsize = (LinearLayout) RowView
					.findViewById(R.id.dataandsize);
			// The simple list hides the size/date block, except in search mode, where that block
			// shows the file's path.
			if (typeview.equals("simplelist") && !mode.equals("search")) {
				viewHolder.dataandsize.setVisibility(View.GONE);
			}
			viewHolder.label = (TextView) RowView.findViewById(R.id.label);
			viewHolder.topmargin = RowView.findViewById(R.id.topmargin);
			viewHolder.bottommargin = RowView
					.findViewById(R.id.bottommargin);
			viewHolder.ikonka = (ImageView) RowView.findViewById(R.id.icon);
			// Keeps the icon and menu button from taking focus away from the list row itself.
			viewHolder.ikonka.setFocusable(false);
			// The forwarders look up the current listener at click time, so listeners set after
			// rows exist still take effect.
			viewHolder.ikonka.setOnClickListener(new IconClickForwarder());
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

		// An exact, case-insensitive match of "#ffffffff" picks the light label colors, the light
		// menu drawable and translucent white selection and focus colors. Every other value picks
		// the dark set. These colors feed the background step at the end of getView.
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
			selectionColor = Color.parseColor("#33ffffff");
			focusColor = Color.parseColor("#1affffff");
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
			focusColor = Color.parseColor("#1a000000");
		}

		// A one-item list has position 0 equal to listsize 0. The first branch wins, so only the
		// top margin shows.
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

		// A directory's icon depends on whether it can be read, on the root-access setting, and on
		// the icon style.
		File file = new File(item);
		if (file.isDirectory()) {
			viewHolder.ikonka
					.setLayoutParams(new LinearLayout.LayoutParams(imagesize,
							imagesize));
			if (file.canRead()) {
				// In "normal" style, only the exact text color "#d9000000" gives the plain folder.
				// Any other value, including the default "#ffffffff", gives folder_light. A style
				// value other than the three checked sets no image, so a recycled row keeps its
				// previous icon.
				if (icons_style.equals("normal")) {
					if (activefilelist_list_text.toLowerCase()
							.equals("#d9000000")) {
						viewHolder.ikonka.setImageResource(R.drawable.folder);
					} else {
						viewHolder.ikonka
								.setImageResource(R.drawable.folder_light);
					}
				} else if (icons_style.equals("flat")) {
					viewHolder.ikonka
							.setImageResource(R.drawable.folder_classic);
				} else if (icons_style.equals("custom")) {
					// The custom style decodes a PNG from the icons folder on external storage on
					// every bind. It falls back to the built-in drawable when the file is absent
					// or decoding returns null.
					Bitmap bm = null;
					File imgFile = new File(
							Environment.getExternalStorageDirectory()
									+ "/daifilemanager/icons/folder.png");
					if (imgFile.exists()) {
						bm = BitmapFactory.decodeFile(Environment
								.getExternalStorageDirectory()
								+ "/daifilemanager/icons/folder.png");
					}
					if (bm != null) {
						viewHolder.ikonka.setImageBitmap(bm);
					} else {
						viewHolder.ikonka.setImageResource(R.drawable.folder);
					}
				}
			} else {
				// Unreadable directories get a root-access icon when root access is enabled,
				// otherwise a no-access icon, each in the chosen style.
				if (rootaccess) {
					if (icons_style.equals("normal")) {
						if (activefilelist_list_text.toLowerCase()
								.equals("#d9000000")) {
							viewHolder.ikonka
									.setImageResource(R.drawable.folder_rootaccess);
						} else {
							viewHolder.ikonka
									.setImageResource(R.drawable.folder_rootaccess_light);
						}
					} else if (icons_style.equals("flat")) {
						viewHolder.ikonka
								.setImageResource(R.drawable.folder_rootaccess_classic);
					} else if (icons_style.equals("custom")) {
						Bitmap bm = null;
						File imgFile = new File(
								Environment.getExternalStorageDirectory()
										+ "/daifilemanager/icons/folder_rootaccess.png");
						if (imgFile.exists()) {
							bm = BitmapFactory.decodeFile(Environment
									.getExternalStorageDirectory()
									+ "/daifilemanager/icons/folder_rootaccess.png");
						}
						if (bm != null) {
							viewHolder.ikonka.setImageBitmap(bm);
						} else {
							viewHolder.ikonka
									.setImageResource(R.drawable.folder_rootaccess);
						}
					}
				} else if (icons_style.equals("normal")) {
					if (activefilelist_list_text.toLowerCase()
							.equals("#d9000000")) {
						viewHolder.ikonka
								.setImageResource(R.drawable.folder_noaccess);
					} else {
						viewHolder.ikonka
								.setImageResource(R.drawable.folder_noaccess_light);
					}
				} else if (icons_style.equals("flat")) {
					viewHolder.ikonka
							.setImageResource(R.drawable.folder_noaccess_classic);
				} else if (icons_style.equals("custom")) {
					Bitmap bm = null;
					File imgFile = new File(
							Environment.getExternalStorageDirectory()
									+ "/daifilemanager/icons/folder_noaccess.png");
					if (imgFile.exists()) {
						bm = BitmapFactory.decodeFile(Environment
								.getExternalStorageDirectory()
								+ "/daifilemanager/icons/folder_noaccess.png");
					}
					if (bm != null) {
						viewHolder.ikonka.setImageBitmap(bm);
					} else {
						viewHolder.ikonka
								.setImageResource(R.drawable.folder_noaccess);
					}
				}
			}
		} else { // is file
			// Files are matched by the lowercased path's ending, and the first matching branch
			// wins. For example, "Report.DOCX" matches the .docx test, and "a.tar.gz" reaches the
			// archive branch through its own test.
			if (item.toLowerCase().endsWith(
					".doc")
					|| item.toLowerCase().endsWith(".docx")) {
				viewHolder.ikonka
						.setLayoutParams(new LinearLayout.LayoutParams(
								imagesize, imagesize));
				if (icons_style.equals("normal")) {
					viewHolder.ikonka.setImageResource(R.drawable.doc);
				} else if (icons_style.equals("flat")) {
					viewHolder.ikonka.setImageResource(R.drawable.doc_classic);
				} else if (icons_style.equals("custom")) {
					Bitmap bm = null;
					File imgFile = new File(
							Environment.getExternalStorageDirectory()
									+ "/daifilemanager/icons/doc.png");
					if (imgFile.exists()) {
						bm = BitmapFactory.decodeFile(Environment
								.getExternalStorageDirectory()
								+ "/daifilemanager/icons/doc.png");
					}
					if (bm != null) {
						viewHolder.ikonka.setImageBitmap(bm);
					} else {
						viewHolder.ikonka.setImageResource(R.drawable.doc);
					}
				}
			} else if (item.toLowerCase().endsWith(".xls")
					|| item.toLowerCase().endsWith(".xlsx")) {
				viewHolder.ikonka
						.setLayoutParams(new LinearLayout.LayoutParams(
								imagesize, imagesize));
				if (icons_style.equals("normal")) {
					viewHolder.ikonka.setImageResource(R.drawable.xls);
				} else if (icons_style.equals("flat")) {
					viewHolder.ikonka.setImageResource(R.drawable.xls_classic);
				} else if (icons_style.equals("custom")) {
					Bitmap bm = null;
					File imgFile = new File(
							Environment.getExternalStorageDirectory()
									+ "/daifilemanager/icons/xls.png");
					if (imgFile.exists()) {
						bm = BitmapFactory.decodeFile(Environment
								.getExternalStorageDirectory()
								+ "/daifilemanager/icons/xls.png");
					}
					if (bm != null) {
						viewHolder.ikonka.setImageBitmap(bm);
					} else {
						viewHolder.ikonka.setImageResource(R.drawable.xls);
					}
				}
			} else if (item.toLowerCase().endsWith(".ppt")
					|| item.toLowerCase().endsWith(".pptx")) {
				viewHolder.ikonka
						.setLayoutParams(new LinearLayout.LayoutParams(
								imagesize, imagesize));
				if (icons_style.equals("normal")) {
					viewHolder.ikonka.setImageResource(R.drawable.ppt);
				} else if (icons_style.equals("flat")) {
					viewHolder.ikonka.setImageResource(R.drawable.ppt_classic);
				} else if (icons_style.equals("custom")) {
					Bitmap bm = null;
					File imgFile = new File(
							Environment.getExternalStorageDirectory()
									+ "/daifilemanager/icons/ppt.png");
					if (imgFile.exists()) {
						bm = BitmapFactory.decodeFile(Environment
								.getExternalStorageDirectory()
								+ "/daifilemanager/icons/ppt.png");
					}
					if (bm != null) {
						viewHolder.ikonka.setImageBitmap(bm);
					} else {
						viewHolder.ikonka.setImageResource(R.drawable.ppt);
					}
				}
			} else if (item.toLowerCase().endsWith(".txt")
					|| item.toLowerCase().endsWith(".rtf")
					|| item.toLowerCase().endsWith(".xml")
					|| item.toLowerCase().endsWith(".java")
					|| item.toLowerCase().endsWith(".css")) {
				viewHolder.ikonka
						.setLayoutParams(new LinearLayout.LayoutParams(
								imagesize, imagesize));
				if (icons_style.equals("normal")) {
					viewHolder.ikonka.setImageResource(R.drawable.text);
				} else if (icons_style.equals("flat")) {
					viewHolder.ikonka.setImageResource(R.drawable.text_classic);
				} else if (icons_style.equals("custom")) {
					Bitmap bm = null;
					File imgFile = new File(
							Environment.getExternalStorageDirectory()
									+ "/daifilemanager/icons/text.png");
					if (imgFile.exists()) {
						bm = BitmapFactory.decodeFile(Environment
								.getExternalStorageDirectory()
								+ "/daifilemanager/icons/text.png");
					}
					if (bm != null) {
						viewHolder.ikonka.setImageBitmap(bm);
					} else {
						viewHolder.ikonka.setImageResource(R.drawable.text);
					}
				}
			} else if (item.toLowerCase().endsWith(".mp3")
					|| item.toLowerCase().endsWith(".wma")
					|| item.toLowerCase().endsWith(".m4a")
					|| item.toLowerCase().endsWith(".ogg")
					|| item.toLowerCase().endsWith(".ape")
					|| item.toLowerCase().endsWith(".wav")) {
				viewHolder.ikonka
						.setLayoutParams(new LinearLayout.LayoutParams(
								imagesize, imagesize));
				// Audio goes to the cover loader only when thumbnails are on and the file is
				// non-empty. A zero-length file, or a path whose length reads as 0, gets the
				// static music icon instead.
				if (thumbnails && file.length() != 0) {
					coverLoader.loadBitmap(item, viewHolder.ikonka);
				} else {
					if (icons_style.equals("normal")) {
						viewHolder.ikonka.setImageResource(R.drawable.music);
					} else if (icons_style.equals("flat")) {
						viewHolder.ikonka
								.setImageResource(R.drawable.music_classic);
					} else if (icons_style.equals("custom")) {
						Bitmap bm = null;
						File imgFile = new File(
								Environment.getExternalStorageDirectory()
										+ "/daifilemanager/icons/music.png");
						if (imgFile.exists()) {
							bm = BitmapFactory.decodeFile(Environment
									.getExternalStorageDirectory()
									+ "/daifilemanager/icons/music.png");
						}
						if (bm != null) {
							viewHolder.ikonka.setImageBitmap(bm);
						} else {
							viewHolder.ikonka
									.setImageResource(R.drawable.music);
						}
					}
				}
			} else if (item.toLowerCase().endsWith(".apk")) {
				viewHolder.ikonka
						.setLayoutParams(new LinearLayout.LayoutParams(
								imagesize, imagesize));
				if (thumbnails && file.length() != 0) {
					// The APK loader gets apksize, which is 20 units smaller than the icon box.
					apkiconloader.loadApkIcon(item, viewHolder.ikonka, apksize);
				} else {
					if (icons_style.equals("normal")) {
						viewHolder.ikonka.setImageResource(R.drawable.apk);
					} else if (icons_style.equals("flat")) {
						viewHolder.ikonka.setImageResource(R.drawable.apk_classic);
					} else if (icons_style.equals("custom")) {
						Bitmap bm = null;
						File imgFile = new File(
								Environment.getExternalStorageDirectory()
										+ "/daifilemanager/icons/apk.png");
						if (imgFile.exists()) {
							bm = BitmapFactory.decodeFile(Environment
									.getExternalStorageDirectory()
									+ "/daifilemanager/icons/apk.png");
						}
						if (bm != null) {
							viewHolder.ikonka.setImageBitmap(bm);
						} else {
							viewHolder.ikonka.setImageResource(R.drawable.apk);
						}
					}
				}
			} else if (item.toLowerCase().endsWith(".pdf")) {
				viewHolder.ikonka
						.setLayoutParams(new LinearLayout.LayoutParams(
								imagesize, imagesize));
				if (icons_style.equals("normal")) {
					viewHolder.ikonka.setImageResource(R.drawable.pdf);
				} else if (icons_style.equals("flat")) {
					viewHolder.ikonka.setImageResource(R.drawable.pdf_classic);
				} else if (icons_style.equals("custom")) {
					Bitmap bm = null;
					File imgFile = new File(
							Environment.getExternalStorageDirectory()
									+ "/daifilemanager/icons/pdf.png");
					if (imgFile.exists()) {
						bm = BitmapFactory.decodeFile(Environment
								.getExternalStorageDirectory()
								+ "/daifilemanager/icons/pdf.png");
					}
					if (bm != null) {
						viewHolder.ikonka.setImageBitmap(bm);
					} else {
						viewHolder.ikonka.setImageResource(R.drawable.pdf);
					}
				}
			} else if (item.toLowerCase().endsWith(".jpg")
					|| item.toLowerCase().endsWith(".png")
					|| item.toLowerCase().endsWith(".jpeg")
					|| item.toLowerCase().endsWith(".bmp")
					|| item.toLowerCase().endsWith(".gif")) {
				viewHolder.ikonka
						.setLayoutParams(new LinearLayout.LayoutParams(
								imagesize, imagesize));
				// Images use the thumbnail loader under the same thumbnails-on, non-empty rule as
				// audio.
				if (thumbnails && file.length() != 0) {
					tnloader.loadBitmap(item, viewHolder.ikonka);
				} else {
					if (icons_style.equals("normal")) {
						viewHolder.ikonka.setImageResource(R.drawable.image);
					} else if (icons_style.equals("flat")) {
						viewHolder.ikonka
								.setImageResource(R.drawable.image_classic);
					} else if (icons_style.equals("custom")) {
						Bitmap bm = null;
						File imgFile = new File(
								Environment.getExternalStorageDirectory()
										+ "/daifilemanager/icons/image.png");
						if (imgFile.exists()) {
							bm = BitmapFactory.decodeFile(Environment
									.getExternalStorageDirectory()
									+ "/daifilemanager/icons/image.png");
						}
						if (bm != null) {
							viewHolder.ikonka.setImageBitmap(bm);
						} else {
							viewHolder.ikonka
									.setImageResource(R.drawable.image);
						}
					}
				}
			} else if (item.toLowerCase().endsWith(".avi")
					|| item.toLowerCase().endsWith(".3gp")
					|| item.toLowerCase().endsWith(".mp4")
					|| item.toLowerCase().endsWith(".flv")
					|| item.toLowerCase().endsWith(".mkv")) {
				viewHolder.ikonka
						.setLayoutParams(new LinearLayout.LayoutParams(
								imagesize, imagesize));
				if (thumbnails && file.length() != 0) {
					// Videos go through the same thumbnail loader as images.
					tnloader.loadBitmap(item, viewHolder.ikonka);
				} else {
					if (icons_style.equals("normal")) {
						viewHolder.ikonka.setImageResource(R.drawable.video);
					} else if (icons_style.equals("flat")) {
						viewHolder.ikonka
								.setImageResource(R.drawable.video_classic);
					} else if (icons_style.equals("custom")) {
						Bitmap bm = null;
						File imgFile = new File(
								Environment.getExternalStorageDirectory()
										+ "/daifilemanager/icons/video.png");
						if (imgFile.exists()) {
							bm = BitmapFactory.decodeFile(Environment
									.getExternalStorageDirectory()
									+ "/daifilemanager/icons/video.png");
						}
						if (bm != null) {
							viewHolder.ikonka.setImageBitmap(bm);
						} else {
							viewHolder.ikonka
									.setImageResource(R.drawable.video);
						}
					}
				}
			} else if (item.toLowerCase().endsWith(".rar")
					|| item.toLowerCase().endsWith(".zip")
					|| item.toLowerCase().endsWith(".tar")
					|| item.toLowerCase().endsWith(".tar.gz")) {
				viewHolder.ikonka
						.setLayoutParams(new LinearLayout.LayoutParams(
								imagesize, imagesize));
				if (icons_style.equals("normal")) {
					viewHolder.ikonka.setImageResource(R.drawable.archive);
				} else if (icons_style.equals("flat")) {
					viewHolder.ikonka
							.setImageResource(R.drawable.archive_classic);
				} else if (icons_style.equals("custom")) {
					Bitmap bm = null;
					File imgFile = new File(
							Environment.getExternalStorageDirectory()
									+ "/daifilemanager/icons/archive.png");
					if (imgFile.exists()) {
						bm = BitmapFactory.decodeFile(Environment
								.getExternalStorageDirectory()
								+ "/daifilemanager/icons/archive.png");
					}
					if (bm != null) {
						viewHolder.ikonka.setImageBitmap(bm);
					} else {
						viewHolder.ikonka.setImageResource(R.drawable.archive);
					}
				}
			} else if (item.toLowerCase().endsWith(".epub")
					|| item.toLowerCase().endsWith(".djv")
					|| item.toLowerCase().endsWith(".djvu")) {
				viewHolder.ikonka
						.setLayoutParams(new LinearLayout.LayoutParams(
								imagesize, imagesize));
				if (icons_style.equals("normal")) {
					viewHolder.ikonka.setImageResource(R.drawable.book);
				} else if (icons_style.equals("flat")) {
					viewHolder.ikonka.setImageResource(R.drawable.book_classic);
				} else if (icons_style.equals("custom")) {
					Bitmap bm = null;
					File imgFile = new File(
							Environment.getExternalStorageDirectory()
									+ "/daifilemanager/icons/book.png");
					if (imgFile.exists()) {
						bm = BitmapFactory.decodeFile(Environment
								.getExternalStorageDirectory()
								+ "/daifilemanager/icons/book.png");
					}
					if (bm != null) {
						viewHolder.ikonka.setImageBitmap(bm);
					} else {
						viewHolder.ikonka.setImageResource(R.drawable.book);
					}
				}
			} else if (item.toLowerCase().endsWith(".html")
					|| item.toLowerCase().endsWith(".htm")) {
				viewHolder.ikonka
						.setLayoutParams(new LinearLayout.LayoutParams(
								imagesize, imagesize));
				if (icons_style.equals("normal")) {
					viewHolder.ikonka.setImageResource(R.drawable.html);
				} else if (icons_style.equals("flat")) {
					viewHolder.ikonka.setImageResource(R.drawable.html_classic);
				} else if (icons_style.equals("custom")) {
					Bitmap bm = null;
					File imgFile = new File(
							Environment.getExternalStorageDirectory()
									+ "/daifilemanager/icons/html.png");
					if (imgFile.exists()) {
						bm = BitmapFactory.decodeFile(Environment
								.getExternalStorageDirectory()
								+ "/daifilemanager/icons/html.png");
					}
					if (bm != null) {
						viewHolder.ikonka.setImageBitmap(bm);
					} else {
						viewHolder.ikonka.setImageResource(R.drawable.html);
					}
				}
			} else {
				// Any extension not matched above gets the generic file icon in the chosen style.
				viewHolder.ikonka
						.setLayoutParams(new LinearLayout.LayoutParams(
								imagesize, imagesize));
				if (icons_style.equals("normal")) {
					viewHolder.ikonka.setImageResource(R.drawable.noname);
				} else if (icons_style.equals("flat")) {
					viewHolder.ikonka
							.setImageResource(R.drawable.noname_classic);
				} else if (icons_style.equals("custom")) {
					Bitmap bm = null;
					File imgFile = new File(
							Environment.getExternalStorageDirectory()
									+ "/daifilemanager/icons/noname.png");
					if (imgFile.exists()) {
						bm = BitmapFactory.decodeFile(Environment
								.getExternalStorageDirectory()
								+ "/daifilemanager/icons/noname.png");
					}
					if (bm != null) {
						viewHolder.ikonka.setImageBitmap(bm);
					} else {
						viewHolder.ikonka.setImageResource(R.drawable.noname);
					}
				}
			}
		}

		// Set on every bind because recycled rows may carry the other setting from an earlier
		// item.
		if (fullfilename) {
			viewHolder.label.setSingleLine(false);
		} else {
			viewHolder.label.setSingleLine(true);
		}

		viewHolder.label.setText(file.getName());

		// In "file" mode, directories show an entry count only when counting is on and the
		// directory is readable. They show the generic folder text if listFiles returns null.
		// Regular files show their formatted byte size unless the view is the simple list.
		if (mode.equals("file")) {
			Date fechamodified;
			if (file.isDirectory()) {
				if (numberofelements) {
					if (!file.canRead()) {
						viewHolder.size.setText(R.string.folder);
					} else {
						File[] list = file.listFiles();
						if (list != null) {
							viewHolder.size
									.setText(getContext().getText(
											R.string.elements)
											+ " " + list.length);
						} else {
							viewHolder.size.setText(R.string.folder);
						}
					}
				} else {
					viewHolder.size.setText(R.string.folder);
				}
			} else if (!typeview.equals("simplelist")) {
				viewHolder.size
						.setText(FileFunction.getBytesSize(file.length()));
			}

			if (!typeview.equals("simplelist")) {
				// The pattern is day, abbreviated month, year and 24-hour time, in the device's
				// default locale.
				fechamodified = new Date(file.lastModified());
				SimpleDateFormat sdf = new SimpleDateFormat(
						"dd MMM yyyy HH:mm", Locale.getDefault());
				viewHolder.date.setText(sdf.format(fechamodified));
			}
		} else if (mode.equals("search")) {
			viewHolder.date.setVisibility(View.GONE);
			viewHolder.size.setText(file.getPath());
		}

		// Hidden files and paths listed in hiddenelements get alpha 120 of 255. Other rows get 255
		// back explicitly, since their view may have been dimmed for an earlier item.
		if (file.isHidden()) {
			viewHolder.ikonka.setAlpha(120);
		} else if (hiddenelements.contains(file.getPath())) {
			viewHolder.ikonka.setAlpha(120);
		} else {
			viewHolder.ikonka.setAlpha(255);
		}

		// checked is null for a position with no map entry, and then the background is left as the
		// reused view had it.
		Boolean checked = checkedFiles.get(position);
		if (checked != null) {
			if (checked) {
				viewHolder.rowlayout
						.setBackgroundColor(selectionColor);
			} else {
				
				// The focused, unchecked row fades from the focus tint to the configured list
				// background over 1400 ms. The reset is scheduled 1600 ms later, after the fade
				// has finished.
				if (focusOnePosition == position) {
					ColorDrawable one = new ColorDrawable(focusColor);
					ColorDrawable two = new ColorDrawable(Color.parseColor(activefilelist_list_background));
					TransitionDrawable transitionDrawable = new TransitionDrawable(
							new ColorDrawable[] { one, two });
					viewHolder.rowlayout
							.setBackgroundDrawable(transitionDrawable);
					transitionDrawable.startTransition(1400);
					// Each redraw of the focused row schedules another reset, and a reset that
					// runs after focus is already -1 just redraws again.
					unFocusChild();
				} else {
					viewHolder.rowlayout.setBackgroundColor(Color.TRANSPARENT);
				}
			}
		}

		// Position tags let the forwarded click listeners find the clicked row by reading the
		// view's tag as an Integer.
		viewHolder.context_menu.setTag(Integer.valueOf(position));
		viewHolder.ikonka.setTag(Integer.valueOf(position));

		return convertView;
	}

	/**
	 * Caches a row's child views so a recycled row skips repeated findViewById calls.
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

	/**
	 * Marks one row for the fade highlight and redraws so getView starts its transition.
	 */
	public void focusChild(int position) {
		focusOnePosition = position;
		notifyDataSetChanged();
	}
	
	 /**
	  * The Handler binds to the looper of the thread running getView, so the reset task runs on
	  * that thread.
	  */
	 private void unFocusChild() {
		    Handler handler = new Handler();
		    handler.postDelayed(new UnfocusRowTask(), 1600);
		  }

	/**
	 * Clearing the focus and redrawing makes the formerly focused row fall back to a transparent
	 * background.
	 */
	class UnfocusRowTask implements Runnable {
		public void run() {
			focusOnePosition = -1;
			notifyDataSetChanged();
		}
	}

	/**
	 * The position must already have an entry from the constructor or refreshList. Unboxing a
	 * missing entry throws NullPointerException.
	 */
	public void toggleChecked(int position) {
		if (checkedFiles != null) {
			if (checkedFiles.get(position)) {
				checkedFiles.put(position, false);
			} else {
				checkedFiles.put(position, true);
			}
		}
		notifyDataSetChanged();
	}

	/**
	 * Only ever sets true and redraws after each call. Clearing selections needs toggleChecked or
	 * refreshList.
	 */
	public void allToggleChecked(int position) {
		checkedFiles.put(position, true);
		notifyDataSetChanged();
	}

	/**
	 * Returns true when no position is checked, including when the map is empty.
	 */
	public boolean stopSelecting() {
		return !checkedFiles.containsValue(true);
	}

	/**
	 * Walks keys 0 to size-1, so keys must run from 0 with no gaps. For example, {0:false, 1:true,
	 * 2:true} yields [1, 2].
	 */
	public List<Integer> getCheckedItemPositions() {
		List<Integer> checkedItemPositions = new ArrayList<Integer>();
		for (int i = 0; i < checkedFiles.size(); i++) {
			if (checkedFiles.get(i)) {
				checkedItemPositions.add(i);
			}
		}

		return checkedItemPositions;
	}

	/**
	 * Resets selection to one unchecked entry per given path. It does not change the adapter's
	 * items or listsize and does not trigger a redraw.
	 */
	public void refreshList(ArrayList<String> pathes) {
		checkedFiles.clear();
		for (int i = 0; i < pathes.size(); i++) {
			checkedFiles.put(i, false);
		}
	}

	/**
	 * Receives clicks on a row's menu button; the button's tag holds the row position.
	 */
	public void setOnItemMenuClickListener(View.OnClickListener onItemMenuClickListener) {
		this.onItemMenuClickListener = onItemMenuClickListener;
	}
	
	/**
	 * Receives clicks on a row's icon; the icon's tag holds the row position.
	 */
	public void setOnIconClickListener(View.OnClickListener onIconClickListener) {
		this.onIconClickListener = onIconClickListener;
	}

	/**
	 * Clicks that arrive before a listener is set are dropped by the null check.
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

	/**
	 * Each known key reloads its cached field, with the constructor's defaults, and redraws so
	 * visible rows show the new setting. Other keys are ignored.
	 */
	class PreferenceChangeListener implements
			SharedPreferences.OnSharedPreferenceChangeListener {

		public void onSharedPreferenceChanged(SharedPreferences preferences,
				String key) {

			if (key.equals(ICONS_STYLE)) {
				icons_style = preferences.getString(ICONS_STYLE, "normal");
				notifyDataSetChanged();
			} else if (key.equals(FULLFILENAME_CHECKBOX)) {
				fullfilename = preferences.getBoolean(FULLFILENAME_CHECKBOX,
						false);
				notifyDataSetChanged();
			} else if (key.equals(THUMBNAILS_CHECKBOX)) {
				thumbnails = preferences.getBoolean(THUMBNAILS_CHECKBOX, true);
				notifyDataSetChanged();
			} else if (key.equals(ROOT_CHECKBOX)) {
				rootaccess = preferences.getBoolean(ROOT_CHECKBOX, false);
				notifyDataSetChanged();
			} else if (key.equals(NUMBER_OF_ELEMENTS_CHECKBOX)) {
				numberofelements = preferences.getBoolean(
						NUMBER_OF_ELEMENTS_CHECKBOX, false);
				notifyDataSetChanged();
			} else if (key.equals(ACTIVE_FILELIST_LIST_TEXT)) {
				activefilelist_list_text = preferences.getString(
						ACTIVE_FILELIST_LIST_TEXT, "#ffffffff");
				notifyDataSetChanged();
			} else if (key.equals(ACTIVE_FILELIST_LIST_BACKGROUND)) {
				activefilelist_list_background = preferences.getString(
						ACTIVE_FILELIST_LIST_BACKGROUND, "#fffafafa");
				notifyDataSetChanged();
			}

		}
	}
}
