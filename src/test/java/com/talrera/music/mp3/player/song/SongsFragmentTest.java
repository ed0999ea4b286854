/*
 * Drives the Songs tab of a started StartActivity under Robolectric and compares the song titles
 * it lists. Each test calls start() first, which fills the activity and tab fields that titles()
 * and the clicks then use. After a sort choice or a search text change the list updates later, so
 * TabsDriver.await waits for the expected shape before the full comparison. The last two tests use
 * multi-select mode, checking the selection counter, the player service's queue, a warning toast
 * and the absence of a dialog.
 */
package com.talrera.music.mp3.player.song;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;

import com.talrera.music.mp3.R;
import com.talrera.music.mp3.TabsDriver;
import com.talrera.music.mp3.TestHost;
import com.talrera.music.mp3.player.start.StartActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

/** The Songs tab: its list, sorting and searching it and the multi-select actions. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class SongsFragmentTest {
    /**
     * Set by start(); null until a test has called it.
     */
    private StartActivity activity;
    /**
     * Root view of the SongsFragment inside activity, under which every lookup and click in these
     * tests happens.
     */
    private View tab;

    private void start() throws Exception {
        activity = TabsDriver.start();
        tab = TabsDriver.fragment(activity, SongsFragment.class).getView();
    }

    /**
     * Title texts of the song rows under tab, in the order TabsDriver.texts returns them.
     */
    private List<String> titles() {
        return TabsDriver.texts(tab, R.id.bestplayer_tv_item_song_title);
    }

    @Test
    public void sortByDurationReordersTheList() throws Exception {
        start();
        // The starting order, alphabetical by title, which the sort must change.
        assertEquals(Arrays.asList("Afternoon Rain", "Morning Light", "Night Drive", "River Song"), titles());

        TabsDriver.click(tab.findViewById(R.id.bestplayer_btn_sort_list));
        TabsDriver.click(TabsDriver.popup().findViewById(R.id.bestplayer_rb_sort_duration));
        // Row 2 turning into River Song marks that the re-sort has landed; comparing at once could
        // still see the old order.
        TabsDriver.await(() -> titles().get(2).equals("River Song"));

        // Sorting by duration only swaps the last two rows.
        assertEquals(Arrays.asList("Afternoon Rain", "Morning Light", "River Song", "Night Drive"), titles());
    }

    @Test
    public void searchShowsTheMatchingTitlesOnly() throws Exception {
        start();
        TabsDriver.click(tab.findViewById(R.id.bestplayer_ib_song_search));
        EditText box = tab.findViewById(R.id.bestplayer_actv_song_search_track);
        // The mixed case still finds River Song, so the match ignores case.
        box.setText("rIVer");
        TabsDriver.await(() -> titles().size() == 1);
        assertEquals(Arrays.asList("River Song"), titles());

        // Clearing the box must bring all four songs back.
        box.setText("");
        TabsDriver.await(() -> titles().size() == 4);
        assertEquals(4, titles().size());
    }

    @Test
    public void selectedSongsArePlayedTogether() throws Exception {
        start();
        // Turns on multi-select, so the row taps below select rows instead of playing them.
        TabsDriver.click(tab.findViewById(R.id.iv_mul_sel));
        TabsDriver.clickText(tab, "River Song");
        TabsDriver.clickText(tab, "Morning Light");
        // The counter shows the number of selected rows in brackets.
        assertEquals("[2]", TabsDriver.texts(tab, R.id.tv_num_sel).get(0));
        TabsDriver.click(tab.findViewById(R.id.iv_mul_act_play));
        // Hands the intents the play action sent to the player service to TestHost, before waiting
        // on TestHost.service.
        TestHost.deliverServiceIntents(activity.getApplication());
        TabsDriver.await(() -> TestHost.service.isPlaying());

        // River Song was tapped first, yet the queue follows list order, not tap order.
        assertEquals(Arrays.asList("Morning Light", "River Song"), TabsDriver.queueTitles());
        assertTrue(TestHost.service.isPlaying());
        // The counter is gone, so multi-select mode ended after the play action.
        assertTrue(TabsDriver.texts(tab, R.id.tv_num_sel).isEmpty());
    }

    @Test
    public void aSelectionHoldingThePlayingSongIsNotDeleted() throws Exception {
        start();
        TabsDriver.play(tab, "Morning Light");
        // The row ignores a second tap within 400 ms.
        Thread.sleep(400);
        // Selection mode is entered only after the song is playing, so the selection holds the
        // playing song.
        TabsDriver.click(tab.findViewById(R.id.iv_mul_sel));
        TabsDriver.clickText(tab, "Morning Light");
        TabsDriver.click(tab.findViewById(R.id.iv_mul_act_delete));

        // Deleting is refused with the warning toast, and no confirmation dialog opens.
        assertEquals(activity.getString(R.string.bestplayer_warning_del_playing_song),
                ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());
    }
}
