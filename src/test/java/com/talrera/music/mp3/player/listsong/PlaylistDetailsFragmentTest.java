/*
 * Covers a playlist's details screen: filling it from the songs list and from the add-songs
 * screen, reordering and removing rows, playing from it, and the add screen's handling of a
 * playlist that no longer exists. Tests go through StartActivity and its tabs via TabsDriver.
 * Activities the app starts are run by hand with next(), and TestHost.settleUntil polls for
 * asynchronous results. The GreenDAO helper from AppLocator is used both to seed playlists
 * directly and to check what was stored.
 */
package com.talrera.music.mp3.player.listsong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.talrera.music.mp3.R;
import com.talrera.music.mp3.TabsDriver;
import com.talrera.music.mp3.TestHost;
import com.talrera.music.mp3.object.data.db.GreenDAOHelper;
import com.talrera.music.mp3.object.playeritem.JoinSongWithPlayList;
import com.talrera.music.mp3.object.playeritem.Playlist;
import com.talrera.music.mp3.player.listsong.add2list.AddSong2PlaylistActivity;
import com.talrera.music.mp3.player.listsong.add2list.AddSongFromPlaylistActivity;
import com.talrera.music.mp3.player.song.SongAdapter;
import com.talrera.music.mp3.player.song.SongsFragment;
import com.talrera.music.mp3.player.start.StartActivity;
import com.talrera.music.mp3.service.PlayerServiceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;

import app.data.AppLocator;

/** A playlist's songs: added from the songs list and the add-songs screen, reordered, removed, played. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PlaylistDetailsFragmentTest {
    private StartActivity activity;
    /**
     * Fetched after the activity starts so it is the helper the running app uses.
     */
    private GreenDAOHelper db;

    private void start() throws Exception {
        activity = TabsDriver.start();
        db = AppLocator.getInstance().getGreenDAOHelper();
    }

    /** Runs the activity the app started last, as the system would. */
    private static <T extends Activity> T next(Class<T> type) throws Exception {
        // Takes the oldest pending start request and fails if it is for another class.
        Intent intent = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        T started = Robolectric.buildActivity(type, intent).setup().get();
        // The condition never holds, so this simply lets pending work run for the whole limit of
        // 1.
        TestHost.settleUntil(() -> false, 1);
        return started;
    }

    /** Opens the playlist from the Playlists tab and returns its details screen. */
    private View openDetails() throws Exception {
        TabsDriver.showTab(activity, TabsDriver.PLAYLISTS);
        // Expects a playlist named "Road trip" to exist already; both callers create it first.
        TabsDriver.clickText(TabsDriver.fragment(activity, PlaylistFragment.class).getView(), "Road trip");
        return TabsDriver.fragment(activity, PlaylistDetailsFragment.class).getView();
    }

    private static List<String> titles(View root) {
        return TabsDriver.texts(root, R.id.bestplayer_tv_item_song_title);
    }

    @Test
    public void songsAddedFromTheSongsListAndTheAddSongsScreen() throws Exception {
        start();
        View songs = TabsDriver.fragment(activity, SongsFragment.class).getView();
        TabsDriver.menu(songs, "River Song", R.id.bestplayer_ib_item_song_more, R.id.bestplayer_pw_song_add_playlist);
        AddSong2PlaylistActivity choose = next(AddSong2PlaylistActivity.class);
        TabsDriver.click(choose.findViewById(R.id.bestplayer_fab_create_playlist));
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        dialog.getInputEditText().setText("Road trip");
        TabsDriver.click(dialog.getActionButton(DialogAction.POSITIVE));
        TabsDriver.clickText(choose.getWindow().getDecorView(), "Road trip");
        TabsDriver.click(choose.findViewById(R.id.iv_bt_accept));
        // Accepting on the chooser adds River Song to the newly created playlist and closes the
        // chooser.
        assertTrue(choose.isFinishing());

        View details = openDetails();
        assertTrue(TestHost.settleUntil(() -> titles(details).equals(List.of("River Song")), 5));
        TabsDriver.click(details.findViewById(R.id.bestplayer_ib_pl_detail_add));
        AddSongFromPlaylistActivity add = next(AddSongFromPlaylistActivity.class);
        View screen = add.getWindow().getDecorView();
        // The add screen offers only the songs not yet in the playlist: three of the four, without
        // River Song.
        assertEquals(List.of("Afternoon Rain", "Morning Light", "Night Drive"), titles(screen));
        TabsDriver.clickText(screen, "Night Drive");
        TabsDriver.clickText(screen, "Afternoon Rain");
        TabsDriver.click(add.findViewById(R.id.iv_bt_accept));
        assertTrue(TestHost.settleUntil(add::isFinishing, 5));
        assertTrue(TestHost.settleUntil(() -> titles(details).size() == 3, 5));
        // The database holds all three songs, not just the rows on screen.
        assertEquals(3, db.getPlaylistByName("Road trip").getSongShowInPlaylist().size());
    }

    @Test
    public void songsReorderedRemovedAndPlayed() throws Exception {
        start();
        Playlist playlist = new Playlist();
        playlist.setPlaylistName("Road trip");
        db.savePlayList(playlist, true);
        for (String name : new String[]{"morning", "river", "rock/night"}) {
            String path = new File(TestHost.musicFolder(), name + ".mp3").getPath();
            // Each join takes the playlist's current highest position plus one, so the songs are
            // stored in loop order: Morning, River, Night.
            db.saveJoin(new JoinSongWithPlayList(null, db.getSongByPath(path).getId(), playlist.getId(),
                    db.getMaxPosOfPlaylist(playlist.getId()) + 1), true);
        }
        View details = openDetails();
        assertTrue(TestHost.settleUntil(() -> titles(details).size() == 3, 5));
        assertEquals(List.of("Morning Light", "River Song", "Night Drive"), titles(details));
        RecyclerView list = details.findViewById(R.id.bestplayer_rv_pl_detail);
        // Moves row 0 to position 2 through the drag callback directly, as a finished drag would,
        // without simulating touches.
        new ItemTouchCallback((SongAdapter) list.getAdapter()).onMove(list,
                list.findViewHolderForAdapterPosition(0), list.findViewHolderForAdapterPosition(2));

        // In the details list this menu item takes Night Drive out of the playlist, as the wait
        // below shows; River Song before Morning Light is the order left by the move.
        TabsDriver.menu(details, "Night Drive", R.id.bestplayer_ib_item_song_more, R.id.bestplayer_pw_song_add_playlist);
        assertTrue(TestHost.settleUntil(() -> titles(details).equals(List.of("River Song", "Morning Light")), 5));

        TabsDriver.clickText(details, "Morning Light");
        TestHost.deliverServiceIntents(RuntimeEnvironment.getApplication());
        // The click starts playback only after the service receives the intents the app sent.
        assertTrue(TestHost.settleUntil(() -> "Morning Light".equals(PlayerServiceManager.getCurrentSong().getTitle()), 5));
        // The queue is the playlist in its reordered form.
        assertEquals(List.of("River Song", "Morning Light"), TabsDriver.queueTitles());
    }

    @Test
    public void addingADeletedPlaylistToAnotherShowsTheFailMessageAndCloses() throws Exception {
        start();
        Playlist playlist = new Playlist();
        playlist.setPlaylistName("Road trip");
        db.savePlayList(playlist, true);
        // The id stays on the Java object after the row is deleted, so the intent carries an id
        // that no longer resolves.
        db.deletePlayList(playlist.getId());
        Intent intent = new Intent(activity, AddSong2PlaylistActivity.class).putExtra("PLAYLIST_ID", playlist.getId());
        AddSong2PlaylistActivity choose = Robolectric.buildActivity(AddSong2PlaylistActivity.class, intent).setup().get();
        // The chooser gives up at once: it shows the failure toast and finishes during setup.
        assertEquals(activity.getString(R.string.bestplayer_add_song2playlist_fail), ShadowToast.getTextOfLatestToast());
        assertTrue(choose.isFinishing());
    }
}
