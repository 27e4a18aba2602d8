/*
 * Robolectric tests for opening files from the left file pane in GalleryView, paging through them
 * and acting on the shown page. setUp fills a Pictures folder with three 8x8 images, an empty
 * video and a text file, then starts MainFileActivity on it. openFromPane clicks a pane row and
 * builds GalleryView from the intent that click started. Each test then works through the static
 * GalleryView.viewPager, the toolbar menu and the alert dialogs, and checks both disk and pane.
 * waitFor repeatedly idles the main looper, because loading and deleting finish on background
 * tasks.
 */
package com.valradex.media.filemanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.IntentFilter;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.TransitionDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class GalleryTest {

    /**
     * The application context, used for preferences, strings and the package manager shadow.
     */
    private Context context;
    /**
     * The external-storage Pictures folder that the pane lists and every test reads or deletes
     * from.
     */
    private File folder;
    /**
     * The left pane fragment: pathleft holds its full paths in display order, and FileList is the
     * ListView of its rows.
     */
    private FileLeft pane;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // commit() writes the preferences before the activity is built below, so MainFileActivity
        // reads this sort order at its first listing.
        context.getSharedPreferences("Preferences", Context.MODE_MULTI_PROCESS).edit().putString("first_time", "welcome")
                // the pane sorts by name, descending: the gallery must page in that order
                .putString("sort_files_left", "byname_descending_folderfirst").commit();
        folder = new File(Environment.getExternalStorageDirectory(), "Pictures");
        folder.mkdirs();
        image("a.png", Bitmap.CompressFormat.PNG, Color.RED);
        image("b.jpg", Bitmap.CompressFormat.JPEG, Color.GREEN);
        image("c.png", Bitmap.CompressFormat.PNG, Color.BLUE);
        // An empty file still counts as a gallery entry; the page count of 4 for 5 files shows
        // notes.txt is left out.
        new FileOutputStream(new File(folder, "d.mp4")).close();
        new FileOutputStream(new File(folder, "notes.txt")).close();

        Intent intent = new Intent(context, MainFileActivity.class).putExtra("PATH", folder.getPath());
        MainFileActivity main = Robolectric.buildActivity(MainFileActivity.class, intent).setup().get();
        pane = (FileLeft) main.getSupportFragmentManager().findFragmentByTag(main.TagFragmentFileLeft);
        // Both conditions are needed: openFromPane and row() index rows with getChildAt, which
        // only works once all five rows exist.
        waitFor(() -> pane.pathleft.size() == 5 && pane.FileList.getChildCount() == 5);
    }

    @Test
    public void opensTheFolderImagesAndVideosInThePaneOrder() throws Exception {
        GalleryView gallery = openFromPane("b.jpg");

        // Descending by name gives d, c, b, a, so b.jpg sits at index 2.
        assertEquals(4, GalleryView.viewPager.getAdapter().getCount());
        assertEquals(2, GalleryView.viewPager.getCurrentItem());
        List<String> shown = new ArrayList<String>();
        for (int i = 0; i < 4; i++) {
            GalleryView.viewPager.setCurrentItem(i, false);
            shown.add(gallery.number.getText().toString());
        }
        // The label is "name (position/count)" with a 1-based position.
        assertEquals(List.of("d.mp4 (1/4)", "c.png (2/4)", "b.jpg (3/4)", "a.png (4/4)"), shown);
    }

    @Test
    public void swipingShowsTheNextImage() throws Exception {
        GalleryView gallery = openFromPane("b.jpg");

        GalleryView.viewPager.setCurrentItem(3, false);
        assertEquals("a.png (4/4)", gallery.number.getText().toString());
        waitFor(() -> shownPage() != null && shownPage().getDrawable() != null);
        Bitmap shown = ((BitmapDrawable) shownPage().getDrawable()).getBitmap();
        // The centre pixel of the 8x8 a.png is checked; PNG is lossless, so it equals Color.RED
        // exactly.
        assertEquals(Color.RED, shown.getPixel(4, 4));
    }

    @Test
    public void aPinchZoomsTheImageSoThePagerLetsItPan() throws Exception {
        openFromPane("b.jpg");
        waitFor(() -> shownPage() != null && shownPage().getDrawable() != null);
        ImageView image = shownPage();
        float fitted = scale(image);
        // At the fitted scale the image has nothing to pan, so the pager would take a horizontal
        // drag.
        assertFalse(image.canScrollHorizontally(1));

        long t = SystemClock.uptimeMillis();
        // two fingers 180 px apart (more than the detector's smallest span) spread to 540 px
        image.dispatchTouchEvent(touch(t, MotionEvent.ACTION_DOWN, 70, 170));
        // The shift puts pointer index 1 into the action, which marks the second finger going
        // down.
        image.dispatchTouchEvent(touch(t + 10, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 70, 170, 250, 170));
        for (int i = 1; i <= 10; i++) {
            // Each step moves each finger 18 px outward; at i = 10 they are at -110 and 430, a 540
            // px span, three times the starting 180 px, so the asserted scale of more than twice
            // the fitted one leaves a margin.
            image.dispatchTouchEvent(touch(t + 10 + 20 * i, MotionEvent.ACTION_MOVE, 70 - 18 * i, 170, 250 + 18 * i, 170));
        }
        image.dispatchTouchEvent(touch(t + 300, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), -110, 170, 430, 170));
        image.dispatchTouchEvent(touch(t + 310, MotionEvent.ACTION_UP, -110, 170));

        assertTrue(scale(image) > fitted * 2);
        assertTrue(image.canScrollHorizontally(1));
    }

    @Test
    public void theVideosPlayButtonStartsVideoPlayer() throws Exception {
        openFromPane("d.mp4");

        waitFor(() -> shownPage() != null);
        // The play button lives in the page layout that holds the image, so it is found from the
        // image's parent.
        View play = ((View) shownPage().getParent()).findViewById(R.id.playButton);
        assertEquals(View.VISIBLE, play.getVisibility());
        play.performClick();
        // getNextStartedActivity removes the intent from the queue; openFromPane has already taken
        // the gallery's own intent.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(VideoPlayer.class.getName(), started.getComponent().getClassName());
        assertEquals(new File(folder, "d.mp4").getPath(), started.getStringExtra("PATH"));
    }

    @Test
    public void deleteAsksThenRemovesTheFileFromDiskAndFromThePane() throws Exception {
        GalleryView gallery = openFromPane("c.png");
        File c = new File(folder, "c.png");

        deleteShownPage(gallery);
        assertFalse(c.exists());
        waitFor(() -> !pane.pathleft.contains(c.getPath()));

        assertEquals(4, pane.pathleft.size());
        // After c.png (index 1 of d, c, b, a) goes, the pages are d, b, a; the gallery stays at
        // index 1, which is now b.jpg (2/3).
        assertEquals("b.jpg (2/3)", gallery.number.getText().toString());
    }

    @Test
    public void aDeleteThatFailsSaysSoAndKeepsThePage() throws Exception {
        GalleryView gallery = openFromPane("c.png");
        // another app removed the file meanwhile: the plain delete fails, and no storage tree is granted
        assertTrue(new File(folder, "c.png").delete());

        deleteShownPage(gallery);
        assertEquals(context.getString(R.string.cannotdelete), ShadowToast.getTextOfLatestToast());
        // A failed delete leaves the pager's four pages and the current position unchanged.
        assertEquals("c.png (2/4)", gallery.number.getText().toString());
    }

    @Test
    public void deletingTheFirstOrTheLastPageShowsItsNeighbour() throws Exception {
        GalleryView gallery = openFromPane("d.mp4");

        deleteShownPage(gallery);
        // Deleting page 1 of 4 leaves c, b, a and shows the new first page.
        assertEquals("c.png (1/3)", gallery.number.getText().toString());

        // Index 2 of c, b, a is a.png, the last page; deleting it shows b.jpg, the new last page
        // (2/2).
        GalleryView.viewPager.setCurrentItem(2, false);
        deleteShownPage(gallery);
        assertEquals("b.jpg (2/2)", gallery.number.getText().toString());
        // The pane keeps b.jpg, c.png and notes.txt.
        assertEquals(3, pane.pathleft.size());
    }

    @Test
    public void setAsWallpaperHandsTheImageOn() throws Exception {
        GalleryView gallery = openFromPane("a.png");
        // the system's chooser, which the host lacks: the code asks whether some activity takes it
        ComponentName chooserActivity = new ComponentName("android", "com.android.internal.app.ChooserActivity");
        IntentFilter filter = new IntentFilter(Intent.ACTION_CHOOSER);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(context.getPackageManager()).addActivityIfNotPresent(chooserActivity);
        // With the filter registered, resolving ACTION_CHOOSER finds an activity, so the gallery
        // starts the chooser.
        shadowOf(context.getPackageManager()).addIntentFilterForActivity(chooserActivity, filter);

        menu(gallery, R.id.setas);
        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent attach = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_ATTACH_DATA, attach.getAction());
        assertEquals(Uri.fromFile(new File(folder, "a.png")), attach.getData());
    }

    @Test
    public void goingBackLeavesThePaneOnTheImageLastShown() throws Exception {
        GalleryView gallery = openFromPane("c.png");
        GalleryView.viewPager.setCurrentItem(3, false);

        gallery.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(gallery.isFinishing());
        // the pane lights up a.png's row, not the one of c.png, the file it opened
        waitFor(() -> row("a.png").getBackground() instanceof TransitionDrawable);
        // Only the row of the last page shown gets the highlight transition, not the one the
        // gallery was opened from.
        assertFalse(row("c.png").getBackground() instanceof TransitionDrawable);
    }

    @Test
    public void sayingNoToDeleteKeepsTheFile() throws Exception {
        GalleryView gallery = openFromPane("a.png");

        menu(gallery, R.id.delete);
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.negativebutton).performClick();
        // Idling lets any queued work run, so the checks below show that nothing was deleted
        // rather than that nothing had run yet.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);

        assertTrue(new File(folder, "a.png").exists());
        assertEquals(5, pane.pathleft.size());
        assertEquals("a.png (4/4)", gallery.number.getText().toString());
    }

    // a tap on the file in the pane, and GalleryView built from the intent it starts
    private GalleryView openFromPane(String name) throws Exception {
        // A pathleft index equals a child index here because setUp waited for all five rows, so
        // the first visible position is 0.
        int position = pane.pathleft.indexOf(new File(folder, name).getPath());
        ListView list = pane.FileList;
        list.performItemClick(list.getChildAt(position), position, position);
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals(GalleryView.class.getName(), started.getComponent().getClassName());
        GalleryView gallery = Robolectric.buildActivity(GalleryView.class, started).setup().get();
        // The adapter is set once the gallery's background load ends.
        waitFor(() -> GalleryView.viewPager.getAdapter() != null);
        return gallery;
    }

    // the TouchImageView of the page the pager shows (no smooth scrolls: the host does not draw)
    private ImageView shownPage() {
        // Pages are set with smoothScroll false, so the pager's scrollX equals the left edge of
        // the shown child. Until the pages are laid out, none matches and null is returned.
        int scroll = GalleryView.viewPager.getScrollX();
        for (int i = 0; i < GalleryView.viewPager.getChildCount(); i++) {
            View child = GalleryView.viewPager.getChildAt(i);
            if (child.getLeft() == scroll) {
                return (ImageView) child.findViewById(R.id.imgDisplay);
            }
        }
        return null;
    }

    private static float scale(ImageView image) {
        float[] values = new float[9];
        image.getImageMatrix().getValues(values);
        // Matrix values are stored row by row, and MSCALE_X is the horizontal scale; the pinch
        // test compares it before and after the gesture.
        return values[Matrix.MSCALE_X];
    }

    private static MotionEvent touch(long time, int action, float... xy) {
        // xy holds x, y pairs, one pair per pointer, in pointer index order.
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            // Pointer ids equal their index, so the same finger keeps its id across DOWN, MOVE and
            // UP events.
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
            coords[i].pressure = 1;
            coords[i].size = 1;
        }
        // Down time and event time are both set to the given time; meta state, button state,
        // device id, edge flags, source and flags are 0, and the x and y precision are 1.
        return MotionEvent.obtain(time, time, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    private View row(String name) {
        int position = pane.pathleft.indexOf(new File(folder, name).getPath());
        ListView list = pane.FileList;
        // Subtracting the first visible position maps an adapter position to the ListView child
        // that shows it.
        return list.getChildAt(position - list.getFirstVisiblePosition()).findViewById(R.id.rowlayout);
    }

    // menu, Delete, Yes; back when the gallery has loaded the pages again
    private void deleteShownPage(GalleryView gallery) throws Exception {
        // A delete gives the pager a new adapter, so an adapter that differs by reference marks
        // the end of the reload.
        Object pages = GalleryView.viewPager.getAdapter();
        menu(gallery, R.id.delete);
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.positivebutton).performClick();
        waitFor(() -> GalleryView.viewPager.getAdapter() != pages);
    }

    private void menu(GalleryView gallery, int id) {
        Toolbar toolbar = (Toolbar) gallery.findViewById(R.id.toolbar);
        // performIdentifierAction returns false when no item has this id, and the assert turns
        // that into a failure.
        assertTrue(toolbar.getMenu().performIdentifierAction(id, 0));
    }

    private void image(String name, Bitmap.CompressFormat format, int color) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        FileOutputStream out = new FileOutputStream(new File(folder, name));
        // PNG ignores the quality of 90; only the JPEG image is compressed lossily.
        bitmap.compress(format, 90, out);
        out.close();
    }

    // idles the main looper in small steps until the condition holds (AsyncTasks finish on other threads)
    static void waitFor(Callable<Boolean> condition) throws Exception {
        // At most 100 rounds, each running 100 ms of looper time and sleeping 20 ms in real time
        // so background threads can finish. That gives about two seconds of real time before the
        // test fails.
        for (int i = 0; i < 100; i++) {
            if (condition.call()) return;
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
        fail("timed out");
    }
}
