/*
 * Names two album sort orders, each carrying a fixed string returned by getValue.
 */
package com.talrera.music.mp3.object.playeritem.sorttype;

public enum AlbumSort {
    NAME("Name"),
    NO_OF_TRACKS("No_of_tracks");
    protected String value;

    AlbumSort(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
