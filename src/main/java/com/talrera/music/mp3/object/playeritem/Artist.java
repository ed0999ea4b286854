/*
 * Value object for one artist in the grouped song lists, able to cross a Parcel. Grouping code
 * creates it with starting counts, then calls addAlbum for each song and setNoOfTracks as it goes;
 * albumId and the art Uri give the artist a picture.
 */
package com.talrera.music.mp3.object.playeritem;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashSet;

/**
 * An artist grouped from the song list. addAlbum counts each distinct album name once, so
 * noOfAlbums is the number of different albums seen. Not stored in the database.
 */
public class Artist implements Parcelable {

    private String artistName;
    private int noOfTracks;
    private int noOfAlbums;
    private long albumId;
    private Uri albumArtUri;
    /**
     * Not parceled: after unparceling this is a new empty set while noOfAlbums keeps the sent
     * count, so addAlbum on such a copy counts names seen before again.
     */
    private transient HashSet<String> albumNames = new HashSet<>();

    /**
     * albumId stays 0 until setAlbumId is called; noOfAlbums is the starting count that addAlbum
     * adds to.
     */
    public Artist(String artistName, int noOfTracks, int noOfAlbums, Uri albumArtUri) {
        this.artistName = artistName;
        this.noOfTracks = noOfTracks;
        this.noOfAlbums = noOfAlbums;
        this.albumArtUri = albumArtUri;
    }

    /**
     * Reads fields in the exact order writeToParcel writes them; changing one order without the
     * other shifts every later field.
     */
    protected Artist(Parcel in) {
        artistName = in.readString();
        noOfTracks = in.readInt();
        noOfAlbums = in.readInt();
        albumId = in.readLong();
        albumArtUri = in.readParcelable(Uri.class.getClassLoader());
    }

    public static final Creator<Artist> CREATOR = new Creator<Artist>() {
        @Override
        public Artist createFromParcel(Parcel in) {
            return new Artist(in);
        }

        @Override
        public Artist[] newArray(int size) {
            return new Artist[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(artistName);
        parcel.writeInt(noOfTracks);
        parcel.writeInt(noOfAlbums);
        parcel.writeLong(albumId);
        parcel.writeParcelable(albumArtUri, i);
    }

    /**
     * Example: from noOfAlbums 0, adding "A", "B", "A" leaves 2, because the second "A" is already
     * in the set; a null name also counts once.
     */
    public void addAlbum(String albumName) {
        if (albumNames.add(albumName)) {
            noOfAlbums++;
        }
    }

    public String getArtistName() {
        return artistName;
    }

    public int getNoOfTracks() {
        return noOfTracks;
    }

    public void setNoOfTracks(int noOfTracks) {
        this.noOfTracks = noOfTracks;
    }

    public int getNoOfAlbums() {
        return noOfAlbums;
    }

    public long getAlbumId() {
        return albumId;
    }

    public void setAlbumId(long albumId) {
        this.albumId = albumId;
    }

    public Uri getAlbumArtUri() {
        return albumArtUri;
    }
}
