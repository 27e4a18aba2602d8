package com.valradex.media.filemanager;

import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.List;
import java.util.concurrent.TimeUnit;

/*
 * Runs the app on the host: MainFileActivity opens the folder given with -Dfolder=... in the left pane,
 * then both panes' lists are printed. Excluded from the normal test run; see the README.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void start() throws Exception {
		// Defaults to the working directory. The canonical path gives the pane an absolute folder.
		String folder = new File(System.getProperty("folder", ".")).getCanonicalPath();
		Context context = RuntimeEnvironment.getApplication();
		// skip the first-start Welcome screen
		context.getSharedPreferences("Preferences", Context.MODE_MULTI_PROCESS).edit()
				.putString("first_time", "welcome").commit();

		Intent intent = new Intent(context, MainFileActivity.class).putExtra("PATH", folder);
		MainFileActivity activity = Robolectric.buildActivity(MainFileActivity.class, intent).setup().get();

		// the panes load 550 ms after their views are made, reading the folder on a background task
		for (int i = 0; i < 40; i++) {
			ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
			Thread.sleep(20);
		}

		FileLeft fileleft = (FileLeft) activity.getSupportFragmentManager().findFragmentByTag(activity.TagFragmentFileLeft);
		FileRight fileright = (FileRight) activity.getSupportFragmentManager().findFragmentByTag(activity.TagFragmentFileRight);
		print("left", activity.modeleft, activity.dirPathLeft, fileleft.pathleft);
		print("right", activity.moderight, activity.dirPathRight, fileright.pathright);
	}

	private static void print(String pane, String mode, String dir, List<String> list) {
		// Home mode has no folder to print, only the mode.
		System.out.println(pane + " pane (" + mode + (mode.equals("home") ? "" : ": " + dir) + "), " + list.size() + " items:");
		for (String path : list) {
			System.out.println("  " + path);
		}
	}
}
