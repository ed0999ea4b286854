/*
 * Maps PlayedPosition objects to the PLAYED_POSITION table, which has no key column. Its key type
 * is Void, so getKey, readKey and updateKeyAfterInsert return null and hasKey is always false.
 * Rows must be located with queries on the Properties columns rather than by key. SONG_ID is
 * unique, so the table keeps at most one row per song.
 */
package com.talrera.music.mp3.object.playeritem;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.internal.DaoConfig;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.DatabaseStatement;

public class PlayedPositionDao extends AbstractDao<PlayedPosition, Void> {

    public static final String TABLENAME = "PLAYED_POSITION";

    public static class Properties {
        /**
         * Ordinals 0 and 1 match the cursor offsets read in both readEntity methods.
         */
        public final static Property SongId = new Property(0, long.class, "songId", false, "SONG_ID");
        public final static Property TimeFinished = new Property(1, long.class, "timeFinished", false, "TIME_FINISHED");
    }
    ;


    public PlayedPositionDao(DaoConfig config) {
        super(config);
    }
    
    public PlayedPositionDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }
        

    /** Creates the underlying database table. */
    public static void createTable(org.greenrobot.greendao.database.Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Because SONG_ID is UNIQUE, inserting a second row for a song that already has one fails
        // with a constraint error.
        db.execSQL("CREATE TABLE " + constraint + "\"PLAYED_POSITION\" (" + //
                "\"SONG_ID\" INTEGER NOT NULL UNIQUE ," + // 0: songId
                "\"TIME_FINISHED\" INTEGER NOT NULL );"); // 1: timeFinished
    }

    /** Drops the underlying database table. */
    public static void dropTable(org.greenrobot.greendao.database.Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"PLAYED_POSITION\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, PlayedPosition entity) {
        stmt.clearBindings();
        // Both values are primitive longs, so they are bound without null checks at positions 1
        // and 2.
        stmt.bindLong(1, entity.getSongId());
        stmt.bindLong(2, entity.getTimeFinished());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, PlayedPosition entity) {
        stmt.clearBindings();
        stmt.bindLong(1, entity.getSongId());
        stmt.bindLong(2, entity.getTimeFinished());
    }

    /**
     * There is no identity column, so the key is always null.
     */
    @Override
    public Void getKey(PlayedPosition entity) {
        return null;
    }

    @Override
    public boolean hasKey(PlayedPosition entity) {
        return false;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

    @Override
    public PlayedPosition readEntity(Cursor cursor, int offset) {
        PlayedPosition entity = new PlayedPosition( //
            cursor.getLong(offset + 0), // songId
            cursor.getLong(offset + 1) // timeFinished
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, PlayedPosition entity, int offset) {
        entity.setSongId(cursor.getLong(offset + 0));
        entity.setTimeFinished(cursor.getLong(offset + 1));
     }

    @Override
    protected final Void updateKeyAfterInsert(PlayedPosition entity, long rowId) {
        return null;
    }
    
    @Override
    public Void readKey(Cursor cursor, int offset) {
        return null;
    }

}
