/*
 * Builds and shows a properties dialog for a path. It first picks which tab layouts apply, then
 * hands that list to ViewPagerPropertiesAdapter inside a pager. The dialog is kept in a static
 * field so closeDialog can dismiss it later. For that reason closeDialog needs propertiesFile to
 * have run first, since the field is unset until then.
 */
package com.valradex.media.filemanager;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.support.v4.view.PagerTabStrip;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;

import java.io.File;
import java.util.ArrayList;
import java.util.zip.ZipEntry;

public class PropertiesWindow {

	private final static String PREFERENCES_NAME = "Preferences";
	private final static String ACCENT_COLOR = "accent_color";
	private static AlertDialog alertdialog;

	public static void propertiesFile(Context context, Activity activity, String path, String mode, boolean usedarktheme, boolean rootaccess) {
		SharedPreferences preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_MULTI_PROCESS);
		String accent_color = preferences.getString(ACCENT_COLOR, "#ffd32f2f");

		// Tabs in the order ViewPagerPropertiesAdapter gives them their icons
		boolean zipmode = mode.toLowerCase().endsWith(".zip");
		// A mode ending in ".zip" means browsing inside an archive; a path different from mode
		// names an entry in it, while a path equal to mode is the archive file itself.
		boolean zipentry = zipmode && !path.equals(mode);
		boolean directory;
		if (zipentry) {
			// ZipEntry.isDirectory is true when the name ends with "/", so "docs/" counts as a
			// folder and "docs/a.txt" as a file.
			directory = new ZipEntry(path).isDirectory();
		} else {
			// The "home" mode counts as a folder whatever the path is.
			directory = mode.equals("home") || new File(path).isDirectory();
		}

		ArrayList<Integer> tabs = new ArrayList<Integer>();
		if (directory) {
			tabs.add(R.layout.properties_storage_tab);
			// "/" is not counted and has no full permissions string
			if (!path.equals("/")) {
				tabs.add(R.layout.properties_filestype_tab);
				if (!zipentry) {
					tabs.add(R.layout.properties_topfiles_tab);
				}
			}
		} else {
			tabs.add(R.layout.properties_file_tab);
			if (!zipentry) {
				String name = path.toLowerCase();
				// Only these image, package and audio types get the extra tab, matched without
				// regard to case.
				if (name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png") || name.endsWith(".bmp")
						|| name.endsWith(".apk") || name.endsWith(".mp3") || name.endsWith(".wav") || name.endsWith(".m4a")) {
					tabs.add(R.layout.properties_extra_tab);
				}
				tabs.add(R.layout.properties_sums_tab);
			}
		}
		// Real files and folders outside archives get a permissions tab, except "/".
		if (!zipmode && !path.equals("/")) {
			tabs.add(R.layout.properties_permissions_tab);
		}

		View view = LayoutInflater.from(context).inflate(R.layout.propertieswindow, null);
		ViewPager pager = (ViewPager) view.findViewById(R.id.pager);
		PagerTabStrip tabstrip = (PagerTabStrip) view.findViewById(R.id.tabstrip);
		tabstrip.setTabIndicatorColor(Color.parseColor(accent_color));
		pager.setAdapter(new ViewPagerPropertiesAdapter(context, activity, path, tabs, mode, rootaccess, usedarktheme, accent_color));

		// Each call replaces the static reference, so closeDialog acts on the most recently shown
		// dialog only.
		alertdialog = new AlertDialog.Builder(context).create();
		alertdialog.setView(view);
		alertdialog.show();
	}

	public static void closeDialog() {
		alertdialog.dismiss();
	}
}
