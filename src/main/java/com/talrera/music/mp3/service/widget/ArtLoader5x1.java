/*
 * Runnable that loads a song's art for the 5x1 widget as a bitmap, applying CenterCrop and then
 * CircleCropTransformation, into an ArtTarget5x1 sized by WidgetUpdate5x1.artSize. It keeps the
 * RemoteViews and widget ids of the update that created it, so the target finishes that same
 * update instead of building a new one.
 */
package com.talrera.music.mp3.service.widget;

import imageloader.SongImageRequest;

import android.content.Context;
import android.widget.RemoteViews;

import com.talrera.music.mp3.object.playeritem.Song;
import com.talrera.music.mp3.service.PlaySongService;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;

import glide.CircleCropTransformation;

class ArtLoader5x1 implements Runnable {

    final WidgetUpdate5x1 widget;
    final Context context;
    final Song song;
    final RemoteViews views;
    final PlaySongService service;
    final int[] ids;

    ArtLoader5x1(WidgetUpdate5x1 widget, Context context, Song song, RemoteViews views, PlaySongService service, int[] ids) {
        this.widget = widget;
        this.context = context;
        this.song = song;
        this.views = views;
        this.service = service;
        this.ids = ids;
    }

    @Override
    public void run() {
        // Cancels the previous load held on the widget object, so its target no longer delivers a
        // stale bitmap.
        if (widget.request != null) {
            Glide.clear(widget.request);
        }

        widget.request = SongImageRequest.ImageLoaderBuilder.from(context, Glide.with(context), song)
                .ignoreMediaStore(true).asBitmap().build()
                .transform(new CenterCrop(context), new CircleCropTransformation(context))
                .into(new ArtTarget5x1(this, WidgetUpdate5x1.artSize, WidgetUpdate5x1.artSize));
    }
}
