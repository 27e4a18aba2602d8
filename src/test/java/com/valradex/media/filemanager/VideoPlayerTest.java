/*
 * Checks with Robolectric that VideoPlayer hands its VideoView the file named by the "PATH" extra,
 * by reading back the path of the URI the view was given.
 */
package com.valradex.media.filemanager;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.widget.VideoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class VideoPlayerTest {

    @Test
    public void playsTheFileGivenInItsPathExtra() {
        // The path holds both a space and a "#", so the check fails if either is escaped wrongly
        // or treated as a URI separator.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoPlayer.class)
                .putExtra("PATH", "/sdcard/Movies/clip #2.mp4");
        // setup() runs create, start and resume, so the view already has its URI when it is read.
        VideoPlayer player = Robolectric.buildActivity(VideoPlayer.class, intent).setup().get();

        VideoView videoView = (VideoView) player.findViewById(R.id.videoView);
        // a "#" in the name stays in the path, not cut off as a fragment
        assertEquals("/sdcard/Movies/clip #2.mp4", Uri.parse(shadowOf(videoView).getVideoURIString()).getPath());
    }
}
