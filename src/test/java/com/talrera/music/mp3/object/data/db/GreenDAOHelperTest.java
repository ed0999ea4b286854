/*
 * Checks the database helper against three tagged MP3s that MusicScanner indexes before each test.
 * setUp writes a.mp3 and b.mp3 (album One) and x/c.mp3 (album Two) with TestHost, installs the
 * host over the Music folder, scans, and looks each song up by path into a, b and c. Every test
 * then works on that one helper and those three songs: playlist rows and their positions,
 * favourites and the order of the playlist list, history and play counts behind the built-in
 * lists, a repeated playlist name and a song of zero length.
 */
package com.talrera.music.mp3.object.data.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.talrera.music.mp3.TestHost;
import com.talrera.music.mp3.object.playeritem.JoinSongWithPlayList;
import com.talrera.music.mp3.object.playeritem.Playlist;
import com.talrera.music.mp3.object.playeritem.Song;
import com.talrera.music.mp3.object.playeritem.sorttype.PlaylistSort;
import com.talrera.music.mp3.object.playeritem.sorttype.SongSort;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.List;
import java.util.stream.Collectors;

import app.contextmenu.MusicScanner;
import app.data.AppLocator;
import app.smartplaylist.FavoriteSongsProvider;
import app.smartplaylist.RecentSongsSource;
import store.PlayHistory;

/** The database rules under the lists: playlists, favourites, history, play counts. */
@RunWith(RobolectricTestRunner.class)
public class GreenDAOHelperTest {
    private Application app;
    private GreenDAOHelper db;
    private Song a;
    private Song b;
    private Song c;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        File music = TestHost.musicFolder();
        TestHost.makeSong(new File(music, "a.mp3"), "Alpha", "Ann", "One", 12);
        TestHost.makeSong(new File(music, "b.mp3"), "Bravo", "Ben", "One", 15);
        TestHost.makeSong(new File(music, "x/c.mp3"), "Charlie", "Cid", "Two", 20);
        TestHost.install(app, music);
        // scanCompleted is static, so it survives from an earlier test; clearing it before
        // startScan keeps the wait below from passing at once on a stale true.
        MusicScanner.scanCompleted = false;
        new MusicScanner(app, null).startScan();
        // settleUntil works in 250 ms steps, so 20 allows at most 80 rounds for the scan to finish
        // before setUp fails.
        assertTrue(TestHost.settleUntil(() -> MusicScanner.scanCompleted, 20));
        db = AppLocator.getInstance().getGreenDAOHelper();
        // The lookup key is File.getPath of the same File built for makeSong, so it matches the
        // path the scan stored.
        a = db.getSongByPath(new File(music, "a.mp3").getPath());
        b = db.getSongByPath(new File(music, "b.mp3").getPath());
        c = db.getSongByPath(new File(music, "x/c.mp3").getPath());
    }

    @Test
    public void playlistCreatedFilledReorderedAndDeletedReadsBack() {
        Playlist playlist = new Playlist();
        playlist.setPlaylistName("Road");
        playlist.setSortType(SongSort.MANUAL.getId());
        db.savePlayList(playlist, true);
        long id = playlist.getId();
        // Each join takes the playlist's current maximum position plus one, so positions rise in
        // insertion order. If the empty playlist reports 0, as the final assertion expects for a
        // deleted one, then c gets 1, a gets 2 and b gets 3.
        for (Song song : new Song[]{c, a, b}) {
            db.saveJoin(new JoinSongWithPlayList(null, song.getId(), id, db.getMaxPosOfPlaylist(id) + 1), true);
        }
        assertEquals(List.of("Charlie", "Alpha", "Bravo"), titles(db.getSongListOfPlaylist(id, SongSort.MANUAL, true)));
        // The boolean picks the direction: NAME with false gives titles descending, Charlie,
        // Bravo, Alpha.
        assertEquals(List.of("Charlie", "Bravo", "Alpha"), titles(db.getSongListOfPlaylist(id, SongSort.NAME, false)));

        // Positions are rewritten from the order of the given list, which MANUAL then reads back.
        db.saveSongOrderInPlaylist(List.of(b, c, a), id);
        assertEquals(List.of("Bravo", "Charlie", "Alpha"), titles(db.getSongListOfPlaylist(id, SongSort.MANUAL, true)));
        db.removeSongOutPlaylist(c.getId(), id);
        assertEquals(List.of("Bravo", "Alpha"), titles(db.getSongListOfPlaylist(id, SongSort.MANUAL, true)));
        // Reading the playlist back by name checks that the removal reached the playlist's own
        // song list, not only the join query.
        assertEquals(2, db.getPlaylistByName("Road").getSongShowInPlaylist().size());

        db.deletePlayList(id);
        assertNull(db.getPlaylist(id));
        assertTrue(db.getSongListOfPlaylist(id, SongSort.MANUAL, true).isEmpty());
        // With the playlist and its join rows gone, the maximum position falls back to 0.
        assertEquals(0, db.getMaxPosOfPlaylist(id));
    }

    @Test
    public void favouritesComeFirstThenBuiltInListsThenUserPlaylistsSorted() {
        for (String name : new String[]{"zulu", "Echo"}) {
            Playlist playlist = new Playlist();
            playlist.setPlaylistName(name);
            db.savePlayList(playlist, false);
        }
        db.addSongToFavorite(b);
        // The second add repeats the first; a count of 1 shows a song is never listed twice among
        // favourites.
        db.addSongToFavorite(b);
        assertTrue(db.isExistSongInFavorites(b.getId()));
        assertEquals(1, db.getFavoritesPlaylist().getSongShowInPlaylist().size());

        List<Playlist> all = db.getPlaylistList(PlaylistSort.NAME, true, true);
        assertTrue(all.get(0).getFavorite());
        // The built-in lists carry the fixed negative ids -3, -2 and -1 and sit between favourites
        // and the user's playlists.
        assertEquals(List.of(-3L, -2L, -1L), all.subList(1, 4).stream().map(Playlist::getId).collect(Collectors.toList()));
        assertEquals(List.of("Echo", "zulu"), all.subList(4, 6).stream().map(Playlist::getPlaylistName).collect(Collectors.toList()));
        // Three user playlists come back, one more than the two saved in this test.
        assertEquals(3, db.getUserPlaylistList(PlaylistSort.NAME, false).size());
    }

    @Test
    public void historyAndPlayCountsFeedTheBuiltInLists() throws Exception {
        // a is played twice, yet history lists each song once, so two titles come back.
        for (Song song : new Song[]{a, b, a}) {
            db.addSongHistory(song.cursorId);
        }
        assertEquals(List.of("Alpha", "Bravo"), titles(db.getSongListInHistory(SongSort.NAME, true)));

        PlayHistory counts = PlayHistory.getInstance(app);
        // c is counted twice and b once, so the provider puts Charlie before Bravo; a, never
        // counted, is left out.
        counts.increasePlayCount(c.cursorId);
        counts.increasePlayCount(b.cursorId);
        counts.increasePlayCount(c.cursorId);
        assertEquals(List.of("Charlie", "Bravo"), titles(FavoriteSongsProvider.getSongs(app)));

        // dateModified is in seconds: 40 × 24 × 3600 = 3,456,000 seconds, forty days back, which
        // puts Charlie outside RecentSongsSource's list and leaves the other two.
        c.setDateModified(System.currentTimeMillis() / 1000 - 40L * 24 * 3600);
        db.updateSong(c);
        assertFalse(titles(RecentSongsSource.getSongs(app)).contains("Charlie"));
        assertEquals(2, RecentSongsSource.getSongs(app).size());
    }

    @Test
    public void secondPlaylistWithATakenNameGetsItsOwnId() {
        Playlist first = new Playlist();
        first.setPlaylistName("Road");
        db.savePlayListWithoutFireEvent(first);
        Playlist second = new Playlist();
        second.setPlaylistName("Road");
        long id = db.savePlayListWithoutFireEvent(second);
        // The returned id is also written into the saved object, and differs from the first
        // playlist's despite the same name.
        assertEquals((long) second.getId(), id);
        assertNotEquals((long) first.getId(), id);
    }

    @Test
    public void songOfUnknownLengthIsListedWhenShortSongsAreShown() {
        // A duration of 0 marks an unknown length; with the flag true the song is still listed
        // alongside the other two.
        a.setDuration(0);
        db.updateSong(a);
        assertEquals(List.of("Alpha", "Bravo", "Charlie"), titles(db.getSongList(SongSort.NAME, true)));
    }

    private static List<String> titles(List<Song> songs) {
        return songs.stream().map(s -> s.title).collect(Collectors.toList());
    }
}
