/*
 * A song record that moves two ways. SongDao stores and loads it through the 15-argument
 * constructor and its getters and setters. It can also be written to a Parcel with writeToParcel
 * and rebuilt by the Parcel constructor, which must read fields in the same order. The three
 * transient fields are in neither path, so a copy made either way starts them at 0 or false.
 */
package com.talrera.music.mp3.object.playeritem;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Song entity of the SONG table. id is the database key (null until saved); cursorId is the
 * MediaStore _ID, -1 when there is no song. posInPlaylist, playState and selected are not stored.
 */
public class Song implements Parcelable {

    /**
     * Stands for "no song": cursorId -1, no id, empty title and artist, no duration.
     */
    public static final Song EMPTY_SONG = new Song(-1, "", 0, 0, 0, "", 0, 0, "", 0, "");

    /**
     * Null until inserted. SongDao.updateKeyAfterInsert then sets it to the new row id.
     */
    private Long id;
    public int cursorId;
    public String title;
    private int trackNumber;
    private int year;
    public long duration;
    /**
     * File path. getNameFile returns the text after its last '/'.
     */
    public String data;
    public long dateModified;
    public long albumId;
    public String albumName;
    private int artistId;
    public String artistName;
    /**
     * Nullable. SongDao._queryFolder_SongList looks songs up by this value.
     */
    private Long folderId;
    private boolean exclude;
    private boolean excludeOnlySongList;

    private transient int posInPlaylist;
    /**
     * 0 idle, 1 playing or preparing, 2 paused.
     */
    private transient int playState;
    private transient boolean selected;

    /**
     * Leaves every field at its default: id, folderId and strings null, numbers 0, flags false.
     */
    public Song() {
    }

    /**
     * Sets only the media fields. id and folderId stay null and both exclude flags stay false, so
     * the song counts as not yet stored.
     */
    public Song(int cursorId, String title, int trackNumber, int year, long duration, String data,
                long dateModified, long albumId, String albumName, int artistId, String artistName) {
        this.cursorId = cursorId;
        this.title = title;
        this.trackNumber = trackNumber;
        this.year = year;
        this.duration = duration;
        this.data = data;
        this.dateModified = dateModified;
        this.albumId = albumId;
        this.albumName = albumName;
        this.artistId = artistId;
        this.artistName = artistName;
    }

    /**
     * Full form called by SongDao.readEntity. Its parameters follow the table's column order.
     */
    public Song(Long id, int cursorId, String title, int trackNumber, int year, long duration, String data,
                long dateModified, long albumId, String albumName, int artistId, String artistName,
                Long folderId, boolean exclude, boolean excludeOnlySongList) {
        this(cursorId, title, trackNumber, year, duration, data, dateModified, albumId, albumName,
                artistId, artistName);
        this.id = id;
        this.folderId = folderId;
        this.exclude = exclude;
        this.excludeOnlySongList = excludeOnlySongList;
    }

    protected Song(Parcel in) {
        // Read order must match writeToParcel. A negative id or folder id was written for null.
        long _id = in.readLong();
        // writeToParcel puts -1 for null, so any negative value comes back as null. Values of 0
        // and above are kept; for example, 5 stays 5.
        id = _id < 0 ? null : _id;
        cursorId = in.readInt();
        title = in.readString();
        trackNumber = in.readInt();
        year = in.readInt();
        duration = in.readLong();
        data = in.readString();
        dateModified = in.readLong();
        albumId = in.readLong();
        albumName = in.readString();
        artistId = in.readInt();
        artistName = in.readString();
        long _folderId = in.readLong();
        folderId = _folderId < 0 ? null : _folderId;
        // Flags travel as 1 or 0, and only 1 reads back as true.
        exclude = in.readInt() == 1;
        excludeOnlySongList = in.readInt() == 1;
    }

    /**
     * Android uses CREATOR to rebuild Songs, and arrays of them, from a Parcel.
     */
    public static final Creator<Song> CREATOR = new Creator<Song>() {
        @Override
        public Song createFromParcel(Parcel in) {
            return new Song(in);
        }

        @Override
        public Song[] newArray(int size) {
            return new Song[size];
        }
    };

    @Override
    public int describeContents() {
        // 0 means the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // The order here must match the Parcel constructor. A null Long is written as -1 because
        // writeLong takes a primitive.
        parcel.writeLong(id == null ? -1 : id);
        parcel.writeInt(cursorId);
        parcel.writeString(title);
        parcel.writeInt(trackNumber);
        parcel.writeInt(year);
        parcel.writeLong(duration);
        parcel.writeString(data);
        parcel.writeLong(dateModified);
        parcel.writeLong(albumId);
        parcel.writeString(albumName);
        parcel.writeInt(artistId);
        parcel.writeString(artistName);
        parcel.writeLong(folderId == null ? -1 : folderId);
        parcel.writeInt(exclude ? 1 : 0);
        parcel.writeInt(excludeOnlySongList ? 1 : 0);
    }

    /**
     * File name of data with its extension, e.g. "a.mp3" for "/music/a.mp3".
     */
    public String getNameFile() {
        // A null path gives an empty name. A path without '/' is returned whole, because
        // lastIndexOf gives -1 and the substring then starts at 0.
        if (data == null) {
            return "";
        }
        return data.substring(data.lastIndexOf('/') + 1);
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public int getCursorId() {
        return this.cursorId;
    }

    public void setCursorId(int cursorId) {
        this.cursorId = cursorId;
    }

    public String getTitle() {
        return this.title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getTrackNumber() {
        return this.trackNumber;
    }

    public void setTrackNumber(int trackNumber) {
        this.trackNumber = trackNumber;
    }

    public int getYear() {
        return this.year;
    }

    public void setYear(int year) {
        this.year = year;
    }

    public long getDuration() {
        return this.duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public String getData() {
        return this.data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public long getDateModified() {
        return this.dateModified;
    }

    public void setDateModified(long dateModified) {
        this.dateModified = dateModified;
    }

    public long getAlbumId() {
        return this.albumId;
    }

    public void setAlbumId(long albumId) {
        this.albumId = albumId;
    }

    public String getAlbumName() {
        return this.albumName;
    }

    public void setAlbumName(String albumName) {
        this.albumName = albumName;
    }

    public int getArtistId() {
        return this.artistId;
    }

    public void setArtistId(int artistId) {
        this.artistId = artistId;
    }

    public String getArtistName() {
        return this.artistName;
    }

    public void setArtistName(String artistName) {
        this.artistName = artistName;
    }

    public Long getFolderId() {
        return this.folderId;
    }

    public void setFolderId(Long folderId) {
        this.folderId = folderId;
    }

    public boolean getExclude() {
        return this.exclude;
    }

    public void setExclude(boolean exclude) {
        this.exclude = exclude;
    }

    public boolean getExcludeOnlySongList() {
        return this.excludeOnlySongList;
    }

    public void setExcludeOnlySongList(boolean excludeOnlySongList) {
        this.excludeOnlySongList = excludeOnlySongList;
    }

    public int getPosInPlaylist() {
        return posInPlaylist;
    }

    public void setPosInPlaylist(int posInPlaylist) {
        this.posInPlaylist = posInPlaylist;
    }

    public int getPlayState() {
        return playState;
    }

    public void setPlayState(int playState) {
        this.playState = playState;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
