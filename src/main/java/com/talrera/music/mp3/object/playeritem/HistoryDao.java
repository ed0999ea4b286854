/*
 * Maps History objects to the HISTORY table, which has no key column. Its key type is Void, so
 * getKey, readKey and updateKeyAfterInsert all return null and hasKey is false. Rows therefore
 * cannot be loaded or deleted by key and must be found through queries on the Properties columns.
 * SONG_ID is unique, so the table holds at most one row per song.
 */
package com.talrera.music.mp3.object.playeritem;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.internal.DaoConfig;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.DatabaseStatement;

public class HistoryDao extends AbstractDao<History, Void> {

    public static final String TABLENAME = "HISTORY";

    public static class Properties {
        /**
         * Ordinals 0 and 1 are the cursor offsets used by both readEntity methods.
         */
        public final static Property SongId = new Property(0, long.class, "songId", false, "SONG_ID");
        public final static Property TimePlayed = new Property(1, long.class, "timePlayed", false, "TIME_PLAYED");
    }
    ;


    public HistoryDao(DaoConfig config) {
        super(config);
    }
    
    public HistoryDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }
        

    /** Creates the underlying database table. */
    public static void createTable(org.greenrobot.greendao.database.Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // The UNIQUE constraint on SONG_ID makes a plain insert of a second row for the same song
        // fail with a constraint error.
        db.execSQL("CREATE TABLE " + constraint + "\"HISTORY\" (" + //
                "\"SONG_ID\" INTEGER NOT NULL UNIQUE ," + // 0: songId
                "\"TIME_PLAYED\" INTEGER NOT NULL );"); // 1: timePlayed
    }

    /** Drops the underlying database table. */
    public static void dropTable(org.greenrobot.greendao.database.Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"HISTORY\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, History entity) {
        stmt.clearBindings();
        // Both fields are primitive longs, so neither needs a null check; positions 1 and 2 follow
        // the column order.
        stmt.bindLong(1, entity.getSongId());
        stmt.bindLong(2, entity.getTimePlayed());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, History entity) {
        stmt.clearBindings();
        stmt.bindLong(1, entity.getSongId());
        stmt.bindLong(2, entity.getTimePlayed());
    }

    /**
     * There is no identity column, so no entity has a key.
     */
    @Override
    public Void getKey(History entity) {
        return null;
    }

    @Override
    public boolean hasKey(History entity) {
        return false;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

    @Override
    public History readEntity(Cursor cursor, int offset) {
        History entity = new History( //
            cursor.getLong(offset + 0), // songId
            cursor.getLong(offset + 1) // timePlayed
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, History entity, int offset) {
        entity.setSongId(cursor.getLong(offset + 0));
        entity.setTimePlayed(cursor.getLong(offset + 1));
     }

    @Override
    protected final Void updateKeyAfterInsert(History entity, long rowId) {
        // The SQLite row id is discarded because History has no field to hold it.
        return null;
    }
    
    @Override
    public Void readKey(Cursor cursor, int offset) {
        return null;
    }

}
