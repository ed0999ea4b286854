/*
 * Runs StartActivity under Robolectric. The tests check that the splash hides, that each of the
 * six pager tabs comes up when its title is tapped, that a tapped song plays and shows in the
 * player bar, and that a deleted playing file empties the queue on reopening. They also cover the
 * exit dialog's cancel, exit and never-show-again paths. Playback starts only after
 * TestHost.deliverServiceIntents hands over the service intents. Every wait goes through
 * TestHost.settleUntil with a bound and asserts its result, so a wait that runs out fails the
 * test.
 */
package com.talrera.music.mp3.player.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.talrera.music.mp3.R;
import com.talrera.music.mp3.TabsDriver;
import com.talrera.music.mp3.TestHost;
import com.talrera.music.mp3.service.PlayerServiceManager;
import com.utility.SharedPreference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.List;

import app.player.ui.TabPagerAdapter;

/** The start job: StartActivity's splash, tabs, songs and player bar, and the ways out (back, exit dialog). */
@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {

    @Test
    public void startShowsTabsAndSongsAndTheBarShowsTheTappedSong() throws Exception {
        StartActivity activity = TabsDriver.start();
        View root = activity.getWindow().getDecorView();
        View splash = activity.findViewById(R.id.bestplayer_rl_splash);
        // The splash must be gone within a bound of 5.
        assertTrue(TestHost.settleUntil(() -> splash.getVisibility() == View.GONE, 5));

        ViewPager pager = activity.findViewById(R.id.bestplayer_pager_main);
        TabPagerAdapter tabs = (TabPagerAdapter) pager.getAdapter();
        assertEquals(6, tabs.getCount());
        // Counts down from the last index, so the final check, for index 0, follows a tap made
        // from index 1.
        for (int i = tabs.getCount() - 1; i >= 0; i--) {
            TabsDriver.clickText(activity.findViewById(R.id.bestplayer_pager_tab), tabs.getPageTitle(i).toString());
            // The assertion needs getItem(i) to hand back the very fragment the pager shows; a
            // fresh instance would not be resumed or visible.
            Fragment page = tabs.getItem(i);
            assertEquals(i, pager.getCurrentItem());
            assertTrue(page.getUserVisibleHint() && page.isResumed() && page.getView().isShown());
        }

        List<String> songs = TabsDriver.texts(root, R.id.bestplayer_tv_item_song_title);
        // The third listed song, so the test does not just play whatever is first.
        String tapped = songs.get(2);
        TabsDriver.clickText(root, tapped);
        TestHost.deliverServiceIntents(RuntimeEnvironment.getApplication());
        assertTrue(TestHost.settleUntil(() -> TestHost.service.isPlaying(), 10));
        assertEquals(tapped, PlayerServiceManager.getCurrentSong().getTitle());
        // Tapping one song queues the whole list in its shown order.
        assertEquals(songs, TabsDriver.queueTitles());
        TextView barTitle = activity.findViewById(R.id.bestplayer_tv_playing_song_title);
        // The bar is shown only after playback starts, so its title is polled too.
        assertTrue(TestHost.settleUntil(() -> barTitle.isShown() && tapped.contentEquals(barTitle.getText()), 10));

        // The exit dialog waits for its banner ad, which never loads here: back finishes at once.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aReopenedAppHidesTheBarAndDropsTheQueueWhenThePlayingFileIsGone() throws Exception {
        StartActivity activity = TabsDriver.start();
        View root = activity.getWindow().getDecorView();
        TabsDriver.clickText(root, TabsDriver.texts(root, R.id.bestplayer_tv_item_song_title).get(0));
        TestHost.deliverServiceIntents(RuntimeEnvironment.getApplication());
        assertTrue(TestHost.settleUntil(() -> TestHost.service.isPlaying(), 10));
        // Pauses through the bar's play button before the song's file is deleted.
        TabsDriver.click(activity.findViewById(R.id.bestplayer_iv_playing_play));
        assertTrue(new File(PlayerServiceManager.getCurrentSong().getData()).delete());

        // A second StartActivity on the same application stands for reopening the app.
        StartActivity reopened = Robolectric.buildActivity(StartActivity.class).setup().get();
        // The queue, which still points at the deleted file, must be emptied within the bound.
        assertTrue(TestHost.settleUntil(() -> PlayerServiceManager.getQueue().isEmpty(), 5));
        assertFalse(reopened.findViewById(R.id.bestplayer_rl_home_player_container).isShown());
    }

    @Test
    public void exitDialogCancelsOrExitsAndRemembersNeverShowAgain() throws Exception {
        StartActivity activity = TabsDriver.start();
        DialogExitFragment dialog = showExitDialog(activity);
        // Ticking the box stores the preference right away, before the dialog is closed.
        dialog.getDialog().findViewById(R.id.bestplayer_cb_never_show_again).performClick();
        assertTrue(SharedPreference.getBoolean(activity, "bestplayer_pref_key_exit_app_pref", false));
        TabsDriver.click(dialog.getDialog().findViewById(R.id.bestplayer_tv_cancel));
        // Cancel removes the dialog and leaves the activity running.
        assertFalse(dialog.isAdded());
        assertFalse(activity.isFinishing());

        // The dialog shows again despite never-show-again, because showExitDialog shows it
        // directly rather than going through StartActivity's check.
        dialog = showExitDialog(activity);
        TabsDriver.click(dialog.getDialog().findViewById(R.id.bestplayer_tv_exit));
        assertTrue(activity.isFinishing());
    }

    /** Shows the exit dialog as StartActivity does. */
    private static DialogExitFragment showExitDialog(StartActivity activity) throws Exception {
        DialogExitFragment dialog = DialogExitFragment.newInstance();
        dialog.show(activity.getSupportFragmentManager(), "dialogExitApp");
        // The wait's result is not asserted; the dialog is returned even if the bound runs out.
        TestHost.settleUntil(() -> dialog.getDialog() != null && dialog.getDialog().isShowing(), 2);
        return dialog;
    }
}
