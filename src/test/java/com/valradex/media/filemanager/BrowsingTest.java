/*
 * Drives MainFileActivity under Robolectric the way a user would, through each pane's list rows,
 * path bar buttons, back, next and close buttons, row pop-up menus and the back key. It then
 * checks which folder each pane shows and which names it lists. setUp writes a fixed folder tree
 * under the external storage, and each test sets the preferences it needs before start builds the
 * activity. Listings arrive through background work, so every folder check polls in waitFor until
 * the pane's fields match or twenty seconds of wall time pass.
 */
package com.valradex.media.filemanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/* Browsing in the panes (issue 5): each job starts from MainFileActivity and clicks the panes' own views. */
@RunWith(RobolectricTestRunner.class)
public class BrowsingTest {

	/**
	 * The "Preferences" store: tests write switches here before start and read back the sort
	 * choice a pane saved.
	 */
	private SharedPreferences preferences;
	/**
	 * Root of the test tree: docs (with an empty inner folder and a.txt), music (empty) and
	 * notes.txt; some tests add pack.zip or .secret beside them.
	 */
	private File base;
	/**
	 * Rebuilt by start in each test; left() and right() find both panes through its fragment
	 * manager.
	 */
	private MainFileActivity activity;

	@Before
	public void setUp() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		preferences = context.getSharedPreferences("Preferences", Context.MODE_MULTI_PROCESS);
		// skip Welcome
		preferences.edit().putString("first_time", "welcome").commit();
		// The tree sits under the external storage, so opening that storage from the storage list
		// shows it as "browse".
		base = new File(Environment.getExternalStorageDirectory(), "browse");
		// One mkdirs call makes both docs and docs/inner; inner stays empty, which is why opening
		// it expects no names.
		new File(base, "docs/inner").mkdirs();
		new File(base, "music").mkdirs();
		write(new File(base, "notes.txt"), 3);
		write(new File(base, "docs/a.txt"), 1);
	}

	@Test
	public void opensAFolderFromTheLeftListAndComesBackAndForward() throws Exception {
		// showarrowsbutton shows the back and next buttons clicked below; the colour is checked on
		// the content view right after start.
		preferences.edit().putBoolean("showarrowsbutton", true).putString("activefilelist_list_background", "#ff303030").commit();
		start(base);
		// the keyboard workaround paints the content with the list background set in Settings
		assertEquals(0xff303030, ((ColorDrawable) activity.findViewById(android.R.id.content).getBackground()).getColor());
		FileLeft left = left();
		click(left.FileList, "docs");
		// The expected order puts folders before files, each group by name.
		assertLeftShows(base + "/docs", "inner", "a.txt");

		left.getView().findViewById(R.id.backbutton).performClick();
		assertLeftShows(base.getPath(), "docs", "music", "notes.txt");
		// Going back leaves docs to go forward to, so next becomes enabled; after using it there
		// is nothing further ahead, so it turns off.
		assertTrue(left.nextbutton.isEnabled());

		left.nextbutton.performClick();
		assertLeftShows(base + "/docs", "inner", "a.txt");
		assertFalse(left.nextbutton.isEnabled());
	}

	@Test
	public void aPathBarButtonOpensItsFolder() throws Exception {
		start(new File(base, "docs/inner"));
		// Path bar buttons are tagged with their full folder path, so the button for base is found
		// from docs/inner by that path.
		View button = pathButton(base.getPath());
		button.performClick();
		assertLeftShows(base.getPath(), "docs", "music", "notes.txt");
	}

	@Test
	public void theStorageButtonListsTheStoragesAndOpensOne() throws Exception {
		start(base);
		// The "home" tag marks the path bar button that switches the pane to the storage list.
		pathButton("home").performClick();
		String storage = Environment.getExternalStorageDirectory().getPath();
		// The storage list is filled later, so both modeleft becoming "home" and the storage path
		// showing up in pathleft are awaited.
		waitFor("the storage list", () -> "home".equals(activity.modeleft) && left().pathleft.contains(storage));
		// Each entry of pathleft has exactly one adapter row.
		assertEquals(left().pathleft.size(), left().FileList.getAdapter().getCount());

		// The row view passed is null; the position is the storage's index in pathleft.
		left().FileList.performItemClick(null, left().pathleft.indexOf(storage), 0);
		// Opening a storage lists its folders, among them browse from setUp, and modeleft goes
		// back to "file".
		waitFor("the storage to open", () -> left().FileList.getVisibility() == View.VISIBLE
				&& storage.equals(activity.dirPathLeft) && names(left().pathleft).contains("browse"));
		assertEquals("file", activity.modeleft);
	}

	@Test
	public void aZipOpensAndListsItsEntriesAndAFolderInsideIt() throws Exception {
		// The archive holds only file entries; dir and dir/sub exist only as prefixes of those
		// names.
		File zip = zip(new File(base, "pack.zip"), "a.txt", "dir/b.txt", "dir/sub/c.txt");
		start(base);
		click(left().FileList, "pack.zip");
		// Inside a zip the pane's folder is the zip's own path, and modeleft holds that path
		// instead of "file"; dir is listed even though no entry names it alone.
		assertLeftShows(zip.getPath(), "dir", "a.txt");
		assertEquals(zip.getPath(), activity.modeleft);

		click(left().FileList, "dir");
		assertLeftShows(zip + "/dir", "sub", "b.txt");
		// pathleft holds paths inside the archive, not on disk: the folder with a leading and a
		// trailing slash, the file with a leading one.
		assertEquals(Arrays.asList("/dir/sub/", "/dir/b.txt"), left().pathleft);
	}

	@Test
	public void hiddenFilesStayHiddenUntilThePreferenceIsSet() throws Exception {
		// The leading dot is what makes the file hidden.
		write(new File(base, ".secret"), 1);
		start(base);
		assertLeftShows(base.getPath(), "docs", "music", "notes.txt");

		preferences.edit().putBoolean("hidden_files_left", true).commit();
		// The same folder is reopened from the path bar so it is listed again with the new
		// setting.
		pathButton(base.getPath()).performClick();
		// Files still follow folders, and .secret comes before notes.txt because '.' sorts before
		// letters.
		assertLeftShows(base.getPath(), "docs", "music", ".secret", "notes.txt");
	}

	@Test
	public void theListFollowsTheSortChosenWithTheSortButton() throws Exception {
		// showviewandsortbutton shows the sort button used below.
		preferences.edit().putBoolean("showviewandsortbutton", true).commit();
		start(base);
		left().getView().findViewById(R.id.sort).performClick();
		// byname_descending_folderfirst
		sortDialog().clickOnItem(2);

		// The choice is saved for the left pane only; descending by name still keeps folders
		// first, so music precedes docs and notes.txt stays last.
		assertEquals("byname_descending_folderfirst", preferences.getString("sort_files_left", null));
		assertLeftShows(base.getPath(), "music", "docs", "notes.txt");
	}

	@Test
	public void openNextToShowsAFolderInTheRightPaneAndCloseWindowHidesIt() throws Exception {
		// showclosebutton shows the close button clicked on the right pane below.
		preferences.edit().putBoolean("showclosebutton", true).commit();
		start(base);
		// opennextto in a row's pop-up menu opens that folder in the right pane and switches
		// howmanywindows to "two".
		rowMenu(left().FileList, "docs", R.id.opennextto);
		assertRightShows(base + "/docs", "inner", "a.txt");
		assertEquals(View.VISIBLE, activity.findViewById(R.id.filerightpanel).getVisibility());
		assertEquals("two", activity.howmanywindows);

		// Closing the right window hides its panel and sets howmanywindows back to "one".
		right().getView().findViewById(R.id.close).performClick();
		assertEquals(View.GONE, activity.findViewById(R.id.filerightpanel).getVisibility());
		assertEquals("one", activity.howmanywindows);

		// A second opennextto must show the right panel again after it was closed; music is empty,
		// so no names are expected.
		rowMenu(left().FileList, "music", R.id.opennextto);
		assertRightShows(base + "/music");
		assertTrue(right().getView().isShown());
	}

	@Test
	public void longPressAndSelectAllCheckRowsAndCountThem() throws Exception {
		start(base);
		FileLeft left = left();
		// A first long press checks the row and shows CABActionBar with a count of 1.
		longPress(left.FileList, "music");
		TextView count = (TextView) left.getView().findViewById(R.id.CABcount);
		assertEquals(View.VISIBLE, left.CABActionBar.getVisibility());
		assertEquals("Selected: 1", count.getText().toString());

		Toolbar cab = (Toolbar) left.getView().findViewById(R.id.CABtoolbar);
		// selectall in the CAB toolbar's menu checks every row, which is 3 here.
		cab.getMenu().performIdentifierAction(R.id.selectall, 0);
		assertEquals("Selected: 3", count.getText().toString());
		// Checked positions are row indices in list order: docs 0, music 1, notes.txt 2.
		assertEquals(Arrays.asList(0, 1, 2), left.adapterfilesleft.getCheckedItemPositions());
	}

	@Test
	public void opensAFolderInTheRightPaneAndGoesBack() throws Exception {
		// showtwowindows with homedir_right opens the right pane on base when the activity starts.
		preferences.edit().putBoolean("showtwowindows", true).putString("homedir_right", base.getPath()).putBoolean("showarrowsbutton", true).commit();
		start(base);
		assertRightShows(base.getPath(), "docs", "music", "notes.txt");
		click(right().FileList, "docs");
		assertRightShows(base + "/docs", "inner", "a.txt");

		// The right pane's own back button returns it to base.
		right().getView().findViewById(R.id.backbutton).performClick();
		assertRightShows(base.getPath(), "docs", "music", "notes.txt");
	}

	@Test
	public void theBackKeyGoesOneFolderBackInTheLitPane() throws Exception {
		// The left pane opens docs and the right pane opens the empty docs/inner.
		preferences.edit().putBoolean("showtwowindows", true).putString("homedir_right", base + "/docs/inner").commit();
		start(new File(base, "docs"));
		assertRightShows(base + "/docs/inner");
		// Touching a list lights its pane; light is a static field of the activity, and the back
		// key then acts on the lit pane.
		touch(right().FileList);
		assertEquals("right", MainFileActivity.light);

		pressBack();
		assertRightShows(base + "/docs", "inner", "a.txt");
		// Going back in the right pane leaves the left one on docs.
		assertEquals(base + "/docs", activity.dirPathLeft);

		// Lighting the left pane moves the next back key to it, taking it from docs up to base.
		touch(left().FileList);
		pressBack();
		assertLeftShows(base.getPath(), "docs", "music", "notes.txt");
	}

	// --- the rules these jobs rest on ---

	@Test
	public void backLeavesAZipForItsFolderAndThePathBarOpensFoldersInsideIt() throws Exception {
		// showarrowsbutton shows the back button used twice below.
		preferences.edit().putBoolean("showarrowsbutton", true).commit();
		File zip = zip(new File(base, "pack.zip"), "a.txt", "dir/b.txt", "dir/sub/c.txt");
		start(base);
		click(left().FileList, "pack.zip");
		// waitForRow blocks until the zip's listing is fully in the adapter, so the row clicked
		// belongs to it.
		click(waitForRow("dir"), "dir");
		click(waitForRow("sub"), "sub");
		assertLeftShows(zip + "/dir/sub", "c.txt");

		// Inside a zip, path bar buttons are tagged with the zip path followed by the inner
		// folder.
		pathButton(zip + "/dir").performClick();
		assertLeftShows(zip + "/dir", "sub", "b.txt");
		left().getView().findViewById(R.id.backbutton).performClick();
		assertLeftShows(zip.getPath(), "dir", "a.txt");
		// Back from the zip's top level returns to the folder holding it, now listing pack.zip,
		// and modeleft goes back to "file".
		left().getView().findViewById(R.id.backbutton).performClick();
		assertLeftShows(base.getPath(), "docs", "music", "notes.txt", "pack.zip");
		assertEquals("file", activity.modeleft);
	}

	@Test
	public void openNextToAFolderInsideAZipOpensTheZipInTheRightPane() throws Exception {
		File zip = zip(new File(base, "pack.zip"), "a.txt", "dir/b.txt");
		start(base);
		click(left().FileList, "pack.zip");
		// opennextto on a folder inside a zip opens that zip in the right pane, so moderight
		// becomes the zip path and only dir's entry b.txt is listed.
		rowMenu(waitForRow("dir"), "dir", R.id.opennextto);
		assertRightShows(zip + "/dir", "b.txt");
		assertEquals(zip.getPath(), activity.moderight);
	}

	@Test
	public void backFromAStorageGoesToTheStorageListAndTheBackKeyThereClosesTheApp() throws Exception {
		preferences.edit().putBoolean("showarrowsbutton", true).commit();
		File storage = Environment.getExternalStorageDirectory();
		start(storage);
		// Back from a storage's root goes to the storage list, not to the storage's parent folder.
		left().getView().findViewById(R.id.backbutton).performClick();
		waitFor("the storage list", () -> "home".equals(activity.modeleft) && left().pathleft.contains(storage.getPath()));

		pressBack();
		// The storage list has nothing further back, so the back key finishes the activity.
		assertTrue(activity.isFinishing());
	}

	@Test
	public void aFolderThatIsGoneShowsTheStorageList() throws Exception {
		// PATH names a folder that does not exist.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainFileActivity.class).putExtra("PATH", base + "/gone");
		// Built directly, because start would wait for that folder to be listed.
		activity = Robolectric.buildActivity(MainFileActivity.class, intent).setup().get();
		waitFor("the storage list", () -> "home".equals(activity.modeleft)
				&& left().pathleft.contains(Environment.getExternalStorageDirectory().getPath()));
		// The fallback to the storage list comes with the cannotopen toast.
		assertEquals(activity.getString(R.string.cannotopen), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aSecondLongPressChecksTheRangeAndUncheckingTheLastRowOrTheBackKeyClosesTheSelection() throws Exception {
		start(base);
		FileLeft left = left();
		longPress(left.FileList, "docs");
		longPress(left.FileList, "notes.txt");
		// A second long press checks every row between the first checked row and itself: docs at 0
		// through notes.txt at 2.
		assertEquals(Arrays.asList(0, 1, 2), left.adapterfilesleft.getCheckedItemPositions());

		// While rows are checked, a click toggles a row instead of opening it; CABActionBar stays
		// while any row is checked and hides once notes.txt, the last one, is unchecked.
		click(left.FileList, "docs");
		click(left.FileList, "music");
		assertEquals(View.VISIBLE, left.CABActionBar.getVisibility());
		click(left.FileList, "notes.txt");
		assertEquals(View.GONE, left.CABActionBar.getVisibility());

		// the back key closes a selection before it leaves the folder
		longPress(left.FileList, "music");
		pressBack();
		assertEquals(View.GONE, left.CABActionBar.getVisibility());
		assertEquals(Arrays.asList(), left.adapterfilesleft.getCheckedItemPositions());
		// the list is browsable again
		click(left.FileList, "music");
		assertLeftShows(base + "/music");
	}

	@Test
	public void theSortButtonSortsItsOwnPaneWhenTheOtherOneIsLit() throws Exception {
		// Both panes are shown, the right one on docs.
		preferences.edit().putBoolean("showviewandsortbutton", true).putBoolean("showtwowindows", true)
				.putString("homedir_right", base + "/docs").commit();
		start(base);
		// The right pane is lit first, so the sort below shows the left sort button acts on its
		// own pane, not on the lit one.
		touch(right().FileList);
		left().getView().findViewById(R.id.sort).performClick();
		sortDialog().clickOnItem(2);

		assertEquals("byname_descending_folderfirst", preferences.getString("sort_files_left", null));
		// Nothing is saved for the right pane.
		assertEquals(null, preferences.getString("sort_files_right", null));
		assertLeftShows(base.getPath(), "music", "docs", "notes.txt");
	}

	@Test
	public void closingTheLeftWindowOpensTheRightOnesFolderInIt() throws Exception {
		preferences.edit().putBoolean("showclosebutton", true).commit();
		start(base);
		rowMenu(left().FileList, "music", R.id.opennextto);
		assertRightShows(base + "/music");

		// Closing the left window opens the right pane's folder, music, in the left pane and hides
		// the right panel.
		left().getView().findViewById(R.id.close).performClick();
		assertLeftShows(base + "/music");
		assertEquals(View.GONE, activity.findViewById(R.id.filerightpanel).getVisibility());
	}

	@Test
	public void theStorageListShowsTheRecycleBinBeforeItsFolderExists() throws Exception {
		// userecyclebin adds the recycle bin to the storage list.
		preferences.edit().putBoolean("userecyclebin", true).commit();
		// No test creates this folder, so the bin is listed while its folder is missing.
		String trash = Environment.getExternalStorageDirectory() + "/.daifilemanager/.trash";
		start(base);
		pathButton("home").performClick();
		waitFor("the storage list", () -> "home".equals(activity.modeleft) && left().pathleft.contains(trash));

		TextView size = (TextView) row(left().FileList, left().pathleft.indexOf(trash)).findViewById(R.id.size);
		// A missing bin reads as the elements string followed by " 0".
		assertEquals(activity.getString(R.string.elements) + " 0", size.getText().toString());
	}

	// --- helpers ---

	private void start(File folder) throws Exception {
		// The folder goes to the activity in the PATH extra.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainFileActivity.class).putExtra("PATH", folder.getPath());
		activity = Robolectric.buildActivity(MainFileActivity.class, intent).setup().get();
		// Waits for the pane to be visible, on this folder and with an adapter, so tests do not
		// click a list that is still empty.
		waitFor("the left pane to list " + folder, () -> left().FileList.getVisibility() == View.VISIBLE
				&& folder.getPath().equals(activity.dirPathLeft) && left().adapterfilesleft != null);
	}

	private ListView waitForRow(String name) throws Exception {
		// The adapter count must also match pathleft, so a row found by position belongs to the
		// current listing.
		waitFor(name + " in the left list", () -> left().FileList.getVisibility() == View.VISIBLE && names(left().pathleft).contains(name)
				&& left().FileList.getAdapter().getCount() == left().pathleft.size());
		return left().FileList;
	}

	private void click(ListView list, String name) {
		int position = position(list, name);
		// The position also serves as the row id.
		list.performItemClick(row(list, position), position, position);
	}

	private void longPress(ListView list, String name) {
		int position = position(list, name);
		// The list's long-click listener is called directly with the row view.
		list.getOnItemLongClickListener().onItemLongClick(list, row(list, position), position, position);
	}

	// the row's menu button, then an item of the pop-up menu it opens
	private void rowMenu(ListView list, String name, int item) {
		row(list, position(list, name)).findViewById(R.id.context_menu).performClick();
		PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
		// The listener is taken from the shadow and called with the item, as a tap on it would.
		shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(item));
	}

	/**
	 * Matches the last path segment of each adapter item, so "/dir/sub/" matches "sub"; the first
	 * match wins, and a name that is not listed fails the test.
	 */
	private static int position(ListView list, String name) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (new File((String) list.getAdapter().getItem(i)).getName().equals(name)) {
				return i;
			}
		}
		throw new AssertionError(name + " is not listed");
	}

	private static View row(ListView list, int position) {
		// Uses the laid-out child when there is one; otherwise the adapter builds a fresh row for
		// that position.
		View row = list.getChildAt(position - list.getFirstVisiblePosition());
		return row != null ? row : list.getAdapter().getView(position, null, list);
	}

	private View pathButton(String tag) throws Exception {
		// The path bar is filled after the listing, so the tagged button is awaited.
		waitFor("the path button " + tag, () -> left().getView().findViewById(R.id.pathbar).findViewWithTag(tag) != null);
		return left().getView().findViewById(R.id.pathbar).findViewWithTag(tag);
	}

	private static ShadowAlertDialog sortDialog() {
		// Idles the main looper first so the dialog opened by the sort button exists before it is
		// fetched.
		ShadowLooper.idleMainLooper();
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog());
	}

	private static void touch(View view) {
		// A down then a cancel touches the list without completing a tap.
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL, 1, 1, 0));
	}

	private void pressBack() {
		// A down and an up together make one back key press.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	private static File zip(File file, String... entries) throws Exception {
		// Each entry's content is its own name; only file entries are written, none for folders.
		ZipOutputStream out = new ZipOutputStream(new FileOutputStream(file));
		for (String entry : entries) {
			out.putNextEntry(new ZipEntry(entry));
			out.write(entry.getBytes());
			out.closeEntry();
		}
		out.close();
		return file;
	}

	private FileLeft left() {
		return (FileLeft) activity.getSupportFragmentManager().findFragmentByTag(activity.TagFragmentFileLeft);
	}

	private FileRight right() {
		return (FileRight) activity.getSupportFragmentManager().findFragmentByTag(activity.TagFragmentFileRight);
	}

	private void assertLeftShows(String folder, String... names) throws Exception {
		List<String> expected = Arrays.asList(names);
		// The names must match in order; then the adapter must hold exactly that many rows.
		waitFor("the left pane to list " + expected + " of " + folder, () -> left().FileList.getVisibility() == View.VISIBLE
				&& folder.equals(activity.dirPathLeft) && expected.equals(names(left().pathleft)));
		assertEquals(names.length, left().FileList.getAdapter().getCount());
	}

	private void assertRightShows(String folder, String... names) throws Exception {
		List<String> expected = Arrays.asList(names);
		waitFor("the right pane to list " + expected + " of " + folder, () -> right().FileList.getVisibility() == View.VISIBLE
				&& folder.equals(activity.dirPathRight) && expected.equals(names(right().pathright)));
		assertEquals(names.length, right().FileList.getAdapter().getCount());
	}

	private static List<String> names(List<String> paths) {
		List<String> names = new ArrayList<String>();
		// Iterates a copy so a list that is refilled while it is read does not break the loop; any
		// exception is caught by waitFor and retried.
		for (String path : new ArrayList<String>(paths)) {
			names.add(new File(path).getName());
		}
		return names;
	}

	// the panes read folders on AsyncTasks and post their views with delays: idle the main looper in small steps
	private static void waitFor(String what, Callable<Boolean> condition) throws Exception {
		// Twenty seconds of wall time: each round runs 50 ms of main looper time, then sleeps 10
		// ms so background tasks can move on.
		long end = System.currentTimeMillis() + 20000;
		while (System.currentTimeMillis() < end) {
			ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
			try {
				if (condition.call()) {
					return;
				}
			} catch (RuntimeException e) {
				// a list still being filled
			}
			Thread.sleep(10);
		}
		// Reached only when the condition never held in time.
		fail("timed out waiting for " + what);
	}

	private static void write(File file, int size) throws Exception {
		FileOutputStream out = new FileOutputStream(file);
		// Writes size zero bytes, so the file exists and is not empty.
		out.write(new byte[size]);
		out.close();
	}
}
