/*
 * Represents a user playlist entity. It is Parcelable, but only id, playlistName, favorite,
 * created, modified and sortType travel through a Parcel; the song list, listSongIds, songAvatar,
 * noOfTracks and the DAO session do not. Once __setDaoSession has attached it, getSongList loads
 * its songs lazily through SongDao, and delete, refresh and update forward to PlaylistDao. The
 * sign of sortType encodes the sort direction, and its magnitude selects a SongSort.
 */
package com.talrera.music.mp3.object.playeritem;

import android.os.Parcel;
import android.os.Parcelable;

import com.talrera.music.mp3.MyApplication;
import com.talrera.music.mp3.R;
import com.talrera.music.mp3.object.playeritem.sorttype.SongSort;

import locale.LocaleHelper;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.greendao.DaoException;

public class Playlist implements Parcelable {

    private Long id;
    private String playlistName;
    private boolean favorite = false;
    /**
     * Not persisted through the Parcel or loaded by this class; it holds only what setListSongIds
     * was given.
     */
    private List<JoinSongWithPlayList> listSongIds;
    private Song songAvatar;
    /**
     * Neither stored in the Parcel nor computed here, so it is 0 until setNoOfTracks is called.
     */
    private int noOfTracks;
    private long created;
    private long modified;
    /**
     * The absolute value picks a SongSort via getEnumById. A positive value sorts ascending, and
     * zero or a negative value sorts descending. Left unset, the field defaults to MANUAL's id.
     */
    private int sortType = SongSort.MANUAL.getId();

    protected Playlist(Parcel in) {
        long _id = in.readLong();
        // A null id is written as -1, so any negative value read back becomes null. For example,
        // an object with id -2 comes back out of a Parcel with a null id.
        if (_id < 0) {
            id = null;
        } else {
            id = _id;
        }

        playlistName = in.readString();
        favorite = in.readInt() == 1;
        created = in.readLong();
        modified = in.readLong();
        sortType = in.readInt();
    }

    public static final Creator<Playlist> CREATOR = new Creator<Playlist>() {
        @Override
        public Playlist createFromParcel(Parcel in) {
            return new Playlist(in);
        }

        @Override
        public Playlist[] newArray(int size) {
            return new Playlist[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // Writes -1 to stand for a null id, which the Parcel constructor turns back into null.
        if (id == null) {
            parcel.writeLong(-1);
        } else {
            parcel.writeLong(id);
        }

        parcel.writeString(playlistName);
        parcel.writeInt(favorite ? 1 : 0);
        parcel.writeLong(created);
        parcel.writeLong(modified);
        parcel.writeInt(sortType);
    }


    /**
     * Used to resolve relations
     */
    transient private DaoSession daoSession;

    /**
     * Used for active entity operations.
     */
    transient private PlaylistDao myDao;

    public Playlist(Long id, String playlistName, boolean favorite, long created, long modified) {
        this.id = id;
        this.playlistName = playlistName;
        this.favorite = favorite;
        this.created = created;
        this.modified = modified;
        // Unlike the field default of MANUAL, this constructor sets the sort to NAME's id.
        this.sortType = SongSort.NAME.getId();
    }

    public Playlist() {
    }

    public Playlist(Long id, String playlistName, boolean favorite, long created, long modified, int sortType) {
        this.id = id;
        this.playlistName = playlistName;
        this.favorite = favorite;
        this.created = created;
        this.modified = modified;
        this.sortType = sortType;
    }

    /**
     * called by internal mechanisms, do not call yourself.
     */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // A null session also clears myDao, so delete, refresh and update then throw DaoException.
        myDao = daoSession != null ? daoSession.getPlaylistDao() : null;
    }

    public String getShowedPlaylistName() {
        // favorite is checked before id, so a favorite playlist always shows the localized
        // favorite title. Ids -1, -2 and -3 map to the recently played, most played and recently
        // added strings. A null id or any other id shows the stored name.
        if (this.favorite) {
            return LocaleHelper.getLocalizedContext(MyApplication.instance).getString(R.string.bestplayer_tab_favorite_title);
        } else if (id == null) {
            return playlistName;
        } else if (id == -1) {
            return LocaleHelper.getLocalizedContext(MyApplication.instance).getString(R.string.bestplayer_s_recently_played);
        } else if (id == -2) {
            return LocaleHelper.getLocalizedContext(MyApplication.instance).getString(R.string.bestplayer_s_most_played);
        } else if (id == -3) {
            return LocaleHelper.getLocalizedContext(MyApplication.instance).getString(R.string.bestplayer_s_recently_added);
        } else {
            return playlistName;
        }
    }

    /**
     * To-many relationship, resolved on first access (and after reset).
     * Changes to to-many relations are not persisted, make changes to the target entity.
     */
    private List<Song> songList;

    /**
     * Resets a to-many relationship, making the next get call to query for a fresh result.
     */
    public synchronized void resetSongList() {
        songList = null;
    }

    public List<Song> getSongShowInPlaylist() {
        // Returns a new list, so callers can change it without touching the cached songList.
        // getSongList throws if the playlist is detached.
        List<Song> list = new ArrayList<Song>();

        if (getSongList() != null) {
            list.addAll(getSongList());
        }

        return list;
    }

    public SongSort getSortTypeEnum() {
        int type = sortType;
        // For example, sortType -3 gives type 3, and isSortAsc returns false; sortType 0 gives
        // type 0 and also counts as descending.
        if (type <= 0) {
            type = -sortType; // get the type of sorted DESC
        }
        return SongSort.getEnumById(type);
    }

    public boolean isSortAsc() {
        return sortType > 0;
    }

    public List<JoinSongWithPlayList> getListSongIds() {
        return this.listSongIds;
    }

    public void setListSongIds(List<JoinSongWithPlayList> listSongIds) {
        this.listSongIds = listSongIds;
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getPlaylistName() {
        return this.playlistName;
    }

    public void setPlaylistName(String playlistName) {
        this.playlistName = playlistName;
    }

    public boolean getFavorite() {
        return this.favorite;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }

    public int getNoOfTracks() {
        return this.noOfTracks;
    }

    public void setNoOfTracks(int noOfTracks) {
        this.noOfTracks = noOfTracks;
    }

    public long getCreated() {
        return this.created;
    }

    public void setCreated(long created) {
        this.created = created;
    }

    public long getModified() {
        return this.modified;
    }

    public void setModified(long modified) {
        this.modified = modified;
    }

    public Song getSongAvatar() {
        return songAvatar;
    }

    public void setSongAvatar(Song songAvatar) {
        this.songAvatar = songAvatar;
    }

    /**
     * To-many relationship, resolved on first access (and after reset).
     * Changes to to-many relations are not persisted, make changes to the target entity.
     */
    public List<Song> getSongList() {
        // Loads the songs once and caches them until resetSongList sets the field back to null. A
        // detached playlist throws DaoException.
        if (songList == null) {
            final DaoSession daoSession = this.daoSession;
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            SongDao targetDao = daoSession.getSongDao();
            // The query runs outside the lock, so two threads may both query; the first result
            // stored wins and the other is dropped.
            List<Song> songListNew = targetDao._queryPlaylist_SongList(id);
            synchronized (this) {
                if (songList == null) {
                    songList = songListNew;
                }
            }
        }
        return songList;
    }

    public int getSortType() {
        return this.sortType;
    }

    public void setSortType(int sortType) {
        this.sortType = sortType;
    }

    /**
     * Convenient call for {@link org.greenrobot.greendao.AbstractDao#delete(Object)}.
     * Entity must attached to an entity context.
     */
    public void delete() {
        // delete, refresh and update all require an attached entity; myDao is set only by
        // __setDaoSession with a non-null session.
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.delete(this);
    }

    /**
     * Convenient call for {@link org.greenrobot.greendao.AbstractDao#refresh(Object)}.
     * Entity must attached to an entity context.
     */
    public void refresh() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.refresh(this);
    }

    /**
     * Convenient call for {@link org.greenrobot.greendao.AbstractDao#update(Object)}.
     * Entity must attached to an entity context.
     */
    public void update() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.update(this);
    }


}
