/*
 * Names three artist sort orders, each carrying a fixed string that getValue returns unchanged.
 */
package com.talrera.music.mp3.object.playeritem.sorttype;

public enum ArtistSort {
    NAME("Name"),
    NO_OF_ALBUMS("No_of_albums"),
    NO_OF_TRACKS("No_of_tracks");
    protected String value;

    ArtistSort(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
