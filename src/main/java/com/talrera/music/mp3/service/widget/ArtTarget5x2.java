/*
 * Glide target that receives the 5x2 widget's art, or null on failure, and redraws the whole
 * widget. Each delivery builds new RemoteViews and sets either a rounded copy of the bitmap or the
 * default big song image. It then refills titles, times, progress and buttons through fillViews
 * and pushes to the widget ids stored by the last startUpdating call.
 */
package com.talrera.music.mp3.service.widget;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.widget.RemoteViews;

import com.talrera.music.mp3.R;

import com.bumptech.glide.request.animation.GlideAnimation;

import com.bumptech.glide.request.target.SimpleTarget;

class ArtTarget5x2 extends SimpleTarget<Bitmap> {

    final ArtLoader5x2 loader;

    ArtTarget5x2(ArtLoader5x2 loader, int width, int height) {
        super(width, height);
        this.loader = loader;
    }

    private void setArt(Bitmap resource) {
        RemoteViews views = new RemoteViews(loader.service.getPackageName(), loader.widget.getLayoutId(loader.context));
        if (resource == null) {
            Bitmap b = BitmapFactory.decodeResource(loader.context.getResources(), R.drawable.ic_img_song_default_big);
            views.setImageViewBitmap(R.id.bestplayer_image, b);
        } else {
            // Only the first of the four corner arguments gets cornerRadius. The fallback image on
            // the null path is not rounded.
            Bitmap roundedBitmap = BaseWidgetProvider.createRoundedBitmap(
                    loader.widget.getAlbumDrawable(loader.service.getResources(), resource),
                    WidgetUpdate5x2.artSize, WidgetUpdate5x2.artSize, WidgetUpdate5x2.cornerRadius, 0, 0, 0);
            views.setImageViewBitmap(R.id.bestplayer_image, roundedBitmap);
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
        // Calls the base handler, then falls back to the default image.
        super.onLoadFailed(e, errorDrawable);
        setArt(null);
    }
}
