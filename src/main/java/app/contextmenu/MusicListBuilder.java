/*
 * Groups the songs returned by the GreenDAO helper into albums (by album name) and artists (by
 * artist name), counting tracks for each. The two observables read the songs when subscribed, emit
 * the unsorted grouped list once and then complete. The two getSorted methods first initialize
 * AppLocator with the context, group the songs the same way, then sort using the album or artist
 * sort settings from PlayerPreferences. Album grouping goes through tryIncrementExistingAlbum, a
 * linear scan of the albums built so far, while artist grouping uses a HashMap keyed by name. Each
 * song is handled inside its own try, so a song that throws is logged and skipped.
 */
package app.contextmenu;

import app.data.AppLocator;

import android.content.ContentUris;
import android.content.Context;
import android.net.Uri;

import app.preferences.PlayerPreferences;

import com.talrera.music.mp3.object.data.db.GreenDAOHelper;
import com.talrera.music.mp3.object.playeritem.Album;
import com.talrera.music.mp3.object.playeritem.Artist;
import com.talrera.music.mp3.object.playeritem.Song;
import com.talrera.music.mp3.object.playeritem.sorttype.AlbumSort;
import com.talrera.music.mp3.object.playeritem.sorttype.ArtistSort;
import com.utility.DebugLog;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;

public class MusicListBuilder {

    /**
     * A null or empty song list still emits one empty list before completing. Albums merge by name
     * text, not by albumId, so two albums sharing a name become one entry that keeps the first
     * song's albumId, artist name and artwork.
     */
    private static void emitAlbums(GreenDAOHelper _helper, ObservableEmitter<List<Album>> e) {
        List<Album> emptyLiat = new ArrayList<>();
        List<Song> songs = _helper.getSongList();

        if (songs == null || songs.isEmpty()) {
            e.onNext(emptyLiat);
            e.onComplete();
            return;
        }

        Album album;
        Uri artworkUri = Uri.parse("content://media/external/audio/albumart");
        Uri albumArt;

        for (Song song : songs) {
            try {
                String albumNameText = String.valueOf(song.albumName);

                // A false result means no album with this name exists yet, or the name is empty,
                // so a new album starts at one track. An empty name always returns false, so each
                // such song becomes its own album.
                if (!tryIncrementExistingAlbum(albumNameText, emptyLiat, song)) {
                    albumArt = ContentUris.withAppendedId(artworkUri, song.albumId);
                    album = new Album(song.albumId, String.valueOf(song.albumName), String.valueOf(song.artistName), 1, albumArt);
                    emptyLiat.add(album);
                }
            } catch (Exception exec) {
                DebugLog.loge(exec);
            }
        }

        e.onNext(emptyLiat);
        e.onComplete();
    }

    /**
     * Observable.create is lazy, so the song list is read again on every subscription, on the
     * subscribing thread unless the caller adds a scheduler.
     */
    public static Observable<List<Album>> albumsObservable(final GreenDAOHelper _helper) {
        return Observable.create(e -> {
            emitAlbums(_helper, e);
        });
    }

    /**
     * Same single-emission contract as emitAlbums. Artwork for an artist comes from the album of
     * the first song seen for that artist. Output order is the HashMap's iteration order, which is
     * unspecified.
     */
    private static void emitArtists(GreenDAOHelper _helper, ObservableEmitter<List<Artist>> e) {
        List<Artist> artists = new ArrayList<>();
        Map<String, Artist> artistMap;
        List<Song> songs = _helper.getSongList();

        if (songs == null || songs.isEmpty()) {
            e.onNext(artists);
            e.onComplete();
            return;
        }

        // The song count is the largest possible number of distinct artists, so the map never
        // needs to grow.
        artistMap = new HashMap<>(songs.size());
        Artist artist;
        Uri artworkUri = Uri.parse("content://media/external/audio/albumart");
        Uri albumArt;

        for (Song song : songs) {
            try {
                String artistNameText = String.valueOf(song.artistName);
                artist = artistMap.get(artistNameText);

                if (artist == null) {
                    albumArt = ContentUris.withAppendedId(artworkUri, song.albumId);
                    // Counts start at zero because the increment below also counts this first
                    // song.
                    artist = new Artist(artistNameText, 0, 0, albumArt);
                    artistMap.put(artistNameText, artist);
                }

                artist.setNoOfTracks(artist.getNoOfTracks() + 1);
                // Every song passes its album name here, and Artist decides whether repeats are
                // counted once.
                artist.addAlbum(String.valueOf(song.albumName));
            } catch (Exception exec) {
                DebugLog.loge(exec);
            }
        }

        artists.addAll(artistMap.values());
        e.onNext(artists);
        e.onComplete();
    }

    public static Observable<List<Artist>> artistsObservable(final GreenDAOHelper _helper) {
        return Observable.create(e -> {
            emitArtists(_helper, e);
        });
    }

    /**
     * Runs synchronously and reads the songs through AppLocator, which must be initialized with
     * the context before its helper is used. Albums are built exactly as in emitAlbums.
     */
    public static List<Album> getSortedAlbums(Context context) {
        List<Album> albums;
        List<Song> songs;

        AppLocator locator = AppLocator.getInstance();
        locator.init(context);
        songs = locator.getGreenDAOHelper().getSongList();
        albums = new ArrayList<>();
        if (songs != null && !songs.isEmpty()) {
            Album album;
            Uri artworkUri = Uri.parse("content://media/external/audio/albumart");
            Uri albumArt;

            for (Song song : songs) {
                try {
                    String albumNameText = String.valueOf(song.albumName);

                    if (!tryIncrementExistingAlbum(albumNameText, albums, song)) {
                        albumArt = ContentUris.withAppendedId(artworkUri, song.albumId);
                        album = new Album(song.albumId, String.valueOf(song.albumName), String.valueOf(song.artistName), 1, albumArt);
                        albums.add(album);
                    }
                } catch (Exception e) {
                    DebugLog.loge(e);
                }
            }
        }

        // Sorting is skipped for zero or one album. A sort setting other than NAME or NO_OF_TRACKS
        // leaves albums in the order their first song appears.
        if (albums.size() > 1) {
            AlbumSort sortBy = PlayerPreferences.getAlbumSortBy(context);
            boolean isAscending = PlayerPreferences.isAlbumSortAscending(context);

            if (sortBy == AlbumSort.NAME) {
                if (isAscending)
                    Collections.sort(albums, (album, album2) -> compareAlbumNamesAsc(album, album2));
                else
                    Collections.sort(albums, (album, album2) -> compareAlbumNamesDesc(album, album2));
            } else if (sortBy == AlbumSort.NO_OF_TRACKS) {
                if (isAscending)
                    Collections.sort(albums, (album, album2) -> compareAlbumTracksAsc(album, album2));
                else
                    Collections.sort(albums, (album, album2) -> compareAlbumTracksDesc(album, album2));


            }

        }

        return albums;
    }

    /**
     * Same grouping as emitArtists, except each new artist also records the albumId of its first
     * song.
     */
    public static List<Artist> getSortedArtists(Context context) {
        List<Artist> artists;
        Map<String, Artist> artistMap;
        List<Song> songs;

        AppLocator locator = AppLocator.getInstance();
        locator.init(context);
        songs = locator.getGreenDAOHelper().getSongList();

        artists = new ArrayList<>();
        // With no songs the map is created empty and unused, so the method returns an empty list.
        artistMap = new HashMap<>(songs == null ? 0 : songs.size());


        if (songs != null && !songs.isEmpty()) {
            Artist artist;
            Uri artworkUri = Uri.parse("content://media/external/audio/albumart");
            Uri albumArt;

            for (Song song : songs) {
                try {
                    String artistNameText = String.valueOf(song.artistName);
                    artist = artistMap.get(artistNameText);

                    if (artist == null) {
                        albumArt = ContentUris.withAppendedId(artworkUri, song.albumId);
                        artist = new Artist(artistNameText, 0, 0, albumArt);
                        artist.setAlbumId(song.albumId);
                        artistMap.put(artistNameText, artist);

                    }

                    artist.setNoOfTracks(artist.getNoOfTracks() + 1);
                    artist.addAlbum(String.valueOf(song.albumName));
                } catch (Exception e) {
                    DebugLog.loge(e);
                }
            }

            artists.addAll(artistMap.values());
        }


        // If the setting matches none of the three branches, the list keeps HashMap order.
        if (artists.size() > 1) {
            ArtistSort sortBy = PlayerPreferences.getArtistSortBy(context);
            boolean isAscending = PlayerPreferences.isArtistSortAscending(context);

            if (sortBy == ArtistSort.NAME) {
                if (isAscending)
                    Collections.sort(artists, (artist, artist2) -> compareArtistNamesAsc(artist, artist2));
                else
                    Collections.sort(artists, (artist, artist2) -> compareArtistNamesDesc(artist, artist2));
            } else if (sortBy == ArtistSort.NO_OF_TRACKS) {
                if (isAscending)
                    Collections.sort(artists, (artist, artist2) -> compareArtistTracksAsc(artist, artist2));
                else
                    Collections.sort(artists, (artist, artist2) -> compareArtistTracksDesc(artist, artist2));
            } else if (sortBy == ArtistSort.NO_OF_ALBUMS) {
                if (isAscending)
                    Collections.sort(artists, (artist, artist2) -> compareArtistAlbumsAsc(artist, artist2));
                else
                    Collections.sort(artists, (artist, artist2) -> compareArtistAlbumsDesc(artist, artist2));
            }

        }

        return artists;
    }

    /**
     * Uses a locale-aware Collator from the default locale, created on each comparison. The
     * descending variants swap the arguments instead of negating the result.
     */
    private static int compareAlbumNamesAsc(Album album, Album album2) {
        Collator collator = Collator.getInstance();
        return collator.compare(album.getAlbumName(), album2.getAlbumName());
    }

    private static int compareAlbumNamesDesc(Album album, Album album2) {
        Collator collator = Collator.getInstance();
        return collator.compare(album2.getAlbumName(), album.getAlbumName());
    }

    /**
     * Ascending by count: an album with 3 tracks against one with 5 returns -2, so the 3-track
     * album comes first. Counts built here are bounded by the song count, so the subtraction
     * cannot overflow.
     */
    private static int compareAlbumTracksAsc(Album album, Album album2) {
        return album.getNoOfTracks() - album2.getNoOfTracks();
    }

    private static int compareAlbumTracksDesc(Album album, Album album2) {
        return album2.getNoOfTracks() - album.getNoOfTracks();
    }

    /**
     * Artist names are compared with the same collation as album names.
     */
    private static int compareArtistNamesAsc(Artist artist, Artist artist2) {
        Collator collator = Collator.getInstance();
        return collator.compare(artist.getArtistName(), artist2.getArtistName());
    }

    private static int compareArtistNamesDesc(Artist artist, Artist artist2) {
        Collator collator = Collator.getInstance();
        return collator.compare(artist2.getArtistName(), artist.getArtistName());
    }


    private static int compareArtistTracksAsc(Artist artist, Artist artist2) {
        return artist.getNoOfTracks() - artist2.getNoOfTracks();
    }

    private static int compareArtistTracksDesc(Artist artist, Artist artist2) {
        return artist2.getNoOfTracks() - artist.getNoOfTracks();
    }

    /**
     * Orders artists by their album count using the same subtraction as the track comparators.
     */
    private static int compareArtistAlbumsAsc(Artist artist, Artist artist2) {
        return artist.getNoOfAlbums() - artist2.getNoOfAlbums();
    }

    private static int compareArtistAlbumsDesc(Artist artist, Artist artist2) {
        return artist2.getNoOfAlbums() - artist.getNoOfAlbums();

    }

    /**
     * Scans the list linearly, so grouping all songs costs songs × albums comparisons. Matching is
     * exact and case-sensitive. The method mutates the first matching album and returns true. A
     * null or empty name, or an empty list, returns false without scanning.
     */
    public static boolean tryIncrementExistingAlbum(String albumNameText, List<Album> albums, Song song) {
        boolean wasExisting = false;

        if (albumNameText != null && !albumNameText.isEmpty() && !albums.isEmpty())
            for (Album addedAlbum : albums) {
                if (addedAlbum != null) {
                    // An exception thrown while reading an album's name is ignored, and the scan
                    // moves on to the next album.
                    try {
                        if (addedAlbum.getAlbumName() != null && addedAlbum.getAlbumName().equals(albumNameText)) {
                            addedAlbum.setNoOfTracks(addedAlbum.getNoOfTracks() + 1);
                            wasExisting = true;

                            // Stopping at the first match ensures only one album counts this song.
                            break;
                        }

                    } catch (Exception e) {
                    }
                }
            }

        return wasExisting;
    }

}
