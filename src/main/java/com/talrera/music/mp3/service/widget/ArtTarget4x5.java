/*
 * Glide target that receives the 4x5 widget's art bitmap, or null when loading fails, and rebuilds
 * the whole widget from it. It creates fresh RemoteViews and sets either the art or the default
 * big song image. It then refills every text and button view from the service's current state
 * through fillViews and pushes the result to the ids last stored by startUpdating.
 */
package com.talrera.music.mp3.service.widget;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.widget.RemoteViews;

import com.talrera.music.mp3.R;

import com.bumptech.glide.request.animation.GlideAnimation;

import com.bumptech.glide.request.target.SimpleTarget;

class ArtTarget4x5 extends SimpleTarget<Bitmap> {
    final ArtLoader4x5 loader;

    ArtTarget4x5(ArtLoader4x5 loader, int width, int height) {
        super(width, height);
        this.loader = loader;
    }

    private void setArt(Bitmap bitmap) {
        RemoteViews views = new RemoteViews(loader.service.getPackageName(), loader.widget.getLayoutId(loader.service));
        if (bitmap == null) {
            Bitmap b = BitmapFactory.decodeResource(loader.context.getResources(), R.drawable.ic_img_song_default_big);
            views.setImageViewBitmap(R.id.bestplayer_image, b);
        } else {
            views.setImageViewBitmap(R.id.bestplayer_image, bitmap);
        }

        loader.widget.fillViews(loader.service, views);
        loader.widget.updateWidgetIds(loader.service, views, loader.widget.widgetIds);
    }

    @Override
    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> transition) {
        setArt(resource);
    }

    @Override
    public void onLoadFailed(Exception e, Drawable errorDrawable) {
        // The base handler runs first, then the default image is shown in place of the art.
        super.onLoadFailed(e, errorDrawable);
        setArt(null);
    }
}
