/*
 * Maps Folder objects to the FOLDER SQLite table for greenDAO. createTable and dropTable manage
 * the schema. Each bindValues writes an entity into a prepared statement in column order, and each
 * readEntity builds or refills an entity from a cursor starting at a given offset. After an
 * insert, updateKeyAfterInsert copies the generated row id back into the entity. The ordinal of
 * each Property, its bind position (ordinal + 1) and its cursor offset must stay aligned, and
 * attachEntity gives every attached Folder this DAO's session.
 */
package com.talrera.music.mp3.object.playeritem;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.internal.DaoConfig;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.DatabaseStatement;

public class FolderDao extends AbstractDao<Folder, Long> {

    public static final String TABLENAME = "FOLDER";
    /**
     * Set only by the two-argument constructor; with the one-argument constructor it stays null,
     * and attachEntity then passes null to each Folder.
     */
    private DaoSession daoSession;

    public static class Properties {
        /**
         * Ordinals 0 to 3 are the cursor offsets used by readEntity and readKey; the bind
         * positions in bindValues are one higher.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Name = new Property(1, String.class, "name", false, "NAME");
        public final static Property Path = new Property(2, String.class, "path", false, "PATH");
        public final static Property Created = new Property(3, long.class, "created", false, "CREATED");

    }
    ;


    public FolderDao(DaoConfig config) {
        super(config);
    }
    
    public FolderDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }
        

    /** Creates the underlying database table. */
    public static void createTable(org.greenrobot.greendao.database.Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // PATH is NOT NULL and UNIQUE, so inserting a second Folder with an existing path fails
        // with a constraint error. NAME is the only optional data column.
        db.execSQL("CREATE TABLE " + constraint + "\"FOLDER\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"NAME\" TEXT," + // 1: name
                "\"PATH\" TEXT NOT NULL UNIQUE ," + // 2: path
                "\"CREATED\" INTEGER NOT NULL );"); // 3: created
    }

    /** Drops the underlying database table. */
    public static void dropTable(org.greenrobot.greendao.database.Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"FOLDER\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, Folder entity) {
        // Clearing first stops a reused statement from keeping values from the previous entity;
        // any slot skipped below is sent as NULL.
        stmt.clearBindings();
 
        Long id = entity.getId();
        // A null id leaves slot 1 NULL, so the AUTOINCREMENT primary key assigns a new row id on
        // insert.
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }
        stmt.bindString(3, entity.getPath());
        stmt.bindLong(4, entity.getCreated());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, Folder entity) {
        // Same binding as the DatabaseStatement variant, for a raw SQLiteStatement; the two must
        // be changed together.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }
        stmt.bindString(3, entity.getPath());
        stmt.bindLong(4, entity.getCreated());
    }

    @Override
    protected final Long updateKeyAfterInsert(Folder entity, long rowId) {
        // Stores the generated row id on the entity, so hasKey returns true from then on and later
        // updates and deletes can find the row.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The offset lets the key be read when this table's columns start partway through a wider
        // result row.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public Folder readEntity(Cursor cursor, int offset) {
        Folder entity = new Folder( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // name
            cursor.getString(offset + 2), // path
            cursor.getLong(offset + 3) // created
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, Folder entity, int offset) {
        // Overwrites the fields of an existing instance in place, in the same column order as the
        // constructor-based readEntity.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setPath(cursor.getString(offset + 2));
        entity.setCreated(cursor.getLong(offset + 3));
     }

    @Override
    public Long getKey(Folder entity) {
        // A null entity yields a null key rather than throwing.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(Folder entity) {
        // A null id marks a Folder that has not been inserted yet.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
    @Override
    protected final void attachEntity(Folder entity) {
        super.attachEntity(entity);
        // The session is set after the base class has attached the entity, so the Folder can
        // resolve relations through it.
        entity.__setDaoSession(daoSession);
    }

}
