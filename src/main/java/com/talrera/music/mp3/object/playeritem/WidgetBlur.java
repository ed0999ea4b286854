package com.talrera.music.mp3.object.playeritem;

/**
 * Looks of one home-screen widget: background opacity (0 to 1) and round corners. Stored as JSON,
 * so the field names are the keys.
 */
public class WidgetBlur {

    public int id;
    public float opacity;
    public boolean isRound;

    public WidgetBlur(int id, float opacity, boolean isRound) {
        this.id = id;
        this.opacity = opacity;
        this.isRound = isRound;
    }
}
