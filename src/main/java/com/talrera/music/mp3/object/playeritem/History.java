/*
 * Holds one play-history record: a song id and its timePlayed value, both plain longs. It is
 * Parcelable so it can be passed between Android components, and it is persisted in the HISTORY
 * table by HistoryDao.
 */
package com.talrera.music.mp3.object.playeritem;

import android.os.Parcel;
import android.os.Parcelable;

public class History implements Parcelable {
    private long songId;
    private long timePlayed;

    /**
     * Reads the fields in the same order writeToParcel writes them; changing the order in one
     * place requires the same change in the other.
     */
    protected History(Parcel in) {
        songId = in.readLong();
        timePlayed = in.readLong();
    }

    public static final Creator<History> CREATOR = new Creator<History>() {
        @Override
        public History createFromParcel(Parcel in) {
            return new History(in);
        }

        @Override
        public History[] newArray(int size) {
            return new History[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeLong(songId);
        parcel.writeLong(timePlayed);
    }

    public History(long songId, long timePlayed) {
        this.songId = songId;
        this.timePlayed = timePlayed;
    }

    /**
     * Leaves both fields at 0; greenDAO can fill them afterwards through the setters.
     */
    public History() {
    }

    public long getSongId() {
        return songId;
    }

    public long getTimePlayed() {
        return timePlayed;
    }

    public void setSongId(long songId) {
        this.songId = songId;
    }

    public void setTimePlayed(long timePlayed) {
        this.timePlayed = timePlayed;
    }
}
