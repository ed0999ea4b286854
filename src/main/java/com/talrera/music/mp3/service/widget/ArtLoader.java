/*
 * Loads the current song's cover art for the large widget as a square bitmap, cancelling the
 * earlier request kept on the owning provider and handing the result to an ArtTarget that redraws
 * the widgets.
 */
package com.talrera.music.mp3.service.widget;

import android.content.Context;

import com.talrera.music.mp3.object.playeritem.Song;
import com.talrera.music.mp3.service.PlaySongService;

import imageloader.SongImageRequest.ImageLoaderBuilder;

import com.bumptech.glide.Glide;

class ArtLoader implements Runnable {
    final WidgetUpdate5x5 owner;
    final Context context;
    final Song song;
    final int size;
    final PlaySongService service;

    ArtLoader(WidgetUpdate5x5 widgetUpdate5x5, Context context, Song song, int size, PlaySongService service) {
        owner = widgetUpdate5x5;
        this.context = context;
        this.song = song;
        this.size = size;
        this.service = service;
    }

    @Override
    public void run() {
        // Clearing the previous load first keeps an older, slower request from repainting the
        // widget with stale art after a newer one was started.
        if (owner.pendingRequest != null) {
            Glide.clear(owner.pendingRequest);
        }

        owner.pendingRequest = ImageLoaderBuilder.from(context, Glide.with(context), song)
                .ignoreMediaStore(true)
                .asBitmap()
                .build()
                .into(new ArtTarget(this, size, size));
    }
}
