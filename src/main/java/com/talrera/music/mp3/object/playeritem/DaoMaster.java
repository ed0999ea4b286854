/*
 * Builds the database schema and its DAO registry. OpenHelper opens the file and makes the tables,
 * the constructor registers each DAO class so its config lands in daoConfigMap, and newSession
 * hands that map to a DaoSession, which builds the DAOs.
 */
package com.talrera.music.mp3.object.playeritem;

import android.content.Context;
import android.util.Log;

import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseOpenHelper;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

/**
 * Master of schema version 1: registers the six DAO classes and hands out sessions.
 * OpenHelper creates every table when the database file is first made.
 */
public class DaoMaster extends AbstractDaoMaster {
    /**
     * The same constant is the file version given to OpenHelper and the master's version, so both
     * always agree.
     */
    public static final int SCHEMA_VERSION = 1;

    /** Creates underlying database table using DAOs. */
    public static void createAllTables(Database db, boolean ifNotExists) {
        SongDao.createTable(db, ifNotExists);
        FolderDao.createTable(db, ifNotExists);
        PlaylistDao.createTable(db, ifNotExists);
        JoinSongWithPlayListDao.createTable(db, ifNotExists);
        HistoryDao.createTable(db, ifNotExists);
        PlayedPositionDao.createTable(db, ifNotExists);
    }

    public DaoMaster(Database db) {
        super(db, SCHEMA_VERSION);
        registerDaoClass(SongDao.class);
        registerDaoClass(FolderDao.class);
        registerDaoClass(PlaylistDao.class);
        registerDaoClass(JoinSongWithPlayListDao.class);
        registerDaoClass(HistoryDao.class);
        registerDaoClass(PlayedPositionDao.class);
    }

    public DaoSession newSession() {
        // Session scope caches each loaded entity by key, so loading the same row twice in one
        // session returns the same object.
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }

    /**
     * Calls {@link #createAllTables(Database, boolean)} in {@link #onCreate(Database)}.
     */
    public static class OpenHelper extends DatabaseOpenHelper {
        public OpenHelper(Context context, String name) {
            super(context, name, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(Database db) {
            Log.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
            // false means plain CREATE TABLE without IF NOT EXISTS; onCreate runs only when the
            // file is new, so no table exists yet.
            createAllTables(db, false);
        }
    }

}
