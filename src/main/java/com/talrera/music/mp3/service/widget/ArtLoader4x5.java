/*
 * Runnable that starts one Glide bitmap load of a song's art for the 4x5 widget. The art is
 * center-cropped to a square of the given size and delivered to an ArtTarget4x5. The widget's
 * request field carries the previous target between runs, so each new load first cancels the old
 * one.
 */
package com.talrera.music.mp3.service.widget;

import imageloader.SongImageRequest;

import android.content.Context;

import com.talrera.music.mp3.object.playeritem.Song;
import com.talrera.music.mp3.service.PlaySongService;

import com.bumptech.glide.Glide;

class ArtLoader4x5 implements Runnable {

    final WidgetUpdate4x5 widget;
    final Context context;
    final Song song;
    final int size;
    final PlaySongService service;

    ArtLoader4x5(WidgetUpdate4x5 widget, Context context, Song song, int size, PlaySongService service) {
        this.widget = widget;
        this.context = context;
        this.song = song;
        this.size = size;
        this.service = service;
    }

    @Override
    public void run() {
        if (widget.request != null) {
            Glide.clear(widget.request);
        }

        widget.request = SongImageRequest.ImageLoaderBuilder.from(context, Glide.with(context), song)
                .ignoreMediaStore(true).asBitmap().build().centerCrop()
                .into(new ArtTarget4x5(this, size, size));
    }
}
