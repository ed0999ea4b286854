/*
 * Robolectric tests that start the app through TabsDriver, open an item's more-button menu on the
 * Albums, Artists or Folders tab, pick an action and wait until the queue, the list or the
 * database shows the result. Each test starts its own StartActivity and checks queue titles in
 * order, the texts shown in the tab, or song rows. The qualifiers fix a 360dp by 640dp xhdpi
 * screen, so each run lays out the lists on the same screen size.
 */
package app.contextmenu;

import static org.junit.Assert.assertEquals;

import android.view.View;

import com.talrera.music.mp3.R;
import com.talrera.music.mp3.TabsDriver;
import com.talrera.music.mp3.player.album.AlbumFragment;
import com.talrera.music.mp3.player.artist.ArtistFragment;
import com.talrera.music.mp3.player.folder.FolderFragment;
import com.talrera.music.mp3.player.song.SongsFragment;
import com.talrera.music.mp3.player.start.StartActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.Collections;

import app.data.AppLocator;

/** The album, artist and folder menus (ContextMenu) and what ItemActionHandler does for them. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ItemActionHandlerTest {

    /**
     * Playing album "Dawn" must queue exactly its two songs, in the order asserted below.
     */
    @Test
    public void playingAnAlbumQueuesItsSongs() throws Exception {
        StartActivity activity = TabsDriver.start();
        View tab = TabsDriver.showTab(activity, TabsDriver.ALBUMS, AlbumFragment.class);
        TabsDriver.menu(tab, "Dawn", R.id.bestplayer_ib_item_album_more_list, R.id.bestplayer_pw_play);
        // The exact order is compared only after the queue has become non-empty.
        TabsDriver.await(() -> !TabsDriver.queueTitles().isEmpty());

        assertEquals(Arrays.asList("Afternoon Rain", "Morning Light"), TabsDriver.queueTitles());
    }

    /**
     * River Song is played first, so the artist's songs must be added behind an existing queue
     * instead of replacing it.
     */
    @Test
    public void addingAnArtistToTheQueueAppendsTheirSongs() throws Exception {
        StartActivity activity = TabsDriver.start();
        TabsDriver.play(TabsDriver.fragment(activity, SongsFragment.class).getView(), "River Song");
        View tab = TabsDriver.showTab(activity, TabsDriver.ARTISTS, ArtistFragment.class);
        TabsDriver.menu(tab, "Ana Ray", R.id.bestplayer_ib_item_artist_more,
                R.id.bestplayer_pw_add_to_queue);
        // The wait ends once Morning Light is fourth, i.e. both of the artist's songs sit behind
        // Night Drive and River Song.
        TabsDriver.await(() -> TabsDriver.queueTitles().indexOf("Morning Light") == 3);

        assertEquals(Arrays.asList("Night Drive", "River Song", "Afternoon Rain", "Morning Light"),
                TabsDriver.queueTitles());
    }

    /**
     * Renaming "Dawn" to "Dusk" must change both the album list and the songs' rows.
     */
    @Test
    public void renamingAnAlbumRenamesItOnItsSongs() throws Exception {
        StartActivity activity = TabsDriver.start();
        View tab = TabsDriver.showTab(activity, TabsDriver.ALBUMS, AlbumFragment.class);
        TabsDriver.menu(tab, "Dawn", R.id.bestplayer_ib_item_album_more_list, R.id.bestplayer_pw_rename);
        TabsDriver.confirm("Dusk");
        TabsDriver.await(() -> TabsDriver.withText(tab, "Dusk") != null);

        // Album names stay in the order Dusk, Roads, Waters after the rename.
        assertEquals(Arrays.asList("Dusk", "Roads", "Waters"),
                TabsDriver.texts(tab, R.id.bestplayer_tv_item_album_name));
        // Both songs of the album now carry the new album name in the database.
        assertEquals(2, AppLocator.getInstance().getGreenDAOHelper().getAllSongInAlbum("Dusk").size());
    }

    /**
     * Deleting folder "rock" needs a confirmation and a granted system request before files and
     * rows go.
     */
    @Test
    public void deletingAFolderDeletesItsFilesAndRows() throws Exception {
        StartActivity activity = TabsDriver.start();
        View tab = TabsDriver.showTab(activity, TabsDriver.FOLDERS, FolderFragment.class);
        TabsDriver.menu(tab, "rock", R.id.bestplayer_ib_item_folder_more, R.id.bestplayer_pw_delete);
        // A null text confirms the dialog without typing anything.
        TabsDriver.confirm(null);
        TabsDriver.answerRequest(activity, true);
        View songs = TabsDriver.fragment(activity, SongsFragment.class).getView();
        // Both the folder row and its song Night Drive must disappear before the lists are
        // checked.
        TabsDriver.await(() -> TabsDriver.withText(tab, "rock") == null
                && TabsDriver.withText(songs, "Night Drive") == null);

        // Only "Music" is left in the folder list, and the Songs tab keeps the other three songs.
        assertEquals(Collections.singletonList("Music"),
                TabsDriver.texts(tab, R.id.bestplayer_tv_item_folder_title));
        assertEquals(Arrays.asList("Afternoon Rain", "Morning Light", "River Song"),
                TabsDriver.texts(songs, R.id.bestplayer_tv_item_song_title));
    }
}
