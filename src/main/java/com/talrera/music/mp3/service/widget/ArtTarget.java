/*
 * Receives a loaded cover bitmap or a load failure and rebuilds the whole widget: a new
 * RemoteViews gets the art or a default image, then the owner fills in song details and buttons
 * and pushes the result to the widget ids it last stored.
 */
package com.talrera.music.mp3.service.widget;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.widget.RemoteViews;

import com.talrera.music.mp3.R;

import com.bumptech.glide.request.animation.GlideAnimation;

import com.bumptech.glide.request.target.SimpleTarget;

class ArtTarget extends SimpleTarget<Bitmap> {
    final ArtLoader loader;

    ArtTarget(ArtLoader loader, int width, int height) {
        super(width, height);
        this.loader = loader;
    }

    @Override
    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
        applyArtwork(resource);
    }

    private void applyArtwork(Bitmap bitmap) {
        // A fresh RemoteViews carries no earlier state and a full update replaces the widget's
        // layout, so updateViews must run on it too or the pushed update would show only the
        // image.
        RemoteViews views = new RemoteViews(loader.service.getPackageName(), loader.owner.getLayoutId(loader.context));
        if (bitmap == null) {
            views.setImageViewBitmap(R.id.bestplayer_image, BitmapFactory.decodeResource(loader.context.getResources(), R.drawable.ic_img_song_default_big));
        } else {
            views.setImageViewBitmap(R.id.bestplayer_image, bitmap);
        }
        loader.owner.updateViews(loader.service, views);
        loader.owner.updateWidgetIds(loader.service, views, loader.owner.widgetIds);
    }

    @Override
    public void onLoadFailed(Exception e, Drawable errorDrawable) {
        super.onLoadFailed(e, errorDrawable);
        // A null bitmap makes applyArtwork fall back to the default song image.
        applyArtwork(null);
    }
}
