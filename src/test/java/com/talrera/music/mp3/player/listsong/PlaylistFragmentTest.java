/*
 * Tests the Playlists tab of the start activity: creating, renaming and deleting a user playlist
 * with the name rules its dialogs enforce, and the built-in lists that playback and favorites
 * fill. Dialogs are driven through the latest MaterialDialog, toasts are read from ShadowToast,
 * and asynchronous list updates are awaited with TestHost.settleUntil. Names and counts are
 * checked both on screen and, for deletion, in the GreenDAO store.
 */
package com.talrera.music.mp3.player.listsong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.talrera.music.mp3.R;
import com.talrera.music.mp3.TabsDriver;
import com.talrera.music.mp3.TestHost;
import com.talrera.music.mp3.player.song.SongsFragment;
import com.talrera.music.mp3.player.start.StartActivity;
import com.talrera.music.mp3.service.PlayerServiceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import app.data.AppLocator;

/** The Playlists tab of StartActivity: create, rename and delete a playlist; the built-in lists. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PlaylistFragmentTest {
    private StartActivity activity;
    private View tab;

    private void start() throws Exception {
        activity = TabsDriver.start();
        TabsDriver.showTab(activity, TabsDriver.PLAYLISTS);
        // The fragment's view is read after the tab is shown, so names() sees that tab.
        tab = TabsDriver.fragment(activity, PlaylistFragment.class).getView();
    }

    /** Types the name into the dialog the app shows last and taps its positive button. */
    private static MaterialDialog enter(String name) throws Exception {
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        dialog.getInputEditText().setText(name);
        TabsDriver.click(dialog.getActionButton(DialogAction.POSITIVE));
        // The dialog is returned so the caller can check whether it stayed open.
        return dialog;
    }

    private List<String> names() {
        return TabsDriver.texts(tab, R.id.bestplayer_tv_playlist_name);
    }

    @Test
    public void createRenameAndDeletePlaylist() throws Exception {
        start();
        TabsDriver.click(activity.fabCreatePlaylist.findViewById(R.id.bestplayer_fab_add_playlist));
        // A name of only spaces is refused with the empty-name toast and the dialog stays up.
        MaterialDialog dialog = enter("  ");
        assertEquals(activity.getString(R.string.bestplayer_msg_name_empty), ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        enter("Road trip");
        assertFalse(dialog.isShowing());
        assertTrue(TestHost.settleUntil(() -> names().equals(List.of("Road trip")), 5));
        TabsDriver.click(activity.fabCreatePlaylist.findViewById(R.id.bestplayer_fab_add_playlist));
        // Entering a name that is already used keeps the dialog open and shows the name-exists
        // toast; the negative button then dismisses it.
        assertTrue(enter("Road trip").isShowing());
        assertEquals(activity.getString(R.string.bestplayer_msg_name_exist), ShadowToast.getTextOfLatestToast());
        TabsDriver.click(((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.NEGATIVE));

        TabsDriver.menu(tab, "Road trip", R.id.bestplayer_ib_item_playlist_more, R.id.bestplayer_pw_rename);
        enter("Night songs");
        assertTrue(TestHost.settleUntil(() -> names().equals(List.of("Night songs")), 5));

        TabsDriver.menu(tab, "Night songs", R.id.bestplayer_ib_item_playlist_more, R.id.bestplayer_pw_delete);
        // The delete menu asks for confirmation, which the positive button gives.
        TabsDriver.click(((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE));
        assertTrue(TestHost.settleUntil(() -> names().isEmpty(), 5));
        assertTrue(AppLocator.getInstance().getGreenDAOHelper().getPlaylistQuickly().isEmpty());
    }

    @Test
    public void builtInListsShowTheirSongsWithCounts() throws Exception {
        activity = TabsDriver.start();
        View songs = TabsDriver.fragment(activity, SongsFragment.class).getView();
        play(songs, "Afternoon Rain");
        // A play counts once more than half the song (8 s) has been heard; the app measures it by the wall clock.
        Thread.sleep(4500);
        // Starting River Song right away leaves it short of a counted play, while Afternoon Rain
        // reached one during the sleep.
        play(songs, "River Song");
        TabsDriver.menu(songs, "Night Drive", R.id.bestplayer_ib_item_song_more, R.id.bestplayer_pw_song_add_favorite);

        TabsDriver.showTab(activity, TabsDriver.PLAYLISTS);
        tab = TabsDriver.fragment(activity, PlaylistFragment.class).getView();
        // Before the smart-playlist button is pressed, only Favorites is listed.
        assertEquals(List.of("Favorites"), names());
        TabsDriver.click(activity.fabCreatePlaylist.findViewById(R.id.bestplayer_fab_smart_playlist));
        assertTrue(TestHost.settleUntil(() -> TabsDriver.texts(tab, R.id.bestplayer_tv_playlist_info)
                .equals(List.of("1 song", "4 songs", "1 song", "2 songs")), 5));
        assertEquals(List.of("Favorites", "Recently added", "Most played", "Recently played"), names());

        TabsDriver.clickText(tab, "Recently played");
        View details = TabsDriver.fragment(activity, PlaylistDetailsFragment.class).getView();
        assertTrue(TestHost.settleUntil(() -> TabsDriver.texts(details, R.id.bestplayer_tv_item_song_title)
                .equals(List.of("River Song", "Afternoon Rain")), 5));
    }

    /**
     * Clicks a song, hands the service its intents, then waits until that song is current.
     */
    private static void play(View songs, String title) throws Exception {
        TabsDriver.clickText(songs, title);
        TestHost.deliverServiceIntents(RuntimeEnvironment.getApplication());
        assertTrue(TestHost.settleUntil(() -> title.equals(PlayerServiceManager.getCurrentSong().getTitle()), 5));
    }
}
