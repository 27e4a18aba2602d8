/*
 * Settings screen that binds each control to a key in the "Preferences" file. Check boxes store
 * booleans or a light/dark text colour, while the colour, icon-style and bookmark-imagery rows
 * open a grid picker. Each row shows its current value as a drawable at its end through
 * showChoice. Every change is written at once with apply, so there is no separate save step.
 * PickerClickListener builds the picker dialog, stores the chosen value, redraws the row and
 * closes the dialog.
 */
package com.valradex.media.filemanager;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.TextView;

import java.util.Arrays;

public class Settings extends AppCompatActivity {

	private static final String PREFERENCES_NAME = "Preferences";
	private static final String ACCENT_COLOR = "accent_color";
	private static final String ICONS_STYLE = "icons_style";
	private static final String BOOKMARKS_IMAGERY = "bookmarks_imagery";
	// text colour keys: white means light text, the readers take anything else as dark
	private static final String LIGHT_TEXT = "#ffffffff";
	private static final String DARK_TEXT = "#d9000000";
	/**
	 * Matched to ICONS_STYLES_IMAGES by index, so adding a style needs an entry in both arrays at
	 * the same position.
	 */
	private static final String[] ICONS_STYLES = {"normal", "flat", "custom"};
	private static final int[] ICONS_STYLES_IMAGES = {R.drawable.mtd, R.drawable.classic, R.drawable.custom};

	private SharedPreferences preferences;
	private String accent_color;
	private String[] colors;
	private int swatchsize;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings);

		preferences = getSharedPreferences(PREFERENCES_NAME, Activity.MODE_MULTI_PROCESS);
		// Read before the bind calls because they tint every check box with it and use it as the
		// accent row's default. Picking a new accent does not update this field, so the boxes keep
		// the old tint until the screen is recreated.
		accent_color = preferences.getString(ACCENT_COLOR, "#ffd32f2f");
		// Choices offered by every colour picker; each must be a string Color.parseColor accepts.
		colors = getResources().getStringArray(R.array.settings_colors);
		// Pixel width and height used for every row's end drawable.
		swatchsize = getResources().getDimensionPixelSize(R.dimen.settings_swatch);

		// Defaults: those of the first reader of each key
		bindCheckBox(R.id.rootaccess, "rootaccess", false);
		bindCheckBox(R.id.userecyclebin, "userecyclebin", false);
		bindCheckBox(R.id.showtwowindows, "showtwowindows", false);
		bindCheckBox(R.id.usedarktheme, "usedarktheme", false);
		bindCheckBox(R.id.narrowactionbar, "narrowactionbar", false);
		bindCheckBox(R.id.showclosebutton, "showclosebutton", false);
		bindCheckBox(R.id.showviewandsortbutton, "showviewandsortbutton", false);
		bindCheckBox(R.id.showarrowsbutton, "showarrowsbutton", false);
		bindCheckBox(R.id.bottomCABbar, "bottomCABbar", false);
		bindCheckBox(R.id.thumbnails, "thumbnails", true);
		bindCheckBox(R.id.fullfilename, "fullfilename", false);
		bindCheckBox(R.id.numberofelements, "numberofelements", false);
		bindCheckBox(R.id.showrootdir, "showrootdir", false);
		bindCheckBox(R.id.directlybacktohomepage, "directlybacktohomepage", true);
		bindCheckBox(R.id.loadfolderanimation, "loadfolderanimation", true);
		bindCheckBox(R.id.narrowbookmarksactionbar, "narrowbookmarksactionbar", false);
		bindCheckBox(R.id.hidden_files_left, "hidden_files_left", false);
		bindCheckBox(R.id.hidden_files_right, "hidden_files_right", false);

		bindTextColor(R.id.bar_color_text, "bar_color_text", LIGHT_TEXT);
		bindTextColor(R.id.activefilelist_list_text, "activefilelist_list_text", DARK_TEXT);
		bindTextColor(R.id.bookmarks_color_bar_text, "bookmarks_color_bar_text", LIGHT_TEXT);
		// This key defaults to opaque black rather than DARK_TEXT; both leave the box unchecked,
		// and any toggle then stores one of the two constants.
		bindTextColor(R.id.bookmarks_color_list_text, "bookmarks_color_list_text", "#ff000000");

		bindColor(R.id.accent_color, ACCENT_COLOR, accent_color);
		bindColor(R.id.bar_color, "bar_color", "#ff1976d2");
		bindColor(R.id.inactive_bar_color, "inactive_bar_color", "#ff1565c0");
		bindColor(R.id.activefilelist_list_background, "activefilelist_list_background", "#fffafafa");
		bindColor(R.id.bookmarks_color_bar, "bookmarks_color_bar", "#ff1e88e5");
		bindColor(R.id.bookmarks_color_list, "bookmarks_color_list", "#ffeeeeee");

		TextView icons = (TextView) findViewById(R.id.icons_style);
		showChoice(icons, 1, preferences.getString(ICONS_STYLE, "normal"), 0);
		icons.setOnClickListener(new PickerClickListener(icons, ICONS_STYLE, ICONS_STYLES, 1));

		// GridAdapter only counts the values in mode 2: the value stored is the position
		TypedArray imgs = getResources().obtainTypedArray(R.array.bookmarks_imagery);
		// The entries stay null and the array only supplies one slot per image; picking stores an
		// index, and showChoice then gets a null value, which mode 2 ignores.
		String[] imagery = new String[imgs.length()];
		imgs.recycle();
		TextView imageryrow = (TextView) findViewById(R.id.bookmarks_imagery);
		// Stored as an int index, default 2, not as a string like the other pickers.
		showChoice(imageryrow, 2, null, preferences.getInt(BOOKMARKS_IMAGERY, 2));
		imageryrow.setOnClickListener(new PickerClickListener(imageryrow, BOOKMARKS_IMAGERY, imagery, 2));
	}

	private void bindCheckBox(int id, final String key, boolean defValue) {
		CheckBox check = (CheckBox) findViewById(id);
		// The stored value is set before the listener is attached, so this initial state is not
		// written back to the preferences.
		check.setChecked(preferences.getBoolean(key, defValue));
		TintElements.tintCheckBox(check, accent_color, false);
		check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton button, boolean isChecked) {
				preferences.edit().putBoolean(key, isChecked).apply();
			}
		});
	}

	private void bindTextColor(int id, final String key, String defValue) {
		CheckBox check = (CheckBox) findViewById(id);
		// The value is lower-cased so "#FFFFFFFF" also counts as light; any other stored value
		// leaves the box unchecked.
		check.setChecked(preferences.getString(key, defValue).toLowerCase().equals(LIGHT_TEXT));
		TintElements.tintCheckBox(check, accent_color, false);
		check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton button, boolean isChecked) {
				preferences.edit().putString(key, isChecked ? LIGHT_TEXT : DARK_TEXT).apply();
			}
		});
	}

	private void bindColor(int id, String key, String defValue) {
		TextView row = (TextView) findViewById(id);
		// In mode 0 the stored string goes through Color.parseColor, e.g. "#ff1976d2"; a string it
		// cannot parse throws IllegalArgumentException.
		showChoice(row, 0, preferences.getString(key, defValue), 0);
		row.setOnClickListener(new PickerClickListener(row, key, colors, 0));
	}

	// Shows the colour, icon style or header imagery a row holds at its end
	private void showChoice(TextView row, int mode, String value, int position) {
		Drawable image;
		if (mode == 0) {
			GradientDrawable swatch = new GradientDrawable();
			swatch.setColor(Color.parseColor(value));
			swatch.setStroke(1, Color.GRAY);
			image = swatch;
		} else if (mode == 1) {
			// The drawable is found by the style's index; a stored value not in ICONS_STYLES gives
			// index -1 and an ArrayIndexOutOfBoundsException.
			image = getResources().getDrawable(ICONS_STYLES_IMAGES[Arrays.asList(ICONS_STYLES).indexOf(value)]);
		} else {
			TypedArray imgs = getResources().obtainTypedArray(R.array.bookmarks_imagery);
			image = imgs.getDrawable(position);
			imgs.recycle();
		}
		// setCompoundDrawables uses the bounds as given, so they must be set here or the drawable
		// would not show at its size.
		image.setBounds(0, 0, swatchsize, swatchsize);
		row.setCompoundDrawables(null, null, image, null);
	}

	/**
	 * One instance per row, holding which key to write and how: a colour string in mode 0, an icon
	 * style string in mode 1, an imagery index in mode 2.
	 */
	class PickerClickListener implements View.OnClickListener {
		private final TextView row;
		private final String key;
		private final String[] values;
		private final int mode;

		PickerClickListener(TextView row, String key, String[] values, int mode) {
			this.row = row;
			this.key = key;
			this.values = values;
			this.mode = mode;
		}

		public void onClick(View view) {
			// A new dialog and grid are built on every tap, and the same grid layout serves all
			// three modes.
			View promptView = LayoutInflater.from(Settings.this).inflate(R.layout.bookmarksicongriddialog, null);
			GridView gridview = (GridView) promptView.findViewById(R.id.gridView);
			gridview.setAdapter(new GridAdapter(Settings.this, values, mode));

			final AlertDialog alertDialog = new AlertDialog.Builder(Settings.this).create();
			alertDialog.setView(promptView);

			gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parentView, View v, int position, long id) {
					SharedPreferences.Editor editor = preferences.edit();
					if (mode == 2) {
						editor.putInt(key, position);
					} else {
						editor.putString(key, values[position]);
					}
					editor.apply();
					// The row is redrawn from the choice just saved; mode 2 relies on position
					// because its values are null.
					showChoice(row, mode, values[position], position);
					// The dialog closes only after the value has been stored and shown.
					alertDialog.cancel();
				}
			});

			alertDialog.show();
		}
	}
}
