/*
 * Per-session set of the six DAOs. The constructor copies each table's config from the master's
 * map, gives the copy an identity scope of the requested type, builds the DAO on it, and registers
 * the DAO under its entity class. Getters return those DAOs and clear drops their cached entities.
 * Entities loaded here get this session, which Folder uses to load its songs.
 */
package com.talrera.music.mp3.object.playeritem;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * Holds one DAO per table, each with its own copy of the master's config and identity scope.
 * clear() empties every identity scope, so the next loads read fresh rows.
 */
public class DaoSession extends AbstractDaoSession {

    /**
     * Kept as fields so clear can reach each DAO's identity scope.
     */
    private final DaoConfig songDaoConfig;
    private final DaoConfig folderDaoConfig;
    private final DaoConfig playlistDaoConfig;
    private final DaoConfig joinSongWithPlayListDaoConfig;
    private final DaoConfig historyDaoConfig;
    private final DaoConfig playedPositionDaoConfig;

    private final SongDao songDao;
    private final FolderDao folderDao;
    private final PlaylistDao playlistDao;
    private final JoinSongWithPlayListDao joinSongWithPlayListDao;
    private final HistoryDao historyDao;
    private final PlayedPositionDao playedPositionDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // The map must hold all six DAO classes, as DaoMaster's constructor registers them, or get
        // returns null and this line throws. The clone keeps this session's identity scope apart
        // from the master's config and from other sessions.
        songDaoConfig = daoConfigMap.get(SongDao.class).clone();
        songDaoConfig.initIdentityScope(type);

        folderDaoConfig = daoConfigMap.get(FolderDao.class).clone();
        folderDaoConfig.initIdentityScope(type);

        playlistDaoConfig = daoConfigMap.get(PlaylistDao.class).clone();
        playlistDaoConfig.initIdentityScope(type);

        joinSongWithPlayListDaoConfig = daoConfigMap.get(JoinSongWithPlayListDao.class).clone();
        joinSongWithPlayListDaoConfig.initIdentityScope(type);

        historyDaoConfig = daoConfigMap.get(HistoryDao.class).clone();
        historyDaoConfig.initIdentityScope(type);

        playedPositionDaoConfig = daoConfigMap.get(PlayedPositionDao.class).clone();
        playedPositionDaoConfig.initIdentityScope(type);

        // Built after the configs because each DAO takes its scoped config; passing this lets the
        // DAOs attach the session to the entities they load.
        songDao = new SongDao(songDaoConfig, this);
        folderDao = new FolderDao(folderDaoConfig, this);
        playlistDao = new PlaylistDao(playlistDaoConfig, this);
        joinSongWithPlayListDao = new JoinSongWithPlayListDao(joinSongWithPlayListDaoConfig, this);
        historyDao = new HistoryDao(historyDaoConfig, this);
        playedPositionDao = new PlayedPositionDao(playedPositionDaoConfig, this);

        // Maps each entity class to its DAO, so the base class's generic calls such as insert or
        // load on an entity find the right DAO.
        registerDao(Song.class, songDao);
        registerDao(Folder.class, folderDao);
        registerDao(Playlist.class, playlistDao);
        registerDao(JoinSongWithPlayList.class, joinSongWithPlayListDao);
        registerDao(History.class, historyDao);
        registerDao(PlayedPosition.class, playedPositionDao);
    }

    /**
     * Objects already handed out keep their data; only the session forgets them, so a later load
     * of the same key builds a new object from the row.
     */
    public void clear() {
        songDaoConfig.clearIdentityScope();
        folderDaoConfig.clearIdentityScope();
        playlistDaoConfig.clearIdentityScope();
        joinSongWithPlayListDaoConfig.clearIdentityScope();
        historyDaoConfig.clearIdentityScope();
        playedPositionDaoConfig.clearIdentityScope();
    }

    public SongDao getSongDao() {
        return songDao;
    }

    public FolderDao getFolderDao() {
        return folderDao;
    }

    public PlaylistDao getPlaylistDao() {
        return playlistDao;
    }

    public JoinSongWithPlayListDao getJoinSongWithPlayListDao() {
        return joinSongWithPlayListDao;
    }

    public HistoryDao getHistoryDao() {
        return historyDao;
    }

    public PlayedPositionDao getPlayedPositionDao() {
        return playedPositionDao;
    }

}
