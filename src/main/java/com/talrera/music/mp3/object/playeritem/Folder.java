package com.talrera.music.mp3.object.playeritem;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

import org.greenrobot.greendao.DaoException;

/**
 * Folder entity of the FOLDER table: a directory that holds songs. hasSong is not stored; the
 * scanner sets it while matching songs to folders. Only id, name, path and created cross a
 * Parcel, so the copy arrives detached.
 */
public class Folder implements Parcelable {

    private Long id;
    private String name;
    private String path;
    private long created;
    private transient boolean hasSong;

    /**
     * Used to resolve relations
     */
    transient private DaoSession daoSession;

    /**
     * To-many relationship, resolved on first access (and after reset).
     * Changes to to-many relations are not persisted, make changes to the target entity.
     */
    private List<Song> songList;

    public Folder(Long id, String name, String path, long created) {
        this.id = id;
        this.name = name;
        this.path = path;
        this.created = created;
    }

    public Folder(String name, String path, long created) {
        this.name = name;
        this.path = path;
        this.created = created;
    }

    protected Folder(Parcel in) {
        long _id = in.readLong();
        id = _id < 0 ? null : _id;
        name = in.readString();
        path = in.readString();
        created = in.readLong();
    }

    public static final Creator<Folder> CREATOR = new Creator<Folder>() {
        @Override
        public Folder createFromParcel(Parcel in) {
            return new Folder(in);
        }

        @Override
        public Folder[] newArray(int size) {
            return new Folder[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeLong(id == null ? -1 : id);
        parcel.writeString(name);
        parcel.writeString(path);
        parcel.writeLong(created);
    }

    /**
     * called by internal mechanisms, do not call yourself.
     */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPath() {
        return this.path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public long getCreated() {
        return this.created;
    }

    public void setCreated(long created) {
        this.created = created;
    }

    public boolean isHasSong() {
        return hasSong;
    }

    public void setHasSong(boolean hasSong) {
        this.hasSong = hasSong;
    }

    /**
     * To-many relationship, resolved on first access (and after reset).
     * Changes to to-many relations are not persisted, make changes to the target entity.
     */
    public List<Song> getSongList() {
        if (songList == null) {
            final DaoSession daoSession = this.daoSession;
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            SongDao targetDao = daoSession.getSongDao();
            List<Song> songListNew = targetDao._queryFolder_SongList(id);
            synchronized (this) {
                if (songList == null) {
                    songList = songListNew;
                }
            }
        }
        return songList;
    }

    /**
     * Resets a to-many relationship, making the next get call to query for a fresh result.
     */
    public synchronized void resetSongList() {
        songList = null;
    }

}
