/*
 * Checks the properties dialog that the file panes open from a row's menu or from the selection
 * bar. Each test writes files under props, starts MainFileActivity on that folder with start,
 * opens the dialog with rowProperties and reads the pages of its ViewPager. Page 0 holds the
 * details, page 1 of a file holds its checksums, page 2 of a file holds its permissions, and page
 * 2 of a folder holds its largest files. Values filled by background tasks are polled with
 * waitUntil, and expected sizes and checksums are built with FileFunction.getBytesSize and
 * MessageDigest.
 */
package com.valradex.media.filemanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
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

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.attribute.PosixFilePermissions;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class PropertiesTest {

	/**
	 * The parent folder of each test's files, under external storage.
	 */
	private File dir;
	private MainFileActivity activity;
	/**
	 * The left pane of the started activity; rowProperties and the tests read its path list.
	 */
	private FileLeft left;

	@Before
	public void setUp() throws Exception {
		dir = new File(Environment.getExternalStorageDirectory(), "props");
		dir.mkdirs();
	}

	// ---- helpers

	private static void waitUntil(BooleanSupplier done) {
		// The loop stops as soon as done holds. The final assert fails with "timed out" only after
		// 100 rounds of 100 ms fake time and 20 ms real sleep.
		for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
			ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				// The exception is rethrown unchecked so waitUntil needs no throws clause.
				throw new RuntimeException(e);
			}
		}
		assertTrue("timed out", done.getAsBoolean());
	}

	private static File write(File file, int size) throws Exception {
		// Missing parent folders are created, so paths like sub/mid.mp3 work.
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		for (int i = 0; i < size; i++) {
			// Byte i is 'a' + i % 26, so the content cycles through a to z and the checksums
			// depend on the size.
			out.write('a' + i % 26);
		}
		out.close();
		return file;
	}

	// MainFileActivity with the left pane on the given folder, loaded
	private void start(File folder) {
		Context context = RuntimeEnvironment.getApplication();
		context.getSharedPreferences("Preferences", Context.MODE_MULTI_PROCESS).edit()
				.putString("first_time", "welcome").commit();
		Intent intent = new Intent(context, MainFileActivity.class).putExtra("PATH", folder.getPath());
		activity = Robolectric.buildActivity(MainFileActivity.class, intent).setup().get();
		left = (FileLeft) activity.getSupportFragmentManager().findFragmentByTag(activity.TagFragmentFileLeft);
		ListView list = (ListView) left.getView().findViewById(R.id.FileList);
		// The adapter is non-empty once the background load has listed the folder, so the folder
		// must hold at least one entry.
		waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
	}

	// the row's menu button, then "properties" in its popup: returns the dialog's pager
	private ViewPager rowProperties(String path) {
		ListView list = (ListView) left.getView().findViewById(R.id.FileList);
		// pathleft holds the pane's paths in list order, so its index is the row position.
		int position = left.pathleft.indexOf(path);
		assertTrue(path + " not in the pane", position >= 0);
		// A new row view is built from the adapter rather than taken from the ListView's children,
		// so the row does not have to be laid out.
		View row = list.getAdapter().getView(position, null, list);
		row.findViewById(R.id.context_menu).performClick();
		PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
		// Robolectric's shadow gives the popup's click listener, which is called with the
		// properties item as a tap would.
		shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.properties));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		ViewPager pager = (ViewPager) dialog.findViewById(R.id.pager);
		// This waits until the pager has built more than one page.
		waitUntil(() -> pager.getChildCount() > 1);
		return pager;
	}

	private static String sub(View page, int id) {
		// Each detail row's layout has its value in a child sublabel: id picks the row, and
		// sublabel picks the value inside it.
		return ((TextView) page.findViewById(id).findViewById(R.id.sublabel)).getText().toString();
	}

	// shows the pager's page at index, so the pager builds it
	private static ViewPager show(ViewPager pager, int index) {
		// false skips the scroll animation, and idling the looper lets the pager build the page
		// before its views are looked up.
		pager.setCurrentItem(index, false);
		ShadowLooper.idleMainLooper();
		return pager;
	}

	private static String digest(String algorithm, File file) throws Exception {
		StringBuilder sb = new StringBuilder();
		// Writes lower-case hex with two digits per byte, for example byte 0x0a gives "0a".
		for (byte b : MessageDigest.getInstance(algorithm).digest(Files.readAllBytes(file.toPath()))) {
			sb.append(String.format("%02x", b));
		}
		return sb.toString();
	}

	// ---- jobs

	@Test
	public void folderShowsCountSizeAndLargestFiles() throws Exception {
		File docs = new File(dir, "docs");
		// docs holds three files, one of them in sub: 5000 + 100 + 2000 = 7100 bytes in one
		// directory.
		File big = write(new File(docs, "big.pdf"), 5000);
		File small = write(new File(docs, "small.txt"), 100);
		File mid = write(new File(docs, "sub/mid.mp3"), 2000);
		start(dir);

		ViewPager pager = rowProperties(docs.getPath());
		// The file count is filled in the background and is recursive, so 3 includes sub/mid.mp3.
		waitUntil(() -> sub(pager, R.id.filenumbertv).equals("3"));
		assertEquals("1", sub(pager, R.id.directorynumbertv));
		assertEquals(FileFunction.getBytesSize(7100L), ((TextView) pager.findViewById(R.id.totalsizetv)).getText().toString());
		assertEquals(docs.getPath(), sub(pager, R.id.fullpathtv));

		// Page 2 lists full paths by size from the largest: big at 5000, mid at 2000, small at
		// 100.
		ListView top = (ListView) show(pager, 2).findViewById(R.id.filelistview);
		assertEquals(Arrays.asList(big.getPath(), mid.getPath(), small.getPath()),
				Arrays.asList(top.getAdapter().getItem(0), top.getAdapter().getItem(1), top.getAdapter().getItem(2)));
		assertEquals(3, top.getAdapter().getCount());
	}

	@Test
	public void fileShowsDetailsAndChecksums() throws Exception {
		File notes = write(new File(dir, "notes.txt"), 3000);
		start(dir);

		ViewPager pager = rowProperties(notes.getPath());
		// The size appears once loading is done, and the other values are then read without
		// waiting.
		waitUntil(() -> sub(pager, R.id.sizetv).equals(FileFunction.getBytesSize(3000L)));
		assertEquals("text/plain", sub(pager, R.id.typetv));
		assertEquals(notes.getPath(), sub(pager, R.id.fullpathtv));
		// The test expects the mode the host gives a newly written file.
		assertEquals("rw-r--r--", sub(pager, R.id.permissionstv));

		// The test clicks each checksum label on page 1, then waits until both values match the
		// digests computed here.
		show(pager, 1);
		pager.findViewById(R.id.md5tv).performClick();
		pager.findViewById(R.id.sha1tv).performClick();
		String md5 = digest("MD5", notes), sha1 = digest("SHA-1", notes);
		waitUntil(() -> sub(pager, R.id.md5tv).equals(md5) && sub(pager, R.id.sha1tv).equals(sha1));
	}

	// chmod is offered with root only and runs "chmod" through "su": here the tests run as root, so su works
	@Test
	public void chmodFromPermissionsTabChangesTheFileMode() throws Exception {
		File script = write(new File(dir, "run.sh"), 10);
		RuntimeEnvironment.getApplication().getSharedPreferences("Preferences", Context.MODE_MULTI_PROCESS).edit()
				.putBoolean("rootaccess", true).commit();
		start(dir);

		// Page 2 of a file is the permissions tab.
		ViewPager pager = show(rowProperties(script.getPath()), 2);
		assertEquals("644", ((TextView) pager.findViewById(R.id.chmodnumber)).getText().toString());
		// Starting from 644, a click on user execute adds 1 to the user digit (6→7) and a click on
		// other read clears 4 (4→0). The pending mode is then 740, while the applied mode is still
		// 644.
		pager.findViewById(R.id.userexecute).performClick();
		pager.findViewById(R.id.otherread).performClick();
		assertEquals("740", ((TextView) pager.findViewById(R.id.tempchmodnumber)).getText().toString());
		// The button applies the mode, after which both the file itself and the shown mode are
		// 740.
		pager.findViewById(R.id.button).performClick();

		assertEquals("rwxr-----", PosixFilePermissions.toString(Files.getPosixFilePermissions(script.toPath())));
		assertEquals("740", ((TextView) pager.findViewById(R.id.chmodnumber)).getText().toString());
	}

	@Test
	public void openLocationFromTopFilesOpensTheFolderInThePane() throws Exception {
		File docs = new File(dir, "docs");
		// deep.bin at 4000 bytes outweighs other.bin at 10, so it is the first top file and the
		// one whose location is opened.
		File deep = write(new File(docs, "sub/deep.bin"), 4000);
		write(new File(docs, "other.bin"), 10);
		start(dir);

		ViewPager pager = rowProperties(docs.getPath());
		waitUntil(() -> sub(pager, R.id.filenumbertv).equals("2"));
		ListView top = (ListView) show(pager, 2).findViewById(R.id.filelistview);
		top.getAdapter().getView(0, null, top).findViewById(R.id.context_menu).performClick();
		PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
		shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.openlocation));

		// openlocation loads deep's parent into the left pane and closes the dialog.
		waitUntil(() -> left.pathleft.contains(deep.getPath()));
		assertEquals(deep.getParent(), activity.dirPathLeft);
		assertTrue(!ShadowAlertDialog.getLatestAlertDialog().isShowing());
	}

	@Test
	public void wrongChecksumTypedInIsFlagged() throws Exception {
		File notes = write(new File(dir, "notes.txt"), 50);
		start(dir);

		ViewPager pager = show(rowProperties(notes.getPath()), 1);
		pager.findViewById(R.id.md5tv).performClick();
		String md5 = digest("MD5", notes);
		waitUntil(() -> sub(pager, R.id.md5tv).equals(md5));
		EditText typed = (EditText) pager.findViewById(R.id.md5edittext);
		TextView label = (TextView) pager.findViewById(R.id.md5errorlabel);
		// String.replace(char, char) swaps every occurrence of the first hex digit for another
		// digit ('0' becomes '1', anything else becomes '0'), so the typed value surely differs.
		// The label follows the text as it is typed, with no submit step.
		typed.setText(md5.replace(md5.charAt(0), md5.charAt(0) == '0' ? '1' : '0'));
		assertEquals(activity.getString(R.string.notthesame), label.getText().toString());
		typed.setText(md5);
		assertEquals(activity.getString(R.string.thesame), label.getText().toString());
	}

	@Test
	public void selectionBarPropertiesOfSeveralFilesSumsThem() throws Exception {
		// 1000 bytes at the top level and 2000 inside b give 3000 bytes over two selected items.
		write(new File(dir, "a.bin"), 1000);
		write(new File(dir, "b/c.bin"), 2000);
		start(dir);

		ListView list = (ListView) left.getView().findViewById(R.id.FileList);
		// A long click on row 0 starts the selection and a click on row 1 adds the other row, so
		// the file and the folder are both selected whatever order they sort in.
		list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
		list.performItemClick(null, 1, 1);
		((Toolbar) left.getView().findViewById(R.id.CABtoolbar)).getMenu().performIdentifierAction(R.id.properties, 0);

		// The summary formats the item count and the total size with ops_summary.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(activity.getString(R.string.ops_summary, 2, FileFunction.getBytesSize(3000L)),
				((TextView) dialog.findViewById(R.id.filelist)).getText().toString());
	}

	@Test
	public void deleteFromTopFilesRemovesTheFileAndItsCount() throws Exception {
		File docs = new File(dir, "docs");
		File big = write(new File(docs, "big.bin"), 3000);
		File small = write(new File(docs, "small.bin"), 100);
		start(dir);

		ViewPager pager = rowProperties(docs.getPath());
		waitUntil(() -> sub(pager, R.id.filenumbertv).equals("2"));
		ListView top = (ListView) show(pager, 2).findViewById(R.id.filelistview);
		top.getAdapter().getView(0, null, top).findViewById(R.id.context_menu).performClick();
		PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
		// Delete only starts FileIOService. Robolectric records the intent but runs no service, so
		// the test builds the service and delivers the command with flags 0 and start id 1.
		shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.delete));
		Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		Robolectric.buildService(FileIOService.class, service).create().startCommand(0, 1);

		// After the deletion, the top list, the file count and the total size on page 0 all drop
		// to small.bin alone.
		waitUntil(() -> top.getAdapter().getCount() == 1);
		assertTrue(!big.exists());
		assertEquals(small.getPath(), top.getAdapter().getItem(0));
		assertEquals("1", sub(pager, R.id.filenumbertv));
		assertEquals(FileFunction.getBytesSize(100L), ((TextView) show(pager, 0).findViewById(R.id.totalsizetv)).getText().toString());
	}

	// ---- rules and branches

	@Test
	public void topFilesKeepsTheTenLargest() throws Exception {
		File many = new File(dir, "many");
		// The sizes run from 100 to 1200 bytes, with f1 the smallest and f12 the largest.
		for (int i = 1; i <= 12; i++) {
			write(new File(many, "f" + i + ".bin"), i * 100);
		}
		start(dir);

		ViewPager pager = rowProperties(many.getPath());
		waitUntil(() -> sub(pager, R.id.filenumbertv).equals("12"));
		ListView top = (ListView) show(pager, 2).findViewById(R.id.filelistview);
		// Only the ten largest stay, largest first from f12 down to f3; f1 and f2 drop out.
		assertEquals(10, top.getAdapter().getCount());
		for (int i = 0; i < 10; i++) {
			assertEquals(new File(many, "f" + (12 - i) + ".bin").getPath(), top.getAdapter().getItem(i));
		}
	}

	@Test
	public void withoutRootChmodIsNotOffered() throws Exception {
		File notes = write(new File(dir, "notes.txt"), 10);
		start(dir);

		ViewPager pager = show(rowProperties(notes.getPath()), 2);
		// Without rootaccess the permission boxes are disabled and the apply button is GONE, yet
		// the current mode is still shown.
		assertTrue(!pager.findViewById(R.id.userread).isEnabled());
		assertEquals(View.GONE, pager.findViewById(R.id.button).getVisibility());
		assertEquals("644", ((TextView) pager.findViewById(R.id.chmodnumber)).getText().toString());
	}

	@Test
	public void entriesInsideAZipShowTheirOwnSizesAndNoPermissions() throws Exception {
		File zip = new File(dir, "pack.zip");
		ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip));
		// The entries are an inner/ folder holding a.txt (1234 bytes) and b.txt (66 bytes), plus
		// c.txt (500 bytes) at the top.
		out.putNextEntry(new ZipEntry("inner/"));
		out.putNextEntry(new ZipEntry("inner/a.txt"));
		out.write(new byte[1234]);
		out.putNextEntry(new ZipEntry("inner/b.txt"));
		out.write(new byte[66]);
		out.putNextEntry(new ZipEntry("c.txt"));
		out.write(new byte[500]);
		out.close();
		start(dir);
		ListView list = (ListView) left.getView().findViewById(R.id.FileList);
		// A tap on the zip row opens the archive in the pane, whose entries are then listed by
		// paths from the archive root, such as /c.txt.
		list.performItemClick(null, left.pathleft.indexOf(zip.getPath()), 0);
		waitUntil(() -> left.pathleft.contains("/c.txt"));

		ViewPager file = rowProperties("/c.txt");
		waitUntil(() -> sub(file, R.id.sizetv).equals(FileFunction.getBytesSize(500L)));
		// A file entry inside the zip gets a one-page pager.
		assertEquals(1, file.getAdapter().getCount());

		ViewPager folder = rowProperties("/inner/");
		// The folder entry counts its two files and sums 1234 + 66 = 1300 bytes, and its pager has
		// two pages.
		waitUntil(() -> sub(folder, R.id.filenumbertv).equals("2"));
		assertEquals(FileFunction.getBytesSize(1300L), ((TextView) folder.findViewById(R.id.totalsizetv)).getText().toString());
		assertEquals(2, folder.getAdapter().getCount());
	}
}
