package com.talrera.music.mp3.object.playeritem;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * An album grouped from the song list: MediaStore album id, name, the artist shown under the
 * name, the number of tracks and the album-art Uri. Not stored in the database.
 */
public class Album implements Parcelable {

    private long albumId;
    private String albumName;
    private String artistName;
    private int noOfTracks;
    private Uri albumArtUri;

    public Album(long albumId, String albumName, String artistName, int noOfTracks, Uri albumArtUri) {
        this.albumId = albumId;
        this.albumName = albumName;
        this.artistName = artistName;
        this.noOfTracks = noOfTracks;
        this.albumArtUri = albumArtUri;
    }

    protected Album(Parcel in) {
        albumId = in.readLong();
        albumName = in.readString();
        artistName = in.readString();
        noOfTracks = in.readInt();
        albumArtUri = in.readParcelable(Uri.class.getClassLoader());
    }

    public static final Creator<Album> CREATOR = new Creator<Album>() {
        @Override
        public Album createFromParcel(Parcel in) {
            return new Album(in);
        }

        @Override
        public Album[] newArray(int size) {
            return new Album[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeLong(albumId);
        parcel.writeString(albumName);
        parcel.writeString(artistName);
        parcel.writeInt(noOfTracks);
        parcel.writeParcelable(albumArtUri, i);
    }

    /**
     * The MediaStore album id.
     */
    public long getCursorId() {
        return albumId;
    }

    public String getAlbumName() {
        return albumName;
    }

    /**
     * The secondary line shown under the album name: its artist.
     */
    public String getAlbumInfo() {
        return artistName;
    }

    public int getNoOfTracks() {
        return noOfTracks;
    }

    public void setNoOfTracks(int noOfTracks) {
        this.noOfTracks = noOfTracks;
    }

    public Uri getAlbumArtUri() {
        return albumArtUri;
    }
}
