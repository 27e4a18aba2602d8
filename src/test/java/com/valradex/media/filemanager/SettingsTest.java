/*
 * Checks that the Settings screen, opened from either pane's drawer in MainFileActivity, stores
 * its choices in the Preferences file and that the panes show them. startPanes builds the activity
 * on a temporary folder and waits until the left pane lists notes.txt. openSettings pauses and
 * stops the main activity before Settings is built, and closeSettings finishes Settings and then
 * restarts and resumes the main activity. Values the panes apply on return, such as bar colours,
 * are asserted only after closeSettings.
 */
package com.valradex.media.filemanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	/**
	 * TemporaryFolder gives each test a fresh folder that is deleted afterwards, so the pane holds
	 * only notes.txt.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private final Application app = RuntimeEnvironment.getApplication();
	private SharedPreferences prefs;
	private ActivityController<MainFileActivity> main;
	private FileLeft fileleft;
	private FileRight fileright;

	@Before
	public void startPanes() throws Exception {
		prefs = app.getSharedPreferences("Preferences", Context.MODE_MULTI_PROCESS);
		prefs.edit().putString("first_time", "welcome").commit();
		final File file = folder.newFile("notes.txt");
		Intent intent = new Intent(app, MainFileActivity.class).putExtra("PATH", folder.getRoot().getPath());
		// setup runs create, start and resume. The controller is kept so openSettings and
		// closeSettings can drive the lifecycle.
		main = Robolectric.buildActivity(MainFileActivity.class, intent).setup();
		// The fragments are found by their literal tags.
		fileleft = (FileLeft) main.get().getSupportFragmentManager().findFragmentByTag("fileleft");
		fileright = (FileRight) main.get().getSupportFragmentManager().findFragmentByTag("fileright");
		// notes.txt appearing in pathleft shows the left pane has finished its first background
		// load.
		waitFor(new BooleanSupplier() {
			public boolean getAsBoolean() {
				return fileleft.pathleft != null && fileleft.pathleft.contains(file.getPath());
			}
		});
	}

	@Test
	public void settingsFromTheLeftDrawerChangeTheOpenPanes() {
		Settings settings = openSettings(R.id.bookmarksleftpanel);

		// a boolean the panes listen for: the narrow action bar
		((CheckBox) settings.findViewById(R.id.narrowactionbar)).performClick();
		// This is checked before closeSettings, while MainFileActivity is still stopped, and both
		// panes already show the small bar.
		assertTrue(prefs.getBoolean("narrowactionbar", false));
		for (View pane : Arrays.asList(fileleft.getView(), fileright.getView())) {
			assertEquals(View.VISIBLE, pane.findViewById(R.id.ActionBarSmall).getVisibility());
			assertEquals(View.GONE, pane.findViewById(R.id.ActionIconBar).getVisibility());
		}

		// a colour: the lit pane's bar
		pickColor(settings, R.id.bar_color, "#ff388e3c");
		assertEquals("#ff388e3c", prefs.getString("bar_color", null));
		closeSettings(settings);
		assertEquals(Color.parseColor("#ff388e3c"), barColor(fileleft.getView()));
	}

	@Test
	public void settingsFromTheRightDrawerShowTheStoredValues() {
		// These values are stored before Settings opens, so the checkbox must show the stored
		// true.
		prefs.edit().putBoolean("showclosebutton", true).putString("inactive_bar_color", "#ff455a64").commit();
		Settings settings = openSettings(R.id.bookmarksrightpanel);
		assertTrue(((CheckBox) settings.findViewById(R.id.showclosebutton)).isChecked());

		// The right pane is the inactive one, so inactive_bar_color colours its bar.
		pickColor(settings, R.id.inactive_bar_color, "#ff212121");
		closeSettings(settings);
		assertEquals(Color.parseColor("#ff212121"), barColor(fileright.getView()));
	}

	@Test
	public void textColoursAreReadWhateverTheirCaseAndImageryIsStoredByPosition() {
		// a light text colour stored in upper case still counts as light
		prefs.edit().putString("bar_color_text", "#FFFFFFFF").commit();
		Settings settings = openSettings(R.id.bookmarksleftpanel);
		CheckBox lighttext = (CheckBox) settings.findViewById(R.id.bar_color_text);
		assertTrue(lighttext.isChecked());
		// Unchecking stores the dark text colour #d9000000, and the left pane's search text takes
		// it right away.
		lighttext.performClick();
		assertEquals("#d9000000", prefs.getString("bar_color_text", null));
		assertEquals(Color.parseColor("#d9000000"), ((TextView) fileleft.getView().findViewById(R.id.searchtext)).getCurrentTextColor());

		// the header imagery is kept as its position: 0 is the plain header colour
		pick(settings, R.id.bookmarks_imagery, 0);
		assertEquals(0, prefs.getInt("bookmarks_imagery", -1));
		View header = main.get().findViewById(R.id.bookmarksheaderleftpanel).findViewById(R.id.ActionBar);
		// Position 0 shows the plain colour #ff1e88e5 on the left drawer's header bar.
		assertEquals(Color.parseColor("#ff1e88e5"), ((ColorDrawable) header.getBackground()).getColor());
	}

	private Settings openSettings(int drawer) {
		ListView options = (ListView) main.get().findViewById(drawer).findViewById(R.id.optionslistview);
		// Item 0 of the drawer's options list opens Settings; the clicked view is built from the
		// adapter.
		options.performItemClick(options.getAdapter().getView(0, null, options), 0, 0);
		// 300 ms of fake time passes before the started activity is read.
		idle(300);
		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals(Settings.class.getName(), started.getComponent().getClassName());
		// The main activity is paused and stopped, as Android does while Settings covers it.
		main.pause().stop();
		return Robolectric.buildActivity(Settings.class, started).setup().get();
	}

	private void closeSettings(Settings settings) {
		settings.onBackPressed();
		// The back press must finish Settings before the main activity comes back.
		assertTrue(settings.isFinishing());
		main.restart().resume();
		idle(100);
	}

	private static void pickColor(Settings settings, int row, String color) {
		// indexOf returns -1 unless color matches an entry of settings_colors exactly, case
		// included.
		pick(settings, row, Arrays.asList(settings.getResources().getStringArray(R.array.settings_colors)).indexOf(color));
	}

	private static void pick(Settings settings, int row, int position) {
		settings.findViewById(row).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		GridView grid = (GridView) dialog.findViewById(R.id.gridView);
		// The grid item click chooses the entry and must also close the dialog.
		grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, 0);
		assertFalse(dialog.isShowing());
	}

	private static int barColor(View pane) {
		// The background of ActionBar1 must be a ColorDrawable holding the bar colour.
		return ((ColorDrawable) pane.findViewById(R.id.ActionBar1).getBackground()).getColor();
	}

	private static void idle(int ms) {
		ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
	}

	// the panes load on background tasks: step the main looper until the state is there
	private static void waitFor(BooleanSupplier state) throws InterruptedException {
		// Up to 100 rounds of 100 ms fake time plus a 20 ms real sleep, after which the assert
		// fails if the state is still missing.
		for (int i = 0; i < 100 && !state.getAsBoolean(); i++) {
			idle(100);
			Thread.sleep(20);
		}
		assertTrue(state.getAsBoolean());
	}
}
