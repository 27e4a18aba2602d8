package com.valradex.media.filemanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.PopupWindow;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

/*
 * The jobs of FileIOService (issue 7), started from MainFileActivity's panes the way the app joins them.
 * A started service does not run by itself here: each test takes the intent the activity started and
 * runs it as the system would.
 */
@RunWith(RobolectricTestRunner.class)
public class FileOperationsTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private Application app;
	private SharedPreferences preferences;
	private File left;
	private File right;
	private ActivityController<MainFileActivity> controller;
	private MainFileActivity activity;
	private FileLeft fileleft;
	private FileRight fileright;

	@Before
	public void setUp() throws Exception {
		// LocalBroadcastManager is a support-library singleton the host does not reset between tests:
		// without this the activities and services of earlier tests would get this test's broadcasts
		Field instance = LocalBroadcastManager.class.getDeclaredField("mInstance");
		instance.setAccessible(true);
		// With the static cleared, the next getInstance builds a new manager for this test.
		instance.set(null, null);
		app = RuntimeEnvironment.getApplication();
		// Both pane folders sit under the external storage that the StatFs stats below cover.
		File ext = Environment.getExternalStorageDirectory();
		left = new File(ext, "left");
		right = new File(ext, "right");
		left.mkdirs();
		right.mkdirs();
		// the service checks the free space first; the host's StatFs knows no disk until told
		ShadowStatFs.registerStats(ext, 100000, 100000, 100000);
		preferences = app.getSharedPreferences("Preferences", Context.MODE_MULTI_PROCESS);
		// skip Welcome; the left pane opens "homedir", the right one (shown) "homedir_right"
		preferences.edit().putString("first_time", "welcome").putBoolean("showtwowindows", true)
				.putString("homedir", left.getPath()).putString("homedir_right", right.getPath()).commit();
	}

	@Test
	public void copiesAFileAndAFolderIntoTheOtherPane() throws Exception {
		write(new File(left, "a.txt"), "alpha");
		write(new File(left, "dir/b.txt"), "beta");
		start();

		// A file and a folder are selected; copy holds them until a paste.
		selectLeft(new File(left, "a.txt"), new File(left, "dir"));
		cabLeft(R.id.copy);
		// Paste in the other pane starts the service; runService then runs it.
		fileright.paste.performClick();
		runService();

		assertEquals("alpha", read(new File(right, "a.txt")));
		assertEquals("beta", read(new File(right, "dir/b.txt")));
		assertTrue(new File(left, "a.txt").exists());
		// The right pane reloads once the service reports done.
		waitFor(() -> fileright.pathright.contains(new File(right, "a.txt").getPath())
				&& fileright.pathright.contains(new File(right, "dir").getPath()));
		// the progress dialog came with the operation and went with its end
		ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertEquals(app.getString(R.string.copying), shadowOf(progress).getTitle().toString());
		assertFalse(progress.isShowing());
	}

	@Test
	public void copiesAFolderOutOfAZip() throws Exception {
		zip(new File(left, "pack.zip"), "inner/c.txt", "gamma", "top.txt", "top");
		start();

		clickRowLeft(new File(left, "pack.zip"));
		// Inside the zip the pane lists entry paths: "/inner/" for the folder.
		waitFor(() -> fileleft.pathleft.contains("/inner/") && fileleft.pathleft.contains("/top.txt"));
		rowMenuLeft("/inner/", R.id.copy);
		fileright.paste.performClick();
		runService();

		assertEquals("gamma", read(new File(right, "inner/c.txt")));
		// Copying a zip folder takes only its entries; top.txt stays behind.
		assertFalse(new File(right, "top.txt").exists());
		waitFor(() -> fileright.pathright.contains(new File(right, "inner").getPath()));
	}

	@Test
	public void movesAFileToTheOtherPane() throws Exception {
		write(new File(left, "m.txt"), "moved");
		start();

		// Move is picked in the source pane, and the target pane's move button starts it.
		rowMenuLeft(new File(left, "m.txt").getPath(), R.id.move);
		fileright.move.performClick();
		runService();

		assertFalse(new File(left, "m.txt").exists());
		assertEquals("moved", read(new File(right, "m.txt")));
		waitFor(() -> !fileleft.pathleft.contains(new File(left, "m.txt").getPath())
				&& fileright.pathright.contains(new File(right, "m.txt").getPath()));
	}

	@Test
	public void deletesTheSelectedFiles() throws Exception {
		write(new File(left, "gone.txt"), "x");
		write(new File(left, "olddir/inside.txt"), "y");
		write(new File(left, "kept.txt"), "z");
		// a hidden item that goes with its folder leaves the hidden list
		String hidden = new File(left, "olddir/inside.txt").getPath();
		preferences.edit().putStringSet("hidden_elements", new HashSet<String>(listOf(hidden))).commit();
		start();

		selectLeft(new File(left, "gone.txt"), new File(left, "olddir"));
		cabLeft(R.id.delete);
		runService();

		assertFalse(new File(left, "gone.txt").exists());
		assertFalse(new File(left, "olddir").exists());
		assertTrue(new File(left, "kept.txt").exists());
		// Only kept.txt is listed afterwards.
		waitFor(() -> fileleft.pathleft.equals(listOf(new File(left, "kept.txt").getPath())));
		assertFalse(preferences.getStringSet("hidden_elements", null).contains(hidden));
	}

	@Test
	public void deletesIntoTheRecycleBinAndEmptiesIt() throws Exception {
		preferences.edit().putBoolean("userecyclebin", true).commit();
		write(new File(left, "old.txt"), "x");
		start();

		rowMenuLeft(new File(left, "old.txt").getPath(), R.id.delete);
		runService();
		// The bin lives under the external storage, not beside the file.
		File trash = new File(Environment.getExternalStorageDirectory(), ".daifilemanager/.trash");
		assertFalse(new File(left, "old.txt").exists());
		assertTrue(new File(trash, "old.txt").exists());
		waitFor(() -> fileleft.pathleft.isEmpty());

		// storage list -> recycle bin -> the pane's menu: "empty recycle bin"
		fileleft.getView().findViewWithTag("home").performClick();
		waitFor(() -> fileleft.pathleft.contains(trash.getPath()));
		clickRowLeft(trash);
		waitFor(() -> fileleft.pathleft.contains(new File(trash, "old.txt").getPath()));
		menuLeft(R.string.emptyrecyclebin);
		runService();

		// Emptying removes the contents and keeps the bin folder.
		assertEquals(0, trash.list().length);
		waitFor(() -> fileleft.pathleft.isEmpty());
	}

	@Test
	public void compressesTwoFilesIntoAZip() throws Exception {
		write(new File(left, "one.txt"), "1");
		write(new File(left, "two.txt"), "22");
		start();

		selectLeft(new File(left, "one.txt"), new File(left, "two.txt"));
		cabLeft(R.id.compress);
		// The name gets ".zip": "both" makes both.zip.
		nameDialog("both");
		runService();

		File zip = new File(left, "both.zip");
		ZipFile zf = new ZipFile(zip);
		assertNotNull(zf.getEntry("one.txt"));
		assertNotNull(zf.getEntry("two.txt"));
		// Exactly the two files, at the archive root.
		assertEquals(2, zf.size());
		zf.close();
		waitFor(() -> fileleft.pathleft.contains(zip.getPath()));
	}

	// a link to a file that is gone cannot be opened: it is named and the rest makes a whole archive
	@Test
	public void compressesAFolderWithAFileThatCannotBeOpened() throws Exception {
		write(new File(left, "dir/one.txt"), "1");
		// A link to a path never made, so opening it fails.
		java.nio.file.Files.createSymbolicLink(new File(left, "dir/gone").toPath(), new File(left, "nothing").toPath());
		start();

		rowMenuLeft(new File(left, "dir").getPath(), R.id.compress);
		nameDialog("dir");
		runService();

		ZipFile zf = new ZipFile(new File(left, "dir.zip"));
		// The folder's own name prefixes its entries.
		assertNotNull(zf.getEntry("dir/one.txt"));
		assertEquals(1, zf.size());
		zf.close();
		// The toast names the unreadable file after the message.
		assertEquals(app.getString(R.string.ops_noaccess) + " gone", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void extractsAZipIntoTheOtherPane() throws Exception {
		zip(new File(left, "pack.zip"), "inner/c.txt", "gamma", "top.txt", "top");
		start();

		rowMenuLeft(new File(left, "pack.zip").getPath(), R.id.extractzip);
		fileright.extract.performClick();
		runService();

		// The archive is extracted into a folder named after it without the extension: pack.zip
		// gives pack.
		assertEquals("gamma", read(new File(right, "pack/inner/c.txt")));
		assertEquals("top", read(new File(right, "pack/top.txt")));
		waitFor(() -> fileright.pathright.contains(new File(right, "pack").getPath()));
		// and the archive was closed after
		assertFalse(openFiles().contains(new File(left, "pack.zip").toPath().toRealPath().toString()));
	}

	@Test
	public void extractsARarIntoTheOtherPane() throws Exception {
		// Built byte by byte by rar() below.
		rar(new File(left, "notes.rar"), "hello.txt", "hello from rar");
		start();

		rowMenuLeft(new File(left, "notes.rar").getPath(), R.id.extractrar);
		fileright.extract.performClick();
		runService();

		assertEquals("hello from rar", read(new File(right, "notes/hello.txt")));
		waitFor(() -> fileright.pathright.contains(new File(right, "notes").getPath()));
	}

	// an entry named "../name" stays out of the folder the archive is extracted to, and out of its parent
	@Test
	public void extractsNoEntryOutsideItsFolder() throws Exception {
		zip(new File(left, "pack.zip"), "top.txt", "top", "../up.txt", "zip");
		// This name uses a backslash as separator.
		rar(new File(left, "notes.rar"), "..\\uprar.txt", "rar");
		start();

		rowMenuLeft(new File(left, "pack.zip").getPath(), R.id.extractzip);
		fileright.extract.performClick();
		runService();
		rowMenuLeft(new File(left, "notes.rar").getPath(), R.id.extractrar);
		fileright.extract.performClick();
		runService();

		assertEquals("top", read(new File(right, "pack/top.txt")));
		assertFalse(new File(right, "up.txt").exists());
		assertFalse(new File(right, "uprar.txt").exists());
	}

	@Test
	public void searchesANameAndShowsTheHitsInThePane() throws Exception {
		write(new File(left, "Needle.txt"), "");
		write(new File(left, "deep/more/a-needle-b.log"), "");
		write(new File(left, "hay.txt"), "");
		start();

		fileleft.getView().findViewById(R.id.search).performClick();
		EditText searchedit = (EditText) fileleft.getView().findViewById(R.id.searchedit);
		// Lower case: the search ignores case and matches inside names.
		searchedit.setText("needle");
		// Enter starts the search, which runs in the service.
		searchedit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		runService();

		waitFor(() -> activity.modeleft.equals("search"));
		// Subfolders are searched too; hay.txt is left out.
		assertEquals(new HashSet<String>(Arrays.asList(new File(left, "Needle.txt").getPath(),
				new File(left, "deep/more/a-needle-b.log").getPath())), new HashSet<String>(fileleft.pathleft));
	}

	// ---- rules and error paths the jobs rest on

	// the root jobs' commands run in su here: a listing longer than the shell's pipe holds comes back whole,
	// and a command that fails says so
	@Test
	public void rootCommandsReadLongListingsAndReportFailures() throws Exception {
		File many = new File(left, "many");
		many.mkdirs();
		// 2000 names of 40 digits each, as "%040d" turns 7 into 39 zeros and a 7: with line ends
		// the listing is about 82,000 bytes.
		for (int i = 0; i < 2000; i++) {
			new File(many, String.format("%040d", i)).createNewFile();
		}
		assertEquals(2002, new RootFile(many).getFileList().size());

		// A missing parent makes mkdir fail.
		assertFalse(new RootFile(new File(left, "none/made")).mkdir());
		// Renaming a file that does not exist fails.
		assertFalse(new RootFile(new File(left, "none.txt")).renameTo(new File(right, "none.txt")));
		assertTrue(new RootFile(new File(left, "made")).mkdir());
		assertTrue(new File(left, "made").isDirectory());
	}

	// the SD card jobs find a path's document in the granted tree (this machine has no SD card: the paths are
	// mapped as the jobs map them): a path under no storage has none, and a folder's brackets are no pattern
	@Test
	public void documentPathsStayInsideTheirStorage() throws Exception {
		// The tree granted for the primary storage's root.
		Uri tree = Uri.parse("content://com.android.externalstorage.documents/tree/primary%3A");
		String storage = Environment.getExternalStorageDirectory().getPath();
		assertNotNull(FileLP.getFile(app, tree, storage));
		// The temporary folder lies outside the storage, so it has no document.
		assertNull(FileLP.getFile(app, tree, tmp.getRoot().getPath()));
		// A folder name with brackets, which a pattern would read as a group.
		File made = new File(storage, "Photos (2019)/made");
		made.mkdirs();
		assertTrue(FileLP.mkdirs(app, tree, made.getPath(), made.getParent()));
	}

	@Test
	public void newNamesDoNotOverwriteWhatExists() throws Exception {
		zip(new File(left, "pack.zip"), "top.txt", "new");
		write(new File(left, "a.txt"), "new");
		write(new File(right, "pack/top.txt"), "old");
		write(new File(right, "a.txt"), "old");
		start();

		// extracting into a folder that exists makes "pack (1)"
		rowMenuLeft(new File(left, "pack.zip").getPath(), R.id.extractzip);
		fileright.extract.performClick();
		runService();
		assertEquals("old", read(new File(right, "pack/top.txt")));
		assertEquals("new", read(new File(right, "pack (1)/top.txt")));

		// a pasted file that exists becomes "a (1).txt"
		rowMenuLeft(new File(left, "a.txt").getPath(), R.id.copy);
		fileright.paste.performClick();
		runService();
		assertEquals("old", read(new File(right, "a.txt")));
		assertEquals("new", read(new File(right, "a (1).txt")));
		waitFor(() -> fileright.pathright.contains(new File(right, "pack (1)").getPath())
				&& fileright.pathright.contains(new File(right, "a (1).txt").getPath()));
	}

	@Test
	public void movesFromAnotherStorageByCopyingAndDeleting() throws Exception {
		// a folder outside the external storage: the service cannot rename across, so it copies and deletes
		File outside = tmp.newFolder("outside");
		write(new File(outside, "far/f.txt"), "far");
		// start() waits for the left pane to list this folder, so the field must name it.
		left = outside;
		preferences.edit().putString("homedir", outside.getPath()).commit();
		start();

		rowMenuLeft(new File(outside, "far").getPath(), R.id.move);
		fileright.move.performClick();
		runService();

		assertFalse(new File(outside, "far").exists());
		// Copy then delete takes the whole folder across.
		assertEquals("far", read(new File(right, "far/f.txt")));
		waitFor(() -> fileleft.pathleft.isEmpty() && fileright.pathright.contains(new File(right, "far").getPath()));
	}

	// a file whose reads fail (as on faulty media: here the process's memory, unreadable at its start)
	// is given up and named, and the folder that held it stays where it was
	@Test
	public void aMoveWhoseFileCannotBeReadKeepsTheSource() throws Exception {
		File outside = tmp.newFolder("outside");
		write(new File(outside, "far/f.txt"), "far");
		java.nio.file.Files.createSymbolicLink(new File(outside, "far/mem").toPath(), new File("/proc/self/mem").toPath());
		left = outside;
		preferences.edit().putString("homedir", outside.getPath()).commit();
		start();

		rowMenuLeft(new File(outside, "far").getPath(), R.id.move);
		fileright.move.performClick();
		runService();

		// The readable file is still copied.
		assertEquals("far", read(new File(right, "far/f.txt")));
		// The failed read keeps the source folder and what it held.
		assertEquals("far", read(new File(outside, "far/f.txt")));
		assertEquals(app.getString(R.string.ops_noaccess) + " mem", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void copyingToAFullStorageStopsAndSaysSo() throws Exception {
		write(new File(left, "a.txt"), "a");
		// The more specific path gives the right pane 0 free and 0 available blocks out of 100.
		ShadowStatFs.registerStats(right, 100, 0, 0);
		start();

		rowMenuLeft(new File(left, "a.txt").getPath(), R.id.copy);
		fileright.paste.performClick();
		runService();

		// Nothing is written when the space check fails.
		assertFalse(new File(right, "a.txt").exists());
		assertEquals(app.getString(R.string.ops_nospace), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void refusesASecondOperationAndAZipNameThatExists() throws Exception {
		write(new File(left, "a.txt"), "a");
		write(new File(left, "a.zip"), "not to be overwritten");
		start();

		// the service would overwrite the zip: the name dialog refuses it
		rowMenuLeft(new File(left, "a.txt").getPath(), R.id.compress);
		nameDialog("a");
		// Refused before any service is started.
		assertNull(shadowOf(app).getNextStartedService());
		assertEquals(app.getString(R.string.cannotcreatefile), ShadowToast.getTextOfLatestToast());
		assertEquals("not to be overwritten", read(new File(left, "a.zip")));

		// one operation at a time: the service shares its fields between them
		rowMenuLeft(new File(left, "a.txt").getPath(), R.id.copy);
		fileright.paste.performClick();
		// Taken but not run, so the first operation is still ongoing.
		Intent first = shadowOf(app).getNextStartedService();
		rowMenuLeft(new File(left, "a.txt").getPath(), R.id.copy);
		fileright.paste.performClick();
		// The second paste starts no service.
		assertNull(shadowOf(app).getNextStartedService());
		assertEquals(app.getString(R.string.ops_running), ShadowToast.getTextOfLatestToast());
		Robolectric.buildService(FileIOService.class, first).create().startCommand(0, 1);
		waitFor(() -> !activity.fileOperationOngoing);
		assertEquals("a", read(new File(right, "a.txt")));
		// One copy only: no "a (1).txt" from the refused paste.
		assertFalse(new File(right, "a (1).txt").exists());
	}

	@Test
	public void anOperationLeftInTheBackgroundShowsANotificationAndRefreshesThePanesOnReturn() throws Exception {
		write(new File(left, "bg.txt"), "x");
		start();

		rowMenuLeft(new File(left, "bg.txt").getPath(), R.id.delete);
		// Without idling, the job is still going when the activity is paused.
		startServiceWithoutIdling();
		// leaving the app: the activity tells the service to show its notification (SHOW_NOTIF)
		controller.pause();
		// The service clears this flag at its end.
		waitFor(() -> !preferences.getBoolean("file_operation_running", true));
		assertFalse(new File(left, "bg.txt").exists());
		Notification notification = shadowOf(notifications()).getNotification(1);
		assertEquals(app.getString(R.string.finished), shadowOf(notification).getContentText().toString());
		// no "done" came while away; coming back reloads the panes
		assertTrue(activity.fileOperationOngoing);
		controller.resume();
		// Resume reloads the panes and clears the ongoing flag.
		waitFor(() -> !activity.fileOperationOngoing && !fileleft.pathleft.contains(new File(left, "bg.txt").getPath()));
	}

	@Test
	public void comingBackWhileItRunsHidesTheNotificationAndTheActivityGetsDone() throws Exception {
		write(new File(left, "bg.txt"), "x");
		start();

		rowMenuLeft(new File(left, "bg.txt").getPath(), R.id.delete);
		startServiceWithoutIdling();
		controller.pause();
		// HIDE_NOTIF: the service drops its notification and reports to the activity again
		controller.resume();
		// Here "done" reaches the activity directly.
		waitFor(() -> !activity.fileOperationOngoing);

		// No notification is left.
		assertTrue(shadowOf(notifications()).getAllNotifications().isEmpty());
		assertFalse(new File(left, "bg.txt").exists());
		assertFalse(fileleft.pathleft.contains(new File(left, "bg.txt").getPath()));
	}

	// ---- the app, as a user drives it

	private void start() {
		// No PATH extra: each pane opens the home folder set in setUp.
		Intent intent = new Intent(app, MainFileActivity.class);
		controller = Robolectric.buildActivity(MainFileActivity.class, intent).setup();
		activity = controller.get();
		fileleft = (FileLeft) activity.getSupportFragmentManager().findFragmentByTag(activity.TagFragmentFileLeft);
		fileright = (FileRight) activity.getSupportFragmentManager().findFragmentByTag(activity.TagFragmentFileRight);
		// Both panes must have listed before a row is looked up.
		waitFor(() -> loaded(fileleft.FileList, fileleft.pathleft, left) && loaded(fileright.FileList, fileright.pathright, right));
	}

	private static boolean loaded(ListView list, java.util.List<String> shown, File folder) {
		String[] names = folder.list();
		// The listing is counted against the folder's entries; a folder that is gone, with no
		// list, never counts as loaded.
		return list.getAdapter() != null && shown != null && names != null && shown.size() == names.length;
	}

	// taps the icons of these rows: the first opens the selection bar (CAB)
	private void selectLeft(File... files) {
		for (File file : files) {
			rowLeft(file).findViewById(R.id.icon).performClick();
		}
	}

	private View rowLeft(File file) {
		int position = fileleft.pathleft.indexOf(file.getPath());
		assertTrue(file + " in the left pane", position >= 0);
		// A fresh row from the adapter at the path's position, whether on screen or not.
		return fileleft.FileList.getAdapter().getView(position, null, fileleft.FileList);
	}

	private void clickRowLeft(File file) {
		int position = fileleft.pathleft.indexOf(file.getPath());
		assertTrue(file + " in the left pane", position >= 0);
		fileleft.FileList.performItemClick(rowLeft(file), position, position);
	}

	// the row's own menu button, then an item of its pop-up menu
	private void rowMenuLeft(String path, int item) {
		int position = fileleft.pathleft.indexOf(path);
		assertTrue(path + " in the left pane", position >= 0);
		fileleft.FileList.getAdapter().getView(position, null, fileleft.FileList).findViewById(R.id.context_menu).performClick();
		PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
		MenuItem menuItem = menu.getMenu().findItem(item);
		// An item missing from this row's menu fails here, not as a null click.
		assertNotNull(menuItem);
		shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menuItem);
	}

	// the pane's menu (touch on its button), then the option with this name
	private void menuLeft(int option) {
		View button = fileleft.getView().findViewById(R.id.menu);
		// The menu opens on touch down, so no click is sent.
		button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		PopupWindow popup = shadowOf(app).getLatestPopupWindow();
		ListView options = (ListView) popup.getContentView().findViewById(R.id.listview);
		for (int i = 0; i < options.getAdapter().getCount(); i++) {
			// Options are matched by their shown text.
			if (app.getString(option).equals(options.getAdapter().getItem(i))) {
				options.performItemClick(options.getAdapter().getView(i, null, options), i, i);
				return;
			}
		}
		fail("no option " + app.getString(option));
	}

	// types a name into the activity's name dialog and taps OK
	private void nameDialog(String name) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.name)).setText(name);
		dialog.findViewById(R.id.positivebutton).performClick();
	}

	private void cabLeft(int item) {
		android.support.v7.widget.Toolbar cab = (android.support.v7.widget.Toolbar) fileleft.getView().findViewById(R.id.CABtoolbar);
		// False means the bar's menu had no such item.
		assertTrue(cab.getMenu().performIdentifierAction(item, 0));
	}

	// runs the service the activity started, as the system would, until it reports "done"
	private void runService() {
		Intent started = shadowOf(app).getNextStartedService();
		assertNotNull("a started FileIOService", started);
		// The activity sets this flag before it starts the service.
		assertTrue(preferences.getBoolean("file_operation_running", false));
		Robolectric.buildService(FileIOService.class, started).create().startCommand(0, 1);
		waitFor(() -> !activity.fileOperationOngoing);
		// The service clears it when done.
		assertFalse(preferences.getBoolean("file_operation_running", true));
	}

	// ServiceController.startCommand idles the main looper, and a small job would be over before the
	// test could leave the activity: here the service starts without that
	private void startServiceWithoutIdling() {
		Intent started = shadowOf(app).getNextStartedService();
		// Calling onStartCommand on the service itself skips the controller's idling.
		Robolectric.buildService(FileIOService.class, started).create().get().onStartCommand(started, 0, 1);
	}

	private NotificationManager notifications() {
		return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	// idles the main looper in small steps while the background tasks run
	private static void waitFor(Callable<Boolean> condition) {
		try {
			// At most 150 rounds of 100 ms of looper time and a 20 ms sleep each.
			for (int i = 0; i < 150; i++) {
				ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
				if (condition.call()) {
					return;
				}
				Thread.sleep(20);
			}
		} catch (Exception e) {
			// An exception from the condition fails the test at once instead of being retried.
			throw new AssertionError(e);
		}
		fail("timed out");
	}

	// the files this process holds open
	private static HashSet<String> openFiles() {
		HashSet<String> open = new HashSet<String>();
		// Each entry links to the file its descriptor holds, by real path, so the test compares
		// against toRealPath.
		for (File fd : new File("/proc/self/fd").listFiles()) {
			try {
				open.add(java.nio.file.Files.readSymbolicLink(fd.toPath()).toString());
			} catch (IOException e) {
				// closed while listed
			}
		}
		return open;
	}

	private static ArrayList<String> listOf(String path) {
		ArrayList<String> list = new ArrayList<String>();
		list.add(path);
		return list;
	}

	// name, text, name, text, ...
	private static void zip(File file, String... entries) throws IOException {
		ZipOutputStream out = new ZipOutputStream(new FileOutputStream(file));
		// An odd count leaves a name with no text and throws.
		for (int i = 0; i < entries.length; i += 2) {
			out.putNextEntry(new ZipEntry(entries[i]));
			out.write(entries[i + 1].getBytes("UTF-8"));
			out.closeEntry();
		}
		out.close();
	}

	// a RAR 4.x archive with one stored file: marker, main header, file header and data, end of archive
	private static void rar(File file, String name, String text) throws IOException {
		byte[] data = text.getBytes("UTF-8");
		CRC32 crc = new CRC32();
		crc.update(data);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(new byte[]{0x52, 0x61, 0x72, 0x21, 0x1a, 0x07, 0x00});
		rarBlock(out, 0x73, 0x0000, new byte[6]);
		// Five ints, three bytes and a short make 25 bytes before the name; the name is ASCII, so
		// its length in chars is its length in bytes.
		ByteBuffer head = ByteBuffer.allocate(25 + name.length()).order(ByteOrder.LITTLE_ENDIAN);
		// The data's length is written twice and its CRC32 once.
		head.putInt(data.length).putInt(data.length).put((byte) 0).putInt((int) crc.getValue())
				.putInt(0x50210000).put((byte) 29).put((byte) 0x30).putShort((short) name.length()).putInt(0x20)
				.put(name.getBytes("US-ASCII"));
		rarBlock(out, 0x74, 0x8000, head.array());
		out.write(data);
		rarBlock(out, 0x7b, 0x4000, new byte[0]);
		FileOutputStream fos = new FileOutputStream(file);
		fos.write(out.toByteArray());
		fos.close();
	}

	// HEAD_CRC is the low half of the CRC32 of the rest of the header
	private static void rarBlock(ByteArrayOutputStream out, int type, int flags, byte[] rest) throws IOException {
		ByteBuffer head = ByteBuffer.allocate(5 + rest.length).order(ByteOrder.LITTLE_ENDIAN);
		// The size counts the whole header with its two CRC bytes: 7 plus the rest, so 6 bytes of
		// rest make 13.
		head.put((byte) type).putShort((short) flags).putShort((short) (7 + rest.length)).put(rest);
		CRC32 crc = new CRC32();
		crc.update(head.array());
		// Low byte first.
		out.write((int) crc.getValue() & 0xff);
		out.write((int) (crc.getValue() >> 8) & 0xff);
		out.write(head.array());
	}

	private static void write(File file, String text) throws IOException {
		// Parents are made, so nested paths like "dir/b.txt" can be written directly.
		file.getParentFile().mkdirs();
		FileWriter writer = new FileWriter(file);
		writer.write(text);
		writer.close();
	}

	private static String read(File file) throws IOException {
		// Decoded as UTF-8, as zip() and rar() encode their text.
		return new String(java.nio.file.Files.readAllBytes(file.toPath()), "UTF-8");
	}
}
