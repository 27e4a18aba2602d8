/*
 * Drives MainFileActivity under Robolectric through its two bookmark drawers and its file panes,
 * checking what the drawers show against the rows DatabaseAdapter stores. Tests make folders under
 * the emulated external storage, put bookmarks straight into the database, then call start. start
 * marks the welcome as seen and waits until the left pane shows the folder. Since panes load in
 * the background, waitFor steps the main looper until a condition holds. rows reads drawer names
 * from each row's label, and context menus are reached by long-pressing rows that have been laid
 * out. tearDown resets Billing's paid flag, which is set through a static method.
 */
package com.valradex.media.filemanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class BookmarksTest {

	private Context context;
	private File ext;

	@Before
	public void setUp() {
		context = RuntimeEnvironment.getApplication();
		ext = Environment.getExternalStorageDirectory();
		// Made first so folder can create children in it.
		ext.mkdirs();
	}

	private MainFileActivity start(String folder) throws Exception {
		// A stored "first_time" of "welcome" lets the activity open its panes instead of the
		// welcome redirect that theFirstRunAddsTheDefaultBookmarks expects.
		context.getSharedPreferences("Preferences", Context.MODE_MULTI_PROCESS).edit()
				.putString("first_time", "welcome").commit();
		Intent intent = new Intent(context, MainFileActivity.class).putExtra("PATH", folder);
		final MainFileActivity activity = Robolectric.buildActivity(MainFileActivity.class, intent).setup().get();
		// Compared in canonical form, so a path written with ".." or links still matches.
		final String path = new File(folder).getCanonicalPath();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// the folder is read, and its list shown
				return path.equals(activity.dirPathLeft) && left(activity).FileList.getAdapter() != null;
			}
		});
		return activity;
	}

	// the panes load on AsyncTasks: run the main looper in small steps until the state is there
	private static void waitFor(Callable<Boolean> condition) throws Exception {
		// Up to 100 rounds of 100 ms of looper time plus 20 ms of real sleep, about two seconds of
		// real waiting, before the test fails.
		for (int i = 0; i < 100; i++) {
			ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
			if (condition.call()) {
				return;
			}
			// The real sleep gives background threads time to finish their work.
			Thread.sleep(20);
		}
		throw new AssertionError("timed out");
	}

	@Test
	public void theDrawersListTheBookmarks() throws Exception {
		// Seeded in this order, which is the order both drawers are expected to show.
		bookmark("My music", folder("Music"), "music_book");
		bookmark("Card", ext, "storage_book");
		MainFileActivity activity = start(ext.getPath());

		List<String> expected = Arrays.asList("My music", "Card");
		// Both drawers read the same stored bookmarks.
		assertEquals(expected, rows(bookLeft(activity).BookmarksList));
		assertEquals(expected, rows(bookRight(activity).BookmarksList));
	}

	@Test
	public void twoBookmarksAddedFromAPaneShowInBothDrawers() throws Exception {
		File work = folder("Work");
		File docs = new File(work, "Docs");
		docs.mkdirs();
		MainFileActivity activity = start(work.getPath());
		FileLeft fileleft = left(activity);

		// the pane's overflow: "add bookmark" for the folder it shows, with a name and the star icon
		View menu = fileleft.getView().findViewById(R.id.menu);
		// A bare ACTION_DOWN on the menu view is enough to open the pane's popup.
		menu.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		ListView options = (ListView) shadowOf(activity.getApplication()).getLatestPopupWindow()
				.getContentView().findViewById(R.id.listview);
		clickRow(options, activity.getString(R.string.addbookmark));
		Dialog add = ShadowDialog.getLatestDialog();
		((EditText) add.findViewById(R.id.name)).setText("Projects");
		// "open" brings up the icon grid; its position 11 is stored as "star_book", as the last
		// assertion checks.
		add.findViewById(R.id.open).performClick();
		GridView icons = (GridView) ShadowDialog.getLatestDialog().findViewById(R.id.gridView);
		icons.performItemClick(null, 11, 0);
		add.findViewById(R.id.positivebutton).performClick();

		// the row menu of a folder: "add bookmark", keeping the offered name and icon
		View row = fileleft.FileList.getAdapter().getView(fileleft.pathleft.indexOf(docs.getPath()), null, fileleft.FileList);
		row.findViewById(R.id.context_menu).performClick();
		ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(R.id.addbookmark, 0);
		// Accepting without changes keeps the folder's own name and the "folder_book" icon.
		ShadowDialog.getLatestDialog().findViewById(R.id.positivebutton).performClick();

		List<String> expected = Arrays.asList("Projects", "Docs");
		assertEquals(expected, rows(bookLeft(activity).BookmarksList));
		assertEquals(expected, rows(bookRight(activity).BookmarksList));
		// Stored rows keep the order they were inserted in.
		assertEquals(Arrays.asList(work.getPath(), docs.getPath()), stored(DatabaseAdapter.SCIEZKA_COLUMN));
		assertEquals(Arrays.asList("star_book", "folder_book"), stored(DatabaseAdapter.ICONBOOK_COLUMN));
	}

	@Test
	public void tappingABookmarkOpensItsFolderInThatSidesPane() throws Exception {
		File song = new File(folder("Music"), "song.mp3");
		File photo = new File(folder("Photos"), "photo.jpg");
		song.createNewFile();
		photo.createNewFile();
		bookmark("Music", song.getParentFile(), "music_book");
		bookmark("Photos", photo.getParentFile(), "image_book");
		final MainFileActivity activity = start(ext.getPath());

		// Row 0 is the header, so row 2 is the second bookmark, Photos.
		tap(bookLeft(activity).BookmarksList, 2);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return left(activity).pathleft.contains(photo.getPath());
			}
		});
		assertEquals(photo.getParent(), activity.dirPathLeft);
		// light records the side that was just opened from a drawer.
		assertEquals("left", MainFileActivity.light);

		tap(bookRight(activity).BookmarksList, 1);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return right(activity).pathright.contains(song.getPath());
			}
		});
		assertEquals(song.getParent(), activity.dirPathRight);
		assertEquals("right", MainFileActivity.light);
		// Opening on the right leaves the left pane where it was.
		assertEquals(photo.getParent(), activity.dirPathLeft);
	}

	@Test
	public void theContextMenuRenamesABookmarkAndChangesItsIcon() throws Exception {
		File music = folder("Music");
		bookmark("Music", music, "music_book");
		MainFileActivity activity = start(ext.getPath());

		contextMenu(bookLeft(activity).BookmarksList, 1, "Rename");
		Dialog edit = ShadowDialog.getLatestDialog();
		((EditText) edit.findViewById(R.id.name)).setText("Songs");
		edit.findViewById(R.id.open).performClick();
		GridView icons = (GridView) ShadowDialog.getLatestDialog().findViewById(R.id.gridView);
		// Grid position 9 is stored as "heart_book".
		icons.performItemClick(null, 9, 0);
		edit.findViewById(R.id.positivebutton).performClick();

		assertEquals(Arrays.asList("Songs"), rows(bookLeft(activity).BookmarksList));
		assertEquals(Arrays.asList("Songs"), rows(bookRight(activity).BookmarksList));
		// Renaming keeps the path.
		assertEquals(Arrays.asList(music.getPath()), stored(DatabaseAdapter.SCIEZKA_COLUMN));
		assertEquals(Arrays.asList("heart_book"), stored(DatabaseAdapter.ICONBOOK_COLUMN));
	}

	@Test
	public void theContextMenuOpensABookmarkNextToShowsItsPropertiesAndDeletesIt() throws Exception {
		File music = folder("Music");
		final File song = new File(music, "song.mp3");
		song.createNewFile();
		bookmark("Music", music, "music_book");
		bookmark("Card", ext, "storage_book");
		final MainFileActivity activity = start(ext.getPath());

		String other = "Open in the other window";
		// While the right panel is hidden, only the left drawer offers the other window.
		assertTrue(menu(bookLeft(activity).BookmarksList, 1).contains(other));
		assertFalse(menu(bookRight(activity).BookmarksList, 1).contains(other));
		contextMenu(bookLeft(activity).BookmarksList, 1, other);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return right(activity).pathright.contains(song.getPath());
			}
		});
		assertEquals(music.getPath(), activity.dirPathRight);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.filerightpanel).getVisibility());
		// with both windows shown the left drawer no longer offers it
		assertFalse(menu(bookLeft(activity).BookmarksList, 1).contains(other));

		// Row 2 of the right drawer is Card, the storage folder.
		contextMenu(bookRight(activity).BookmarksList, 2, "Properties");
		ViewPager pager = (ViewPager) ShadowDialog.getLatestDialog().findViewById(R.id.pager);
		assertTrue(pager.getAdapter() instanceof ViewPagerPropertiesAdapter);
		// a folder: storage, file types, top files and permissions
		assertEquals(4, pager.getAdapter().getCount());

		// Deleting from one drawer updates both.
		contextMenu(bookLeft(activity).BookmarksList, 1, "Delete");
		assertEquals(Arrays.asList("Card"), rows(bookLeft(activity).BookmarksList));
		assertEquals(Arrays.asList("Card"), rows(bookRight(activity).BookmarksList));
	}

	@Test
	public void theFirstRunAddsTheDefaultBookmarks() throws Exception {
		File download = folder("Download");
		File music = folder("Music");
		// Only create runs, with no PATH extra and no "first_time" stored, so the activity starts
		// Welcome and finishes.
		ActivityController<MainFileActivity> first = Robolectric.buildActivity(MainFileActivity.class).create();

		Intent welcome = shadowOf(first.get()).getNextStartedActivity();
		assertEquals(Welcome.class.getName(), welcome.getComponent().getClassName());
		assertTrue(first.get().isFinishing());
		// only the folders the device has
		assertEquals(Arrays.asList(download.getPath(), music.getPath()), stored(DatabaseAdapter.SCIEZKA_COLUMN));
		assertEquals(Arrays.asList("download_book", "music_book"), stored(DatabaseAdapter.ICONBOOK_COLUMN));

		// start marks the welcome as seen, so this launch shows the panes.
		MainFileActivity activity = start(ext.getPath());
		assertEquals(Arrays.asList("Download", "Music"), rows(bookLeft(activity).BookmarksList));
		assertEquals(Arrays.asList("Download", "Music"), rows(bookRight(activity).BookmarksList));
	}

	@Test
	public void theAvatarIsPickedFromTheGalleryAndShownInTheHeader() throws Exception {
		File picture = new File(folder("Pictures"), "me.png");
		// A 7 by 5 picture, so a width of 7 identifies it after it is copied and decoded.
		ImageIO.write(new BufferedImage(7, 5, BufferedImage.TYPE_INT_RGB), "png", picture);
		MainFileActivity activity = start(ext.getPath());
		ImageView avatar = (ImageView) activity.findViewById(R.id.bookmarksheaderleftpanel).findViewById(R.id.avatar);

		// The place where the picked picture is stored.
		File stored = new File(ext, ".daifilemanager/avatar/avatar.png");
		// the user backs out of the picker: nothing is stored
		avatar.performClick();
		ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
		shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_CANCELED, null);
		assertFalse(stored.exists());

		avatar.performClick();
		pick = shadowOf(activity).getNextStartedActivityForResult();
		// The picker is a GET_CONTENT request for any image type.
		assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
		assertEquals("image/*", pick.intent.getType());
		shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));

		assertEquals(7, BitmapFactory.decodeFile(stored.getPath()).getWidth());
		// The new avatar shows in both headers.
		assertEquals(7, ((BitmapDrawable) avatar.getDrawable()).getBitmap().getWidth());
		ImageView right = (ImageView) activity.findViewById(R.id.bookmarksheaderrightpanel).findViewById(R.id.avatar);
		assertEquals(7, ((BitmapDrawable) right.getDrawable()).getBitmap().getWidth());
	}

	@Test
	public void theOptionsOpenSettingsAndTheStorePage() throws Exception {
		MainFileActivity activity = start(ext.getPath());
		ListView options = bookLeft(activity).optionslistview;

		clickRow(options, "settings");
		// Settings starts only after the looper has run, so the looper is idled first.
		ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
		assertEquals(Settings.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

		clickRow(options, "rate");
		Intent store = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		// The store page opens as a market URI carrying the app's package.
		assertEquals("market://details?id=" + activity.getPackageName(), store.getDataString());
	}

	@Test
	public void donatingStaysOfferedUntilTheDonationIsPaid() throws Exception {
		SharedPreferences preferences = context.getSharedPreferences("Preferences", Context.MODE_MULTI_PROCESS);
		MainFileActivity activity = start(ext.getPath());
		ListView left = bookLeft(activity).optionslistview;
		ListView right = bookRight(activity).optionslistview;

		clickRow(right, "donate");
		// Unpaid: a toast appears and the preference stays false.
		assertEquals(activity.getString(R.string.donationnotpaid), ShadowToast.getTextOfLatestToast());
		assertFalse(preferences.getBoolean("donatedVersion", false));
		assertEquals(Arrays.asList("settings", "rate", "donate"), items(left));
		// The right drawer lists no "rate" entry.
		assertEquals(Arrays.asList("settings", "donate"), items(right));

		// Billing's static paid flag is reset in tearDown.
		Billing.setPaid(true);
		clickRow(left, "donate");
		assertTrue(preferences.getBoolean("donatedVersion", false));
		// Once paid, both lists drop "donate" at once.
		assertEquals(Arrays.asList("settings", "rate"), items(left));
		assertEquals(Arrays.asList("settings"), items(right));
		// and it stays away on the next start
		MainFileActivity again = start(ext.getPath());
		assertEquals(Arrays.asList("settings", "rate"), items(bookLeft(again).optionslistview));
		assertEquals(Arrays.asList("settings"), items(bookRight(again).optionslistview));
	}

	@Test
	public void aBookmarkWhoseFolderIsGoneIsNotOpened() throws Exception {
		File old = folder("Old");
		bookmark("Old", old, "folder_book");
		// Removed after bookmarking, so the bookmark points at a missing folder.
		old.delete();
		MainFileActivity activity = start(ext.getPath());

		tap(bookLeft(activity).BookmarksList, 1);
		// Idled so any navigation and the toast have had time to run.
		ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
		assertEquals(activity.getString(R.string.nobookmark), ShadowToast.getTextOfLatestToast());
		// The pane stays on the start folder.
		assertEquals(ext.getCanonicalPath(), activity.dirPathLeft);
	}

	@After
	public void tearDown() {
		Billing.setPaid(false);
	}

	// one column of the stored bookmarks, in their order
	private List<String> stored(int column) {
		// Opened and closed on each call, so every read sees what earlier steps committed.
		DatabaseAdapter db = new DatabaseAdapter(context).open();
		Cursor cursor = db.getAllEntries();
		List<String> values = new ArrayList<String>();
		while (cursor.moveToNext()) {
			values.add(cursor.getString(column));
		}
		cursor.close();
		db.close();
		return values;
	}

	private static List<String> items(ListView list) {
		List<String> items = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// String.valueOf gives the text that is compared against names such as "settings".
			items.add(String.valueOf(list.getAdapter().getItem(i)));
		}
		return items;
	}

	private void bookmark(String name, File folder, String icon) {
		DatabaseAdapter db = new DatabaseAdapter(context).open();
		// Id 0 is passed; the tests rely on stored order following insertion order.
		db.insertBookmarks(new Bookmarks(0, name, folder.getPath(), icon));
		db.close();
	}

	private static void tap(ListView list, int position) {
		// A fresh row view is built, and the position is passed as both position and id.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	// long-presses a row, as the user does, and picks an entry of the context menu that opens
	private static void contextMenu(ListView list, int position, String title) {
		clickRow(openMenu(list, position).getListView(), title);
	}

	// the titles of a row's context menu
	private static List<String> menu(ListView list, int position) {
		AlertDialog menu = openMenu(list, position);
		List<String> titles = items(menu.getListView());
		// Dismissed after reading, so later steps start with no dialog open.
		menu.dismiss();
		return titles;
	}

	private static AlertDialog openMenu(ListView list, int position) {
		// Laying the list out makes its rows children; with nothing scrolled, the child index
		// equals the adapter position.
		list.layout(0, 0, 480, 800);
		list.getChildAt(position).performLongClick();
		// The long press opens the context menu as the latest dialog.
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	// clicks the row of a list that shows this text
	private static void clickRow(ListView list, String text) {
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			// The first row whose item reads as the text is clicked; if none matches, the test
			// fails.
			if (text.equals(String.valueOf(adapter.getItem(i)))) {
				list.performItemClick(adapter.getView(i, null, list), i, i);
				return;
			}
		}
		throw new AssertionError("no row " + text);
	}

	private static FileLeft left(MainFileActivity activity) {
		// Pane fragments are found by the tags the activity exposes, and the drawers by "bookleft"
		// and "bookright".
		return (FileLeft) activity.getSupportFragmentManager().findFragmentByTag(activity.TagFragmentFileLeft);
	}

	private static FileRight right(MainFileActivity activity) {
		return (FileRight) activity.getSupportFragmentManager().findFragmentByTag(activity.TagFragmentFileRight);
	}

	private static BookmarksLeft bookLeft(MainFileActivity activity) {
		return (BookmarksLeft) activity.getSupportFragmentManager().findFragmentByTag("bookleft");
	}

	private static BookmarksRight bookRight(MainFileActivity activity) {
		return (BookmarksRight) activity.getSupportFragmentManager().findFragmentByTag("bookright");
	}

	// the names a drawer's list shows, read from its rows (position 0 is the header)
	private static List<String> rows(ListView list) {
		List<String> names = new ArrayList<String>();
		ListAdapter adapter = list.getAdapter();
		for (int i = 1; i < adapter.getCount(); i++) {
			TextView label = (TextView) adapter.getView(i, null, list).findViewById(R.id.labelbookmarks);
			names.add(label.getText().toString());
		}
		return names;
	}

	private File folder(String name) {
		File f = new File(ext, name);
		// mkdirs also creates missing parents and leaves an existing folder as it is.
		f.mkdirs();
		return f;
	}
}
