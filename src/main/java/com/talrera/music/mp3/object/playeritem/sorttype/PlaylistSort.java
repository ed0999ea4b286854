/*
 * Names three playlist sort orders, each carrying a fixed string that getValue returns unchanged.
 */
package com.talrera.music.mp3.object.playeritem.sorttype;

public enum PlaylistSort {
    NAME("Name"),
    DATE_ADDED("DateAdded"),
    DATE_MODIFIED("DateModified");
    protected String value;

    PlaylistSort(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
