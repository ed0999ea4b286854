/*
 * Glide target that finishes a 5x1 widget update started in WidgetUpdate5x1.startUpdating. It adds
 * the image to the loader's existing RemoteViews, which already hold the titles and buttons, and
 * pushes them again to the loader's ids. A failed load shows the unrounded default song image.
 */
package com.talrera.music.mp3.service.widget;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;

import com.talrera.music.mp3.R;

import com.bumptech.glide.request.animation.GlideAnimation;

import com.bumptech.glide.request.target.SimpleTarget;

class ArtTarget5x1 extends SimpleTarget<Bitmap> {

    final ArtLoader5x1 loader;

    ArtTarget5x1(ArtLoader5x1 loader, int width, int height) {
        super(width, height);
        this.loader = loader;
    }

    private void setArt(Bitmap resource) {
        if (resource == null) {
            Bitmap b = BitmapFactory.decodeResource(loader.context.getResources(), R.drawable.ic_img_song_default);
            loader.views.setImageViewBitmap(R.id.bestplayer_image, b);
        } else {
            // The loaded bitmap is wrapped by getAlbumDrawable and redrawn at artSize by artSize.
            // cornerRadius is passed in the first and third of the four corner arguments, and zero
            // in the others.
            Bitmap roundedBitmap = BaseWidgetProvider.createRoundedBitmap(
                    loader.widget.getAlbumDrawable(loader.service.getResources(), resource),
                    WidgetUpdate5x1.artSize, WidgetUpdate5x1.artSize,
                    WidgetUpdate5x1.cornerRadius, 0, WidgetUpdate5x1.cornerRadius, 0);
            loader.views.setImageViewBitmap(R.id.bestplayer_image, roundedBitmap);
        }

        loader.widget.updateWidgetIds(loader.service, loader.views, loader.ids);
    }

    @Override
    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> transition) {
        setArt(resource);
    }

    @Override
    public void onLoadFailed(Exception e, Drawable errorDrawable) {
        super.onLoadFailed(e, errorDrawable);
        setArt(null);
    }
}
