/*
 * Persists and queries the music library through a greenDAO session: songs, folders, playlists,
 * the song-to-playlist join rows, play history and saved playback positions. Writes go through the
 * DAOs or raw SQL and are usually followed by a BusEvent posted on the default EventBus so
 * listeners can refresh. Listing methods read the hide-short-songs settings into the shared time
 * field, then add a strict duration-greater-than filter to their query when that value is
 * positive. Several methods depend on each other: adding to favorites creates the favorites
 * playlist on demand, and deleting songs or playlists also removes their join rows.
 */
package com.talrera.music.mp3.object.data.db;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;

import com.talrera.music.mp3.R;
import com.talrera.music.mp3.object.playeritem.DaoSession;
import com.talrera.music.mp3.object.playeritem.Folder;
import com.talrera.music.mp3.object.playeritem.FolderDao;
import com.talrera.music.mp3.object.playeritem.History;
import com.talrera.music.mp3.object.playeritem.HistoryDao;
import com.talrera.music.mp3.object.playeritem.JoinSongWithPlayList;
import com.talrera.music.mp3.object.playeritem.JoinSongWithPlayListDao;
import com.talrera.music.mp3.object.playeritem.PlayedPosition;
import com.talrera.music.mp3.object.playeritem.PlayedPositionDao;
import com.talrera.music.mp3.object.playeritem.Playlist;
import com.talrera.music.mp3.object.playeritem.PlaylistDao;
import com.talrera.music.mp3.object.playeritem.Song;
import com.talrera.music.mp3.object.playeritem.SongDao;
import com.talrera.music.mp3.object.playeritem.sorttype.PlaylistSort;
import com.talrera.music.mp3.object.playeritem.sorttype.SongSort;
import com.utility.DebugLog;

import app.events.BusEvent;
import app.events.EventType;

import org.greenrobot.greendao.query.Join;
import org.greenrobot.greendao.query.QueryBuilder;

import locale.LocaleHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;

import app.preferences.PlayerPreferences;

import app.storage.MediaScanner;

import app.util.AppUtils;
import app.util.UnknownDurationCache;

import org.greenrobot.eventbus.EventBus;

/**
 * Wraps one DaoSession and the Context it needs for preferences, strings and file deletion. Most
 * methods check the session for null first and then return an empty list, false, null or do
 * nothing, so a helper built without a session can still be called.
 */
public class GreenDAOHelper {
    private Context mContext;
    /**
     * Source of every DAO used here; it may be null, which puts most methods into their no-session
     * branch.
     */
    private DaoSession mDaoSession;
    /**
     * Duration threshold most recently read by a listing method; each such method overwrites it
     * before building its query, and songs pass only when their duration is strictly greater than
     * it.
     */
    long time = 0;

    /**
     * Stores the context and session as given; neither is checked here.
     */
    public GreenDAOHelper(Context mContext, DaoSession mDaoSession) {
        this.mContext = mContext;
        this.mDaoSession = mDaoSession;
    }

    /**
     * Keeps at most one history row per song: an existing row is deleted first, so replaying a
     * song only moves its timestamp forward and puts it first in the newest-first history order.
     */
    public void addSongHistory(long idSong) {
        if (mDaoSession != null) {
            if (isExistSongInHistory(idSong)) {
                deleteSongHistory(idSong);
            }

            // The new row is stamped with the current wall-clock time, which is the key
            // getSongListInHistory sorts on.
            History historyRecord = new History(idSong, System.currentTimeMillis());
            mDaoSession.getHistoryDao().save(historyRecord);
            EventBus.getDefault().post(new BusEvent(EventType.PLAYLIST_LIST_CHANGED));
        }
    }

    /**
     * Does nothing unless the save-played-song preference is on; otherwise it replaces any earlier
     * position for the song, so each song keeps a single stored finish time.
     */
    public void addSongInPlayedPosition(long idSong, long timeFinished) {
        if (PlayerPreferences.isSavePlayedSong(mContext)) {
            if (mDaoSession != null) {
                if (isExistSongInPlayedPosition(idSong)) {
                    deleteSongInPlayedPosition(idSong);
                }
                PlayedPosition playedPosition = new PlayedPosition(idSong, timeFinished);
                mDaoSession.getPlayedPositionDao().save(playedPosition);
            }
        }
    }

    /**
     * Adds the song to the favorites playlist at the end of its manual order, creating that
     * playlist first when none exists.
     */
    public void addSongToFavorite(Song song) {
        if (song == null) {
            return;
        }

        Playlist favoritePlaylist = getFavoritesPlaylist();

        // A freshly created favorites playlist has no joins, so the position base stays 0 and the
        // first song gets position 1.
        int maxPos = 0;
        if (favoritePlaylist == null) {
            saveFavoritesPlaylist();
            favoritePlaylist = getFavoritesPlaylist();
        } else {
            maxPos = getMaxPosOfPlaylist(favoritePlaylist.getId());
        }

        // Skips songs already in favorites, so calling this twice adds one join; the new position
        // is max plus one, for example 4 existing gives position 5.
        if (!isExistSongInPlayList(song.getId(), favoritePlaylist.getId())) {
            JoinSongWithPlayList join = new JoinSongWithPlayList();
            join.setPlaylistId(favoritePlaylist.getId());
            join.setSongId(song.getId());
            join.setPos(maxPos + 1);
            saveJoin(join, true);
        }
    }

    public void clearSongInPlayedPosition() {
        if (mDaoSession != null) {
            mDaoSession.getPlayedPositionDao().deleteAll();
        }
    }

    /**
     * Deletes every song whose album name equals the argument, files included, and returns the
     * result of deleteSongs; false when there is no session or the album has no songs.
     */
    public boolean deleteAlbum(String albumName) {

        if (mDaoSession != null) {
            List<Song> songs = getAllSongInAlbum(albumName);
            if (songs != null && !songs.isEmpty()) {
                return deleteSongs(songs, true);
            }
        }

        return false;
    }

    public void deleteAllFolders() {
        if (mDaoSession != null) {
            mDaoSession.getFolderDao().deleteAll();
        }
    }

    public void deleteAllSongs() {
        if (mDaoSession != null) {
            mDaoSession.getSongDao().deleteAll();
            EventBus.getDefault().post(new BusEvent(EventType.SONG_LIST_CHANGED));
        }
    }

    /**
     * Same flow as deleteAlbum but keyed on the artist name.
     */
    public boolean deleteArtist(String artistName) {
        if (mDaoSession != null) {
            List<Song> songs = getAllSongInArtist(artistName);
            if (songs != null && !songs.isEmpty()) {
                return deleteSongs(songs, true);
            }
        }
        return false;
    }

    /**
     * Deletes the songs of the folder from disk and database without their own event, then removes
     * the folder record and posts one SONG_LIST_CHANGED.
     */
    public boolean deleteFolder(Folder folder) {

        if (mDaoSession != null) {
            if (folder != null) {
                List<Song> songs = getAllSongInFolder(folder.getId());
                if (songs != null && !songs.isEmpty()) {
                    boolean result = deleteSongs(songs, false);
                    // deleteSongs returns true once at least one file was deleted, so the folder
                    // record goes even if some of its files could not be removed.
                    if (result) {
                        removeFolderRecord(folder);
                        EventBus.getDefault().post(new BusEvent(EventType.SONG_LIST_CHANGED));
                    }

                    return result;
                }
            }

        }
        return false;
    }

    /**
     * Removes every join row of the playlist in one SQL statement, bound by parameter, and posts
     * PLAYLIST_CHANGED carrying that playlist id.
     */
    public void deleteJoinPlayListByPlaylistId(long playlistId) {
        if (mDaoSession != null) {
            mDaoSession.getDatabase().execSQL("delete from JOIN_SONG_WITH_PLAY_LIST where "
                    + JoinSongWithPlayListDao.Properties.PlaylistId.columnName + "=?", new Object[]{playlistId});
            BusEvent event = new BusEvent(EventType.PLAYLIST_CHANGED);
            event.setPlaylistId(playlistId);
            EventBus.getDefault().post(event);
        }
    }

    /**
     * Removes the song from every playlist and stamps each affected playlist as modified.
     */
    public void deleteJoinPlayListBySongId(long songId) {
        if (mDaoSession != null) {
            AbstractDao joinDao = mDaoSession.getJoinSongWithPlayListDao();
            List<JoinSongWithPlayList> joins = joinDao.queryBuilder().where(JoinSongWithPlayListDao.Properties.SongId.eq(songId))
                    .build().list();
            if (joins != null && !joins.isEmpty()) {
                // Playlist ids are collected into a set first, so a song that appears twice in one
                // playlist still updates that playlist once.
                HashSet<Long> listPlaylistId = new HashSet<>(joins.size());
                for (JoinSongWithPlayList item : joins) {
                    listPlaylistId.add(item.getPlaylistId());
                }

                // The joins are deleted in one transaction before the modified timestamps are
                // written; updatePlaylistModify is called with fireEvent false, so no playlist
                // event is posted here.
                joinDao.deleteInTx(joins);

                for (Long playlistId : listPlaylistId) {
                    updatePlaylistModify(playlistId, false);
                }
            }
        }
    }

    /**
     * Delegates to deletePlayList(long) and returns true even when there is no session or the
     * playlist is null.
     */
    public boolean deletePlayList(Playlist playlist) {

        if (mDaoSession != null) {
            if (playlist != null) {
                 deletePlayList(playlist.getId());
            }
        }

        return true;
    }

    /**
     * Removes only the database row and its playlist joins; the file on disk is left in place.
     */
    public void deleteSong(final Song song) {
        if (mDaoSession != null) {
            if (song != null) {
                long songId = song.getId();
                mDaoSession.getSongDao().deleteByKey(song.getId());

                deleteJoinPlayListBySongId(songId);

                // The event carries the path, album and artist of the removed song so listeners
                // can update views grouped by those values.
                BusEvent event = new BusEvent(EventType.SONG_DELETED);
                event.setData(song.getData());
                event.setAlbumName(song.getAlbumName());
                event.setArtistName(song.getArtistName());
                EventBus.getDefault().post(event);
            }
        }
    }

    /**
     * Deletes history rows by song id with a bulk delete, which skips greenDAO's entity cache.
     */
    public void deleteSongHistory(long songId) {
        if (mDaoSession != null) {
            mDaoSession.queryBuilder(History.class)
                    .where(HistoryDao.Properties.SongId.eq(songId))
                    .buildDelete().executeDeleteWithoutDetachingEntities();
            // Clearing the session drops cached entities for every DAO, so later loads cannot
            // return the rows the bulk delete removed.
            mDaoSession.clear();
        }

    }

    /**
     * Same bulk delete and session clear as deleteSongHistory, applied to saved playback
     * positions.
     */
    public void deleteSongInPlayedPosition(long songId) {
        if (mDaoSession != null) {
            mDaoSession.queryBuilder(PlayedPosition.class)
                    .where(PlayedPositionDao.Properties.SongId.eq(songId))
                    .buildDelete().executeDeleteWithoutDetachingEntities();
            mDaoSession.clear();
        }
    }

    /**
     * Deletes each song's file first and removes the database row only when that file deletion
     * reported success, then drops all join rows of the removed songs in one SQL statement.
     * Returns true when at least one song was removed.
     */
    public boolean deleteSongs(List<Song> songs, boolean fireEvent) {
        if (mDaoSession != null && songs != null && !songs.isEmpty()) {
            List<Long> deleteSongIds = new ArrayList<>();

            // delete the song files, and the records of the ones that were deleted
            AbstractDao songDao = mDaoSession.getSongDao();
            for (Song song : songs) {
                // A song whose file could not be deleted keeps its row and its playlist joins.
                boolean deleted = MediaScanner.deleteFile(mContext, song.getData());
                if (deleted) {
                    deleteSongIds.add(song.getId());
                    songDao.delete(song);
                }
            }

            // The id list is built by hand as a SQL IN clause; for ids 3, 7 and 12 the builder
            // goes "(3,7,12," then loses the trailing comma and becomes "(3,7,12)".
            if (deleteSongIds.size() > 0) {
                StringBuilder builder = new StringBuilder("(");
                for (Long songId : deleteSongIds) {
                    builder.append(songId);
                    builder.append(",");
                }

                // Safe to drop the last character because this branch runs only when at least one
                // id was appended, so it is always a comma.
                builder.deleteCharAt(builder.length() - 1);
                builder.append(")");


                // Join rows are removed by raw SQL here, so unlike deleteJoinPlayListBySongId the
                // playlists' modified timestamps are not touched.
                mDaoSession.getDatabase().execSQL("delete from JOIN_SONG_WITH_PLAY_LIST where "
                        + JoinSongWithPlayListDao.Properties.SongId.columnName + " in " + builder.toString());

                // deleteFolder passes false so that it can post its own single event after
                // removing the folder record.
                if (fireEvent) {
                    EventBus.getDefault().post(new BusEvent(EventType.SONG_LIST_CHANGED));
                }
                return true;
            }
        }

        return false;
    }

    /**
     * Removes the rows in one transaction but leaves the files on disk, then clears each song's
     * joins and posts a single SONG_LIST_CHANGED.
     */
    public void deleteSongsJustInDB(List<Song> songs) {
        if (mDaoSession != null && songs != null && !songs.isEmpty()) {
            mDaoSession.getSongDao().deleteInTx(songs);

            // One join-cleanup call per song, each with its own query, delete transaction and
            // playlist timestamp updates.
            for (Song song : songs) {
                deleteJoinPlayListBySongId(song.getId());
            }

            EventBus.getDefault().post(new BusEvent(EventType.SONG_LIST_CHANGED));
        }
    }

    /**
     * Sets the exclude flag on every song stored under the folder's id and writes them back in one
     * update transaction; the folder row itself is unchanged.
     */
    public void excludeFolder(Folder folder, boolean exclude) {
        if (mDaoSession != null) {

            AbstractDao songDao = mDaoSession.getSongDao();
            QueryBuilder querySong = songDao
                    .queryBuilder()
                    .preferLocalizedStringOrder();
            querySong.where(SongDao.Properties.FolderId.eq(folder.getId()));
            List<Song> songs = querySong.build().list();
            for (Song song : songs) {
                song.setExclude(exclude);
            }
            // updateInTx writes every loaded song even if its flag already had the requested
            // value.
            songDao.updateInTx(songs);
            EventBus.getDefault().post(new BusEvent(EventType.SONG_LIST_CHANGED));
        }

    }

    /**
     * Batch form of excludeFolder: one IN query over all folder ids, one update transaction and
     * one event.
     */
    public void excludeFolders(List<Folder> folders, boolean exclude) {
        if (mDaoSession != null) {

            AbstractDao songDao = mDaoSession.getSongDao();

            List<Long> idsFolder = new ArrayList<>();
            for (Folder f : folders) idsFolder.add(f.getId());

            QueryBuilder querySong = songDao
                    .queryBuilder()
                    .preferLocalizedStringOrder();
            querySong.where(SongDao.Properties.FolderId.in(idsFolder));
            List<Song> songs = querySong.build().list();
            for (Song song : songs) {
                song.setExclude(exclude);
            }
            songDao.updateInTx(songs);

            EventBus.getDefault().post(new BusEvent(EventType.SONG_LIST_CHANGED));
        }
    }

    /**
     * Marks every given song with exclude set to true and stores the argument in the
     * only-song-list flag, then saves the batch with saveInTx and posts one event.
     */
    public void excludeSongs(List<Song> songs, boolean exclude) {
        if (mDaoSession != null && songs != null && !songs.isEmpty()) {

            AbstractDao songDao = mDaoSession.getSongDao();
            for (Song song : songs) {
                song.setExclude(true);
                song.setExcludeOnlySongList(exclude);
            }
            songDao.saveInTx(songs);
            EventBus.getDefault().post(new BusEvent(EventType.SONG_LIST_CHANGED));
        }
    }

    /**
     * get the first song of the list for playing
     *
     * @param playlistId id of the playlist
     */
    public Song getASongListOfPlaylist(Long playlistId) {
        // Joins songs to the playlist's join rows and keeps one row; no ordering is requested, so
        // which member comes back is up to the database. Returns null when there is no session or
        // the playlist is empty.
        Song song = null;
        if (mDaoSession != null) {

            QueryBuilder<Song> qb = mDaoSession.getSongDao()
                    .queryBuilder().preferLocalizedStringOrder().limit(1);
            qb.join(JoinSongWithPlayList.class, JoinSongWithPlayListDao.Properties.SongId)
                    .where(JoinSongWithPlayListDao.Properties.PlaylistId.eq(playlistId));

            // unique() on a limit-1 query yields the single row or null.
            song = qb.build().unique();
        }

        return song;
    }

    /**
     * Loads every folder into a map keyed by path; a duplicate path keeps the folder loaded last.
     */
    public HashMap<String, Folder> getAllFolder() {
        HashMap<String, Folder> map = null;
        if (mDaoSession != null) {

            List<Folder> folders = mDaoSession.getFolderDao().loadAll();
            if (folders != null) {
                map = new HashMap<>(folders.size());

                for (Folder folder : folders) {
                    // Every returned folder has its has-song flag reset to false, so a caller can
                    // set it again for folders it still finds songs in.
                    folder.setHasSong(false);
                    map.put(folder.getPath(), folder);
                }
            }
        }

        if (map == null) {
            map = new HashMap<>();
        }

        return map;
    }

    /**
     * Exact, case-sensitive match on the album name with no exclude or duration filter; never
     * returns null.
     */
    public List<Song> getAllSongInAlbum(String albumName) {
        List<Song> songs = null;
        if (mDaoSession != null) {
            songs = mDaoSession.getSongDao().queryBuilder()
                    .where(SongDao.Properties.AlbumName.eq(albumName))
                    .build().list();
        }
        return songs != null ? songs : new ArrayList<Song>();
    }

    /**
     * Exact match on the artist name with no exclude or duration filter; never returns null.
     */
    public List<Song> getAllSongInArtist(String artistName) {
        List<Song> songs = null;
        if (mDaoSession != null) {
            songs = mDaoSession.getSongDao().queryBuilder()
                    .where(SongDao.Properties.ArtistName.eq(artistName))
                    .build().list();
        }
        return songs != null ? songs : new ArrayList<Song>();
    }

    /**
     * All songs whose folder id matches, excluded ones included; never returns null.
     */
    public List<Song> getAllSongInFolder(long folderId) {
        List<Song> songs = null;
        if (mDaoSession != null) {
            songs = mDaoSession.getSongDao().queryBuilder()
                    .where(SongDao.Properties.FolderId.eq(folderId))
                    .build().list();
        }
        return songs != null ? songs : new ArrayList<Song>();
    }

    /**
     * Loads every song row without filters; used by scanAndDeleteSongsDoestNotExist.
     */
    public List<Song> getAllSongInTable() {
        List<Song> songs = null;
        if (mDaoSession != null) {
            songs = mDaoSession.getSongDao().loadAll();
        }
        return songs != null ? songs : new ArrayList<Song>();
    }

    /**
     * Get all folders that contain excluded songs
     */
    public List<Folder> getExcludeFolder() {
        // A folder qualifies when at least one of its songs has the exclude flag set; the join on
        // song folder id against the folder key would repeat a folder once per matching song, so
        // distinct() collapses those repeats.
        List<Folder> folders = null;
        if (mDaoSession != null) {

            QueryBuilder<Folder> qb = mDaoSession.getFolderDao()
                    .queryBuilder().preferLocalizedStringOrder();
            qb.join(Song.class, SongDao.Properties.FolderId)
                    .where(SongDao.Properties.Exclude.eq(true));

            folders = qb.distinct().list();
        }

        return folders != null ? folders : new ArrayList<Folder>();
    }

    /**
     * Lists only excluded songs, ordered by the column chosen from the sort type; a null sort
     * falls back to title.
     */
    public List<Song> getExcludeSongList(SongSort songSort, boolean isAscending) {
        List<Song> songs = null;
        if (mDaoSession != null) {

            AbstractDao songDao = mDaoSession.getSongDao();

            if (songSort == null) {
                songSort = SongSort.NAME;
            }

            Property property = null;
            if (songSort == SongSort.NAME) {
                property = SongDao.Properties.Title;
            } else if (songSort == SongSort.ALBUM) {
                property = SongDao.Properties.AlbumName;
            } else if (songSort == SongSort.ARTIST) {
                property = SongDao.Properties.ArtistName;
            } else if (songSort == SongSort.DURATION) {
                property = SongDao.Properties.Duration;
            } else if (songSort == SongSort.DATE_MODIFIED) {
                property = SongDao.Properties.DateModified;
            }

            QueryBuilder queryBuilder = songDao
                    .queryBuilder()
                    .where(SongDao.Properties.Exclude.eq(true));

            if (isAscending) {
                queryBuilder.orderAsc(property);
            } else {
                queryBuilder.orderDesc(property);
            }

            songs = queryBuilder.build().list();

        }

        return songs != null ? songs : new ArrayList<Song>();
    }

    /**
     * get Favorites Playlist
     */
    public Playlist getFavoritesPlaylist() {

        // Looks up the playlist flagged as favorite; unique() throws when more than one row
        // matches, and that case, like any other query failure, ends up as null here.
        Playlist playlist = null;
        if (mDaoSession != null) {
            AbstractDao playlistDao = mDaoSession.getPlaylistDao();
            try {
                playlist = (Playlist) playlistDao.queryBuilder()
                        .where(PlaylistDao.Properties.Favorite.eq(true))
                        .build().unique();
            } catch (Exception e) {
                playlist = null;
            }
        }


        return playlist;
    }

    public Folder getFolder(long id) {
        Folder folder = null;
        if (mDaoSession != null) {
            folder = mDaoSession.getFolderDao().load(id);
        }

        return folder;
    }

    /**
     * Null or empty paths return null without a query; any query failure also gives null.
     */
    public Folder getFolderByPath(String path) {
        Folder folder = null;
        if (mDaoSession != null && path != null && !path.isEmpty()) {
            AbstractDao folderDao = mDaoSession.getFolderDao();

            try {
                QueryBuilder qb = folderDao
                        .queryBuilder()
                        .limit(1)
                        .where(FolderDao.Properties.Path.eq(path));

                folder = (Folder) qb.build().unique();
            } catch (Exception e) {
                folder = null;
            }
        }

        return folder;
    }

    /**
     * Groups every song row by its folder id, creating each list on first sight of an id; an empty
     * table gives an empty map, never null.
     */
    @SuppressLint("UseSparseArrays")
    public HashMap<Long, ArrayList<Song>> getFolderSongFromSongTable() {

        HashMap<Long, ArrayList<Song>> map = null;

        if (mDaoSession != null) {

            List<Song> songs = mDaoSession.getSongDao().loadAll();
            if (songs != null && songs.size() > 0) {
                map = new HashMap<>();
                for (Song song : songs) {
                    // Songs keep their load order inside each folder's list.
                    ArrayList<Song> foldersong = map.get(song.getFolderId());
                    if (foldersong == null) {
                        foldersong = new ArrayList<>();
                        map.put(song.getFolderId(), foldersong);
                    }

                    foldersong.add(song);
                }

            }
        }

        if (map == null) {
            map = new HashMap<>();
        }

        return map;
    }

    /**
     * Every folder, ordered by name ascending with localized string ordering; never returns null.
     */
    public List<Folder> getFoldersList() {
        List<Folder> folders = null;
        if (mDaoSession != null) {

            QueryBuilder<Folder> qb = mDaoSession.getFolderDao()
                    .queryBuilder().preferLocalizedStringOrder();
            qb.orderAsc(FolderDao.Properties.Name);
            folders = qb.build().list();
        }

        return folders != null ? folders : new ArrayList<Folder>();
    }

    /**
     * Get all folders that contain included songs
     */
    public List<Folder> getIncludeFolder() {
        // Mirror of getExcludeFolder: a folder is listed when at least one of its songs is not
        // excluded.
        List<Folder> folders = null;
        if (mDaoSession != null) {


            QueryBuilder<Folder> qb = mDaoSession.getFolderDao()
                    .queryBuilder().preferLocalizedStringOrder();
            qb.join(Song.class, SongDao.Properties.FolderId)
                    .where(SongDao.Properties.Exclude.eq(false));

            folders = qb.distinct().list();
        }

        return folders != null ? folders : new ArrayList<Folder>();
    }

    /**
     * Get all folders that contain included songs. Order ASC by name
     */
    public List<Folder> getIncludeFolderNameASC() {
        // Like getIncludeFolder, sorted by folder name and, when the cached threshold from
        // AppUtils is positive, counting only songs longer than it.
        List<Folder> folders = null;
        if (mDaoSession != null) {

            QueryBuilder<Folder> qb = mDaoSession.getFolderDao()
                    .queryBuilder().preferLocalizedStringOrder();
            qb.orderAsc(FolderDao.Properties.Name);

            Join listSong = qb.join(Song.class, SongDao.Properties.FolderId);
            listSong.where(SongDao.Properties.Exclude.eq(false));
            long dHideSong = AppUtils.getCachedLong(mContext);

            // Both conditions sit on the joined song table, so a folder qualifies only through a
            // song that is included and also long enough; for a threshold of 30000 a folder
            // holding only a 30000 song is left out.
            if (dHideSong > 0) {
                listSong.where(SongDao.Properties.Duration.gt(dHideSong));
            }

            folders = qb.distinct().list();
        }

        return folders != null ? folders : new ArrayList<Folder>();
    }

    /**
     * get last added Songs
     *
     * @param time songs modified after this date are returned
     */
    public List<Song> getLastAddedSongList(long time) {
        // The parameter time is the date cutoff for DateModified, while this.time is the duration
        // threshold from the hide-song preferences; inside the queries the bare name refers to the
        // parameter.
        List<Song> songs = null;
        if (PlayerPreferences.isHideSongOn(mContext)) {
            this.time = PlayerPreferences.getDurationHideSong(mContext);
        } else {
            this.time = 0;
        }

        if (mDaoSession != null) {

            AbstractDao songDao = mDaoSession.getSongDao();


            // Without a threshold only the date and exclude conditions apply; both branches sort
            // newest modification first.
            if (this.time <= 0) {
                QueryBuilder queryBuilder = songDao
                        .queryBuilder()
                        .where(SongDao.Properties.DateModified.gt(time),
                                SongDao.Properties.Exclude.eq(false))
                        .orderDesc(SongDao.Properties.DateModified);
                songs = queryBuilder.build().list();
            } else {
                // With a threshold of 30000, a song modified after the cutoff still drops out when
                // its duration is 30000 or less.
                QueryBuilder queryBuilder = songDao
                        .queryBuilder()
                        .where(SongDao.Properties.Duration.gt(this.time),
                                SongDao.Properties.DateModified.gt(time),
                                SongDao.Properties.Exclude.eq(false))
                        .orderDesc(SongDao.Properties.DateModified);
                songs = queryBuilder.build().list();
            }
        }

        return songs != null ? songs : new ArrayList<Song>();
    }

    /**
     * get Max pos of list song in a playlist
     *
     * @param playlistId id of the playlist
     */
    public int getMaxPosOfPlaylist(long playlistId) {
        // Reads the highest join position stored for the playlist with a raw SQL aggregate; 0 when
        // there is no session or the cursor yields no row.
        int result = 0;

        if (mDaoSession != null) {
            // The playlist id is a long concatenated into the SQL text.
            Cursor c = mDaoSession.getDatabase().rawQuery("select max(" + JoinSongWithPlayListDao.Properties.Pos.columnName
                    + ") from JOIN_SONG_WITH_PLAY_LIST where " + JoinSongWithPlayListDao.Properties.PlaylistId.columnName +
                    "=" + playlistId, null);

            if (c.moveToNext()) {
                result = c.getInt(0);
            }

            // The cursor is closed here on every path that opened it.
            c.close();
        }

        return result;
    }

    /**
     * Counts every song row, excluded ones included; unlike the other methods it does not check
     * the session first.
     */
    public int getNumSong() {
        return (int) mDaoSession.getSongDao().queryBuilder().count();
    }

    /**
     * Returns the stored finish time for the song, or 0 when none is stored, there is no session,
     * or the query fails.
     */
    public long getPlayedPosition(long songId) {
        long timeFinished = 0;


        if (mDaoSession != null) {
            try {
                PlayedPosition item = mDaoSession.getPlayedPositionDao().queryBuilder()
                        .limit(1)
                        .where(PlayedPositionDao.Properties.SongId.in(songId))
                        .unique();
                if (item != null) {
                    timeFinished = item.getTimeFinished();
                }
            } catch (Exception e) {
            }
        }


        return timeFinished;
    }

    /**
     * Primary-key load; null when the id is unknown or there is no session.
     */
    public Playlist getPlaylist(long id) {
        Playlist playlist = null;

        if (mDaoSession != null) {
            playlist = mDaoSession.getPlaylistDao().load((long) id);
        }

        return playlist;
    }

    /**
     * Looks for an exact name match first and, only when none is found, treats the localized
     * favorites title as a request for the favorites playlist.
     */
    public Playlist getPlaylistByName(String playlistName) {
        Playlist playlist = null;
        if (mDaoSession != null) {
            AbstractDao playlistDao = mDaoSession.getPlaylistDao();

            try {
                playlist = (Playlist) playlistDao.queryBuilder()
                        .where(PlaylistDao.Properties.PlaylistName.eq(playlistName))
                        .build().unique();
            } catch (Exception e) {
                playlist = null;
            }

            if (playlist != null) {
                return playlist;
            }

            // saveFavoritesPlaylist stores the title with a millisecond timestamp appended, so the
            // plain title never matches by name and needs this fallback.
            if (LocaleHelper.getLocalizedContext(mContext).getString(R.string.bestplayer_tab_favorite_title).equals(playlistName)) {
                playlist = getFavoritesPlaylist();
            }
        }

        return playlist;
    }

    /**
     * Returns user playlists sorted by the chosen column, with the favorites playlist and, on
     * request, three generated playlists placed in front.
     */
    public List<Playlist> getPlaylistList(PlaylistSort playlistSort, boolean isAscending, boolean addDefaultPlayList) {
        List<Playlist> playLists = null;

        if (mDaoSession != null) {
            AbstractDao playlistDao = mDaoSession.getPlaylistDao();

            if (playlistSort == null) {
                playlistSort = PlaylistSort.NAME;
            }

            Property property = null;
            if (playlistSort == PlaylistSort.NAME) {
                property = PlaylistDao.Properties.PlaylistName;
            } else if (playlistSort == PlaylistSort.DATE_ADDED) {
                property = PlaylistDao.Properties.Created;
            } else if (playlistSort == PlaylistSort.DATE_MODIFIED) {
                property = PlaylistDao.Properties.Modified;
            }

            QueryBuilder qb = playlistDao
                    .queryBuilder().preferLocalizedStringOrder();
            // The favorites playlist is kept out of the sorted query so it can be prepended later.
            qb.where(PlaylistDao.Properties.Favorite.notEq(true));
            if (isAscending) {
                qb.orderAsc(property);
            } else {
                qb.orderDesc(property);
            }
            playLists = qb.build().list();

            if (playLists == null) {
                playLists = new ArrayList<>();
            }

            Playlist favorite = getFavoritesPlaylist();

            // The generated playlists get ids -1, -2 and -3, which stored rows do not use, and
            // each is inserted at index 0, so they end up in the reverse of the order they are
            // added.
            if (addDefaultPlayList) {
                Playlist recentlyPlayedPlaylist = new Playlist(-1L, mContext.getString(
                        R.string.bestplayer_s_recently_played), false, 0, 0);
                playLists.add(0, recentlyPlayedPlaylist);

                Playlist mostPlayedPlaylist = new Playlist(-2L, mContext.getString(
                        R.string.bestplayer_s_most_played), false, 0, 0);
                playLists.add(0, mostPlayedPlaylist);

                Playlist recentAddPlaylist = new Playlist(-3L, mContext.getString(
                        R.string.bestplayer_s_recently_added), false, 0, 0);
                playLists.add(0, recentAddPlaylist);
            }

            // Added last at index 0, so the final order is favorites, recently added (-3), most
            // played (-2), recently played (-1), then the sorted user playlists.
            if (favorite != null) {
                playLists.add(0, favorite);
            }
        }

        return playLists != null ? playLists : new ArrayList<Playlist>();
    }

    /**
     * get all playlists quickly, without sorting
     */
    public List<Playlist> getPlaylistQuickly() {
        // No ordering clause and the favorites playlist is not filtered out.
        List<Playlist> userPlaylist = null;

        if (mDaoSession != null) {
            userPlaylist = mDaoSession.getPlaylistDao().queryBuilder().list();
        }

        return userPlaylist != null ? userPlaylist : new ArrayList<Playlist>();
    }

    /**
     * Starts from EMPTY_SONG, but once a session exists the result of load is returned as is,
     * which is null for an unknown id.
     */
    public Song getSong(long songId) {
        Song song = Song.EMPTY_SONG;
        if (mDaoSession != null) {
            song = mDaoSession.getSongDao().load((long) songId);
        }

        return song;
    }

    /**
     * Finds a song by its cursor id; no match gives null from unique(), while a query failure
     * gives EMPTY_SONG.
     */
    public Song getSongByCursorId(int cursorId) {
        Song song = Song.EMPTY_SONG;
        if (mDaoSession != null) {
            AbstractDao songDao = mDaoSession.getSongDao();
            try {
                QueryBuilder qb = songDao
                        .queryBuilder()
                        .limit(1)
                        .where(SongDao.Properties.CursorId.eq(cursorId));

                song = (Song) qb.build().unique();
            } catch (Exception e) {
                song = Song.EMPTY_SONG;
            }
        }
        return song;
    }

    /**
     * Loads the songs whose cursor id is in the list and returns them in the order of that list;
     * ids without a stored song are skipped. Any exception leaves an empty result.
     */
    public ArrayList<Song> getSongByListCursoId(List<Long> listCursorId, boolean tryCheckFileExist) {

        ArrayList<Song> songs = null;
        if (mDaoSession != null && listCursorId != null && !listCursorId.isEmpty()) {
            try {
                List<Song> songAllList = mDaoSession.getSongDao()
                        .queryBuilder()
                        .where(SongDao.Properties.CursorId.in(listCursorId))
                        .list();

                if (tryCheckFileExist) {
                    // Walks backwards so that removing index i does not shift the elements still
                    // to be visited.
                    for (int i = songAllList.size() - 1; i >= 0; i--) {
                        Song song = songAllList.get(i);
                        File f = new File(song.data);

                        if (!f.exists()) {
                            songAllList.remove(i);
                        }
                    }
                }

                // For each requested id the first matching song is appended, so the output follows
                // the caller's order; an id given twice yields that song twice.
                songs = new ArrayList<>(songAllList.size());
                for (Long cursorId : listCursorId) {
                    for (Song song : songAllList) {
                        if (song.cursorId == cursorId) {
                            songs.add(song);
                            break;
                        }
                    }
                }
            } catch (Exception e) {
            }
        }

        return songs != null ? songs : new ArrayList<>();
    }

    /**
     * Finds a song by exact file path; null or empty paths and query failures give EMPTY_SONG, no
     * match gives null.
     */
    public Song getSongByPath(String path) {
        Song song = Song.EMPTY_SONG;
        if (mDaoSession != null && path != null && !path.isEmpty()) {
            AbstractDao songDao = mDaoSession.getSongDao();
            try {

                QueryBuilder qb = songDao
                        .queryBuilder()
                        .limit(1)
                        .where(SongDao.Properties.Data.eq(path));

                song = (Song) qb
                        .build().unique();
            } catch (Exception e) {
                song = Song.EMPTY_SONG;
            }

        }
        return song;
    }

    /**
     * get the number of songs in history
     */
    public long getSongCountInHistory() {
        // Counts the list getSongListInHistory builds, so the value never exceeds 20; the sort
        // arguments have no effect on the count.
        return getSongListInHistory(SongSort.NAME, true).size();
    }

    /**
     * Unsorted list of included songs; this overload takes its duration threshold from
     * AppUtils.getCachedLong rather than from the hide-song preferences.
     */
    public List<Song> getSongList() {

        List<Song> songs = null;
        time = AppUtils.getCachedLong(mContext);
        if (mDaoSession != null) {

            AbstractDao songDao = mDaoSession.getSongDao();

            // A threshold of 0 or less means no duration filter; otherwise, for 30000, only songs
            // longer than 30000 are kept.
            if (time <= 0) {
                QueryBuilder queryBuilder = songDao
                        .queryBuilder()
                        .where(SongDao.Properties.Exclude.eq(false));
                songs = queryBuilder.build().list();
            } else {
                QueryBuilder queryBuilder = songDao
                        .queryBuilder()
                        .where(SongDao.Properties.Exclude.eq(false))
                        .where(SongDao.Properties.Duration.gt(time));
                songs = queryBuilder.build().list();
            }
        }

        return songs != null ? songs : new ArrayList<Song>();
    }

    /**
     * Included songs of one album with the optional duration filter and the chosen sort order.
     */
    public List<Song> getSongListInAlbum(String albumName, SongSort songSort, boolean isAscending) {
        List<Song> songs = null;

        if (PlayerPreferences.isHideSongOn(mContext)) {
            this.time = PlayerPreferences.getDurationHideSong(mContext);
        } else {
            this.time = 0;
        }

        if (mDaoSession != null) {
            AbstractDao songDao = mDaoSession.getSongDao();

            // Album sorting is meaningless inside a single album, so it falls back to title;
            // ORDER_ALBUM sorts by track number instead.
            if (songSort == null || songSort == SongSort.ALBUM) {
                songSort = SongSort.NAME;
            }


            Property property = null;
            if (songSort == SongSort.NAME) {
                property = SongDao.Properties.Title;
            } else if (songSort == SongSort.ORDER_ALBUM) {
                property = SongDao.Properties.TrackNumber;
            } else if (songSort == SongSort.ARTIST) {
                property = SongDao.Properties.ArtistName;
            } else if (songSort == SongSort.DURATION) {
                property = SongDao.Properties.Duration;
            } else if (songSort == SongSort.DATE_MODIFIED) {
                property = SongDao.Properties.DateModified;
            }

            QueryBuilder<Song> queryBuilder = songDao
                    .queryBuilder()
                    .preferLocalizedStringOrder();
            // When the threshold is positive, the album, duration and exclude conditions are all
            // applied together.
            if (time > 0) {
                queryBuilder.where(SongDao.Properties.AlbumName.eq(albumName),
                        SongDao.Properties.Duration.gt(this.time), SongDao.Properties.Exclude.eq(false));
            } else {
                queryBuilder.where(SongDao.Properties.AlbumName.eq(albumName), SongDao.Properties.Exclude.eq(false));
            }

            if (isAscending) {
                queryBuilder.orderAsc(property);
            } else {
                queryBuilder.orderDesc(property);
            }

            songs = queryBuilder.build().list();
        }

        return songs != null ? songs : new ArrayList<Song>();
    }

    /**
     * Songs of one folder with the optional duration filter; this query has no exclude condition,
     * so excluded songs are included.
     */
    public List<Song> getSongListInFolder(Long folderId, SongSort songSort, boolean isAscending) {
        List<Song> songs = null;

        if (PlayerPreferences.isHideSongOn(mContext)) {
            this.time = PlayerPreferences.getDurationHideSong(mContext);
        } else {
            this.time = 0;
        }

        if (mDaoSession != null) {
            AbstractDao songDao = mDaoSession.getSongDao();
            // Detaching all cached songs makes this query build fresh entities from the database
            // rather than reuse ones modified elsewhere.
            songDao.detachAll();

            if (songSort == null) {
                songSort = SongSort.NAME;
            }


            Property property = null;
            if (songSort == SongSort.NAME) {
                property = SongDao.Properties.Title;
            } else if (songSort == SongSort.ALBUM) {
                property = SongDao.Properties.AlbumName;
            } else if (songSort == SongSort.ARTIST) {
                property = SongDao.Properties.ArtistName;
            } else if (songSort == SongSort.DURATION) {
                property = SongDao.Properties.Duration;
            } else if (songSort == SongSort.DATE_MODIFIED) {
                property = SongDao.Properties.DateModified;
            }

            QueryBuilder<Song> queryBuilder = songDao
                    .queryBuilder()
                    .preferLocalizedStringOrder()
                    .where(SongDao.Properties.FolderId.eq(folderId));

            if (time > 0) {
                queryBuilder.where(SongDao.Properties.Duration.gt(this.time));
            }


            if (isAscending) {
                queryBuilder.orderAsc(property);
            } else {
                queryBuilder.orderDesc(property);
            }

            songs = queryBuilder.build().list();
        }

        return songs != null ? songs : new ArrayList<Song>();
    }

    /**
     * get List Song History
     */
    public List<Song> getSongListInHistory(SongSort songSort, boolean isAscending) {

        // Takes the most recent history rows, newest first, and turns their song ids into songs;
        // the sort arguments are not used, and failures give an empty list.
        List<Song> songs = null;
        if (mDaoSession != null) {
            try {
                AbstractDao historyDao = mDaoSession.getHistoryDao();
                List<Long> listLong = new ArrayList<>();

                //history records ordered by time played, newest first
                QueryBuilder<History> queryBuilder = historyDao.queryBuilder()
                        .orderDesc(HistoryDao.Properties.TimePlayed);


                // The full history table is loaded and ordered even though only its first 20 rows
                // are used.
                List<History> history = queryBuilder.build().list();

                //keep at most the 20 most recently played songs
                for (History historyRecords : history) {
                    listLong.add(historyRecords.getSongId());
                    // The cap is checked after adding, so the list stops at exactly 20 ids.
                    if (listLong.size() >= 20) {
                        break;
                    }
                }

                // getSongByListCursoId keeps the order of the id list, so the result stays newest
                // first.
                songs = getSongByListCursoId(listLong, false);
            } catch (Exception e) {
            }
        }

        if (songs == null) {
            songs = new ArrayList<>();
        }

        return songs;
    }

    /**
     * Included songs of one artist with the optional duration filter; artist sorting falls back to
     * title since every row shares the artist.
     */
    public List<Song> getSongListOfArtist(String artistName, SongSort songSort, boolean isAscending) {
        List<Song> songs = null;
        if (PlayerPreferences.isHideSongOn(mContext)) {
            this.time = PlayerPreferences.getDurationHideSong(mContext);
        } else {
            this.time = 0;
        }
        if (mDaoSession != null) {
            AbstractDao songDao = mDaoSession.getSongDao();

            if (songSort == null || songSort == SongSort.ARTIST) {
                songSort = SongSort.NAME;
            }


            Property property = null;
            if (songSort == SongSort.NAME) {
                property = SongDao.Properties.Title;
            } else if (songSort == SongSort.ALBUM) {
                property = SongDao.Properties.AlbumName;
            } else if (songSort == SongSort.DURATION) {
                property = SongDao.Properties.Duration;
            } else if (songSort == SongSort.DATE_MODIFIED) {
                property = SongDao.Properties.DateModified;
            }

            QueryBuilder queryBuilder = songDao
                    .queryBuilder().preferLocalizedStringOrder();

            if (time > 0) {
                queryBuilder.where(SongDao.Properties.ArtistName.eq(artistName),
                        SongDao.Properties.Duration.gt(this.time), SongDao.Properties.Exclude.eq(false));
            } else {
                queryBuilder.where(SongDao.Properties.ArtistName.eq(artistName), SongDao.Properties.Exclude.eq(false));
            }

            if (isAscending) {
                queryBuilder.orderAsc(property);
            } else {
                queryBuilder.orderDesc(property);
            }

            // After the album-name order, songs inside the same album follow track number
            // ascending, whichever direction the album order uses.
            if (songSort == SongSort.ALBUM) {
                queryBuilder.orderAsc(SongDao.Properties.TrackNumber);
            }

            songs = queryBuilder.build().list();
        }

        return songs != null ? songs : new ArrayList<Song>();
    }

    /**
     * Songs of a playlist found through the join table; column sorts run in SQL, while MANUAL is
     * sorted in memory by each song's stored join position.
     */
    public List<Song> getSongListOfPlaylist(Long playListId, SongSort songSort, final boolean isAscending) {
        List<Song> songs = null;

        if (mDaoSession != null) {

            if (songSort == null) {
                songSort = SongSort.NAME;
            }
            AbstractDao songDao = mDaoSession.getSongDao();

            // MANUAL and any sort type not listed below leave property null, so the SQL query then
            // has no ordering clause.
            Property property = null;
            if (songSort == SongSort.NAME) {
                property = SongDao.Properties.Title;
            } else if (songSort == SongSort.ALBUM) {
                property = SongDao.Properties.AlbumName;
            } else if (songSort == SongSort.ARTIST) {
                property = SongDao.Properties.ArtistName;
            } else if (songSort == SongSort.DURATION) {
                property = SongDao.Properties.Duration;
            } else if (songSort == SongSort.DATE_MODIFIED) {
                property = SongDao.Properties.DateModified;
            }

            QueryBuilder queryBuilder = songDao
                    .queryBuilder().preferLocalizedStringOrder();
            queryBuilder.join(JoinSongWithPlayList.class, JoinSongWithPlayListDao.Properties.SongId).where(JoinSongWithPlayListDao.Properties.PlaylistId.eq(playListId));

            if (property != null) {
                if (isAscending) {
                    queryBuilder.orderAsc(property);
                } else {
                    queryBuilder.orderDesc(property);
                }
            }

            songs = queryBuilder.build().list();

            // The join rows are loaded a second time because the song query returns only song
            // entities, not their positions.
            if (songSort == SongSort.MANUAL) {

                List<JoinSongWithPlayList> listJoin = mDaoSession.getJoinSongWithPlayListDao()
                        .queryBuilder().where(JoinSongWithPlayListDao.Properties.PlaylistId.eq(playListId))
                        .list();

                HashMap<Long, JoinSongWithPlayList> mapSongIdJoin = new HashMap<>();
                for (JoinSongWithPlayList join : listJoin) {
                    // If a song is joined more than once, the join loaded last decides its
                    // position.
                    mapSongIdJoin.put(join.getSongId(), join);
                }

                for (Song song : songs) {
                    JoinSongWithPlayList join = mapSongIdJoin.get(song.getId());
                    if (join != null) {
                        song.setPosInPlaylist(join.getPos());
                    } else {
                        // A song with no join row for this playlist sorts as position 0, ahead of
                        // any song with a stored position from 1 upwards.
                        song.setPosInPlaylist(0);
                    }
                }

                Collections.sort(songs, new Comparator<Song>() {
                    @Override
                    public int compare(Song arg0, Song arg1) {
                        // Subtracting positions is enough because they are small ints; positions
                        // 1, 3, 2 come out as 1, 2, 3 ascending and 3, 2, 1 descending.
                        int cmprValue = arg0.getPosInPlaylist() - arg1.getPosInPlaylist();

                        if (!isAscending) {
                            cmprValue = -cmprValue;
                        }

                        return cmprValue;
                    }
                });

            }

        }

        return songs != null ? songs : new ArrayList<Song>();
    }

    /**
     * Same as getPlaylistList without the generated playlists: the sorted user playlists with
     * favorites, when it exists, first.
     */
    public List<Playlist> getUserPlaylistList(PlaylistSort playlistSort, boolean isAscending) {
        List<Playlist> playLists = null;

        if (mDaoSession != null) {

            AbstractDao playlistDao = mDaoSession.getPlaylistDao();
            if (playlistSort == null) {
                playlistSort = PlaylistSort.NAME;
            }

            Property property = null;
            if (playlistSort == PlaylistSort.NAME) {
                property = PlaylistDao.Properties.PlaylistName;
            } else if (playlistSort == PlaylistSort.DATE_ADDED) {
                property = PlaylistDao.Properties.Created;
            } else if (playlistSort == PlaylistSort.DATE_MODIFIED) {
                property = PlaylistDao.Properties.Modified;
            }

            QueryBuilder qb = playlistDao
                    .queryBuilder()
                    .preferLocalizedStringOrder()
                    .where(PlaylistDao.Properties.Favorite.notEq(true));

            if (isAscending) {
                qb.orderAsc(property);
            } else {
                qb.orderDesc(property);
            }
            playLists = qb.build().list();

            if (playLists == null) {
                playLists = new ArrayList<>();
            }

            Playlist favorite = getFavoritesPlaylist();
            if (favorite != null) {
                playLists.add(0, favorite);
            }
        }

        return playLists != null ? playLists : new ArrayList<Playlist>();
    }

    /**
     * Clears both exclude flags on each song and writes the batch in one update transaction with
     * one event.
     */
    public void includeSongs(List<Song> songs) {
        if (mDaoSession != null && songs != null && !songs.isEmpty()) {

            AbstractDao songDao = mDaoSession.getSongDao();
            for (Song song : songs) {
                song.setExclude(false);
                song.setExcludeOnlySongList(false);
            }
            songDao.updateInTx(songs);
            EventBus.getDefault().post(new BusEvent(EventType.SONG_LIST_CHANGED));
        }
    }

    /**
     * Links the song to a Folder record for its parent directory, creating that record when
     * needed, then inserts or replaces the song row.
     */
    public void insertOrReplaceSong(Song song) {
        if (mDaoSession != null) {
            if (song != null) {

                File file = new File(song.data);
                File folder = file.getParentFile();
                // When the parent directory does not exist on disk, the song keeps whatever folder
                // id it already carried.
                if (folder.exists()) {
                    Folder parent = getFolderByPath(folder.getPath());

                    if (parent == null) {
                        parent = new Folder(folder.getName(), folder.getPath(), folder.lastModified());
                        // greenDAO assigns the generated key to the entity on insert, so
                        // parent.getId() is available right after saveFolder.
                        saveFolder(parent);
                    }

                    song.setFolderId(parent.getId());
                }

                AbstractDao songDao = mDaoSession.getSongDao();
                // Detaching cached songs first keeps a cached instance with the same key from
                // standing in for the row being written.
                songDao.detachAll();
                songDao.insertOrReplace(song);
                EventBus.getDefault().post(new BusEvent(EventType.SONG_LIST_CHANGED));
            }
        }
    }

    /**
     * True when the folder has at least one excluded song; the join and distinct limit the list to
     * at most this one folder.
     */
    public boolean isExcludeFolder(long folderId) {
        long count = 0;
        if (mDaoSession != null) {

            QueryBuilder<Folder> qb = mDaoSession.getFolderDao()
                    .queryBuilder().preferLocalizedStringOrder();

            qb.join(Song.class, SongDao.Properties.FolderId).
                    where(SongDao.Properties.Exclude.eq(true), SongDao.Properties.FolderId.eq(folderId));

            count = qb.distinct().list().size();
        }

        return count > 0;
    }

    /**
     * Returns true without a session, so a caller testing for absence skips its insert instead of
     * writing.
     */
    public boolean isExistFolder(String path) {
        boolean exists = false;
        if (mDaoSession != null) {

            Folder folder = (Folder) mDaoSession.getFolderDao().queryBuilder()
                    .limit(1)
                    .where(FolderDao.Properties.Path.eq(path))
                    .build().unique();

            if (folder != null) {
                exists = true;
            }
        } else {
            exists = true;
        }

        return exists;
    }

    /**
     * False when there is no session or no favorites playlist; unique() here throws if the song is
     * joined to favorites more than once.
     */
    public boolean isExistSongInFavorites(long idSong) {
        boolean result = false;
        if (mDaoSession != null) {

            Playlist favoritePlaylist = getFavoritesPlaylist();
            if (favoritePlaylist == null) {
                return result;
            }

            JoinSongWithPlayList join = mDaoSession.getJoinSongWithPlayListDao().queryBuilder()
                    .where(JoinSongWithPlayListDao.Properties.SongId.eq(idSong),
                            JoinSongWithPlayListDao.Properties.PlaylistId.eq(favoritePlaylist.getId()))
                    .build().unique();

            if (join != null) {
                result = true;
            }
        }

        return result;
    }

    /**
     * True when at least one history row exists for the song id.
     */
    public boolean isExistSongInHistory(long songId) {
        boolean ok = false;

        if (mDaoSession != null) {
            History history = (History) mDaoSession.getHistoryDao().queryBuilder()
                    .limit(1)
                    .where(HistoryDao.Properties.SongId.eq(songId))
                    .build().unique();

            if (history != null) {
                ok = true;
            }
        }

        return ok;
    }

    /**
     * Returns true when there is no session, which makes addSongToFavorite skip adding the join.
     */
    public boolean isExistSongInPlayList(long idSong, long playlistId) {
        boolean exists = false;
        if (mDaoSession != null) {

            JoinSongWithPlayList join = mDaoSession.getJoinSongWithPlayListDao().queryBuilder()
                    .where(JoinSongWithPlayListDao.Properties.SongId.eq(idSong),
                            JoinSongWithPlayListDao.Properties.PlaylistId.eq(playlistId))
                    .build().unique();

            if (join != null) {
                exists = true;
            }
        } else {
            exists = true;
        }

        return exists;
    }

    /**
     * True when a saved position row exists for the song id.
     */
    public boolean isExistSongInPlayedPosition(long songId) {
        boolean result = false;

        if (mDaoSession != null) {
            PlayedPosition playedPosition = (PlayedPosition) mDaoSession.getPlayedPositionDao().queryBuilder()
                    .limit(1)
                    .where(PlayedPositionDao.Properties.SongId.eq(songId))
                    .build().unique();

            if (playedPosition != null) {
                result = true;
            }
        }

        return result;
    }

    /**
     * Exact, case-sensitive title match; like the other existence checks it answers true without a
     * session.
     */
    public boolean isExistSongName(String songName) {
        boolean ok = false;
        if (mDaoSession != null) {

            Song item = (Song) mDaoSession.getSongDao().queryBuilder()
                    .limit(1)
                    .where(SongDao.Properties.Title.eq(songName))
                    .build().unique();

            if (item != null) {
                ok = true;
            }
        } else {
            ok = true;
        }

        return ok;
    }

    /**
     * Deletes only the folder row; songs that reference it are left as they are.
     */
    public void removeFolderRecord(Folder folder) {
        if (mDaoSession != null && folder != null) {
            mDaoSession.getFolderDao().delete(folder);
        }
    }

    /**
     * Removes the song's single join to the favorites playlist and posts PLAYLIST_CHANGED for that
     * playlist; nothing happens when either the playlist or the join is missing.
     */
    public void removeSongOutFavorite(long songId) {
        if (mDaoSession != null) {

            Playlist favoritePlaylist = getFavoritesPlaylist();
            if (favoritePlaylist == null) {
                return;
            }

            AbstractDao joinDao = mDaoSession.getJoinSongWithPlayListDao();
            JoinSongWithPlayList join = (JoinSongWithPlayList) joinDao.queryBuilder()
                    .where(JoinSongWithPlayListDao.Properties.SongId.eq(songId),
                            JoinSongWithPlayListDao.Properties.PlaylistId.eq(favoritePlaylist.getId()))
                    .build().unique();

            if (join != null) {
                joinDao.delete(join);
                BusEvent event = new BusEvent(EventType.PLAYLIST_CHANGED);
                event.setPlaylistId(join.getPlaylistId());
                EventBus.getDefault().post(event);
            }
        }
    }

    /**
     * Removes every join of the song to the playlist, duplicates included, then stamps the
     * playlist as modified and posts one PLAYLIST_CHANGED.
     */
    public void removeSongOutPlaylist(long idSong, long playlistId) {
        if (mDaoSession != null) {
            AbstractDao joinDao = mDaoSession.getJoinSongWithPlayListDao();
            List<JoinSongWithPlayList> joins = joinDao.queryBuilder()
                    .where(JoinSongWithPlayListDao.Properties.SongId.eq(idSong),
                            JoinSongWithPlayListDao.Properties.PlaylistId.eq(playlistId))
                    .build().list();

            if (joins != null && joins.size() > 0) {
                joinDao.deleteInTx(joins);
                // fireEvent is false so the explicit event below is the only one posted.
                updatePlaylistModify(playlistId, false);

                BusEvent event = new BusEvent(EventType.PLAYLIST_CHANGED);
                event.setPlaylistId(playlistId);
                EventBus.getDefault().post(event);
            }
        }
    }

    /**
     * save the favorites Playlist
     */
    public void saveFavoritesPlaylist() {

        // Creates a new playlist flagged as favorite every time it is called; its name is the
        // localized title followed by the current milliseconds, which makes each name distinct.
        if (mDaoSession != null) {
            AbstractDao playlistDao = mDaoSession.getPlaylistDao();
            Playlist newPlaylist = new Playlist();
            newPlaylist.setFavorite(true);
            newPlaylist.setPlaylistName(mContext.getString(R.string.bestplayer_tab_favorite_title) +
                    System.currentTimeMillis());
            playlistDao.save(newPlaylist);
            EventBus.getDefault().post(new BusEvent(EventType.PLAYLIST_LIST_CHANGED));
        }

    }

    /**
     * Saves the folder, inserting or updating depending on its key; any failure is printed and not
     * rethrown.
     */
    public void saveFolder(Folder folder) {
        if (mDaoSession != null && folder != null) {
            AbstractDao folderDao = mDaoSession.getFolderDao();
            try {
                folderDao.save(folder);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Saves one join row and, when asked, posts PLAYLIST_CHANGED for the join's playlist.
     */
    public void saveJoin(JoinSongWithPlayList join, boolean fireEvent) {
        if (mDaoSession != null) {
            if (join != null) {
                mDaoSession.getJoinSongWithPlayListDao().save(join);

                if (fireEvent) {
                    BusEvent event = new BusEvent(EventType.PLAYLIST_CHANGED);
                    event.setPlaylistId(join.getPlaylistId());
                    EventBus.getDefault().post(event);
                }
            }
        }
    }

    /**
     * Saves the batch in one transaction and posts a single PLAYLIST_CHANGED event.
     */
    public void saveJoins(List<JoinSongWithPlayList> joins) {
        if (mDaoSession != null && joins != null && !joins.isEmpty()) {
            mDaoSession.getJoinSongWithPlayListDao().saveInTx(joins);

            BusEvent event = new BusEvent(EventType.PLAYLIST_CHANGED);
            event.setPlaylistId(101);
            EventBus.getDefault().post(event);
        }
    }

    /**
     * Same transactional save as saveJoins with no event, for callers that post their own update.
     */
    public void saveJoinsWithoutFireEvent(List<JoinSongWithPlayList> joins) {
        if (mDaoSession != null && joins != null && !joins.isEmpty()) {
            mDaoSession.getJoinSongWithPlayListDao().saveInTx(joins);
        }
    }

    /**
     * save the Playlist
     */
    public void savePlayList(Playlist playlist, boolean fireEvent) {
        // save inserts or updates depending on whether the playlist already has a key.
        if (mDaoSession != null) {
            if (playlist != null) {
                mDaoSession.getPlaylistDao().save(playlist);

                //notify to update ui
                if (fireEvent) {
                    EventBus.getDefault().post(new BusEvent(EventType.PLAYLIST_LIST_CHANGED));
                }
            }
        }
    }

    /**
     * save the Playlist and return its id
     */
    public long savePlayListWithoutFireEvent(Playlist playlist) {
        // Returns -1 when there is no session or the playlist is null. The id is taken from the
        // saved entity, which holds it after the save.
        long idPlayList = -1;
        if (mDaoSession != null) {
            if (playlist != null) {
                mDaoSession.getPlaylistDao().save(playlist);
                idPlayList = playlist.getId();
            }
        }

        return idPlayList;
    }

    /**
     * Stores the sort type with the direction folded into its sign: sort 2 descending is stored as
     * -2, ascending as 2.
     */
    public void savePlaylistSortType(long playlistId, int sortBy, boolean ascending) {
        if (mDaoSession != null) {
            if (!ascending) {
                sortBy = -sortBy;
            }

            AbstractDao playlistDao = mDaoSession.getPlaylistDao();
            Playlist p = (Playlist) playlistDao.load(playlistId);
            if (p != null) {
                // The row is written and its modified time stamped only when the stored value
                // differs, so repeating the same choice changes nothing.
                if (p.getSortType() != sortBy) {
                    p.setSortType(sortBy);
                    p.setModified(System.currentTimeMillis());
                    playlistDao.update(p);
                }
            }
        }
    }

    /**
     * save the new Song
     */
    public void saveSong(Song song) {
        // Inserts or updates depending on the key and posts no event.
        if (mDaoSession != null) {
            if (song != null) {
                mDaoSession.getSongDao().save(song);
            }
        }
    }

    /**
     * Rewrites each join's position as the song's index in the given list, starting at 0: for
     * songs [B, A], B gets 0 and A gets 1.
     */
    public void saveSongOrderInPlaylist(List<Song> songs, long playlistId) {
        if (mDaoSession != null) {
            AbstractDao joinDao = mDaoSession.getJoinSongWithPlayListDao();
            List<JoinSongWithPlayList> joins = joinDao.queryBuilder()
                    .where(JoinSongWithPlayListDao.Properties.PlaylistId.eq(playlistId))
                    .list();

            if (joins != null && !joins.isEmpty()) {
                HashMap<Long, Integer> songPos = new HashMap<>();
                // When a song appears twice in the list, its later index wins.
                for (int i = 0; i < songs.size(); ++i) {
                    songPos.put(songs.get(i).getId(), i);
                }

                for (JoinSongWithPlayList join : joins) {
                    Integer pos = songPos.get(join.getSongId());
                    // Joins whose song is not in the list keep their old position.
                    if (pos != null) {
                        join.setPos(pos);
                    }
                }

                joinDao.updateInTx(joins);

                // The playlist's modified time is updated without posting an event.
                updatePlaylistModify(playlistId, false);
            }
        }
    }

    /**
     * Saves a scanned batch of songs, first merging each with the stored row that has the same
     * path so that ids, user flags and tag fields carry over; then writes all of them in one
     * transaction.
     */
    public void saveSongs(List<Song> songs) {
        if (mDaoSession != null && songs != null && !songs.isEmpty()) {

            // An empty table has nothing to merge with, so the per-song lookups are skipped.
            if (getNumSong() > 0) {
                for (Song song : songs) {
                    if (song != null)
                        try {
                            Song item = getSongByPath(song.getData());

                            if (item != null) {
                                song.setExcludeOnlySongList(item.getExcludeOnlySongList());
                                // An exclude set earlier is kept even if the new scan says
                                // included, but the new scan can set it.
                                if (!song.getExclude() && item.getExclude()) {
                                    song.setExclude(item.getExclude());
                                }

                                song.setAlbumName(item.getAlbumName());
                                song.setArtistName(item.getArtistName());
                                // Reusing the stored id makes saveInTx update the existing row
                                // rather than insert a duplicate, which keeps playlist joins
                                // pointing at it.
                                song.setId(item.getId());
                                song.setYear(item.getYear());
                                song.setTrackNumber(item.getTrackNumber());
                                song.setTitle(item.getTitle());

                                // A stored positive duration replaces an unknown one only when
                                // UnknownDurationCache reports the song as cached.
                                if (song.getDuration() <= 0 && item.getDuration() > 0) {
                                    if (UnknownDurationCache.isDurationCached(mContext, song)) {
                                        song.setDuration(item.getDuration());
                                    }
                                }
                            }
                        } catch (Exception e) {
                            // A failure for one song is logged and the loop moves on to the next.
                            DebugLog.loge(e);
                        }
                }
            }

            mDaoSession.getSongDao().saveInTx(songs);
        }
    }

    /**
     * Deletes rows whose file no longer exists; join rows, history and events are left untouched.
     */
    public void scanAndDeleteSongsDoestNotExist() {
        if (mDaoSession != null) {
            AbstractDao songDao = mDaoSession.getSongDao();

            List<Song> songs = getAllSongInTable();
            if (songs != null && !songs.isEmpty()) {
                for (Song song : songs) {
                    if (!new File(song.getData()).exists()) {
                        DebugLog.logd("Delete song: " + song.getData());
                        songDao.delete(song);
                    }
                }
            }
        }
    }

    /**
     * Updates an existing folder row and posts FOLDER_CHANGED.
     */
    public void updateFolder(Folder folder) {
        if (mDaoSession != null && folder != null) {
            mDaoSession.getFolderDao().update(folder);
            EventBus.getDefault().post(new BusEvent(EventType.FOLDER_CHANGED));
        }
    }

    /**
     * Stamps the modified time before updating, so every call counts as a modification; returns
     * true even when there is no session or the playlist is null.
     */
    public boolean updatePlayList(Playlist playlist, boolean fireEvent) {
        if (mDaoSession != null) {
            if (playlist != null) {
                AbstractDao playlistDao = mDaoSession.getPlaylistDao();

                playlist.setModified(System.currentTimeMillis());

                playlistDao.update(playlist);

                if (fireEvent) {
                    BusEvent event = new BusEvent(EventType.PLAYLIST_CHANGED);
                    event.setPlaylistId(playlist.getId());
                    EventBus.getDefault().post(event);
                }
            }
        }

        return true;
    }

    /**
     * Reloads the playlist and stamps its modified time; returns false when there is no session or
     * no row with that id.
     */
    public boolean updatePlaylistModify(long playlistId, boolean fireEvent) {
        if (mDaoSession != null) {
            AbstractDao playlistDao = mDaoSession.getPlaylistDao();
            Playlist p = (Playlist) playlistDao.load(playlistId);

            if (p != null) {
                p.setModified(System.currentTimeMillis());
                playlistDao.update(p);
                if (fireEvent) {
                    BusEvent event = new BusEvent(EventType.PLAYLIST_CHANGED);
                    event.setPlaylistId(playlistId);
                    EventBus.getDefault().post(event);
                }
                return true;
            }
        }

        return false;
    }

    /**
     * Updates an existing row; unlike saveSong it posts SONG_LIST_CHANGED.
     */
    public void updateSong(Song song) {
        if (mDaoSession != null && song != null) {
            mDaoSession.getSongDao().update(song);
            EventBus.getDefault().post(new BusEvent(EventType.SONG_LIST_CHANGED));
        }
    }

    /**
     * Only the duration is copied onto the stored row, so other unsaved changes on the passed song
     * are not written.
     */
    public void updateSongDuration(Song song) {
        if (mDaoSession != null && song != null) {
            AbstractDao songDao = mDaoSession.getSongDao();
            Song item = (Song) songDao.load(song.getId());
            if (item != null) {
                item.setDuration(song.getDuration());
                songDao.update(item);
            }
        }
    }

    /**
     * Updates the batch in one transaction and posts one event.
     */
    public void updateSongs(List<Song> songs) {
        if (mDaoSession != null && songs != null && !songs.isEmpty()) {
            mDaoSession.getSongDao().updateInTx(songs);
            EventBus.getDefault().post(new BusEvent(EventType.SONG_LIST_CHANGED));
        }
    }

    /**
     * The playlist row is removed and PLAYLIST_LIST_CHANGED posted before the join rows go, so the
     * join cleanup also posts a PLAYLIST_CHANGED for the same id.
     */
    public void deletePlayList(long playlistId) {
        if (mDaoSession != null) {
            mDaoSession.getPlaylistDao().deleteByKey(playlistId);
            //notify to update ui
            EventBus.getDefault().post(new BusEvent(EventType.PLAYLIST_LIST_CHANGED));

            //must delete in Join table
            deleteJoinPlayListByPlaylistId(playlistId);
        }
    }

    /**
     * Sorted list of included songs with the hide-song duration threshold from the preferences; a
     * null sort falls back to title.
     */
    public List<Song> getSongList(SongSort songSort, boolean isAscending) {
        List<Song> songs = null;

        if (PlayerPreferences.isHideSongOn(mContext)) {
            this.time = PlayerPreferences.getDurationHideSong(mContext);
        } else {
            this.time = 0;
        }

        if (mDaoSession != null) {
            AbstractDao songDao = mDaoSession.getSongDao();

            if (songSort == null) {
                songSort = SongSort.NAME;
            }


            Property property = null;
            if (songSort == SongSort.NAME) {
                property = SongDao.Properties.Title;
            } else if (songSort == SongSort.ALBUM) {
                property = SongDao.Properties.AlbumName;
            } else if (songSort == SongSort.ARTIST) {
                property = SongDao.Properties.ArtistName;
            } else if (songSort == SongSort.DURATION) {
                property = SongDao.Properties.Duration;
            } else if (songSort == SongSort.DATE_MODIFIED) {
                property = SongDao.Properties.DateModified;
            }

            QueryBuilder queryBuilder = songDao
                    .queryBuilder().preferLocalizedStringOrder()
                    .where(SongDao.Properties.Exclude.eq(false));

            // With the hide-song preference on and a duration of 30000, songs of 30000 or shorter
            // are dropped; with it off this.time is 0 and no duration condition is added.
            if (this.time > 0) {
                queryBuilder.where(SongDao.Properties.Duration.gt(this.time));
            }

            if (isAscending) {
                queryBuilder.orderAsc(property);
            } else {
                queryBuilder.orderDesc(property);
            }

            songs = queryBuilder.build().list();
        }

        return songs != null ? songs : new ArrayList<Song>();
    }

    private List<Song> sortSong(List<Song> songs, final SongSort songSort, final boolean isAscending) {
        Collections.sort(songs, new Comparator<Song>() {

            @Override
            public int compare(Song lhs, Song rhs) {
                long cmprValue = 0;

                if (songSort == SongSort.NAME) {
                    cmprValue = AppUtils.compareIgnoreCase(lhs.title, rhs.title);
                } else if (songSort == SongSort.ALBUM) {
                    cmprValue = AppUtils.compareIgnoreCase(lhs.albumName, rhs.albumName);
                } else if (songSort == SongSort.ARTIST) {
                    cmprValue = AppUtils.compareIgnoreCase(lhs.artistName, rhs.artistName);
                } else if (songSort == SongSort.DURATION) {
                    cmprValue = lhs.duration - rhs.duration;
                } else if (songSort == SongSort.DATE_MODIFIED) {
                    cmprValue = lhs.dateModified - rhs.dateModified;
                }

                if (isAscending) {
                    cmprValue = -cmprValue;
                }

                int result = 0;
                if (cmprValue > 0) {
                    result = -1;
                }
                if (cmprValue < 0) {
                    result = 1;
                }

                return result;
            }
        });

        return songs;
    }
}
