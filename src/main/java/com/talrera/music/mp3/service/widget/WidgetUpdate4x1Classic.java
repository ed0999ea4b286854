/*
 * Fills RemoteViews for the one-row classic widget from the playback service's current song,
 * including shuffle and repeat icons, and pushes them to the given widget ids straight away. Album
 * art is then loaded asynchronously: an UpdateRunnable posted on the service's UI handler starts a
 * Glide bitmap load. Its target sets the rounded art, or a default image on failure, into the same
 * RemoteViews and pushes again to the same ids. Each Runnable receives `this` as its owner and
 * keeps its target in that instance's artRequest, which is cleared before being replaced. Image
 * size and corner radius are static and are read once from dimension resources.
 */
package com.talrera.music.mp3.service.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;

import com.talrera.music.mp3.R;
import com.talrera.music.mp3.object.playeritem.Song;
import com.talrera.music.mp3.service.PlaySongService;
import com.utility.DebugLog;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;

import imageloader.SongImageRequest;

public class WidgetUpdate4x1Classic extends BaseWidgetProvider {
    /**
     * Created lazily; getInstance is synchronized, so concurrent first calls still share one
     * object.
     */
    private static WidgetUpdate4x1Classic instance;

    public static synchronized WidgetUpdate4x1Classic getInstance() {
        if (instance == null)
            instance = new WidgetUpdate4x1Classic();
        return instance;
    }

    /**
     * Only the most recent Glide target; it is read and replaced in UpdateRunnable.run.
     */
    Target<Bitmap> artRequest;

    /**
     * Zero means not yet read; both statics are filled on the first update that has a song and
     * then reused.
     */
    static int imageSize;
    static float cornerRadius;

    @Override
    public int getLayoutId(final Context context) {
        // The default classic layout is replaced by the large one when any of the three size
        // checks matches; the order of the checks does not change the result.
        int layoutId = R.layout.widget_type_classic;
        if (isTallHeight(context)) {
            layoutId = R.layout.widget_type_classic_large;
        } else if (isLargeResolution(context)) {
            layoutId = R.layout.widget_type_classic_large;
        } else if (isCompactHeight(context)) {
            layoutId = R.layout.widget_type_classic_large;
        }
        return layoutId;
    }

    @Override
    protected int[] getBackgroundSize() {
        return new int[]{300, 80, 4};
    }

    @Override
    public void startUpdating(final PlaySongService service, final int[] appWidgetIds) {
        DebugLog.loge("app_widget_4x1_classic");
        // With no service the method returns before building views, so the widgets keep their
        // previous content.
        if (service == null) {
            return;
        }

        this.widgetIds = appWidgetIds;

        final RemoteViews appWidgetView = new RemoteViews(service.getPackageName(), getLayoutId(service));

        setClickIntents(service, appWidgetView);

        final boolean isPlaying = service.isPlaying();
        final Song currentSong = service.getCurrentSong();

        // A cursorId of -1 means no song is selected. That branch shows the message, hides the
        // controls and pushes once without starting an art load.
        if (currentSong.cursorId != -1) {
            appWidgetView.setViewVisibility(R.id.bestplayer_msg_no_selected_song, View.GONE);
            appWidgetView.setViewVisibility(R.id.bestplayer_rl_control_music, View.VISIBLE);

            // The shuffle and repeat icons are set only inside this branch. When both title and
            // artist are empty, those icons stay as the layout defines them.
            if (!TextUtils.isEmpty(currentSong.title) || !TextUtils.isEmpty(currentSong.artistName)) {
                appWidgetView.setViewVisibility(R.id.bestplayer_media_titles, View.VISIBLE);
                appWidgetView.setTextViewText(R.id.bestplayer_title, currentSong.title);
                // The subtitle view is made visible explicitly here, unlike the card widget, so it
                // shows whatever the layout's default visibility is.
                appWidgetView.setViewVisibility(R.id.bestplayer_text, View.VISIBLE);
                appWidgetView.setTextViewText(R.id.bestplayer_text, getSongSubtitle(currentSong));
                int shuffleMode = service.getShuffleMode();
                // Only a shuffle mode of 1 gets the active icon; any other value gets the plain
                // icon.
                if (shuffleMode == 1)
                    appWidgetView.setImageViewResource(R.id.bestplayer_ib_shuffle, R.drawable.ic_shuffle_widget_active);
                else
                    appWidgetView.setImageViewResource(R.id.bestplayer_ib_shuffle, R.drawable.ic_shuffle_widget);

                int repeatMode = service.getRepeatMode();
                // Repeat mode 0 gets the plain icon, 1 gets repeat-all and 2 gets repeat-one. Any
                // other value sets no icon, so the layout's own image stays.
                if (repeatMode == 0)
                    appWidgetView.setImageViewResource(R.id.bestplayer_ib_repeat, R.drawable.ic_repeat_widget);
                else if (repeatMode == 1)
                    appWidgetView.setImageViewResource(R.id.bestplayer_ib_repeat, R.drawable.ic_repeatall_widget_active);
                else if (repeatMode == 2)
                    appWidgetView.setImageViewResource(R.id.bestplayer_ib_repeat, R.drawable.ic_repeatone_widget_active);
            } else {
                appWidgetView.setViewVisibility(R.id.bestplayer_media_titles, View.GONE);
            }

            appWidgetView.setImageViewResource(R.id.bestplayer_button_toggle_play_pause, isPlaying
                    ? R.drawable.ic_pause_widget : R.drawable.ic_play_widget_active);

            appWidgetView.setImageViewResource(R.id.bestplayer_button_next,
                    R.drawable.ic_next_widget);

            appWidgetView.setImageViewResource(R.id.bestplayer_button_prev,
                    R.drawable.ic_previous_widget);

            // This push happens before the art is loaded, so text and controls appear without
            // waiting for the image.
            updateWidgetIds(service, appWidgetView, appWidgetIds);

            if (imageSize == 0) {
                imageSize = service.getResources().getDimensionPixelSize(R.dimen.app_widget_classic_image_size);
            }

            if (cornerRadius == 0f) {
                cornerRadius = service.getResources().getDimension(R.dimen.app_widget_card_radius);
            }

            final Context appContext = service.getApplicationContext();

            // The posted Runnable reuses this RemoteViews, so the art push also carries the
            // titles, modes and buttons set above.
            service.postOnUiHandler(new UpdateRunnable(this, appContext, currentSong, appWidgetView, service, appWidgetIds));

        } else {
            appWidgetView.setViewVisibility(R.id.bestplayer_msg_no_selected_song, View.VISIBLE);
            appWidgetView.setViewVisibility(R.id.bestplayer_rl_control_music, View.GONE);
            updateWidgetIds(service, appWidgetView, appWidgetIds);
        }
    }

    @Override
    public String getWidgetName() {
        return "app_widget_4x1_classic";
    }

    @Override
    public int getRowCount() {
        return 1;
    }

    /**
     * Holds the song, views and ids as they were when it was posted; the art result is applied to
     * that snapshot.
     */
    class UpdateRunnable implements Runnable {
        final WidgetUpdate4x1Classic owner;
        final Context appContext;
        final Song currentSong;
        final RemoteViews appWidgetView;
        final PlaySongService service;
        final int[] appWidgetIds;

        UpdateRunnable(final WidgetUpdate4x1Classic owner, final Context appContext,
                       final Song currentSong, final RemoteViews appWidgetView, final PlaySongService service,
                       final int[] appWidgetIds) {
            this.owner = owner;
            this.appContext = appContext;
            this.currentSong = currentSong;
            this.appWidgetView = appWidgetView;
            this.service = service;
            this.appWidgetIds = appWidgetIds;
        }

        @Override
        public void run() {
            // Only the latest request is kept. The earlier one is passed to Glide.clear before it is
            // replaced.
            if (owner.artRequest != null) {
                // Glide.clear cancels the previous load, so an older song's art that finishes late
                // is not pushed.
                Glide.clear(owner.artRequest);
            }
            // The art is requested as a centre-cropped square bitmap of imageSize pixels per side.
            owner.artRequest = SongImageRequest.ImageLoaderBuilder.from(appContext, Glide.with(appContext), currentSong)
                    .ignoreMediaStore(true)
                    .asBitmap()
                    .build()
                    .centerCrop()
                    .into(new BitmapLoadTarget(this, imageSize, imageSize));
        }

        class BitmapLoadTarget extends SimpleTarget<Bitmap> {
            final UpdateRunnable runnable;

            BitmapLoadTarget(UpdateRunnable runnable, final int width, final int height) {
                super(width, height);
                this.runnable = runnable;
            }

            /**
             * A null bitmap stands for a failed load and is replaced by the default song image
             * with no rounding. A real bitmap goes through getAlbumDrawable and
             * createRoundedBitmap, with cornerRadius in the first and third corner arguments and 0
             * in the others.
             */
            private void applyBitmap(Bitmap bitmap) {
                if (bitmap == null) {
                    bitmap = BitmapFactory.decodeResource(
                            runnable.appContext.getResources(),
                            R.drawable.ic_img_song_default);
                    runnable.appWidgetView.setImageViewBitmap(R.id.bestplayer_image,
                            bitmap);
                } else {
                    bitmap = createRoundedBitmap(
                            runnable.owner.getAlbumDrawable(runnable.appContext.getResources(), bitmap),
                            imageSize, imageSize,
                            cornerRadius, 0, cornerRadius, 0);
                    runnable.appWidgetView.setImageViewBitmap(R.id.bestplayer_image,
                            bitmap);
                }

                // Pushes to the ids that came with this Runnable, not to the widgetIds field.
                runnable.owner.updateWidgetIds(runnable.service, runnable.appWidgetView, runnable.appWidgetIds);
            }

            @Override
            public void onLoadFailed(Exception e, Drawable errorDrawable) {
                super.onLoadFailed(e, errorDrawable);
                // A failed load still results in a push, with the default image.
                applyBitmap(null);
            }

            @Override
            public void onResourceReady(final Bitmap resource,
                          final GlideAnimation<? super Bitmap> glideAnimation) {
                applyBitmap(resource);
            }
        }
    }
}
