/*
 * Robolectric tests of the music library scan: setUp writes four tagged song files under the test
 * music folder, marks one sub-folder as excluded, starts StartActivity and waits for
 * MusicScanner.scanCompleted. The first test reads the sorted song, album, artist and folder lists
 * from GreenDAOHelper and MusicListBuilder; the second changes files on disk, triggers the rescan
 * from the settings view and checks what changed and what stayed. Each assertion relies on the
 * scan having finished, which is why setUp and the rescan both wait on the same flag.
 */
package app.contextmenu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.talrera.music.mp3.TestHost;
import com.talrera.music.mp3.R;
import com.talrera.music.mp3.object.data.db.GreenDAOHelper;
import com.talrera.music.mp3.object.playeritem.Folder;
import com.talrera.music.mp3.object.playeritem.JoinSongWithPlayList;
import com.talrera.music.mp3.object.playeritem.Playlist;
import com.talrera.music.mp3.object.playeritem.Song;
import com.talrera.music.mp3.object.playeritem.sorttype.SongSort;
import com.talrera.music.mp3.player.start.StartActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

import app.data.AppLocator;

/** The library scan at start and the rescan from settings fill the database that the lists read. */
@RunWith(RobolectricTestRunner.class)
public class MusicScannerTest {
    private Application app;
    private File music;
    private GreenDAOHelper db;
    private StartActivity activity;

    /** Four songs: one in a sub-folder, one in a folder the user hid; names in mixed case. */
    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        music = TestHost.musicFolder();
        // Titles, artists and albums mix upper and lower case so that sorting must ignore case;
        // the last number differs per song and drives the duration order.
        TestHost.makeSong(new File(music, "b.mp3"), "Banana", "Zed", "Yellow", 20);
        TestHost.makeSong(new File(music, "a.mp3"), "apple", "amy", "red", 12);
        TestHost.makeSong(new File(music, "sub/c.mp3"), "cherry", "Bob", "Dark", 15);
        TestHost.makeSong(new File(music, "hidden/d.mp3"), "date", "Cy", "Brown", 18);
        // The exclusion is saved before install and activity start, so the first scan already sees
        // it.
        FolderExclusions.addExcludedFolder(app, new File(music, "hidden").getPath());
        TestHost.install(app, music);
        activity = Robolectric.buildActivity(StartActivity.class).setup().get();
        db = AppLocator.getInstance().getGreenDAOHelper();
        // setUp fails here if the scan does not finish within the limit, rather than letting later
        // asserts read a half-filled database.
        assertTrue(TestHost.settleUntil(() -> MusicScanner.scanCompleted, 20));
    }

    @Test
    public void scanAtStartFillsSortedSongAlbumArtistAndFolderLists() {
        // All four files get rows, including the one in the excluded folder.
        assertEquals(4, db.getAllSongInTable().size());
        // The song lists hold three entries because the excluded song is left out; name order
        // ignores case: apple, Banana, cherry.
        assertEquals(List.of("apple", "Banana", "cherry"), map(db.getSongList(SongSort.NAME, true), s -> s.title));
        assertEquals(List.of("Zed", "Bob", "amy"), map(db.getSongList(SongSort.ARTIST, false), s -> s.artistName));
        // Duration descending: 20, 15, 12 gives Banana, cherry, apple.
        assertEquals(List.of("Banana", "cherry", "apple"), map(db.getSongList(SongSort.DURATION, false), s -> s.title));
        assertEquals(List.of("Dark", "red", "Yellow"), map(MusicListBuilder.getSortedAlbums(app), a -> a.getAlbumName()));
        assertEquals(List.of("amy", "Bob", "Zed"), map(MusicListBuilder.getSortedArtists(app), a -> a.getArtistName()));
        // The full folder list still names "hidden", but the included-folder list that follows
        // does not.
        assertEquals(List.of("hidden", "Music", "sub"), map(db.getFoldersList(), Folder::getName));
        assertEquals(List.of("Music", "sub"), map(db.getIncludeFolderNameASC(), Folder::getName));
        Folder music = db.getFolderByPath(this.music.getPath());
        // Songs of the sub-folder are not listed under its parent folder, so "Music" holds only
        // apple and Banana.
        assertEquals(List.of("apple", "Banana"), map(db.getSongListInFolder(music.getId(), SongSort.NAME, true), s -> s.title));
        // The excluded song's row is stored with its exclude flag set instead of being skipped.
        assertTrue(db.getSongByPath(new File(this.music, "hidden/d.mp3").getPath()).getExclude());
    }

    @Test
    public void rescanFromSettingsDropsGoneFilesListsNewOnesAndKeepsSongIds() throws Exception {
        // Banana is put in playlist "Mix" to check that the rescan keeps its row id and with it
        // the playlist link.
        Song banana = db.getSongByPath(new File(music, "b.mp3").getPath());
        Playlist playlist = new Playlist();
        playlist.setPlaylistName("Mix");
        db.savePlayList(playlist, false);
        db.saveJoin(new JoinSongWithPlayList(null, banana.getId(), playlist.getId(), 1), false);
        assertTrue(new File(music, "sub/c.mp3").delete());
        TestHost.makeSong(new File(music, "e.mp3"), "elder", "Eve", "Green", 10);

        // The flag is reset before the click, so the wait below sees the rescan finishing and not
        // the first scan.
        MusicScanner.scanCompleted = false;
        activity.findViewById(R.id.bestplayer_ll_settings_rescan_music).performClick();
        assertTrue(TestHost.settleUntil(() -> MusicScanner.scanCompleted, 20));

        // Still four rows: cherry's file was deleted and elder was added.
        assertEquals(4, db.getAllSongInTable().size());
        assertTrue(map(db.getAllSongInTable(), s -> s.title).contains("elder"));
        assertFalse(map(db.getAllSongInTable(), s -> s.title).contains("cherry"));
        // Banana's row is matched by path and keeps its id, so the playlist still lists it.
        assertEquals(banana.getId(), db.getSongByPath(banana.getData()).getId());
        assertEquals(List.of("Banana"), map(db.getSongListOfPlaylist(playlist.getId(), SongSort.NAME, true), s -> s.title));
    }

    /**
     * Applies f to each item and keeps the input order, so order assertions compare directly.
     */
    private static <T, R> List<R> map(List<T> items, Function<T, R> f) {
        List<R> out = new ArrayList<>();
        for (T item : items) {
            out.add(f.apply(item));
        }
        return out;
    }
}
