/*
 * Names eight song sort orders, each with a numeric id and a string value; getEnumById turns a
 * stored id back into a constant.
 */
package com.talrera.music.mp3.object.playeritem.sorttype;

public enum SongSort {
    NAME(1,"Name"),
    ALBUM(2,"Album"),
    ARTIST(3,"Artist"),
    DURATION(4,"Duration"),
    DATE_MODIFIED(5,"DateModified"),
    HIDE_DURATION(6,"HideByDuration"),
    MANUAL(7,"Manual"),
    ORDER_ALBUM(8,"OrderAlbum");
    private int id;
    protected String value;

    SongSort(int id, String value) {
        this.id = id;
        this.value = value;
    }

    public int getId() {
        return id;
    }

    public String getValue() {
        return value;
    }

    /**
     * Maps ids 1 to 8 to the matching constant; any other id, such as 0 or 9, falls back to
     * MANUAL, so a lookup never returns null.
     */
    public static SongSort getEnumById(int id){
       switch (id){
           case 1:
               return NAME;
           case 2:
               return ALBUM;
           case 3:
               return ARTIST;
           case 4:
               return DURATION;
           case 5:
               return DATE_MODIFIED;
           case 6:
               return HIDE_DURATION;
           case 7:
               return MANUAL;
           case 8:
              return ORDER_ALBUM;
           default:
               return MANUAL;
       }
    }
}
