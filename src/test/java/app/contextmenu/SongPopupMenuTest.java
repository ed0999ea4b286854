/*
 * Robolectric tests of each action in the song menu of the Songs tab. start opens the app through
 * TabsDriver and keeps the tab view and the river.mp3 file; menu opens a song row's more button by
 * title and picks an item. Each test then checks what the action led to: the queue order, a toast,
 * a started intent, a dialog's texts or database rows read through db(). start must run first in
 * every test because menu and the checks use the fields it sets.
 */
package app.contextmenu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentUris;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;

import com.talrera.music.mp3.R;
import com.talrera.music.mp3.TabsDriver;
import com.talrera.music.mp3.TestHost;
import com.talrera.music.mp3.object.data.db.GreenDAOHelper;
import com.talrera.music.mp3.object.playeritem.Song;
import com.talrera.music.mp3.player.listsong.add2list.AddSong2PlaylistActivity;
import com.talrera.music.mp3.player.song.SongsFragment;
import com.talrera.music.mp3.player.start.StartActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;

import app.data.AppLocator;

/** The song menu of the Songs tab (SongPopupMenu): each action and what it leads to. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class SongPopupMenuTest {
    private StartActivity activity;
    private View tab;
    private File river;

    private void start() throws Exception {
        activity = TabsDriver.start();
        tab = TabsDriver.fragment(activity, SongsFragment.class).getView();
        // River Song's file, used for path lookups in the database.
        river = new File(TestHost.musicFolder(), "river.mp3");
    }

    /**
     * Opens the menu of the row whose title matches and clicks the given item.
     */
    private void menu(String title, int item) throws Exception {
        TabsDriver.menu(tab, title, R.id.bestplayer_ib_item_song_more, item);
    }

    /**
     * Read on each call from the locator, so it is the helper of the app that start launched.
     */
    private static GreenDAOHelper db() {
        return AppLocator.getInstance().getGreenDAOHelper();
    }

    /**
     * With Afternoon Rain playing, River Song moves to second place and the others follow in list
     * order.
     */
    @Test
    public void playNextPutsTheSongAfterThePlayingOneButNotThePlayingSongItself() throws Exception {
        start();
        TabsDriver.play(tab, "Afternoon Rain");
        menu("River Song", R.id.bestplayer_pw_song_play_next);
        assertEquals(Arrays.asList("Afternoon Rain", "River Song", "Morning Light", "Night Drive"),
                TabsDriver.queueTitles());

        // Play next on the playing song itself shows a toast and leaves the queue as it was.
        menu("Afternoon Rain", R.id.bestplayer_pw_song_play_next);
        assertEquals(activity.getString(R.string.bestplayer_msg_cannot_playnext_playing_song),
                ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("Afternoon Rain", "River Song", "Morning Light", "Night Drive"),
                TabsDriver.queueTitles());
    }

    /**
     * Morning Light is moved from its place to the end, not added a second time, so the queue
     * still has four songs.
     */
    @Test
    public void addToQueueMovesTheSongToTheEnd() throws Exception {
        start();
        TabsDriver.play(tab, "Afternoon Rain");
        menu("Morning Light", R.id.bestplayer_pw_add_song_to_queue);
        assertEquals(Arrays.asList("Afternoon Rain", "Night Drive", "River Song", "Morning Light"),
                TabsDriver.queueTitles());
    }

    @Test
    public void addToPlaylistAddsTheSongToTheChosenPlaylist() throws Exception {
        start();
        menu("River Song", R.id.bestplayer_pw_song_add_playlist);
        // The menu starts the playlist picker; the test builds that activity from the started
        // intent.
        Intent picked = Shadows.shadowOf(activity.getApplication()).getNextStartedActivity();
        AddSong2PlaylistActivity picker =
                Robolectric.buildActivity(AddSong2PlaylistActivity.class, picked).setup().get();
        View screen = picker.getWindow().getDecorView();
        // A new playlist "Road Trip" is created, awaited in the list, selected and accepted.
        TabsDriver.click(picker.findViewById(R.id.bestplayer_fab_create_playlist));
        TabsDriver.confirm("Road Trip");
        TabsDriver.await(() -> TabsDriver.withText(screen, "Road Trip") != null);
        TabsDriver.clickText(screen, "Road Trip");
        TabsDriver.click(picker.findViewById(R.id.iv_bt_accept));

        long song = db().getSongByPath(river.getPath()).getId();
        // The song's row must now be joined to the new playlist.
        assertTrue(db().isExistSongInPlayList(song, db().getPlaylistByName("Road Trip").getId()));
    }

    @Test
    public void renameRenamesTheFileOnceTheSystemAllowsIt() throws Exception {
        start();
        menu("River Song", R.id.bestplayer_pw_song_rename);
        // The new name "stream" renames the file only after the system request is granted.
        TabsDriver.confirm("stream");
        TabsDriver.answerRequest(activity, true);

        File renamed = new File(TestHost.musicFolder(), "stream.mp3");
        // The row found at the new path keeps its title, which comes from the tags and not from
        // the file name.
        assertEquals("River Song", db().getSongByPath(renamed.getPath()).getTitle());
    }

    @Test
    public void deleteRemovesTheFileAndTheRowOnlyOnceTheSystemAllowsIt() throws Exception {
        start();
        menu("River Song", R.id.bestplayer_pw_song_delete);
        TabsDriver.confirm(null);
        // A denied request must leave both the file and all four rows in place.
        TabsDriver.answerRequest(activity, false);
        assertTrue(river.exists());
        assertEquals(4, TabsDriver.texts(tab, R.id.bestplayer_tv_item_song_title).size());

        menu("River Song", R.id.bestplayer_pw_song_delete);
        TabsDriver.confirm(null);
        // Only after a granted request does the row go; the remaining three stay in title order.
        TabsDriver.answerRequest(activity, true);
        TabsDriver.await(() -> TabsDriver.texts(tab, R.id.bestplayer_tv_item_song_title).size() == 3);
        assertEquals(Arrays.asList("Afternoon Rain", "Morning Light", "Night Drive"),
                TabsDriver.texts(tab, R.id.bestplayer_tv_item_song_title));
    }

    @Test
    public void detailsShowTheTags() throws Exception {
        start();
        // The properties dialog shows title, album, artist and the full file path.
        menu("River Song", R.id.bestplayer_pw_song_properties);
        View details = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertEquals("River Song", TabsDriver.texts(details, R.id.bestplayer_tv_song_name).get(0));
        assertEquals("Waters", TabsDriver.texts(details, R.id.bestplayer_tv_album_name).get(0));
        assertEquals("Ben Cole", TabsDriver.texts(details, R.id.bestplayer_tv_artist_name).get(0));
        assertEquals(river.getPath(), TabsDriver.texts(details, R.id.bestplayer_tv_location).get(0));
    }

    @Test
    public void favouriteAddsTheSongToFavourites() throws Exception {
        start();
        menu("River Song", R.id.bestplayer_pw_song_add_favorite);
        assertTrue(db().isExistSongInFavorites(db().getSongByPath(river.getPath()).getId()));
    }

    @Test
    public void shareOffersTheFileThroughTheAppsProvider() throws Exception {
        start();
        menu("River Song", R.id.bestplayer_pw_share_song);
        Intent chooser = Shadows.shadowOf(activity.getApplication()).getNextStartedActivity();
        // The chooser wraps an ACTION_SEND intent whose stream is a content uri of the app's
        // provider, ending in external/Music/river.mp3.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(Uri.parse("content://com.talrera.music.mp3.provider/external/Music/river.mp3"),
                send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void setAsRingtoneMakesItTheDefaultRingtone() throws Exception {
        start();
        menu("River Song", R.id.bestplayer_pw_set_as_ringtone);
        Song song = db().getSongByPath(river.getPath());
        // The default ringtone must be the MediaStore audio uri with the song's cursor id
        // appended.
        assertEquals(ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, song.getCursorId()),
                RingtoneManager.getActualDefaultRingtoneUri(activity, RingtoneManager.TYPE_RINGTONE));
    }
}
