/*
 * Maps JoinSongWithPlayList link rows to the JOIN_SONG_WITH_PLAY_LIST table for greenDAO.
 * bindValues writes an entity's id, songId, playlistId and pos in column order. The readEntity
 * methods rebuild or refill an entity from a cursor at a given offset. updateKeyAfterInsert stores
 * the generated row id back into the entity. The Property ordinals, bind positions and cursor
 * offsets must stay aligned.
 */
package com.talrera.music.mp3.object.playeritem;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.internal.DaoConfig;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.DatabaseStatement;

public class JoinSongWithPlayListDao extends AbstractDao<JoinSongWithPlayList, Long> {

    public static final String TABLENAME = "JOIN_SONG_WITH_PLAY_LIST";

    public static class Properties {
        /**
         * Ordinals 0 to 3 are cursor offsets; bind positions are one higher.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property SongId = new Property(1, Long.class, "songId", false, "SONG_ID");
        public final static Property PlaylistId = new Property(2, Long.class, "playlistId", false, "PLAYLIST_ID");
        public final static Property Pos = new Property(3, int.class, "pos", false, "POS");
    }
    ;


    public JoinSongWithPlayListDao(DaoConfig config) {
        super(config);
    }
    
    public JoinSongWithPlayListDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }
        

    /** Creates the underlying database table. */
    public static void createTable(org.greenrobot.greendao.database.Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // SONG_ID and PLAYLIST_ID are nullable and not unique, so the schema allows the same song
        // to be linked to the same playlist more than once. Only POS is required.
        db.execSQL("CREATE TABLE " + constraint + "\"JOIN_SONG_WITH_PLAY_LIST\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"SONG_ID\" INTEGER," + // 1: songId
                "\"PLAYLIST_ID\" INTEGER," + // 2: playlistId
                "\"POS\" INTEGER NOT NULL );"); // 3: pos
    }

    /** Drops the underlying database table. */
    public static void dropTable(org.greenrobot.greendao.database.Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"JOIN_SONG_WITH_PLAY_LIST\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, JoinSongWithPlayList entity) {
        // Clearing first means each null field skipped below is sent as NULL rather than a value
        // left over from the previous entity.
        stmt.clearBindings();
 
        Long id = entity.getId();
        // A null id leaves slot 1 NULL, so AUTOINCREMENT assigns a new id on insert.
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        Long songId = entity.getSongId();
        if (songId != null) {
            stmt.bindLong(2, songId);
        }
 
        Long playlistId = entity.getPlaylistId();
        if (playlistId != null) {
            stmt.bindLong(3, playlistId);
        }
        // pos is a primitive int and is always bound; for example, pos 0 is stored as 0, not NULL.
        stmt.bindLong(4, entity.getPos());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, JoinSongWithPlayList entity) {
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        Long songId = entity.getSongId();
        if (songId != null) {
            stmt.bindLong(2, songId);
        }
 
        Long playlistId = entity.getPlaylistId();
        if (playlistId != null) {
            stmt.bindLong(3, playlistId);
        }
        stmt.bindLong(4, entity.getPos());
    }

    @Override
    protected final Long updateKeyAfterInsert(JoinSongWithPlayList entity, long rowId) {
        // Writes the generated row id into the entity so hasKey becomes true and later updates can
        // locate the row.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The offset allows the key to be read when this table's columns follow others in a joined
        // result.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public JoinSongWithPlayList readEntity(Cursor cursor, int offset) {
        // The three Long columns map NULL to null, while pos is read with getInt.
        JoinSongWithPlayList entity = new JoinSongWithPlayList( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // songId
            cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2), // playlistId
            cursor.getInt(offset + 3) // pos
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, JoinSongWithPlayList entity, int offset) {
        // Refreshes an existing instance in place, in the same order as the constructor-based
        // readEntity.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setSongId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setPlaylistId(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
        entity.setPos(cursor.getInt(offset + 3));
     }

    @Override
    public Long getKey(JoinSongWithPlayList entity) {
        // A null entity yields a null key instead of throwing.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(JoinSongWithPlayList entity) {
        // A null id means the link has not been inserted yet.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
