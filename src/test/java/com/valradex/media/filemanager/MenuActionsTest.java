/*
 * Robolectric tests that drive MainFileActivity's panes through their overflow pop-up, row menus,
 * buttons and path buttons as a user would. Each test then checks the outcome on disk, in the
 * shared preferences, in started or broadcast intents, in toasts and on the clipboard. setUp
 * prepares a fresh folder and preferences and resets two static fields of the activity, and
 * tearDown resets them again because statics outlive one test's activity. start or startHome must
 * run before any helper that reads activity or fileleft; both build the activity and then poll the
 * main looper through waitFor until the pane's listing has arrived. overflow, rowMenu, tap and
 * answer imitate taps, and the results are read back through Robolectric shadows.
 */
package com.valradex.media.filemanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Typeface;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

/*
 * The panes' menu actions that end in MainFileActivity (issue 6), and the row-menu jobs the panes do themselves,
 * started from the panes' own overflow menu, row menus, buttons and path buttons.
 */
@RunWith(RobolectricTestRunner.class)
public class MenuActionsTest {

	/**
	 * The Robolectric application; the tests read its package manager, broadcasts, started
	 * activities and services through shadows on it.
	 */
	private Application context;
	/**
	 * The tests write settings here before start so the activity finds them when it is created,
	 * and they assert the app's own writes here, such as homedir after "set as home".
	 */
	private SharedPreferences preferences;
	/**
	 * A new folder for each test; the System.nanoTime suffix keeps it apart from other tests'
	 * folders under the same storage root.
	 */
	private File dir;
	/**
	 * Replaced by every start or startHome, so a second start in one test drops the reference to
	 * the first activity.
	 */
	private MainFileActivity activity;
	private FileLeft fileleft;

	@Before
	public void setUp() throws Exception {
		// Each call to start builds its activity on this same application, so preferences and
		// package-manager changes made here are what it sees.
		context = RuntimeEnvironment.getApplication();
		preferences = context.getSharedPreferences("Preferences", Context.MODE_MULTI_PROCESS);
		// Written before any activity is built, so the activity finds the "welcome" value when it
		// is created.
		preferences.edit().putString("first_time", "welcome").commit();
		dir = new File(Environment.getExternalStorageDirectory(), "menutest" + System.nanoTime());
		dir.mkdirs();
		// TREE_URI is static and lives as long as the JVM, so a grant from an earlier test would
		// otherwise carry over; the SD-card test asserts it starts null.
		MainFileActivity.TREE_URI = null;
		// light is static and shared by both panes; it is reset so each test starts with the same
		// value whatever the previous test tapped.
		MainFileActivity.light = "left";
	}

	@After
	public void tearDown() {
		// The same resets as in setUp, so a test that fails partway leaves no static state behind.
		MainFileActivity.TREE_URI = null;
		MainFileActivity.light = "left";
	}

	// starts the app as the launcher or a shortcut does and waits until the left pane lists the folder
	private void start(Intent intent, final String folder) {
		// setup() takes the activity through create, start, resume and visible before the pane is
		// looked up.
		activity = Robolectric.buildActivity(MainFileActivity.class, intent).setup().get();
		// The left pane is found by the tag the activity itself exposes.
		fileleft = (FileLeft) activity.getSupportFragmentManager().findFragmentByTag(activity.TagFragmentFileLeft);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The listing loads asynchronously, so all three conditions must hold: the pane's
				// path is the folder, its mode is "file", and the row count matches the folder's
				// entry count. Reading earlier could see an empty list or the previous folder's
				// list.
				return folder.equals(activity.dirPathLeft) && "file".equals(activity.modeleft) && listed(fileleft.FileList, folder);
			}
		});
	}

	private void start(String folder) {
		// The folder goes in as the "PATH" extra; the condition waits for that same folder.
		start(new Intent(context, MainFileActivity.class).putExtra("PATH", folder), folder);
	}

	// starts the app on the storage list, the home folder "homemode"
	private void startHome() {
		// The "homemode" home folder makes the app open on the storage list. The list's row count
		// has no folder to compare with, so the wait ends at the first row in "home" mode.
		preferences.edit().putString("homedir", "homemode").commit();
		activity = Robolectric.buildActivity(MainFileActivity.class, new Intent(context, MainFileActivity.class)).setup().get();
		fileleft = (FileLeft) activity.getSupportFragmentManager().findFragmentByTag(activity.TagFragmentFileLeft);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "home".equals(activity.modeleft) && fileleft.FileList.getAdapter() != null
						&& fileleft.FileList.getAdapter().getCount() > 0;
			}
		});
	}

	private static boolean listed(ListView list, String folder) {
		// Only the counts are compared: an empty folder gives 0 rows against 0 entries. A folder
		// that does not exist makes list() return null, and the NullPointerException reaches the
		// caller through waitFor as a RuntimeException.
		return list.getAdapter() != null && list.getAdapter().getCount() == new File(folder).list().length;
	}

	// idles the main looper in small steps while the panes' tasks run, until the state is there
	private static void waitFor(Callable<Boolean> done) {
		try {
			// 300 rounds advance the looper by 50 ms each, 15 s of looper time in all, plus 10 ms
			// of real sleep each, about 3 s in all, so background threads also get real time to
			// finish.
			for (int i = 0; i < 300; i++) {
				ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
				// The condition is checked after each idle, so a state that is already there
				// passes in the first round.
				if (done.call()) {
					return;
				}
				Thread.sleep(10);
			}
		} catch (Exception e) {
			// Any exception from the condition or an interrupted sleep is wrapped, so callers need
			// no checked exception.
			throw new RuntimeException(e);
		}
		// Reached only when all 300 rounds have failed.
		throw new AssertionError("timed out");
	}

	private static void settle() {
		// Runs one second of posted main-thread work, such as a pane's refresh after a dialog is
		// confirmed, without checking any state.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
	}

	private static File file(File folder, String name) throws Exception {
		File file = new File(folder, name);
		FileOutputStream out = new FileOutputStream(file);
		// Each file holds its own name as its content ("a.txt" holds "a.txt"), so a test can later
		// prove the file was not overwritten.
		out.write(name.getBytes());
		out.close();
		return file;
	}

	// touches a pane's overflow button and taps the entry with the given label in its pop-up
	private void overflow(Fragment pane, int label) throws Exception {
		View menu = pane.getView().findViewById(R.id.menu);
		long now = SystemClock.uptimeMillis();
		// Only an ACTION_DOWN at (0,0) is dispatched. The pop-up is not reached through a shadow
		// but looked up as the newest window.
		menu.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, 0, 0));
		// The pop-up's entries sit in the list R.id.listview as label strings.
		ListView list = (ListView) lastWindow().findViewById(R.id.listview);
		String text = context.getString(label);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Entries are matched by label text, so with two equal labels the first is tapped; the
			// last test relies on the right pane's translated label.
			if (text.equals(list.getAdapter().getItem(i))) {
				// No row view is passed; the position doubles as the id.
				list.performItemClick(null, i, i);
				return;
			}
		}
		throw new AssertionError("no " + text + " in the menu");
	}

	// the window last added to the window manager: the pane's pop-up
	private static View lastWindow() throws Exception {
		// WindowManagerGlobal is hidden from the SDK, so it is reached through reflection.
		Class<?> global = Class.forName("android.view.WindowManagerGlobal");
		Object instance = global.getMethod("getInstance").invoke(null);
		// mViews holds root views in the order windows were added. A dialog opened after the
		// pop-up would be returned instead, so overflow reads it right after the touch.
		Field views = global.getDeclaredField("mViews");
		views.setAccessible(true);
		List<?> list = (List<?>) views.get(instance);
		return (View) list.get(list.size() - 1);
	}

	// the row of the given path, made by the pane's adapter
	private static View row(ListView list, String path) {
		// A null convertView makes the adapter build a new row from its current data, so later
		// reads, like the icon alpha after "hide", see the latest state.
		return list.getAdapter().getView(position(list, path), null, list);
	}

	private static int position(ListView list, String path) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// The adapters' items are path strings, also in the storage list, where each storage
			// is keyed by its path.
			if (path.equals(list.getAdapter().getItem(i))) {
				return i;
			}
		}
		throw new AssertionError(path + " is not listed");
	}

	// taps a row's menu button; the pop-up menu it shows
	private static PopupMenu rowMenu(ListView list, String path) {
		// The pop-up is fetched as the latest PopupMenu shown anywhere, which is the row's own
		// because it was opened on the line before.
		row(list, path).findViewById(R.id.context_menu).performClick();
		return ShadowPopupMenu.getLatestPopupMenu();
	}

	// taps an entry of a pop-up menu the pane shows, through the listener the pane registered
	private static void tap(PopupMenu popup, int id) {
		// findItem returns null for an entry the menu lacks, which fails here with a
		// NullPointerException. A visible but absent-from-the-menu case cannot pass.
		assertTrue(popup.getMenu().findItem(id).isVisible());
		// Calls the listener the pane set directly, which runs the pane's handling for that item
		// without going through the menu's views.
		shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(id));
	}

	// types a name into the activity's name dialog and confirms it
	private static void answer(String name) {
		// Expects the activity's custom layout with R.id.name and R.id.positivebutton, not the
		// dialog's stock buttons.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		EditText edit = (EditText) dialog.findViewById(R.id.name);
		edit.setText(name);
		// Clicks the layout's own button view, since the dialog uses its own layout rather than a
		// built-in positive button.
		dialog.findViewById(R.id.positivebutton).performClick();
	}

	// an app that takes the given action (and any type), so that FileFunction.startActivityOrWarn finds one
	private void installApp(String action, String type) throws Exception {
		ComponentName component = new ComponentName("com.example.viewer", "com.example.viewer.Main" + action.hashCode());
		IntentFilter filter = new IntentFilter(action);
		// Implicit startActivity resolution matches only filters carrying CATEGORY_DEFAULT.
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		// A null type leaves the filter without a data type, which the chooser action needs.
		if (type != null) {
			filter.addDataType(type);
		}
		shadowOf(context.getPackageManager()).addActivityIfNotPresent(component);
		shadowOf(context.getPackageManager()).addIntentFilterForActivity(component, filter);
	}

	private Intent lastBroadcast() {
		// Broadcasts are kept in send order, so the last one is the most recent, such as a
		// shortcut install.
		List<Intent> broadcasts = shadowOf(context).getBroadcastIntents();
		return broadcasts.get(broadcasts.size() - 1);
	}

	private Intent nextStarted() {
		// Each call removes the intent from the shadow's queue, so repeated calls return
		// successive starts, and null means nothing was started.
		Intent intent = shadowOf(context).getNextStartedActivity();
		assertNotNull(intent);
		return intent;
	}

	@Test
	public void newFolderAndNewFileFromTheOverflowMenu() throws Exception {
		start(dir.getPath());

		overflow(fileleft, R.string.newfolder);
		// the name dialog's field and OK button are in the app's own font
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		Typeface roboto = Typeface.createFromAsset(context.getAssets(), "font/Roboto-Medium.ttf");
		assertEquals(roboto, ((EditText) dialog.findViewById(R.id.name)).getTypeface());
		assertEquals(roboto, ((Button) dialog.findViewById(R.id.positivebutton)).getTypeface());
		// Both names are confirmed before a single settle, which lets both refreshes run together.
		answer("photos");
		overflow(fileleft, R.string.newfile);
		answer("notes.txt");
		settle();

		assertTrue(new File(dir, "photos").isDirectory());
		assertTrue(new File(dir, "notes.txt").isFile());
		// pathleft is the pane's list of shown paths; only membership is checked, not position.
		assertTrue(fileleft.pathleft.contains(new File(dir, "photos").getPath()));
		assertTrue(fileleft.pathleft.contains(new File(dir, "notes.txt").getPath()));
	}

	@Test
	public void renameFromTheRowMenu() throws Exception {
		File old = file(dir, "old.txt");
		start(dir.getPath());

		tap(rowMenu(fileleft.FileList, old.getPath()), R.id.rename);
		EditText edit = (EditText) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.name);
		// The rename dialog opens filled with the current name.
		assertEquals("old.txt", edit.getText().toString());
		answer("new.txt");
		settle();

		assertFalse(old.exists());
		assertTrue(new File(dir, "new.txt").isFile());
		assertFalse(fileleft.pathleft.contains(old.getPath()));
		assertTrue(fileleft.pathleft.contains(new File(dir, "new.txt").getPath()));
	}

	@Test
	public void aNameThatIsTakenIsRefused() throws Exception {
		file(dir, "a.txt");
		file(dir, "b.txt");
		new File(dir, "photos").mkdir();
		start(dir.getPath());
		// A copy, so that changes the pane makes to its own list cannot alter the snapshot.
		List<String> before = new ArrayList<String>(fileleft.pathleft);

		overflow(fileleft, R.string.newfolder);
		answer("photos");
		// Each refusal shows its toast at once, without a settle, and each check must follow its
		// own action because only the latest toast is read.
		assertEquals(context.getString(R.string.cannotcreate), ShadowToast.getTextOfLatestToast());
		overflow(fileleft, R.string.newfile);
		answer("a.txt");
		assertEquals(context.getString(R.string.cannotcreatefile), ShadowToast.getTextOfLatestToast());
		tap(rowMenu(fileleft.FileList, new File(dir, "a.txt").getPath()), R.id.rename);
		answer("b.txt");
		assertEquals(context.getString(R.string.cannotrename), ShadowToast.getTextOfLatestToast());
		settle();

		// Both files still hold their own names, so renaming a.txt to b.txt neither moved it nor
		// overwrote b.txt.
		assertEquals("a.txt", new String(java.nio.file.Files.readAllBytes(new File(dir, "a.txt").toPath())));
		assertEquals("b.txt", new String(java.nio.file.Files.readAllBytes(new File(dir, "b.txt").toPath())));
		// The list equals the snapshot: no entry was added, removed or reordered.
		assertEquals(before, fileleft.pathleft);
	}

	@Test
	public void renameAStorageInTheStorageList() throws Exception {
		startHome();
		String storage = Environment.getExternalStorageDirectory().getPath();

		tap(rowMenu(fileleft.FileList, storage), R.id.rename);
		answer("Phone");
		settle();

		// A storage label is kept as parallel keys: a count, pathes_0 and names_0.
		assertEquals(1, preferences.getInt("home_storages_pathes_size", 0));
		assertEquals(storage, preferences.getString("pathes_0", null));
		assertEquals("Phone", preferences.getString("names_0", null));
		// A freshly built row shows the new label at the start of its text.
		TextView label = (TextView) row(fileleft.FileList, storage).findViewById(R.id.label);
		assertTrue(label.getText().toString().startsWith("Phone"));

		// a second rename replaces the label
		tap(rowMenu(fileleft.FileList, storage), R.id.rename);
		assertEquals("Phone", ((EditText) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.name)).getText().toString());
		answer("Card");
		settle();
		// After the second rename the count is still 1 and names_0 changed, so renaming again
		// replaces the entry instead of appending one.
		assertEquals(1, preferences.getInt("home_storages_pathes_size", 0));
		assertEquals("Card", preferences.getString("names_0", null));
		label = (TextView) row(fileleft.FileList, storage).findViewById(R.id.label);
		assertTrue(label.getText().toString().startsWith("Card"));
	}

	@Test
	public void setAsHomeWritesTheLitPanesHomeFolder() throws Exception {
		final File right = new File(dir, "right");
		new File(right, "music").mkdirs();
		// with two windows the right pane opens its home folder
		preferences.edit().putBoolean("showtwowindows", true).putString("homedir_right", right.getPath()).commit();
		start(dir.getPath());
		// The right pane is found by its own tag and loads on its own, hence the separate wait.
		final FileRight fileright = (FileRight) activity.getSupportFragmentManager().findFragmentByTag(activity.TagFragmentFileRight);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return listed(fileright.FileList, right.getPath());
			}
		});

		// The left overflow entry stores the folder the left pane shows; the right row entry
		// stores the tapped row's folder under the right pane's key.
		overflow(fileleft, R.string.setashome);
		tap(rowMenu(fileright.FileList, new File(right, "music").getPath()), R.id.setashome);

		assertEquals(dir.getPath(), preferences.getString("homedir", null));
		assertEquals(new File(right, "music").getPath(), preferences.getString("homedir_right", null));
	}

	// the view and sort buttons light their pane only after they ask for the dialog
	@Test
	public void viewAndSortChoicesOfTheRightPaneRedrawIt() throws Exception {
		final File right = new File(dir, "right");
		right.mkdir();
		file(right, "a.txt");
		file(right, "b.txt");
		// with two windows the right pane opens its home folder
		preferences.edit().putBoolean("showtwowindows", true).putString("homedir_right", right.getPath()).commit();
		start(dir.getPath());
		final FileRight fileright = (FileRight) activity.getSupportFragmentManager().findFragmentByTag(activity.TagFragmentFileRight);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return listed(fileright.FileList, right.getPath());
			}
		});

		// Position 3 of the view dialog and position 2 of the sort dialog are tapped; the
		// assertions below pin what those positions write.
		fileright.getView().findViewById(R.id.view).performClick();
		settle();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3);
		fileright.getView().findViewById(R.id.sort).performClick();
		settle();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		settle();

		assertEquals("detailedlist", preferences.getString("view_type_right", null));
		assertEquals(48, preferences.getInt("icon_size_right", 0));
		assertEquals("byname_descending_folderfirst", preferences.getString("sort_files_right", null));
		// The left keys stay unset, so the choices went only to the right pane.
		assertNull(preferences.getString("view_type_left", null));
		assertNull(preferences.getString("sort_files_left", null));
		// Descending by name puts b.txt before a.txt.
		assertEquals(Arrays.asList(new File(right, "b.txt").getPath(), new File(right, "a.txt").getPath()), fileright.pathright);
		// The detailed list shows the date and size field on each row.
		assertEquals(View.VISIBLE, row(fileright.FileList, new File(right, "a.txt").getPath()).findViewById(R.id.dataandsize).getVisibility());
	}

	@Test
	public void openAsSendsTheChosenType() throws Exception {
		File text = file(dir, "readme.log");
		File page = file(dir, "page.html");
		start(dir.getPath());

		// no app takes it yet
		tap(rowMenu(fileleft.FileList, text.getPath()), R.id.openas);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		assertEquals(context.getString(R.string.noapplication), ShadowToast.getTextOfLatestToast());
		// With no matching activity, a toast is shown and nothing is started.
		assertNull(shadowOf(context).getNextStartedActivity());

		installApp(Intent.ACTION_VIEW, "*/*");
		tap(rowMenu(fileleft.FileList, text.getPath()), R.id.openas);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);

		Intent view = nextStarted();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("text/*", view.getType());
		assertEquals(Uri.fromFile(text), view.getData());

		// a tap on an .html row opens it in the app that takes text/html
		installApp(Intent.ACTION_VIEW, "text/html");
		int position = position(fileleft.FileList, page.getPath());
		// A plain row tap, not the "open as" entry, decides the type from the ".html" name.
		fileleft.FileList.performItemClick(null, position, position);
		view = nextStarted();
		assertEquals("text/html", view.getType());
		assertEquals(Uri.fromFile(page), view.getData());
	}

	@Test
	public void shortcutsToAFileAndToAFolder() throws Exception {
		File music = new File(dir, "music");
		music.mkdir();
		file(music, "song.txt");
		File text = file(dir, "a.txt");
		start(dir.getPath());

		tap(rowMenu(fileleft.FileList, text.getPath()), R.id.createshortcut);
		// A file shortcut's intent views the file, with a type taken from its ".txt" name.
		Intent view = lastBroadcast().getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(Uri.fromFile(text), view.getData());
		assertEquals("text/plain", view.getType());

		tap(rowMenu(fileleft.FileList, music.getPath()), R.id.createshortcut);
		Intent install = lastBroadcast();
		// A folder shortcut is broadcast to the launcher with the folder's name as its label.
		assertEquals("com.android.launcher.action.INSTALL_SHORTCUT", install.getAction());
		assertEquals("music", install.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
		// the launcher starts it: the app opens on the folder
		Intent shortcut = install.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
		// The shortcut's own intent restarts the app, which must then list the folder; pathleft
		// holds only song.txt.
		start(shortcut, music.getPath());
		assertEquals(Arrays.asList(new File(music, "song.txt").getPath()), fileleft.pathleft);
	}

	@Test
	public void sendAllSharesTheSelectedFiles() throws Exception {
		File a = file(dir, "a.txt");
		File b = file(dir, "b.txt");
		new File(dir, "folder").mkdir();
		start(dir.getPath());

		// Tapping a row's icon selects it and brings up the CAB toolbar; the folder is selected as
		// well.
		row(fileleft.FileList, a.getPath()).findViewById(R.id.icon).performClick();
		row(fileleft.FileList, b.getPath()).findViewById(R.id.icon).performClick();
		row(fileleft.FileList, new File(dir, "folder").getPath()).findViewById(R.id.icon).performClick();
		Toolbar cab = (Toolbar) fileleft.getView().findViewById(R.id.CABtoolbar);
		cab.getMenu().performIdentifierAction(R.id.sendall, 0);

		// The folder is left out with a toast, and only a.txt and b.txt are shared, in that order.
		assertEquals(context.getString(R.string.compressfolder), ShadowToast.getTextOfLatestToast());
		Intent chooser = nextStarted();
		// The chooser wraps the real send intent in EXTRA_INTENT.
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
		ArrayList<Uri> uris = send.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
		assertEquals(Arrays.asList(Uri.fromFile(a), Uri.fromFile(b)), uris);
	}

	@Test
	public void thePickerReturnsTheTappedOrChosenFiles() throws Exception {
		File a = file(dir, "a.txt");
		File b = file(dir, "b.txt");
		// The picker intent carries no PATH, so the app opens its home folder, set here to dir.
		preferences.edit().putString("homedir", dir.getPath()).commit();

		start(new Intent(Intent.ACTION_GET_CONTENT).setClass(context, MainFileActivity.class).setType("*/*"), dir.getPath());
		assertTrue(activity.filepicker);
		// A single row tap returns that file as the result and finishes the picker.
		fileleft.FileList.performItemClick(null, position(fileleft.FileList, b.getPath()), 0);
		ShadowActivity picker = shadowOf(activity);
		assertEquals(Activity.RESULT_OK, picker.getResultCode());
		assertEquals(Uri.fromFile(b), picker.getResultIntent().getData());
		assertTrue(activity.isFinishing());

		// A second activity is built; the first, already finishing, is left alone.
		start(new Intent(Intent.ACTION_GET_CONTENT).setClass(context, MainFileActivity.class).setType("*/*"), dir.getPath());
		row(fileleft.FileList, a.getPath()).findViewById(R.id.icon).performClick();
		row(fileleft.FileList, b.getPath()).findViewById(R.id.icon).performClick();
		Toolbar cab = (Toolbar) fileleft.getView().findViewById(R.id.CABtoolbar);
		assertTrue(cab.getMenu().findItem(R.id.chooseselected).isVisible());
		cab.getMenu().performIdentifierAction(R.id.chooseselected, 0);
		// Several selections come back as ClipData, a.txt then b.txt, which is both the tap order
		// and the listing order.
		ClipData clip = shadowOf(activity).getResultIntent().getClipData();
		assertEquals(2, clip.getItemCount());
		assertEquals(Uri.fromFile(a), clip.getItemAt(0).getUri());
		assertEquals(Uri.fromFile(b), clip.getItemAt(1).getUri());
		assertTrue(activity.isFinishing());
	}

	// this machine has no Android mount table, so checkRORW finds no entry and remount does nothing
	@Test
	public void remountTakesTheNoMountEntryBranch() throws Exception {
		// The overflow call below needs a remount entry in the menu, which this setting is set
		// for.
		preferences.edit().putBoolean("rootaccess", true).commit();
		start(dir.getPath());

		overflow(fileleft, R.string.remount);
		assertEquals(context.getString(R.string.error), ShadowToast.getTextOfLatestToast());

		RootFile rootfile = new RootFile(dir);
		// The value checkRORW gives on this host.
		assertEquals("xx", rootfile.checkRORW());
		// Called directly with that file, since no mount entry exists to reach it through the
		// menu; the positive button only closes the dialog.
		activity.remountDialog(rootfile);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(context.getString(R.string.remount), ((TextView) dialog.findViewById(R.id.titlename)).getText().toString());
		dialog.findViewById(R.id.positivebutton).performClick();
		assertFalse(dialog.isShowing());
	}

	// the panes call grantAccessLollipop for an SD card without access; this machine has none, so it is called as they do
	@Test
	public void grantedSdCardAccessIsPersistedAndBecomesTreeUri() throws Exception {
		start(dir.getPath());
		// A document-tree uri standing for the granted card.
		Uri tree = Uri.parse("content://com.android.externalstorage.documents/tree/1234-5678%3A");

		// turned down first
		activity.grantAccessLollipop();
		// Confirming the explanation dialog starts ACTION_OPEN_DOCUMENT_TREE for a result.
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.positivebutton).performClick();
		ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, request.intent.getAction());
		// A cancelled result leaves TREE_URI null.
		shadowOf(activity).receiveResult(request.intent, Activity.RESULT_CANCELED, null);
		assertNull(MainFileActivity.TREE_URI);

		activity.grantAccessLollipop();
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.positivebutton).performClick();
		request = shadowOf(activity).getNextStartedActivityForResult();
		shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(tree));

		// An OK result with the tree as data becomes TREE_URI.
		assertEquals(tree, MainFileActivity.TREE_URI);
		MainFileActivity.TREE_URI = null;
		// With the static cleared, a new activity restores the same uri on start, so the grant was
		// kept beyond the static field.
		start(dir.getPath());
		assertEquals(tree, MainFileActivity.TREE_URI);
	}

	@Test
	public void hideAndShowAnItem() throws Exception {
		File a = file(dir, "a.txt");
		start(dir.getPath());

		tap(rowMenu(fileleft.FileList, a.getPath()), R.id.hide);
		// Hiding adds the path to the hidden_elements string set, and the rebuilt row's icon is
		// drawn at alpha 120.
		Set<String> hidden = preferences.getStringSet("hidden_elements", null);
		assertTrue(hidden.contains(a.getPath()));
		assertEquals(120, ((ImageView) row(fileleft.FileList, a.getPath()).findViewById(R.id.icon)).getImageAlpha());

		PopupMenu menu = rowMenu(fileleft.FileList, a.getPath());
		// A hidden row's menu has "show" and no "hide".
		assertNull(menu.getMenu().findItem(R.id.hide));
		tap(menu, R.id.show);
		assertFalse(preferences.getStringSet("hidden_elements", null).contains(a.getPath()));
	}

	@Test
	public void sendOneFile() throws Exception {
		File a = file(dir, "a.txt");
		start(dir.getPath());

		tap(rowMenu(fileleft.FileList, a.getPath()), R.id.send);

		// A single file goes out as ACTION_SEND wrapped in a chooser, with the type taken from its
		// ".txt" name.
		Intent send = nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("text/plain", send.getType());
		assertEquals(Uri.fromFile(a), send.getParcelableExtra(Intent.EXTRA_STREAM));
	}

	@Test
	public void setAsWallpaperAndAsRingtone() throws Exception {
		File picture = file(dir, "sea.jpg");
		final File song = file(dir, "song.mp3");
		// the system's chooser, which the host lacks
		installApp(Intent.ACTION_CHOOSER, null);
		// the host's media provider refuses the _data column the app writes
		Robolectric.setupContentProvider(MediaProvider.class, "media");
		start(dir.getPath());

		tap(rowMenu(fileleft.FileList, picture.getPath()), R.id.setas);
		Intent attach = nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("android.intent.action.ATTACH_DATA", attach.getAction());
		assertEquals(Uri.fromFile(picture), attach.getData());
		assertEquals("image/*", attach.getType());

		tap(rowMenu(fileleft.FileList, song.getPath()), R.id.setasringtone);
		// The default ringtone is set asynchronously, so the test waits until one exists.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return RingtoneManager.getActualDefaultRingtoneUri(context, RingtoneManager.TYPE_RINGTONE) != null;
			}
		});
		assertEquals(MediaProvider.uri, RingtoneManager.getActualDefaultRingtoneUri(context, RingtoneManager.TYPE_RINGTONE));
		assertEquals(song.getAbsolutePath(), MediaProvider.values.getAsString("_data"));
		assertTrue(MediaProvider.values.getAsBoolean("is_ringtone"));
	}

	@Test
	public void copyAPathFromAPathButton() throws Exception {
		start(dir.getPath());
		// Path buttons appear after the listing, tagged with their folder's path.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return fileleft.getView().findViewWithTag(dir.getPath()) != null;
			}
		});

		// A long click on the path button shows a pop-up whose "copy path" entry puts the path on
		// the clipboard.
		fileleft.getView().findViewWithTag(dir.getPath()).performLongClick();
		tap(ShadowPopupMenu.getLatestPopupMenu(), R.id.copypath);

		ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals(dir.getPath(), clipboard.getPrimaryClip().getItemAt(0).getText().toString());
	}

	// the only storage here is the phone's own, which has no "unmount"; the entry is tapped as on another storage
	@Test
	public void unmountOpensTheStorageSettings() throws Exception {
		startHome();
		String storage = Environment.getExternalStorageDirectory().getPath();

		PopupMenu popup = rowMenu(fileleft.FileList, storage);
		// The phone storage's own menu lacks "unmount".
		assertNull(popup.getMenu().findItem(R.id.unmount));
		PopupMenu full = new PopupMenu(activity, fileleft.FileList);
		// The full menu inflated from the same resource supplies the item, so the storage pop-up's
		// listener runs its unmount branch even though that entry was hidden.
		full.inflate(R.menu.popupcontextleft);
		shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(full.getMenu().findItem(R.id.unmount));

		assertEquals(android.provider.Settings.ACTION_MEMORY_CARD_SETTINGS, nextStarted().getAction());
	}

	// the right pane's pop-up over search results runs the tapped entry, also in a translation in which the
	// pane's label for "open in the other window" differs from the left pane's
	@Test
	public void theRightPanesOverflowOverSearchResultsRunsTheTappedEntry() throws Exception {
		final File right = new File(dir, "right");
		right.mkdir();
		file(right, "needle.txt");
		preferences.edit().putBoolean("showtwowindows", true).putString("homedir_right", right.getPath()).commit();
		start(dir.getPath());
		final FileRight fileright = (FileRight) activity.getSupportFragmentManager().findFragmentByTag(activity.TagFragmentFileRight);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return listed(fileright.FileList, right.getPath());
			}
		});
		final Resources resources = activity.getResources();
		// Replacing AppCompatActivity's mResources makes activity.getResources return this
		// subclass, which changes only the text of R.string.opennexttoleft.
		Field field = AppCompatActivity.class.getDeclaredField("mResources");
		field.setAccessible(true);
		field.set(activity, new Resources(resources.getAssets(), resources.getDisplayMetrics(), resources.getConfiguration()) {
			public CharSequence getText(int id) {
				return id == R.string.opennexttoleft ? "Open in the left window" : resources.getText(id);
			}
		});

		fileright.getView().findViewById(R.id.search).performClick();
		EditText searchedit = (EditText) fileright.getView().findViewById(R.id.searchedit);
		searchedit.setText("needle");
		// Enter starts the search in FileIOService; Robolectric does not run started services, so
		// the test builds the service from the queued intent and runs its command.
		searchedit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		Robolectric.buildService(FileIOService.class, shadowOf(context).getNextStartedService()).create().startCommand(0, 1);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The right pane switches to "search" mode when the results arrive.
				return "search".equals(activity.moderight);
			}
		});

		// "Close app" is found by its label among the changed labels, and the tap finishes the
		// activity.
		overflow(fileright, R.string.closeapp);
		assertTrue(activity.isFinishing());
	}

	// keeps the one row the app inserts
	public static class MediaProvider extends ContentProvider {
		/**
		 * Static, so the test can read them outside the instance Robolectric creates; setUp does
		 * not reset them.
		 */
		static ContentValues values;
		static Uri uri;

		public boolean onCreate() {
			return true;
		}

		/**
		 * Keeps the row the app wrote and answers with the table uri plus "/1", which the test
		 * compares with the default ringtone.
		 */
		public Uri insert(Uri table, ContentValues row) {
			values = row;
			uri = Uri.withAppendedPath(table, "1");
			return uri;
		}

		/**
		 * The other operations change nothing: delete and update report 0 rows, and query and
		 * getType return null.
		 */
		public int delete(Uri table, String selection, String[] args) {
			return 0;
		}

		public Cursor query(Uri table, String[] projection, String selection, String[] args, String order) {
			return null;
		}

		public int update(Uri table, ContentValues row, String selection, String[] args) {
			return 0;
		}

		public String getType(Uri table) {
			return null;
		}
	}
}
