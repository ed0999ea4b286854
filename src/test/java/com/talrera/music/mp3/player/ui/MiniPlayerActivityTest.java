/*
 * Opens MiniPlayerActivity with a VIEW intent for a 30-second tide.mp3 made just before, with the
 * music library installed first. It checks the title, artist, album and length labels, then the
 * elapsed time while playing and while paused. The 10-second skip and the play/pause icon
 * switching back and forth are checked last.
 */
package com.talrera.music.mp3.player.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import com.talrera.music.mp3.R;
import com.talrera.music.mp3.TabsDriver;
import com.talrera.music.mp3.TestHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/** The mini player: a VIEW intent for an audio file shows the song and plays it, with pause and skips. */
@RunWith(RobolectricTestRunner.class)
public class MiniPlayerActivityTest {

    @Test
    public void showsTheOpenedSongAndControlsIt() throws Exception {
        File song = TestHost.makeSong(new File(TestHost.musicFolder(), "tide.mp3"), "Tide", "Dee Moss", "Coast", 30);
        TestHost.install(RuntimeEnvironment.getApplication(), TestHost.musicFolder());
        MiniPlayerActivity mini = Robolectric.buildActivity(MiniPlayerActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.fromFile(song))).setup().get();
        // The pause icon means playback has started; this first wait gets the largest bound in the
        // file.
        assertTrue(TestHost.settleUntil(() -> TabsDriver.icon(mini, R.id.play_play) == R.drawable.ic_pause_cut, 20));
        // The title label shows the file name, not the tag title Tide.
        assertEquals("tide.mp3", text(mini, R.id.tvTitle));
        assertEquals("Dee Moss", text(mini, R.id.tvArtist));
        assertEquals("Coast", text(mini, R.id.tv_album));
        // The 30 seconds passed to makeSong show as 00:30.
        assertEquals("00:30", text(mini, R.id.play_total_time));
        TextView elapsed = mini.findViewById(R.id.play_elapsed_time);
        // Playback must reach 00:02 before the test pauses it.
        assertTrue(TestHost.settleUntil(() -> "00:02".contentEquals(elapsed.getText()), 5));

        TabsDriver.click(mini.findViewById(R.id.play_play));
        assertEquals(R.drawable.ic_play_cut, TabsDriver.icon(mini, R.id.play_play));
        CharSequence paused = elapsed.getText().toString();
        // A condition that is never true just lets a bound of 2 pass, during which the paused time
        // must not move.
        TestHost.settleUntil(() -> false, 2);
        assertEquals(paused, elapsed.getText().toString());
        TabsDriver.click(mini.findViewById(R.id.iv_next10));
        // Skipping adds ten seconds to the paused time: "00:02" gives substring(3) = "02", 2 + 10
        // = 12, so "00:12" is expected.
        assertEquals("00:" + (Integer.parseInt(paused.toString().substring(3)) + 10), elapsed.getText().toString());

        TabsDriver.click(mini.findViewById(R.id.play_play));
        assertEquals(R.drawable.ic_pause_cut, TabsDriver.icon(mini, R.id.play_play));
    }

    /**
     * Text of the TextView with the given id in mini.
     */
    private static String text(MiniPlayerActivity mini, int id) {
        return ((TextView) mini.findViewById(id)).getText().toString();
    }
}
