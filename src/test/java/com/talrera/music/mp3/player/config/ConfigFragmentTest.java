/*
 * Drives the settings tab of a running StartActivity through two flows and checks what the rest of
 * the app then shows. The first flow opens the tab-choice dialog, unticks one entry and confirms.
 * It then reads the page titles straight from the pager's adapter. The second flow adds an MP3 to
 * the music folder and indexes it, presses rescan in settings, and waits for the title to appear
 * in the songs list. Both flows judge the result from live views through the private helpers
 * listed and titles.
 */
package com.talrera.music.mp3.player.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.View;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import host.MediaStoreProvider;

/**
 * Settings job: the tabs chosen under "Tabs to show" are saved and the open app's pager is rebuilt with them; "Rescan
 * music" brings a new song into the open app's lists.
 */
@RunWith(RobolectricTestRunner.class)
public class ConfigFragmentTest {

    @Test
    public void hiddenTabLeavesThePager() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        TestHost.install(app, TestHost.musicFolder());
        // The host is installed with the music folder before the activity is built, so the
        // activity's first setup runs against the prepared host.
        ActivityController<StartActivity> start = Robolectric.buildActivity(StartActivity.class).setup();
        TestHost.settle(1);
        ViewPager pager = start.get().findViewById(R.id.bestplayer_pager_main);
        // Checking the default tab set first shows that the later assertion measures a change, not
        // a pager that was short from the start.
        assertEquals(Arrays.asList("Songs", "Albums", "Artists", "Playlists", "Folders", "Settings"), titles(pager));

        start.get().findViewById(R.id.bestplayer_ll_settings_hiden_tab).performClick();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        TestHost.settle(1);
        // The settle before this lets the dialog's rows be laid out;
        // findViewHolderForAdapterPosition returns null for a row that is not laid out. Position 1
        // is the second row, "Albums" in the default order.
        dialog.getRecyclerView().findViewHolderForAdapterPosition(1).itemView.performClick();
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        TestHost.settle(1);

        // Only the unticked entry is gone, and the other five keep their order.
        assertEquals(Arrays.asList("Songs", "Artists", "Playlists", "Folders", "Settings"), titles(pager));
        // Takes the activity through pause, stop and destroy before the test ends.
        start.pause().stop().destroy();
    }

    @Test
    public void rescanListsTheNewSongWithoutARestart() throws Exception {
        StartActivity activity = TabsDriver.start();
        // The song is written after the app has started and is put into the media store by hand,
        // so the app's own list has not seen it until the rescan.
        TestHost.makeSong(new File(TestHost.musicFolder(), "evening.mp3"), "Evening Star", "Dee Fox", "Dusk", 10);
        MediaStoreProvider.scanFolder(activity, TestHost.musicFolder());

        View settings = TabsDriver.showTab(activity, TabsDriver.SETTINGS, ConfigFragment.class);
        TabsDriver.click(settings.findViewById(R.id.bestplayer_ll_settings_rescan_music));
        TabsDriver.showTab(activity, TabsDriver.SONGS);
        // The wait uses the same check as the assertion, so the assertion fails cleanly if the
        // wait ran out.
        TabsDriver.await(() -> listed(activity));
        assertTrue(listed(activity));
    }

    /**
     * Finds the songs fragment by class and checks whether any row title equals "Evening Star"
     * exactly, since contains compares whole strings.
     */
    private static boolean listed(StartActivity activity) {
        View songs = TabsDriver.fragment(activity, SongsFragment.class).getView();
        return TabsDriver.texts(songs, R.id.bestplayer_tv_item_song_title).contains("Evening Star");
    }

    /**
     * Collects the tab names in pager order from the adapter's page titles; toString needs every
     * title to be non-null.
     */
    private static List<String> titles(ViewPager pager) {
        PagerAdapter adapter = pager.getAdapter();
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            titles.add(adapter.getPageTitle(i).toString());
        }
        return titles;
    }
}
