/*
 * Drives the music player from end to end on Robolectric. Each test opens a Music folder in
 * MainFileActivity's left pane, taps a song there, and builds MainMusicPlayer from the VIEW intent
 * that the tap starts. setUp writes the songs with chosen byte sizes and registers their durations
 * with ShadowMediaPlayer, and the size sort it stores fixes the order the player steps through.
 * The create listener keeps the shadow of the last MediaPlayer created in player, which the tests
 * read to check the data source and the playing state. Fake time is moved with ShadowLooper, and
 * waitFor also sleeps so the panes' background loading can finish.
 */
package com.valradex.media.filemanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.TransitionDrawable;
import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.util.DataSource;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class MusicPlayerTest {

    private Context context;
    /**
     * The Music folder under external storage that every test's pane opens.
     */
    private File folder;
    private FileLeft pane;
    /**
     * Set by the create listener in setUp each time a MediaPlayer is created, so asserts read the
     * newest one.
     */
    private ShadowMediaPlayer player;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // This is the same first_time value Start sets to skip the first-start Welcome screen;
        // commit writes it before any activity reads it.
        context.getSharedPreferences("Preferences", Context.MODE_MULTI_PROCESS).edit()
                .putString("first_time", "welcome")
                // the pane sorts by size: b.mp3, c.ogg, a.mp3 (by name it would be a, b, c)
                .putString("sort_files_left", "bysize_ascending_folderfirst").commit();
        folder = new File(Environment.getExternalStorageDirectory(), "Music");
        folder.mkdirs();
        // Each song lasts 185000 ms (3:05), which the repeat test outlasts by idling 186 s.
        song("a.mp3", 300, 185000);
        song("b.mp3", 100, 185000);
        song("c.ogg", 200, 185000);
        // cover.jpg is empty, so at 0 bytes it sorts first in the pane, but openFromPane expects
        // it to be left out of the song list.
        new FileOutputStream(new File(folder, "cover.jpg")).close();
        // This is registered before any activity exists, so the first MediaPlayer the player
        // creates is already caught.
        ShadowMediaPlayer.setCreateListener((mediaPlayer, shadow) -> player = shadow);
    }

    @Test
    public void tappingAnMp3OpensThePlayerOnThatSong() throws Exception {
        MainMusicPlayer music = openFromPane("a.mp3");

        // The data source must be a.mp3's path, and the shadow must be really playing, not just
        // prepared.
        assertEquals(DataSource.toDataSource(new File(folder, "a.mp3").getPath()), player.getDataSource());
        assertTrue(player.isReallyPlaying());
        assertEquals("a.mp3", text(music, R.id.musicTitle));

        // Two taps on the same button pause and then resume, so playButton toggles.
        music.findViewById(R.id.playButton).performClick();
        assertFalse(player.isReallyPlaying());
        music.findViewById(R.id.playButton).performClick();
        assertTrue(player.isReallyPlaying());
    }

    @Test
    public void nextAndPreviousFollowThePaneOrder() throws Exception {
        // b.mp3 is the smallest song, so it is the first in the size order b, c, a.
        MainMusicPlayer music = openFromPane("b.mp3");

        music.findViewById(R.id.nextButton).performClick();
        assertEquals("c.ogg", text(music, R.id.musicTitle));
        music.findViewById(R.id.nextButton).performClick();
        assertEquals("a.mp3", text(music, R.id.musicTitle));
        // Next from a.mp3, the last song, wraps around to the first.
        music.findViewById(R.id.nextButton).performClick();
        assertEquals("b.mp3", text(music, R.id.musicTitle));
        // Previous from the first song wraps back to the last, and the MediaPlayer's data source
        // follows the title.
        music.findViewById(R.id.previousButton).performClick();
        assertEquals("a.mp3", text(music, R.id.musicTitle));
        assertEquals(DataSource.toDataSource(new File(folder, "a.mp3").getPath()), player.getDataSource());
    }

    @Test
    public void theTimeLabelsAndTheSeekBarFollowThePlayback() throws Exception {
        // long.mp3 is 400 bytes, the largest file, and lasts 3725000 ms = 3725 s = 1 h 2 min 5 s,
        // which the total label writes with hours as 1:02:05.
        song("long.mp3", 400, 3725000);
        MainMusicPlayer music = openFromPane("long.mp3");

        // This moves 200 ms of fake time so the labels are filled before they are read.
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        assertEquals("0:00", text(music, R.id.currentDuration));
        assertEquals("1:02:05", text(music, R.id.totalDuration));

        // the user drags the seek bar to the middle
        SeekBar seekBar = (SeekBar) music.findViewById(R.id.seekBar);
        // The listener methods are called directly around setProgress, in the order a real drag
        // gives: start tracking, move, stop tracking.
        music.onStartTrackingTouch(seekBar);
        seekBar.setProgress(50);
        music.onStopTrackingTouch(seekBar);
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        // Progress 50 is half the track: 3725 s / 2 = 1862.5 s = 31 min 2.5 s, shown as 31:02. The
        // bar keeps 50 after the seek.
        assertEquals("31:02", text(music, R.id.currentDuration));
        assertEquals(50, seekBar.getProgress());
    }

    @Test
    public void aSongThatCannotBePlayedShowsAnErrorAndNextGoesOn() throws Exception {
        File broken = new File(folder, "broken.mp3");
        new FileOutputStream(broken).close();
        // addException makes ShadowMediaPlayer throw this IOException when broken.mp3's path is
        // set as the data source.
        ShadowMediaPlayer.addException(DataSource.toDataSource(broken.getPath()), new IOException("not audio"));
        MainMusicPlayer music = openFromPane("broken.mp3");

        // The failure replaces the title with the error string and leaves the total time at 0:00.
        assertEquals(context.getString(R.string.error), text(music, R.id.musicTitle));
        assertEquals("0:00", text(music, R.id.totalDuration));
        // broken.mp3 is empty, so first by size
        music.findViewById(R.id.nextButton).performClick();
        assertEquals("b.mp3", text(music, R.id.musicTitle));
    }

    @Test
    public void repeatNoneStopsAfterTheLastSongAllStartsOverOneRepeats() throws Exception {
        // a.mp3 is the last song in the order, so under repeat none playback stops after it.
        MainMusicPlayer music = openFromPane("a.mp3");

        // 186 s of fake time goes past the 185 s track, so its completion has been handled.
        ShadowLooper.idleMainLooper(186, TimeUnit.SECONDS);
        assertEquals("a.mp3", text(music, R.id.musicTitle));
        assertFalse(player.isReallyPlaying());

        // One tap moves repeat from none to all, as the test's name gives. Play restarts the
        // stopped song, and its end now wraps from a.mp3 to b.mp3.
        music.findViewById(R.id.repeatButton).performClick();
        music.findViewById(R.id.playButton).performClick();
        ShadowLooper.idleMainLooper(186, TimeUnit.SECONDS);
        assertEquals("b.mp3", text(music, R.id.musicTitle));

        // A second tap moves to repeat one: after another full track, b.mp3 is still the title and
        // is still playing.
        music.findViewById(R.id.repeatButton).performClick();
        ShadowLooper.idleMainLooper(186, TimeUnit.SECONDS);
        assertEquals("b.mp3", text(music, R.id.musicTitle));
        assertTrue(player.isReallyPlaying());
    }

    @Test
    @Config(shadows = RetrieverWithCover.class)
    public void aRedCoverColoursThePlayer() throws Exception {
        // A 16×16 bitmap filled with Color.RED and PNG-encoded becomes the embedded picture every
        // retriever returns; PNG is lossless, so the quality 100 is ignored.
        Bitmap cover = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
        cover.eraseColor(Color.RED);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        cover.compress(Bitmap.CompressFormat.PNG, 100, png);
        RetrieverWithCover.picture = png.toByteArray();
        MainMusicPlayer music = openFromPane("c.ogg");

        // Layer 1 of the background transition is the colour the player fades to, and it must be
        // exactly red.
        TransitionDrawable background = (TransitionDrawable) music.findViewById(R.id.mainlayout).getBackground();
        assertEquals(Color.RED, ((ColorDrawable) background.getDrawable(1)).getColor());
    }

    // the host's MediaMetadataRetriever has no embedded pictures: this one gives the test's cover
    @Implements(MediaMetadataRetriever.class)
    public static class RetrieverWithCover extends ShadowMediaMetadataRetriever {
        /**
         * This is static because Robolectric creates the shadow instances itself. The test sets it
         * before the player opens, and every retriever then returns these bytes.
         */
        static byte[] picture;

        @Implementation
        protected byte[] getEmbeddedPicture() {
            return picture;
        }
    }

    // the folder in the left pane, a tap on the file, and the player built from the intent it starts
    private MainMusicPlayer openFromPane(String name) throws Exception {
        // PATH tells MainFileActivity which folder the left pane opens.
        Intent intent = new Intent(context, MainFileActivity.class).putExtra("PATH", folder.getPath());
        MainFileActivity main = Robolectric.buildActivity(MainFileActivity.class, intent).setup().get();
        pane = (FileLeft) main.getSupportFragmentManager().findFragmentByTag(main.TagFragmentFileLeft);
        // This counts every file in the folder, cover.jpg included, since the pane lists them all.
        int files = folder.list().length;
        // It waits for both the path list and the ListView's children, so the row to click exists
        // and its pathleft index matches its list position.
        waitFor(() -> pane.pathleft.size() == files && pane.FileList.getChildCount() == files);
        int position = pane.pathleft.indexOf(new File(folder, name).getPath());
        ListView list = pane.FileList;
        // The id argument is the position too.
        list.performItemClick(list.getChildAt(position), position, position);
        // The tap only starts an activity; Robolectric records that intent, and it is taken back
        // out here to check it and build the player.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals(MainMusicPlayer.class.getName(), started.getComponent().getClassName());
        MainMusicPlayer music = Robolectric.buildActivity(MainMusicPlayer.class, started).setup().get();
        // The song list loads in the background and must hold every non-.jpg file before any
        // button is used.
        waitFor(() -> music.songsList != null && music.songsList.size() == folder.list(
                (dir, file) -> !file.endsWith(".jpg")).length);
        return music;
    }

    /**
     * Writes size zero bytes so that file size drives the pane's sort. It then registers the
     * duration with ShadowMediaPlayer; the 0 in MediaInfo is the prepare delay, so prepare
     * finishes at once.
     */
    private void song(String name, int size, int duration) throws Exception {
        File file = new File(folder, name);
        FileOutputStream out = new FileOutputStream(file);
        out.write(new byte[size]);
        out.close();
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getPath()), new MediaInfo(duration, 0));
    }

    private static String text(MainMusicPlayer music, int id) {
        return ((TextView) music.findViewById(id)).getText().toString();
    }

    // idles the main looper in small steps until the condition holds (AsyncTasks finish on other threads)
    static void waitFor(Callable<Boolean> condition) throws Exception {
        // Runs up to 100 rounds. Each round moves fake time by 100 ms and sleeps 20 ms of real
        // time so background threads can run, which gives about 2 s of real time before the test
        // fails.
        for (int i = 0; i < 100; i++) {
            if (condition.call()) return;
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
        fail("timed out");
    }
}
