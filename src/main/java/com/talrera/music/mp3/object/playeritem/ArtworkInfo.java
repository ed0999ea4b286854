package com.talrera.music.mp3.object.playeritem;

import android.graphics.Bitmap;

/**
 * Cover change for an album in the tag editor: a null artwork removes the album's cover.
 */
public class ArtworkInfo {

    public long albumId;
    public Bitmap artwork;
}
