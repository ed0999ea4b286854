/*
 * Writes two songs, given lengths of 10 and 32, installs the host, and waits until both are
 * listed. It then opens the short-song scan screen from settings, picks the 30-second option, and
 * runs the scan. The scan screen's result code is handed back to the start activity. Finally the
 * test checks the settings label and that only the 32-length song remains in the songs tab.
 */
package com.talrera.music.mp3.player.config;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.view.View;
import android.widget.TextView;

import com.talrera.music.mp3.R;
import com.talrera.music.mp3.TabsDriver;
import com.talrera.music.mp3.TestHost;
import com.talrera.music.mp3.player.song.SongsFragment;
import com.talrera.music.mp3.player.start.StartActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.util.Arrays;

/** Short-song scan job: the length chosen in the scan screen hides the shorter songs from the lists. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ScanShortSongActivityTest {

    @Test
    public void scanHidesTheSongsShorterThanTheChosenLength() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File folder = TestHost.musicFolder();
        TestHost.makeSong(new File(folder, "jingle.mp3"), "Jingle", "Ana Ray", "Dawn", 10);
        TestHost.makeSong(new File(folder, "long.mp3"), "Long Road", "Ben Cole", "Waters", 32);
        // Both songs are written before install, so the first start can list them both.
        TestHost.install(app, folder);
        StartActivity activity = Robolectric.buildActivity(StartActivity.class).setup().get();
        View songs = TabsDriver.fragment(activity, SongsFragment.class).getView();
        // This two-row baseline proves that the single row found later comes from the scan, not
        // from a song that never loaded.
        TestHost.settleUntil(() -> TabsDriver.texts(songs, R.id.bestplayer_tv_item_song_title).size() == 2, 10);

        View settings = TabsDriver.showTab(activity, TabsDriver.SETTINGS, ConfigFragment.class);
        TabsDriver.click(settings.findViewById(R.id.rl_item_hide_short_song));
        ShadowActivity.IntentForResult request = Shadows.shadowOf(activity).getNextStartedActivityForResult();
        ActivityController<ScanShortSongActivity> scan = Robolectric.buildActivity(ScanShortSongActivity.class, request.intent).setup();
        // The 30-second option is chosen before the scan starts.
        TabsDriver.click(scan.get().findViewById(R.id.bestplayer_ll30SecSongs));
        TextView start = scan.get().findViewById(R.id.bestplayer_tvScanMedia);
        // The same label is clicked twice: once to start the scan, and again after it reads
        // "Done", before the scan screen's result code is read.
        TabsDriver.click(start);
        TestHost.settleUntil(() -> "Done".contentEquals(start.getText()), 10);
        TabsDriver.click(start);
        // Whatever result code the scan screen set is passed on, with no data intent.
        Shadows.shadowOf(activity).receiveResult(request.intent, Shadows.shadowOf(scan.get()).getResultCode(), null);
        // The condition is never true, so queued work runs for the whole limit before the settings
        // label is read.
        TestHost.settleUntil(() -> false, 1);

        assertEquals("Hiding songs shorter than 30 seconds",
                ((TextView) settings.findViewById(R.id.bestplayer_tv_hide_short_time)).getText().toString());
        View songsTab = TabsDriver.showTab(activity, TabsDriver.SONGS, SongsFragment.class);
        // Waits until exactly one row remains; the next assertion then checks which row it is.
        TestHost.settleUntil(() -> TabsDriver.texts(songsTab, R.id.bestplayer_tv_item_song_title).size() == 1, 5);
        assertEquals(Arrays.asList("Long Road"), TabsDriver.texts(songsTab, R.id.bestplayer_tv_item_song_title));
    }
}
