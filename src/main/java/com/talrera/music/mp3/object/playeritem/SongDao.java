/*
 * Persists Song rows for greenDAO in the same way PlaylistDao does for playlists. bindValues fills
 * a prepared statement from a Song, readEntity builds or refills a Song from cursor columns, and
 * updateKeyAfterInsert copies the generated row id back. It also serves two relation lookups:
 * songs of a playlist through the JoinSongWithPlayList table, and songs of a folder through
 * FOLDER_ID. Each lookup uses a Query that is built once and then reused on every call.
 */
package com.talrera.music.mp3.object.playeritem;

import java.util.List;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.internal.DaoConfig;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.query.Query;
import org.greenrobot.greendao.query.QueryBuilder;

/**
 * Maps Song to the SONG table with an auto-incremented Long key. Properties ordinals, CREATE
 * TABLE column order, bind indexes (ordinal + 1) and cursor offsets must all stay in step.
 */
public class SongDao extends AbstractDao<Song, Long> {

    /**
     * Also quoted by name in the SQL of createTable and dropTable.
     */
    public static final String TABLENAME = "SONG";

    /**
     * Each Property holds the ordinal, the Java type, the field name, the primary-key flag and the
     * column name. FolderId is used by the folder lookup below.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property CursorId = new Property(1, int.class, "cursorId", false, "CURSOR_ID");
        public final static Property Title = new Property(2, String.class, "title", false, "TITLE");
        public final static Property TrackNumber = new Property(3, int.class, "trackNumber", false, "TRACK_NUMBER");
        public final static Property Year = new Property(4, int.class, "year", false, "YEAR");
        public final static Property Duration = new Property(5, long.class, "duration", false, "DURATION");
        public final static Property Data = new Property(6, String.class, "data", false, "DATA");
        public final static Property DateModified = new Property(7, long.class, "dateModified", false, "DATE_MODIFIED");
        public final static Property AlbumId = new Property(8, long.class, "albumId", false, "ALBUM_ID");
        public final static Property AlbumName = new Property(9, String.class, "albumName", false, "ALBUM_NAME");
        public final static Property ArtistId = new Property(10, int.class, "artistId", false, "ARTIST_ID");
        public final static Property ArtistName = new Property(11, String.class, "artistName", false, "ARTIST_NAME");
        /**
         * The only nullable numeric column besides _id. A null folderId is stored as NULL.
         */
        public final static Property FolderId = new Property(12, Long.class, "folderId", false, "FOLDER_ID");
        public final static Property Exclude = new Property(13, boolean.class, "exclude", false, "EXCLUDE");
        public final static Property ExcludeOnlySongList = new Property(14, boolean.class, "excludeOnlySongList", false, "EXCLUDE_ONLY_SONG_LIST");
    }

    /**
     * Both queries are built on first use and kept for the life of the DAO. Each later call only
     * swaps in a new parameter value.
     */
    private Query<Song> playlist_SongListQuery;
    private Query<Song> folder_SongListQuery;

    public SongDao(DaoConfig config) {
        super(config);
    }

    /**
     * Unlike PlaylistDao, this neither keeps the session nor overrides attachEntity, so loaded
     * Songs are not given it.
     */
    public SongDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // SQL types follow the Java ones. int, long and boolean fields become NOT NULL INTEGER,
        // Strings become TEXT, and the Long folder id is a nullable INTEGER.
        db.execSQL("CREATE TABLE " + constraint + "\"SONG\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"CURSOR_ID\" INTEGER NOT NULL ," + // 1: cursorId
                "\"TITLE\" TEXT," + // 2: title
                "\"TRACK_NUMBER\" INTEGER NOT NULL ," + // 3: trackNumber
                "\"YEAR\" INTEGER NOT NULL ," + // 4: year
                "\"DURATION\" INTEGER NOT NULL ," + // 5: duration
                "\"DATA\" TEXT," + // 6: data
                "\"DATE_MODIFIED\" INTEGER NOT NULL ," + // 7: dateModified
                "\"ALBUM_ID\" INTEGER NOT NULL ," + // 8: albumId
                "\"ALBUM_NAME\" TEXT," + // 9: albumName
                "\"ARTIST_ID\" INTEGER NOT NULL ," + // 10: artistId
                "\"ARTIST_NAME\" TEXT," + // 11: artistName
                "\"FOLDER_ID\" INTEGER," + // 12: folderId
                "\"EXCLUDE\" INTEGER NOT NULL ," + // 13: exclude
                "\"EXCLUDE_ONLY_SONG_LIST\" INTEGER NOT NULL );"); // 14: excludeOnlySongList
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"SONG\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, Song entity) {
        // Null fields are skipped instead of bound, so values left from an earlier use of the same
        // statement must be cleared first. Cleared parameters are NULL.
        stmt.clearBindings();

        Long id = entity.getId();
        // With no id the column stays NULL, and SQLite's AUTOINCREMENT assigns the key.
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // Statement parameters count from 1, so each parameter number is ordinal + 1. For example,
        // cursorId has ordinal 1 and goes to parameter 2.
        stmt.bindLong(2, entity.getCursorId());

        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(3, title);
        }
        stmt.bindLong(4, entity.getTrackNumber());
        stmt.bindLong(5, entity.getYear());
        stmt.bindLong(6, entity.getDuration());

        String data = entity.getData();
        if (data != null) {
            stmt.bindString(7, data);
        }
        stmt.bindLong(8, entity.getDateModified());
        stmt.bindLong(9, entity.getAlbumId());

        String albumName = entity.getAlbumName();
        if (albumName != null) {
            stmt.bindString(10, albumName);
        }
        stmt.bindLong(11, entity.getArtistId());

        String artistName = entity.getArtistName();
        if (artistName != null) {
            stmt.bindString(12, artistName);
        }

        Long folderId = entity.getFolderId();
        // A NULL FOLDER_ID never equals any value in SQL, so such a song is found by no folder
        // lookup.
        if (folderId != null) {
            stmt.bindLong(13, folderId);
        }
        // Both flags are stored as 1 or 0 and read back as true for any nonzero value.
        stmt.bindLong(14, entity.getExclude() ? 1L: 0L);
        stmt.bindLong(15, entity.getExcludeOnlySongList() ? 1L: 0L);
    }

    /**
     * Same bindings for the platform statement type. Any change must be made to both overloads.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, Song entity) {
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getCursorId());

        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(3, title);
        }
        stmt.bindLong(4, entity.getTrackNumber());
        stmt.bindLong(5, entity.getYear());
        stmt.bindLong(6, entity.getDuration());

        String data = entity.getData();
        if (data != null) {
            stmt.bindString(7, data);
        }
        stmt.bindLong(8, entity.getDateModified());
        stmt.bindLong(9, entity.getAlbumId());

        String albumName = entity.getAlbumName();
        if (albumName != null) {
            stmt.bindString(10, albumName);
        }
        stmt.bindLong(11, entity.getArtistId());

        String artistName = entity.getArtistName();
        if (artistName != null) {
            stmt.bindString(12, artistName);
        }

        Long folderId = entity.getFolderId();
        if (folderId != null) {
            stmt.bindLong(13, folderId);
        }
        stmt.bindLong(14, entity.getExclude() ? 1L: 0L);
        stmt.bindLong(15, entity.getExcludeOnlySongList() ? 1L: 0L);
    }

    @Override
    protected final Long updateKeyAfterInsert(Song entity, long rowId) {
        // Copies the generated key into the entity, so a song inserted as row 42 then returns 42
        // from getId().
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is the cursor index of the entity's first column, so column n is read at offset +
        // n.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public Song readEntity(Cursor cursor, int offset) {
        // Calls Song's 15-argument constructor, whose parameters run in the same order as the
        // columns.
        Song entity = new Song( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getInt(offset + 1), // cursorId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // title
            cursor.getInt(offset + 3), // trackNumber
            cursor.getInt(offset + 4), // year
            cursor.getLong(offset + 5), // duration
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // data
            cursor.getLong(offset + 7), // dateModified
            cursor.getLong(offset + 8), // albumId
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // albumName
            cursor.getInt(offset + 10), // artistId
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // artistName
            cursor.isNull(offset + 12) ? null : cursor.getLong(offset + 12), // folderId
            cursor.getShort(offset + 13) != 0, // exclude
            cursor.getShort(offset + 14) != 0 // excludeOnlySongList
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, Song entity, int offset) {
        // Refills an existing Song in place, reading the same columns with the same null handling
        // as the constructor form.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setCursorId(cursor.getInt(offset + 1));
        entity.setTitle(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setTrackNumber(cursor.getInt(offset + 3));
        entity.setYear(cursor.getInt(offset + 4));
        entity.setDuration(cursor.getLong(offset + 5));
        entity.setData(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setDateModified(cursor.getLong(offset + 7));
        entity.setAlbumId(cursor.getLong(offset + 8));
        entity.setAlbumName(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setArtistId(cursor.getInt(offset + 10));
        entity.setArtistName(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setFolderId(cursor.isNull(offset + 12) ? null : cursor.getLong(offset + 12));
        entity.setExclude(cursor.getShort(offset + 13) != 0);
        entity.setExcludeOnlySongList(cursor.getShort(offset + 14) != 0);
     }

    @Override
    public Long getKey(Song entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(Song entity) {
        // Unlike getKey, this does not accept a null entity. A Song not yet inserted has a null
        // id.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // True lets greenDAO run update statements for Songs.
        return true;
    }

    /** Internal query to resolve the "songList" to-many relationship of Playlist. */
    public List<Song> _queryPlaylist_SongList(Long playlistId) {
        // The lock keeps two threads from building the shared query at the same time. After the
        // first call, the check just finds the query already built.
        synchronized (this) {
            if (playlist_SongListQuery == null) {
                QueryBuilder<Song> queryBuilder = queryBuilder();
                // A join given only a property matches that JoinSongWithPlayList column, SongId,
                // against Song's primary key. The where clause then keeps only the joined rows of
                // one playlist.
                queryBuilder.join(JoinSongWithPlayList.class, JoinSongWithPlayListDao.Properties.SongId)
                    .where(JoinSongWithPlayListDao.Properties.PlaylistId.eq(playlistId));
                playlist_SongListQuery = queryBuilder.build();
            }
        }
        // forCurrentThread gives each thread its own copy of the query, so setting the parameter
        // here does not disturb another thread's call.
        Query<Song> query = playlist_SongListQuery.forCurrentThread();
        query.setParameter(0, playlistId);
        return query.list();
    }

    /** Internal query to resolve the "songList" to-many relationship of Folder. */
    public List<Song> _queryFolder_SongList(Long folderId) {
        synchronized (this) {
            if (folder_SongListQuery == null) {
                QueryBuilder<Song> queryBuilder = queryBuilder();
                // null is a placeholder for parameter 0. The real folder id is set on every call
                // below.
                queryBuilder.where(Properties.FolderId.eq(null));
                folder_SongListQuery = queryBuilder.build();
            }
        }
        Query<Song> query = folder_SongListQuery.forCurrentThread();
        // A null folderId matches no rows, because the condition compares with = and NULL never
        // compares equal.
        query.setParameter(0, folderId);
        return query.list();
    }

}
