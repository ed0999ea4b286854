/*
 * Runnable that loads a song's art for the 5x2 widget as a bitmap, applying CenterCrop and then
 * CircleCropTransformation, into an ArtTarget5x2 sized by WidgetUpdate5x2.artSize. The static
 * artSize must already be set, which WidgetUpdate5x2.loadArt does before posting this runnable.
 */
package com.talrera.music.mp3.service.widget;

import imageloader.SongImageRequest;

import android.content.Context;

import com.talrera.music.mp3.object.playeritem.Song;
import com.talrera.music.mp3.service.PlaySongService;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;

import glide.CircleCropTransformation;

class ArtLoader5x2 implements Runnable {

    final WidgetUpdate5x2 widget;
    final Context context;
    final Song song;
    final PlaySongService service;

    ArtLoader5x2(WidgetUpdate5x2 widget, Context context, Song song, PlaySongService service) {
        this.widget = widget;
        this.context = context;
        this.song = song;

        this.service = service;
    }

    @Override
    public void run() {
        if (widget.request != null) {
            Glide.clear(widget.request);
        }

        // Stored so that the next run on the same widget object can clear it before starting
        // again.
        widget.request = SongImageRequest.ImageLoaderBuilder.from(context, Glide.with(context), song)
                .ignoreMediaStore(true).asBitmap().build()
                .transform(new CenterCrop(context), new CircleCropTransformation(context))
                .into(new ArtTarget5x2(this, WidgetUpdate5x2.artSize, WidgetUpdate5x2.artSize));
    }
}
