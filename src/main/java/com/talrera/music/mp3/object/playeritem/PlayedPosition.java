/*
 * Holds a song id together with a timeFinished value as plain longs. It is Parcelable so it can be
 * passed between Android components, and it is stored in the PLAYED_POSITION table by
 * PlayedPositionDao.
 */
package com.talrera.music.mp3.object.playeritem;

import android.os.Parcel;
import android.os.Parcelable;

public class PlayedPosition implements Parcelable {
    private long songId;
    private long timeFinished;

    /**
     * Reads the fields in the same order writeToParcel writes them; changing the order in one
     * place requires the same change in the other.
     */
    protected PlayedPosition(Parcel in) {
        songId = in.readLong();
        timeFinished = in.readLong();
    }

    public static final Creator<PlayedPosition> CREATOR = new Creator<PlayedPosition>() {
        @Override
        public PlayedPosition createFromParcel(Parcel in) {
            return new PlayedPosition(in);
        }

        @Override
        public PlayedPosition[] newArray(int size) {
            return new PlayedPosition[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeLong(songId);
        parcel.writeLong(timeFinished);
    }

    public PlayedPosition(long songId, long timeFinished) {
        this.songId = songId;
        this.timeFinished = timeFinished;
    }

    /**
     * Leaves both fields at 0, to be filled through the setters.
     */
    public PlayedPosition() {
    }

    public long getSongId() {
        return songId;
    }

    public long getTimeFinished() {
        return timeFinished;
    }

    public void setSongId(long songId) {
        this.songId = songId;
    }

    public void setTimeFinished(long timeFinished) {
        this.timeFinished = timeFinished;
    }
}
