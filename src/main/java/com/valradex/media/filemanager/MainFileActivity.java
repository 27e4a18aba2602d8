/*
 * Hosts the file manager's two panes and their bookmark drawers, and keeps the panes' state in
 * public fields that FileLeft and FileRight read back when their views are rebuilt. The static
 * light decides which pane the dialogs and the home, view, sort and search settings apply to.
 * Copy, move, delete, compress, extract and search go to FileIOService as intents carrying a copy
 * of the shared selection. startOperation allows one at a time, OperationReceiver turns the local
 * broadcasts into a progress dialog, and operationDone updates the panes from the service's result
 * lists. onPause and onResume hand progress between the notification and the dialog.
 */
package com.valradex.media.filemanager;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.UriPermission;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.MimeTypeMap;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The activity answers the fragments through these interfaces and finds them again by the tags
 * below, so every lookup relies on onCreate adding them under exactly those tags.
 */
public class MainFileActivity extends AppCompatActivity implements FileLeft.FileLeftListener, FileRight.FileRightListener,
		BookmarksLeft.BookmarksLeftListener, BookmarksRight.BookmarksRightListener {

	private static final String PREFERENCES_NAME = "Preferences";
	/**
	 * Stored as a string: a missing value means first start, and onCreate then writes "welcome" so
	 * the next start skips the welcome screen.
	 */
	private static final String FIRST_TIME = "first_time";
	private static final String DARKTHEME_CHECKBOX = "usedarktheme";
	private static final String ACCENT_COLOR = "accent_color";
	private static final String TWOWINDOWS_CHECKBOX = "showtwowindows";
	private static final String DONATED_VERSION = "donatedVersion";
	/**
	 * Appended to the external storage root, so the avatar lives in a hidden app folder there.
	 */
	private static final String AVATAR = "/.daifilemanager/avatar/avatar.png";
	private static final String TAG_FILE_LEFT = "fileleft";
	private static final String TAG_FILE_RIGHT = "fileright";
	private static final String TAG_BOOKMARKS_LEFT = "bookleft";
	private static final String TAG_BOOKMARKS_RIGHT = "bookright";
	/**
	 * Request codes told apart in onActivityResult; grantAccessLollipop starts the tree picker and
	 * getPictureFromGallery starts the image picker.
	 */
	static final int REQUEST_TREE_URI = 42;
	static final int REQUEST_AVATAR = 43;

	// persisted SAF permission for the external SD card
	public static Uri TREE_URI = null;
	// lit pane: "left" or "right"
	public static String light = "left";

	// the panes keep their state here while their views are rebuilt
	public String TagFragmentFileLeft;
	public String TagFragmentFileRight;
	/**
	 * The folder each pane shows in "file" mode; refresh reloads it, addToPanes compares new
	 * items' parent with it, and remount picks the lit pane's one.
	 */
	public String dirPathLeft = null;
	public String dirPathRight = null;
	public String modeleft = "file";
	public String moderight = "file";
	public ArrayList<String> pathleft = new ArrayList<String>();
	public ArrayList<String> pathright = new ArrayList<String>();
	public int indexleft = 0;
	public int topleft = 0;
	public int indexright = 0;
	public int topright = 0;
	public ArrayList<Integer> indexleftlist = new ArrayList<Integer>();
	public ArrayList<Integer> indexrightlist = new ArrayList<Integer>();
	public ArrayList<String> backpathleft = new ArrayList<String>();
	public ArrayList<String> backpathright = new ArrayList<String>();
	public String buttonmode = "file";
	/**
	 * Either "one" or "two"; onCreate sets "two" from the stored setting and then shows the right
	 * panel.
	 */
	public String howmanywindows = "one";
	public boolean multiplSelectionModeLeft = false;
	public boolean multiplSelectionModeRight = false;
	public ArrayList<Integer> selectedPosition = new ArrayList<Integer>();
	/**
	 * True when started with ACTION_GET_CONTENT or ACTION_PICK; openfile then returns the tapped
	 * file to the caller instead of opening it.
	 */
	public boolean filepicker = false;
	/**
	 * Set by startOperation and by any progress broadcast, and cleared by operationDone or by
	 * onResume when the stored running flag is already false. While it is true, startOperation
	 * refuses new work and onPause asks for the notification.
	 */
	public boolean fileOperationOngoing = false;
	public ArrayList<String> searchpathleft = new ArrayList<String>();
	public ArrayList<String> searchpathright = new ArrayList<String>();
	public String searchpathleftname;
	public String searchpathrightname;
	public DrawerLayout leftDrawerLayout;
	public DrawerLayout rightDrawerLayout;

	// one selection shared by both panes (their copiedfile)
	private final ArrayList<String> selectedFiles = new ArrayList<String>();
	/**
	 * Visibility of the paste, move and extract controls as strings, held here so every caller
	 * reads the same value through the getters and setters.
	 */
	private String visiblePaste = "gone";
	private String visibleMove = "gone";
	private String visibleExtract = "gone";

	private SharedPreferences preferences;
	private boolean usedarktheme;
	private String accent_color;
	/**
	 * The icon name for the bookmark being added; addtobook resets it, and openBookIconDialog
	 * replaces it when an icon is picked.
	 */
	private String bookicon;
	/**
	 * The icon button of the latest add-bookmark dialog, which openBookIconDialog updates with the
	 * picked drawable.
	 */
	private ImageButton imagebookbutton;

	// FileIOService runs one operation at a time; its progress comes back to this dialog
	private ProgressDialog progressDialog;
	/**
	 * The string resource for the progress title; 0 means none, and showProgress then leaves the
	 * title unset.
	 */
	private int operationTitle = 0;
	/**
	 * The "fileoperation" extra of the last operation started; only "SEARCH" changes what happens
	 * when it ends.
	 */
	private String fileOperation;
	/**
	 * The file name from the last full progress message, shown before the per-file percentage; it
	 * is cleared for each new operation.
	 */
	private String operationFile = "";
	// the pane that asked for the running search
	private String searchPane = "left";
	// deleted from the properties window: dropped from its list when done
	private String propertiesDeletePath;
	/**
	 * Registered only between onResume and onPause, so nothing is received while the activity is
	 * in the background.
	 */
	private BroadcastReceiver operationReceiver = new OperationReceiver();

	/**
	 * Gets the text from nameDialog exactly as typed when OK is pressed, which may be empty.
	 */
	private interface NameListener {
		void onName(String name);
	}

	/**
	 * The theme has to be chosen before super.onCreate builds the window, so preferences are read
	 * first; MODE_MULTI_PROCESS makes values written by another process visible.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		preferences = getSharedPreferences(PREFERENCES_NAME, Context.MODE_MULTI_PROCESS);
		usedarktheme = preferences.getBoolean(DARKTHEME_CHECKBOX, false);
		accent_color = preferences.getString(ACCENT_COLOR, "#ffd32f2f");
		if (usedarktheme) {
			setTheme(R.style.AppTheme_Dark);
		}
		super.onCreate(savedInstanceState);

		// first start: Welcome starts this activity again when it is done
		if (preferences.getString(FIRST_TIME, "first").equals("first")) {
			// Committed before finish so the next start, from Welcome, no longer takes this
			// branch. The default bookmarks are written to the database while no drawer fragment
			// exists yet.
			preferences.edit().putString(FIRST_TIME, "welcome").commit();
			defaultBookmarks();
			startActivity(new Intent(this, Welcome.class));
			finish();
			return;
		}

		// Restores the card's tree permission from the first persisted grant; when there are
		// several grants, only the first is used.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			List<UriPermission> perms = getContentResolver().getPersistedUriPermissions();
			if (!perms.isEmpty()) {
				TREE_URI = perms.get(0).getUri();
			}
		}

		String action = getIntent().getAction();
		filepicker = Intent.ACTION_GET_CONTENT.equals(action) || Intent.ACTION_PICK.equals(action);

		if (preferences.getBoolean(TWOWINDOWS_CHECKBOX, false)) {
			howmanywindows = "two";
		}

		setContentView(R.layout.mainfileactivity);
		// The workaround is told the orientation as "horizontal" for landscape and "vertical"
		// otherwise.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			AndroidBug5497Workaround.assistActivity(this, getResources().getConfiguration().orientation
					== Configuration.ORIENTATION_LANDSCAPE ? "horizontal" : "vertical");
		}
		leftDrawerLayout = (DrawerLayout) findViewById(R.id.leftDrawerLayout);
		rightDrawerLayout = (DrawerLayout) findViewById(R.id.rightDrawerLayout);
		if (howmanywindows.equals("two")) {
			showRightPanel();
		}

		// Fragments are added only on a fresh start; after recreation the fragment manager
		// restores them under the same tags, which every findFragmentByTag here depends on. light
		// is static and survives recreation, so it is reset only here.
		if (savedInstanceState == null) {
			light = "left";
			getSupportFragmentManager().beginTransaction()
				.add(R.id.fileleftpanel, new FileLeft(), TAG_FILE_LEFT)
				.add(R.id.filerightpanel, new FileRight(), TAG_FILE_RIGHT)
				.add(R.id.bookmarksheaderleftpanel, new BookmarksHeader())
				.add(R.id.bookmarksleftpanel, new BookmarksLeft(), TAG_BOOKMARKS_LEFT)
				.add(R.id.bookmarksheaderrightpanel, new BookmarksHeader())
				.add(R.id.bookmarksrightpanel, new BookmarksRight(), TAG_BOOKMARKS_RIGHT)
				.commit();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled picker, or one that returns no data, changes nothing.
		if (resultCode != RESULT_OK || data == null) {
			return;
		}
		if (requestCode == REQUEST_TREE_URI) {
			Uri uri = data.getData();
			// The persisted read and write grant survives restarts, and onCreate reads it back
			// into TREE_URI.
			getContentResolver().takePersistableUriPermission(uri,
					Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
			TREE_URI = uri;
		} else if (requestCode == REQUEST_AVATAR) {
			// Decodes the picked image at full size, then writes it as PNG at quality 100 to the
			// fixed avatar path, creating its folders first; an IOException is only logged.
			try {
				InputStream in = getContentResolver().openInputStream(data.getData());
				Bitmap bitmap = BitmapFactory.decodeStream(in);
				in.close();
				File avatar = new File(Environment.getExternalStorageDirectory() + AVATAR);
				avatar.getParentFile().mkdirs();
				FileOutputStream out = new FileOutputStream(avatar);
				try {
					bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
				} finally {
					out.close();
				}
				// BookmarksHeader reloads the avatar when this key changes
				preferences.edit().putLong("change_avatar", System.currentTimeMillis()).commit();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onBackPressed() {
		// Back closes open drawers first. Otherwise the lit pane goes one folder back, and only a
		// pane in "home" mode, or a missing pane, lets the activity handle back normally.
		if (leftDrawerLayout.isDrawerOpen(GravityCompat.START) || rightDrawerLayout.isDrawerOpen(GravityCompat.END)) {
			leftDrawerLayout.closeDrawers();
			rightDrawerLayout.closeDrawers();
		} else if (light.equals("right")) {
			FileRight fileright = (FileRight) getSupportFragmentManager().findFragmentByTag(TAG_FILE_RIGHT);
			if (moderight.equals("home") || fileright == null) {
				super.onBackPressed();
			} else {
				fileright.oneBackRight();
			}
		} else {
			FileLeft fileleft = (FileLeft) getSupportFragmentManager().findFragmentByTag(TAG_FILE_LEFT);
			if (modeleft.equals("home") || fileleft == null) {
				super.onBackPressed();
			} else {
				fileleft.oneBackLeft();
			}
		}
	}

	/**
	 * Sets the static light before restyling the bars, since later dialogs read light to choose
	 * the pane's settings; a missing fragment is skipped.
	 */
	public void lightLeft() {
		light = "left";
		FileLeft fileleft = (FileLeft) getSupportFragmentManager().findFragmentByTag(TAG_FILE_LEFT);
		FileRight fileright = (FileRight) getSupportFragmentManager().findFragmentByTag(TAG_FILE_RIGHT);
		if (fileleft != null) {
			fileleft.setActiveBar();
		}
		if (fileright != null) {
			fileright.setInactiveBar();
		}
	}

	public void lightRight() {
		light = "right";
		FileLeft fileleft = (FileLeft) getSupportFragmentManager().findFragmentByTag(TAG_FILE_LEFT);
		FileRight fileright = (FileRight) getSupportFragmentManager().findFragmentByTag(TAG_FILE_RIGHT);
		if (fileright != null) {
			fileright.setActiveBar();
		}
		if (fileleft != null) {
			fileleft.setInactiveBar();
		}
	}

	public void showRightPanel() {
		findViewById(R.id.filerightpanel).setVisibility(View.VISIBLE);
		// FileRight's closewindow hides its own view too
		FileRight fileright = (FileRight) getSupportFragmentManager().findFragmentByTag(TAG_FILE_RIGHT);
		if (fileright != null && fileright.getView() != null) {
			fileright.getView().setVisibility(View.VISIBLE);
		}
	}

	public void hideRightPanel() {
		// Hides only the container; showRightPanel also makes the fragment's own view visible
		// again.
		findViewById(R.id.filerightpanel).setVisibility(View.GONE);
	}

	public void openLeftDrawer() {
		leftDrawerLayout.openDrawer(GravityCompat.START);
	}

	public void openRightDrawer() {
		rightDrawerLayout.openDrawer(GravityCompat.END);
	}

	public void showHelpToast(View v) {
		// Returning true consumes the long press, so the view's content description shows as a
		// toast and no other long-click action runs.
		v.setOnLongClickListener(new View.OnLongClickListener() {
			public boolean onLongClick(View view) {
				Toast.makeText(MainFileActivity.this, view.getContentDescription(), Toast.LENGTH_SHORT).show();
				return true;
			}
		});
	}

	public void openfile(String path) {
		// In picker mode the tapped file becomes the only selection and is returned at once.
		if (filepicker) {
			selectedFiles.clear();
			selectedFiles.add(path);
			chooseSelected();
			return;
		}
		// Lower-cased so "Clip.MKV" still matches. Pictures and videos open in GalleryView, the
		// audio types open in MainMusicPlayer, and anything else goes through
		// FileFunction.openFile.
		String name = path.toLowerCase();
		if (name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png") || name.endsWith(".gif")
				|| name.endsWith(".bmp") || name.endsWith(".mp4") || name.endsWith(".avi") || name.endsWith(".3gp")
				|| name.endsWith(".mkv")) {
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.fromFile(new File(path)), this, GalleryView.class));
		} else if (name.endsWith(".mp3") || name.endsWith(".wma") || name.endsWith(".m4a") || name.endsWith(".ogg")
				|| name.endsWith(".wav")) {
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.fromFile(new File(path)), this, MainMusicPlayer.class));
		} else {
			FileFunction.openFile(this, new File(path));
		}
	}

	public void refreshBookmarks() {
		BookmarksLeft bookmarksleft = (BookmarksLeft) getSupportFragmentManager().findFragmentByTag(TAG_BOOKMARKS_LEFT);
		BookmarksRight bookmarksright = (BookmarksRight) getSupportFragmentManager().findFragmentByTag(TAG_BOOKMARKS_RIGHT);
		// Only fragments currently added are refreshed; each reloads its list from the database
		// before rebuilding the view.
		if (bookmarksleft != null && bookmarksleft.isAdded()) {
			bookmarksleft.fillBookmarksList();
			bookmarksleft.fillListView();
		}
		if (bookmarksright != null && bookmarksright.isAdded()) {
			bookmarksright.fillBookmarksList();
			bookmarksright.fillListView();
		}
	}

	public void defaultBookmarks() {
		String ext = Environment.getExternalStorageDirectory().getPath();
		// folders and icons pair by index, and a folder that is not an existing directory gets no
		// bookmark. For "/DCIM/Camera" the bookmark is named "Camera" with the "camera_book" icon.
		String[] folders = {"/Download", "/DCIM/Camera", "/Music", "/Pictures", "/Movies", "/Documents"};
		String[] icons = {"download_book", "camera_book", "music_book", "image_book", "video_book", "documents_book"};
		DatabaseAdapter myDBAdapter = new DatabaseAdapter(this).open();
		for (int i = 0; i < folders.length; i++) {
			File folder = new File(ext + folders[i]);
			if (folder.isDirectory()) {
				myDBAdapter.insertBookmarks(new Bookmarks(0, folder.getName(), folder.getPath(), icons[i]));
			}
		}
		myDBAdapter.close();
		refreshBookmarks();
	}

	public void addtobook(final String path) {
		// The name dialog hides its icon button, so this shows it again. The OK callback reads
		// bookicon only when pressed, so an icon picked in the meantime is the one used.
		View promptView = nameDialog(R.string.addbookmark, new File(path).getName(), new NameListener() {
			public void onName(String name) {
				DatabaseAdapter myDBAdapter = new DatabaseAdapter(MainFileActivity.this).open();
				myDBAdapter.insertBookmarks(new Bookmarks(0, name, path, bookicon));
				myDBAdapter.close();

				refreshBookmarks();
			}
		});

		// Reset after the dialog is shown but before any click can run, so each new bookmark
		// starts with the folder icon.
		bookicon = "folder_book";
		imagebookbutton = (ImageButton) promptView.findViewById(R.id.open);
		imagebookbutton.setVisibility(View.VISIBLE);
		if (usedarktheme) {
			imagebookbutton.setImageResource(R.drawable.folder_book_white);
		} else {
			imagebookbutton.setImageResource(R.drawable.folder_book_dark);
			imagebookbutton.setBackgroundResource(R.drawable.dark_ripple_border);
		}
		imagebookbutton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				openBookIconDialog(getResources().getStringArray(R.array.bookmarksicons));
			}
		});
	}

	private void openBookIconDialog(String[] value) {
		View promptView = LayoutInflater.from(this).inflate(R.layout.bookmarksicongriddialog, null);
		GridView gridview = (GridView) promptView.findViewById(R.id.gridView);
		// Grid positions index the string array and both drawable arrays alike, so
		// R.array.bookmarksicons is expected in the same order as the 16 drawables.
		gridview.setAdapter(new GridAdapter(this, value, 1));

		final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
		alertDialog.setView(promptView);

		final Integer[] Imagesdark = {
		R.drawable.folder_book_dark, R.drawable.storage_book_dark, R.drawable.download_book_dark, R.drawable.camera_book_dark,
		R.drawable.bluetooth_book_dark, R.drawable.music_book_dark, R.drawable.bin_book_dark, R.drawable.cloud_book_dark,
		R.drawable.documents_book_dark, R.drawable.heart_book_dark, R.drawable.image_book_dark, R.drawable.star_book_dark,
		R.drawable.usb_book_dark, R.drawable.phone_book_dark, R.drawable.work_book_dark, R.drawable.video_book_dark,};

		final Integer[] Imageswhite = {
		R.drawable.folder_book_white, R.drawable.storage_book_white, R.drawable.download_book_white, R.drawable.camera_book_white,
		R.drawable.bluetooth_book_white, R.drawable.music_book_white, R.drawable.bin_book_white, R.drawable.cloud_book_white,
		R.drawable.documents_book_white, R.drawable.heart_book_white, R.drawable.image_book_white, R.drawable.star_book_white,
		R.drawable.usb_book_white, R.drawable.phone_book_white, R.drawable.work_book_white, R.drawable.video_book_white,};

		final String[] iconValues = value;

		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parentView, View v, int position, long id) {
				// The icon shown follows the theme, but bookicon keeps the theme-free name from
				// the string array.
				if (usedarktheme) {
					imagebookbutton.setImageResource(Imageswhite[position]);
				} else {
					imagebookbutton.setImageResource(Imagesdark[position]);
				}
				bookicon = iconValues[position];

				alertDialog.cancel();
			}
		});

		alertDialog.show();
	}

	public void getPictureFromGallery() {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("image/*");
		// The picked image comes back to onActivityResult as REQUEST_AVATAR.
		startActivityForResult(intent, REQUEST_AVATAR);
	}

	public void donation() {
		// Only a paid result stores the flag; otherwise the user is told the donation is not paid.
		if (Billing.isPaid()) {
			// the drawers drop their "donate" entry when this key turns true
			preferences.edit().putBoolean(DONATED_VERSION, true).commit();
		} else {
			Toast.makeText(this, R.string.donationnotpaid, Toast.LENGTH_LONG).show();
		}
	}

	public ArrayList<String> getSelectedFiles() {
		// Returns the live shared list, not a copy, so changes made by either pane are seen by
		// both; serviceIntent copies it before handing it on.
		return selectedFiles;
	}

	public void setSelectedFiles(ArrayList<String> files) {
		// Passing the shared list itself is skipped, since clearing it first would leave nothing
		// to copy back.
		if (files != selectedFiles) {
			selectedFiles.clear();
			selectedFiles.addAll(files);
		}
	}

	public String getVisiblePaste() {
		return visiblePaste;
	}

	public void setVisiblePaste(String visible) {
		visiblePaste = visible;
	}

	public String getVisibleMove() {
		return visibleMove;
	}

	public void setVisibleMove(String visible) {
		visibleMove = visible;
	}

	public String getVisibleExtract() {
		return visibleExtract;
	}

	public void setVisibleExtract(String visible) {
		visibleExtract = visible;
	}

	public void showKeyboard() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// toggleSoftInput toggles, so a call while the keyboard is already up hides it.
		imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
	}

	public void hideKeyboard(View v) {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// the panes only store a bar colour changed in Settings: light them again (FileRight does so itself when it is lit)
		if (light.equals("left")) {
			lightLeft();
		}
		// Progress and "done" broadcasts are heard only from here on; whatever ended during the
		// pause is caught up just below.
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.valradex.media.filemanager.ONE");
		filter.addAction("com.valradex.media.filemanager.ALL");
		LocalBroadcastManager.getInstance(this).registerReceiver(operationReceiver, filter);
		if (preferences.getBoolean("file_operation_running", false)) {
			// a running service answers with its progress
			informService("HIDE_NOTIF");
		} else if (fileOperationOngoing) {
			// it finished while its notification was shown, so no "done" came
			fileOperationOngoing = false;
			dismissProgress();
			if ("SEARCH".equals(fileOperation)) {
				// The search's hits come from preferences, and the list follows the set's own
				// order, not the order in which they were found.
				Set<String> found = preferences.getStringSet("found_files", new HashSet<String>());
				showSearch(new ArrayList<String>(found), preferences.getString("found_files_name", ""));
			} else {
				refresh();
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		LocalBroadcastManager.getInstance(this).unregisterReceiver(operationReceiver);
		// The service is asked to show its notification, since this activity stops hearing
		// progress.
		if (fileOperationOngoing) {
			informService("SHOW_NOTIF");
		}
	}

	@Override
	protected void onDestroy() {
		// The dialog is dismissed before the window goes away, so it is not leaked.
		dismissProgress();
		super.onDestroy();
	}

	public void refresh() {
		FileLeft fileleft = (FileLeft) getSupportFragmentManager().findFragmentByTag(TAG_FILE_LEFT);
		FileRight fileright = (FileRight) getSupportFragmentManager().findFragmentByTag(TAG_FILE_RIGHT);
		if (fileleft != null) {
			// A "file" pane reloads its remembered folder, a "home" pane rebuilds the home list,
			// and a pane in any other mode is left as it is.
			if (modeleft.equals("file")) {
				fileleft.getDirLeft(dirPathLeft, "remembered");
			} else if (modeleft.equals("home")) {
				fileleft.home();
			}
		}
		if (fileright != null) {
			if (moderight.equals("file")) {
				fileright.getDirRight(dirPathRight, "remembered");
			} else if (moderight.equals("home")) {
				fileright.home();
			}
		}
	}

	public void newfolder(final String dir) {
		nameDialog(R.string.newfolder, "", new NameListener() {
			public void onName(String name) {
				File folder = new File(dir, name);
				boolean made = false;
				// An existing name counts as a failure. Otherwise plain mkdir is tried, then the
				// storage access tree on Lollipop and later, then root when enabled, stopping at
				// the first success.
				if (!folder.exists()) {
					made = folder.mkdir();
					if (!made && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && TREE_URI != null) {
						made = FileLP.mkdir(MainFileActivity.this, TREE_URI, folder.getPath());
					}
					if (!made && preferences.getBoolean("rootaccess", false)) {
						made = new RootFile(folder.getPath()).mkdir();
					}
				}
				if (made) {
					addToPanes(listOf(folder.getPath()));
				} else {
					Toast.makeText(MainFileActivity.this, R.string.cannotcreate, Toast.LENGTH_LONG).show();
				}
			}
		});
	}

	public void newfile(final String dir) {
		nameDialog(R.string.newfile, "", new NameListener() {
			public void onName(String name) {
				File file = new File(dir, name);
				boolean made = false;
				if (!file.exists()) {
					try {
						// An IOException counts as a failure and falls through to the same tree
						// and root attempts as newfolder.
						made = file.createNewFile();
					} catch (IOException e) {
						e.printStackTrace();
					}
					if (!made && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && TREE_URI != null) {
						made = FileLP.createNewFile(MainFileActivity.this, TREE_URI, "application/*", file.getPath());
					}
					if (!made && preferences.getBoolean("rootaccess", false)) {
						made = new RootFile(file.getPath()).createNewFile();
					}
				}
				if (made) {
					addToPanes(listOf(file.getPath()));
				} else {
					Toast.makeText(MainFileActivity.this, R.string.cannotcreatefile, Toast.LENGTH_LONG).show();
				}
			}
		});
	}

	// paneDir is the folder the pane shows (in search mode not the parent), so the parent comes from path
	public void renameFile(final String path, String paneDir) {
		final File file = new File(path);
		nameDialog(R.string.ops_rename, file.getName(), new NameListener() {
			public void onName(String name) {
				// The new name stays in the file's own parent, and a name that is already taken
				// fails before any attempt.
				File renamed = new File(file.getParent(), name);
				boolean done = false;
				if (!renamed.exists()) {
					done = file.renameTo(renamed);
					if (!done && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && TREE_URI != null) {
						done = FileLP.renameTo(MainFileActivity.this, TREE_URI, path, name);
					}
					if (!done && preferences.getBoolean("rootaccess", false)) {
						done = new RootFile(path).renameTo(renamed.getPath());
					}
				}
				if (done) {
					// The old path leaves every pane before the new one is added, and only a pane
					// showing the parent folder gets the new one.
					removeFromPanes(listOf(path));
					addToPanes(listOf(renamed.getPath()));
				} else {
					Toast.makeText(MainFileActivity.this, R.string.cannotrename, Toast.LENGTH_LONG).show();
				}
			}
		});
	}

	public void renameHomeStorage(final String mountPath) {
		// Storage names are stored as numbered pairs "pathes_i" and "names_i" plus a count. The
		// loop keeps the last match. With no match, index equals size and a new slot is added:
		// with 2 stored, the pair goes to slot 2 and the count becomes 3.
		final int size = preferences.getInt("home_storages_pathes_size", 0);
		int found = size;
		for (int i = 0; i < size; i++) {
			if (mountPath.equals(preferences.getString("pathes_" + i, null))) {
				found = i;
			}
		}
		final int index = found;
		// The dialog starts with the stored name, or with the mount point's folder name when none
		// is stored.
		nameDialog(R.string.ops_rename, preferences.getString("names_" + index, new File(mountPath).getName()), new NameListener() {
			public void onName(String name) {
				SharedPreferences.Editor editor = preferences.edit();
				editor.putString("pathes_" + index, mountPath);
				editor.putString("names_" + index, name);
				if (index == size) {
					editor.putInt("home_storages_pathes_size", size + 1);
				}
				editor.commit();
				// AdapterHome reads the names when it is made
				FileLeft fileleft = (FileLeft) getSupportFragmentManager().findFragmentByTag(TAG_FILE_LEFT);
				FileRight fileright = (FileRight) getSupportFragmentManager().findFragmentByTag(TAG_FILE_RIGHT);
				if (fileleft != null && modeleft.equals("home")) {
					fileleft.home();
				}
				if (fileright != null && moderight.equals("home")) {
					fileright.home();
				}
			}
		});
	}

	public void setAsHome(String path) {
		// Each pane has its own home key, chosen by the lit pane.
		preferences.edit().putString(light.equals("left") ? "homedir" : "homedir_right", path).commit();
		Toast.makeText(this, R.string.ops_homeset, Toast.LENGTH_SHORT).show();
	}

	// the view and sort buttons light their pane after this call, so the dialog waits for it
	public void viewType() {
		new Handler().post(new Runnable() {
			public void run() {
				viewTypeDialog();
			}
		});
	}

	private void viewTypeDialog() {
		// The side is captured when the dialog opens, so lighting the other pane before a choice
		// does not redirect it.
		final String side = light;
		// The four choices pair a type with an icon size by index. The stored pair marks its row:
		// detailedlist at 48 checks row 3, and an unknown pair checks none.
		final String[] types = {"simplelist", "simplelist", "detailedlist", "detailedlist"};
		final int[] sizes = {68, 48, 68, 48};
		String type = preferences.getString("view_type_" + side, "simplelist");
		int size = preferences.getInt("icon_size_" + side, 68);
		int checked = -1;
		for (int i = 0; i < types.length; i++) {
			if (types[i].equals(type) && sizes[i] == size) {
				checked = i;
			}
		}
		new AlertDialog.Builder(this).setTitle(R.string.view)
				.setSingleChoiceItems(R.array.ops_views, checked, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// the pane's preference listener redraws
						preferences.edit().putString("view_type_" + side, types[which])
								.putInt("icon_size_" + side, sizes[which]).commit();
						dialog.dismiss();
					}
				}).show();
	}

	public void sortFile() {
		new Handler().post(new Runnable() {
			public void run() {
				sortFileDialog();
			}
		});
	}

	private void sortFileDialog() {
		final String side = light;
		// Sixteen keys in the same order as R.array.ops_sorts, so a click's position is stored
		// directly; an unknown stored key leaves no row checked.
		final String[] sorts = {
				"byname_ascending_folderfirst", "byname_ascending_foldersecond",
				"byname_descending_folderfirst", "byname_descending_foldersecond",
				"bydatemodified_ascending_folderfirst", "bydatemodified_ascending_foldersecond",
				"bydatemodified_descending_folderfirst", "bydatemodified_descending_foldersecond",
				"bysize_ascending_folderfirst", "bysize_ascending_foldersecond",
				"bysize_descending_folderfirst", "bysize_descending_foldersecond",
				"byextension_ascending_folderfirst", "byextension_ascending_foldersecond",
				"byextension_descending_folderfirst", "byextension_descending_foldersecond"};
		String sort = preferences.getString("sort_files_" + side, "byname_ascending_folderfirst");
		int checked = -1;
		for (int i = 0; i < sorts.length; i++) {
			if (sorts[i].equals(sort)) {
				checked = i;
			}
		}
		new AlertDialog.Builder(this).setTitle(R.string.ops_sort)
				.setSingleChoiceItems(R.array.ops_sorts, checked, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						preferences.edit().putString("sort_files_" + side, sorts[which]).commit();
						dialog.dismiss();
					}
				}).show();
	}

	public void openAs(final String path) {
		// Indexed by the chosen row of R.array.ops_types; the file is offered under that MIME type
		// whatever its extension.
		final String[] types = {"text/*", "image/*", "audio/*", "video/*", "*/*"};
		new AlertDialog.Builder(this).setTitle(R.string.ops_openas)
				.setItems(R.array.ops_types, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.setDataAndType(Uri.fromFile(new File(path)), types[which]);
						FileFunction.startActivityOrWarn(MainFileActivity.this, intent);
					}
				}).show();
	}

	// the callers pass (display name, full path)
	public void createShortcut(String name, String path) {
		File file = new File(path);
		Intent shortcut;
		int icon;
		if (file.isDirectory()) {
			// the left pane opens the "PATH" extra
			shortcut = new Intent(this, MainFileActivity.class);
			shortcut.setAction(Intent.ACTION_MAIN);
			shortcut.putExtra("PATH", path);
			icon = R.drawable.folder;
		} else {
			String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(name.substring(name.lastIndexOf('.') + 1).toLowerCase());
			shortcut = new Intent(Intent.ACTION_VIEW);
			shortcut.setDataAndType(Uri.fromFile(file), mime != null ? mime : "*/*");
			icon = R.drawable.noname;
		}
		// The shortcut is requested from the launcher by broadcast, and the toast shows right
		// away.
		Intent install = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
		install.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcut);
		install.putExtra(Intent.EXTRA_SHORTCUT_NAME, name);
		install.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, Intent.ShortcutIconResource.fromContext(this, icon));
		sendBroadcast(install);
		Toast.makeText(this, R.string.ops_shortcut, Toast.LENGTH_SHORT).show();
	}

	public void sendAll() {
		ArrayList<Uri> uris = new ArrayList<Uri>();
		boolean folders = false;
		// Folders cannot be sent, so they are left out with a hint, and the chooser opens only if
		// at least one file is left.
		for (String path : getSelectedFiles()) {
			File file = new File(path);
			if (file.isDirectory()) {
				folders = true;
			} else {
				uris.add(Uri.fromFile(file));
			}
		}
		if (folders) {
			Toast.makeText(this, R.string.compressfolder, Toast.LENGTH_LONG).show();
		}
		if (!uris.isEmpty()) {
			Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
			intent.setType("*/*");
			intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
			startActivity(Intent.createChooser(intent, getText(R.string.send)));
		}
	}

	public void chooseSelected() {
		// Expects at least one path. One file goes back as the result's data; several go back as
		// ClipData items in selection order.
		ArrayList<String> selected = getSelectedFiles();
		Intent result = new Intent();
		if (selected.size() == 1) {
			result.setData(Uri.fromFile(new File(selected.get(0))));
		} else {
			ClipData clip = ClipData.newRawUri(null, Uri.fromFile(new File(selected.get(0))));
			for (int i = 1; i < selected.size(); i++) {
				clip.addItem(new ClipData.Item(Uri.fromFile(new File(selected.get(i)))));
			}
			result.setClipData(clip);
		}
		setResult(RESULT_OK, result);
		finish();
	}

	public void remount() {
		// Uses the lit pane's folder.
		RootFile rootfile = new RootFile(light.equals("left") ? dirPathLeft : dirPathRight);
		// remount() reads the mount line checkRORW() finds
		rootfile.checkRORW();
		Toast.makeText(this, rootfile.remount() ? R.string.done : R.string.error, Toast.LENGTH_SHORT).show();
	}

	public void remountDialog(RootFile rootFile) {
		FileFunction.remountDialog(this, rootFile, "");
	}

	public void grantAccessLollipop() {
		// OK opens the system tree picker; the chosen tree comes back through onActivityResult and
		// is persisted there.
		messageDialog(getText(R.string.externalmemory), getText(R.string.ops_grantaccess), new Runnable() {
			public void run() {
				startActivityForResult(new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE), REQUEST_TREE_URI);
			}
		});
	}

	public void deletefile(boolean toBin) {
		// Deleting to the bin is a MOVE into a hidden trash folder on external storage, created
		// first; both ways show the same title.
		if (toBin) {
			File trash = new File(Environment.getExternalStorageDirectory().getPath() + "/.daifilemanager/.trash");
			trash.mkdirs();
			startOperation(serviceIntent("MOVE").putExtra("adr", trash.getPath()), R.string.deleting);
		} else {
			startOperation(serviceIntent("DELETE"), R.string.deleting);
		}
	}

	public void copyFile(String dest) {
		// buttonmode is the zip the copied entries come from, or "file"
		if (buttonmode.toLowerCase().endsWith(".zip")) {
			startOperation(serviceIntent("COPY_ZIP").putExtra("adr", dest).putExtra("file_archive", buttonmode), R.string.copying);
		} else {
			startOperation(serviceIntent("COPY").putExtra("adr", dest), R.string.copying);
		}
	}

	public void moveFile(String dest) {
		startOperation(serviceIntent("MOVE").putExtra("adr", dest), R.string.moving);
	}

	public void compressFile() {
		// The zip goes next to the first selected item, named after it without its extension.
		// "photo.jpg" suggests "photo", while ".nomedia" keeps its full name because its only dot
		// is at index 0.
		final String parent = new File(getSelectedFiles().get(0)).getParent();
		String name = new File(getSelectedFiles().get(0)).getName();
		if (name.lastIndexOf('.') > 0) {
			name = name.substring(0, name.lastIndexOf('.'));
		}
		nameDialog(R.string.ops_compress, name, new NameListener() {
			public void onName(String name) {
				// the service would overwrite it
				File zip = new File(parent, name + ".zip");
				if (zip.exists()) {
					Toast.makeText(MainFileActivity.this, R.string.cannotcreatefile, Toast.LENGTH_LONG).show();
				} else {
					startOperation(serviceIntent("COMPRESS_ZIP").putExtra("adr", zip.getPath()).putExtra("path", parent), R.string.compressing);
				}
			}
		});
	}

	public void toextract(String dest) {
		// Only the first selected item is extracted, into a folder named after it: "/sdcard/a.zip"
		// extracted to "/sdcard/out" ends up in "/sdcard/out/a". Anything not ending in .rar is
		// treated as a zip.
		String archive = getSelectedFiles().get(0);
		String name = new File(archive).getName();
		Intent service = serviceIntent(archive.toLowerCase().endsWith(".rar") ? "EXTRACT_RAR" : "EXTRACT_ZIP");
		service.putExtra("file_archive", archive).putExtra("adr", dest + "/" + name.substring(0, name.lastIndexOf('.')));
		startOperation(service, R.string.extracting);
	}

	public void SearchFile(String query, String dir) {
		// Whether hidden files are searched follows the lit pane's setting.
		Intent service = serviceIntent("SEARCH").putExtra("searchingfile", query).putExtra("adr", dir)
				.putExtra("hiddenfiles", preferences.getBoolean("hidden_files_" + light, false));
		// searchPane changes only when the search really starts, so a refused search cannot send a
		// running search's hits to the other pane.
		if (startOperation(service, R.string.searching)) {
			searchPane = light;
		}
	}

	public void propertiesAllFile(ArrayList<String> paths) {
		// One path opens the full properties window in the lit pane's mode; several paths only get
		// a count and their total size, summed with totalSize.
		if (paths.size() == 1) {
			PropertiesWindow.propertiesFile(this, this, paths.get(0), light.equals("left") ? modeleft : moderight,
					usedarktheme, preferences.getBoolean("rootaccess", false));
		} else {
			long size = 0;
			for (String path : paths) {
				size += totalSize(new File(path));
			}
			messageDialog(getText(R.string.properties), getString(R.string.ops_summary, paths.size(), FileFunction.getBytesSize(size)), null);
		}
	}

	// "delete" in the properties window's list of files
	public void deleteFile(File file, String dirPath) {
		// Remembered so operationDone can drop this path from the properties list once a delete
		// reports it removed.
		propertiesDeletePath = dirPath;
		if (light.equals("left")) {
			FileLeft fileleft = (FileLeft) getSupportFragmentManager().findFragmentByTag(TAG_FILE_LEFT);
			if (fileleft != null) {
				fileleft.deleteFile(file, dirPath);
			}
		} else {
			FileRight fileright = (FileRight) getSupportFragmentManager().findFragmentByTag(TAG_FILE_RIGHT);
			if (fileright != null) {
				fileright.deleteFile(file, dirPath);
			}
		}
	}

	public void openLocation(File file) {
		if (light.equals("left")) {
			FileLeft fileleft = (FileLeft) getSupportFragmentManager().findFragmentByTag(TAG_FILE_LEFT);
			if (fileleft != null) {
				fileleft.openLocation(file);
			}
		} else {
			FileRight fileright = (FileRight) getSupportFragmentManager().findFragmentByTag(TAG_FILE_RIGHT);
			if (fileright != null) {
				fileright.openLocation(file);
			}
		}
	}

	// the service works on a copy of the shared selection
	private Intent serviceIntent(String fileoperation) {
		return new Intent(this, FileIOService.class)
				.putExtra("fileoperation", fileoperation)
				.putStringArrayListExtra("copiedfile", new ArrayList<String>(getSelectedFiles()))
				.putExtra("rootaccess", preferences.getBoolean("rootaccess", false));
	}

	// a second start would overwrite the running operation's fields in the service
	private boolean startOperation(Intent service, int title) {
		if (fileOperationOngoing) {
			Toast.makeText(this, R.string.ops_running, Toast.LENGTH_LONG).show();
			return false;
		}
		// The fields are set and the stored flag is committed before startService, so the first
		// broadcast and a later onResume both find them.
		fileOperationOngoing = true;
		fileOperation = service.getStringExtra("fileoperation");
		operationTitle = title;
		operationFile = "";
		preferences.edit().putBoolean("file_operation_running", true).commit();
		startService(service);
		return true;
	}

	private void informService(String message) {
		// The messages sent here are HIDE_NOTIF, SHOW_NOTIF and STOP, all by local broadcast.
		Intent intent = new Intent("com.valradex.media.filemanager.INFORM_SERVICE");
		intent.putExtra("message", message);
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
	}

	private void showProgress() {
		// The dialog is built on the first progress broadcast, not when the operation starts; back
		// cannot cancel it, only its Cancel button can.
		progressDialog = new ProgressDialog(this);
		if (operationTitle != 0) {
			progressDialog.setTitle(operationTitle);
		}
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressDialog.setMessage(getText(R.string.calculating));
		progressDialog.setCancelable(false);
		progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getText(R.string.cancel), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// the service stops and still ends with "done"
				informService("STOP");
			}
		});
		progressDialog.show();
	}

	private void dismissProgress() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	class OperationReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Two actions arrive: ONE with the current file's percentage and ALL with a message.
			// For example, 37 on ONE shows "photo.jpg  37%".
			if (intent.getAction().equals("com.valradex.media.filemanager.ONE")) {
				// the current file in percent; 101 means unknown
				int current = intent.getIntExtra("progressonecurrent", 101);
				if (progressDialog != null && current <= 100) {
					progressDialog.setMessage(operationFile + "  " + current + "%");
				}
				return;
			}
			String message = intent.getStringExtra("message");
			// ALL messages: "done" ends the operation, "space" only warns, and any other text is
			// progress.
			if ("done".equals(message)) {
				operationDone(intent);
			} else if ("space".equals(message)) {
				Toast.makeText(MainFileActivity.this, R.string.ops_nospace, Toast.LENGTH_LONG).show();
			} else {
				// Any progress marks an operation as running, which also catches one that was
				// already running when this activity was created.
				fileOperationOngoing = true;
				if (progressDialog == null) {
					showProgress();
				}
				int max = intent.getIntExtra("progressallmax", 0);
				int current = intent.getIntExtra("progressallcurrent", 0);
				// A max of -10 is the search signal, and "anal" shows the calculating text. Any
				// other message is taken as the current file's name, with the overall max and
				// position.
				if (max == -10) {
					// a search counts its hits
					progressDialog.setIndeterminate(true);
					progressDialog.setProgressNumberFormat(null);
					progressDialog.setProgressPercentFormat(null);
					progressDialog.setMessage(message + "\n" + getText(R.string.found) + " " + current);
				} else if ("anal".equals(message)) {
					progressDialog.setMessage(getText(R.string.calculating));
				} else {
					operationFile = message;
					progressDialog.setMax(max);
					progressDialog.setProgress(current);
					progressDialog.setMessage(message);
				}
			}
		}
	}

	private void operationDone(Intent intent) {
		// Clears the running flag and the dialog first, so a new operation can start from any
		// callback below.
		fileOperationOngoing = false;
		dismissProgress();
		// the service's own lists: copied before they reach the panes
		ArrayList<String> removed = new ArrayList<String>(intent.getStringArrayListExtra("message3"));
		ArrayList<String> added = new ArrayList<String>(intent.getStringArrayListExtra("message2"));
		// message3 holds removed paths, message2 added ones, message4 paths that lose their hidden
		// mark, and noaccess paths that could not be reached.
		ArrayList<String> hidden = intent.getStringArrayListExtra("message4");
		ArrayList<String> noaccess = intent.getStringArrayListExtra("noaccess");
		// Removals are applied before additions, so a path in both lists ends up listed in a pane
		// showing its folder.
		if (!removed.isEmpty()) {
			removeFromPanes(removed);
			if (removed.contains(propertiesDeletePath)) {
				ViewPagerPropertiesAdapter.removeFromList(propertiesDeletePath);
			}
		}
		// Cleared after every operation, whatever it did.
		propertiesDeletePath = null;
		if (!added.isEmpty()) {
			addToPanes(added);
		}
		if (!hidden.isEmpty()) {
			// Copied, since the set returned by preferences must not be changed in place; the
			// service's paths are then dropped from it.
			Set<String> set = new HashSet<String>(preferences.getStringSet("hidden_elements", new HashSet<String>()));
			set.removeAll(hidden);
			preferences.edit().putStringSet("hidden_elements", set).commit();
		}
		if (!noaccess.isEmpty()) {
			Toast.makeText(this, getText(R.string.ops_noaccess) + " " + TextUtils.join(", ", noaccess), Toast.LENGTH_LONG).show();
		}
		if (intent.getBooleanExtra("kitkat", false)) {
			Toast.makeText(this, R.string.ops_kitkat, Toast.LENGTH_LONG).show();
		}
		// Search hits go to the pane that asked, after the other lists are applied.
		if ("SEARCH".equals(fileOperation)) {
			showSearch(new ArrayList<String>(intent.getStringArrayListExtra("searchpath")), intent.getStringExtra("searchpathname"));
		}
		// A true "lollipop" extra ends with the dialog asking for storage tree access.
		if (intent.getBooleanExtra("lollipop", false)) {
			grantAccessLollipop();
		}
	}

	private void showSearch(ArrayList<String> found, String name) {
		// searchPane, set when the search started, picks the pane rather than the currently lit
		// one; the hits are also kept in that pane's fields.
		if (searchPane.equals("left")) {
			searchpathleft = found;
			searchpathleftname = name;
			FileLeft fileleft = (FileLeft) getSupportFragmentManager().findFragmentByTag(TAG_FILE_LEFT);
			if (fileleft != null) {
				fileleft.searchleft(found, name);
			}
		} else {
			searchpathright = found;
			searchpathrightname = name;
			FileRight fileright = (FileRight) getSupportFragmentManager().findFragmentByTag(TAG_FILE_RIGHT);
			if (fileright != null) {
				fileright.searchright(found, name);
			}
		}
	}

	// new items go only to a pane showing their folder (the panes test just a prefix)
	private void addToPanes(ArrayList<String> added) {
		// The first item's parent stands for all of them: "/sdcard/Download/new" is added only to
		// a "file" pane whose folder is exactly "/sdcard/Download".
		String folder = new File(added.get(0)).getParent();
		FileLeft fileleft = (FileLeft) getSupportFragmentManager().findFragmentByTag(TAG_FILE_LEFT);
		FileRight fileright = (FileRight) getSupportFragmentManager().findFragmentByTag(TAG_FILE_RIGHT);
		if (fileleft != null && modeleft.equals("file") && folder.equals(dirPathLeft)) {
			fileleft.addToPathLeft(added, added.get(0), true);
		}
		if (fileright != null && moderight.equals("file") && folder.equals(dirPathRight)) {
			fileright.addToPathRight(added, added.get(0), true);
		}
	}

	private void removeFromPanes(ArrayList<String> removed) {
		FileLeft fileleft = (FileLeft) getSupportFragmentManager().findFragmentByTag(TAG_FILE_LEFT);
		FileRight fileright = (FileRight) getSupportFragmentManager().findFragmentByTag(TAG_FILE_RIGHT);
		// Unlike additions, removals go to every pane present, whatever its mode.
		if (fileleft != null) {
			fileleft.removeFromPathLeft(removed);
		}
		if (fileright != null) {
			fileright.removeFromPathRight(removed);
		}
	}

	/**
	 * Wraps one path in a new ArrayList, the list type the pane methods take.
	 */
	private static ArrayList<String> listOf(String path) {
		ArrayList<String> list = new ArrayList<String>();
		list.add(path);
		return list;
	}

	/**
	 * listFiles gives null for a plain file, so its length is used; a folder sums its children
	 * recursively, and an empty one counts 0.
	 */
	private long totalSize(File file) {
		File[] files = file.listFiles();
		if (files == null) {
			return file.length();
		}
		long size = 0;
		for (File child : files) {
			size += totalSize(child);
		}
		return size;
	}

	// a name in the add-bookmark dialog, without its icon button; returns the dialog's view
	private View nameDialog(int title, String name, final NameListener listener) {
		// The keyboard is shown before the dialog, and both buttons hide it again.
		showKeyboard();
		View promptView = LayoutInflater.from(this).inflate(R.layout.addtobookmarksdialog, null);
		final EditText edit = (EditText) promptView.findViewById(R.id.name);
		TintElements.tintEditText(edit, accent_color, usedarktheme);
		edit.setText(name);
		// The icon button is hidden here; addtobook shows it again through the returned view.
		promptView.findViewById(R.id.open).setVisibility(View.GONE);

		TextView titlename = (TextView) promptView.findViewById(R.id.titlename);
		titlename.setText(getText(title));
		Button negativebutton = (Button) promptView.findViewById(R.id.negativebutton);
		negativebutton.setText(getText(R.string.cancel).toString());
		Button positivebutton = (Button) promptView.findViewById(R.id.positivebutton);
		positivebutton.setText(getText(R.string.ok).toString());
		negativebutton.setTextColor(Color.parseColor(accent_color));
		positivebutton.setTextColor(Color.parseColor(accent_color));
		if (!usedarktheme) {
			titlename.setTextColor(Color.parseColor("#ff000000"));
			negativebutton.setBackgroundResource(R.drawable.dark_ripple_border);
			positivebutton.setBackgroundResource(R.drawable.dark_ripple_border);
		}

		final AlertDialog alertdialog = new AlertDialog.Builder(this).create();
		alertdialog.setView(promptView);
		negativebutton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				hideKeyboard(v);
				alertdialog.cancel();
			}
		});
		positivebutton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				hideKeyboard(v);
				alertdialog.cancel();
				// The dialog closes before the listener runs, so a failure toast from the listener
				// appears after the dialog is gone.
				listener.onName(edit.getText().toString());
			}
		});
		alertdialog.show();
		return promptView;
	}

	// the simple dialog; without an action it only has OK
	private void messageDialog(CharSequence title, CharSequence text, final Runnable action) {
		View promptView = LayoutInflater.from(this).inflate(R.layout.simpledialog, null);
		TextView titlename = (TextView) promptView.findViewById(R.id.titlename);
		titlename.setText(title);
		((TextView) promptView.findViewById(R.id.filelist)).setText(text);
		Button negativebutton = (Button) promptView.findViewById(R.id.negativebutton);
		negativebutton.setText(getText(R.string.cancel).toString());
		Button positivebutton = (Button) promptView.findViewById(R.id.positivebutton);
		positivebutton.setText(getText(R.string.ok).toString());
		// Without an action only OK is shown, and it just closes the dialog.
		if (action == null) {
			negativebutton.setVisibility(View.GONE);
		}
		if (!usedarktheme) {
			titlename.setTextColor(Color.parseColor("#ff000000"));
			negativebutton.setBackgroundResource(R.drawable.dark_ripple_border);
			positivebutton.setBackgroundResource(R.drawable.dark_ripple_border);
		}

		final AlertDialog alertdialog = new AlertDialog.Builder(this).create();
		alertdialog.setView(promptView);
		negativebutton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				alertdialog.cancel();
			}
		});
		positivebutton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Closes first, then runs the action, as when grantAccessLollipop opens the tree
				// picker.
				alertdialog.cancel();
				if (action != null) {
					action.run();
				}
			}
		});
		alertdialog.show();
	}
}
