/*
 * Fills RemoteViews for the one-row card widget from the playback service's current song and
 * pushes them to the given widget ids right away. It then posts an UpdateRunnable on the service's
 * UI handler, which starts a Glide bitmap load for the song's art. When that load succeeds or
 * fails, the same RemoteViews gets the image and is pushed again to the same ids. Each Runnable
 * built in startUpdating receives `this` as its owner and records its target in that instance's
 * artRequest; starting a new load clears the previous target first. Image size and corner radius
 * are static and read from dimension resources on the first update that has a song.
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

public class WidgetUpdate4x1Card extends BaseWidgetProvider {
    /**
     * Created lazily; getInstance is synchronized, so concurrent first calls still share one
     * object.
     */
    private static WidgetUpdate4x1Card instance;
    Target<Bitmap> artRequest;
    /**
     * Zero means the dimension has not been read yet; both statics are filled on the first update
     * that has a song and are then kept for the life of the process.
     */
    static int imageSize;
    static float cornerRadius;

    public static synchronized WidgetUpdate4x1Card getInstance() {
        if (instance == null) {
            instance = new WidgetUpdate4x1Card();
        }
        return instance;
    }

    @Override
    public int getLayoutId(final Context context) {
        int layoutId;
        // The checks run in this order, and a device that matches more than one condition gets the
        // layout of the first match.
        if (isTallHeight(context)) {
            layoutId = R.layout.widget_type_note8_card;
        } else if (isLargeResolution(context)) {
            layoutId = R.layout.widget_type_s8_card;
        } else if (isCompactHeight(context)) {
            layoutId = R.layout.widget_type_lager_card;
        } else {
            layoutId = R.layout.widget_type_card;
        }
        return layoutId;
    }

    @Override
    protected int[] getBackgroundSize() {
        return new int[]{350, 80, 4};
    }

    @Override
    public void startUpdating(final PlaySongService service, final int[] appWidgetIds) {
        DebugLog.loge("app_widget_4x1_card");

        // With no service the method returns before any views are built, so the widgets keep
        // showing whatever they showed before.
        if (service == null) {
            return;
        }

        this.widgetIds = appWidgetIds;

        final RemoteViews appWidgetView = new RemoteViews(service.getPackageName(), getLayoutId(service));

        setClickIntents(service, appWidgetView);

        final boolean isPlaying = service.isPlaying();
        final Song currentSong = service.getCurrentSong();

        // A cursorId of -1 means no song is selected. The else branch shows the "no song" message,
        // hides the controls and pushes without starting an art load.
        if (currentSong.cursorId != -1) {
            appWidgetView.setViewVisibility(R.id.bestplayer_msg_no_selected_song, View.GONE);
            appWidgetView.setViewVisibility(R.id.bestplayer_rl_control_music, View.VISIBLE);

            // The title block is shown when either the title or the artist is non-empty. Only when
            // both are empty is the block hidden.
            if (!TextUtils.isEmpty(currentSong.title) || !TextUtils.isEmpty(currentSong.artistName)) {
                appWidgetView.setViewVisibility(R.id.bestplayer_media_titles, View.VISIBLE);
                appWidgetView.setTextViewText(R.id.bestplayer_title, currentSong.title);
                appWidgetView.setTextViewText(R.id.bestplayer_text, getSongSubtitle(currentSong));
            } else {
                appWidgetView.setViewVisibility(R.id.bestplayer_media_titles, View.GONE);
            }

            appWidgetView.setImageViewResource(R.id.bestplayer_button_toggle_play_pause, isPlaying
                    ? R.drawable.ic_pause_widget : R.drawable.ic_play_widget_active);

            appWidgetView.setImageViewResource(R.id.bestplayer_button_next,
                    R.drawable.ic_next_widget);

            appWidgetView.setImageViewResource(R.id.bestplayer_button_prev,
                    R.drawable.ic_previous_widget);

            // This first push carries text and buttons but no art, so the widget updates without
            // waiting for the image load.
            updateWidgetIds(service, appWidgetView, appWidgetIds);

            if (imageSize == 0) {
                imageSize = service.getResources().getDimensionPixelSize(R.dimen.app_widget_card_image_size);
            }
            if (cornerRadius == 0f) {
                cornerRadius = service.getResources().getDimension(R.dimen.app_widget_card_radius);
            }

            final Context app = service.getApplicationContext();

            // The Runnable receives this same RemoteViews object, so the later art push still
            // carries the texts and buttons set above.
            service.postOnUiHandler(new UpdateRunnable(this, app, currentSong, appWidgetView, service, appWidgetIds));

        } else {
            appWidgetView.setViewVisibility(R.id.bestplayer_msg_no_selected_song, View.VISIBLE);
            appWidgetView.setViewVisibility(R.id.bestplayer_rl_control_music, View.GONE);
            updateWidgetIds(service, appWidgetView, appWidgetIds);
        }
    }

    @Override
    public String getWidgetName() {
        return "app_widget_4x1_card";
    }

    @Override
    public int getRowCount() {
        return 1;
    }

    /**
     * Captures the song, views and ids at the moment it is posted, so the art load and the later
     * push use that snapshot.
     */
    class UpdateRunnable implements Runnable {
        final WidgetUpdate4x1Card owner;
        final Context appContext;
        final Song song;
        final RemoteViews views;
        final PlaySongService service;
        final int[] ids;

        UpdateRunnable(final WidgetUpdate4x1Card owner,
                       final Context appContext,
                       final Song song,
                       final RemoteViews views,
                       final PlaySongService service,
                       final int[] ids) {
            this.owner = owner;
            this.appContext = appContext;
            this.song = song;
            this.views = views;
            this.service = service;
            this.ids = ids;
        }

        @Override
        public void run() {
            // artRequest holds only the latest request. The earlier one is passed to Glide.clear
            // before it is replaced.
            if (owner.artRequest != null) {
                // Glide.clear cancels the earlier load and releases its target, so a late result
                // from an older song is not pushed.
                Glide.clear(owner.artRequest);
            }
            // The bitmap is requested as a centre-cropped square of imageSize pixels on each side.
            owner.artRequest = SongImageRequest.ImageLoaderBuilder.from(appContext, Glide.with(appContext), song)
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
             * A null bitmap means the load failed. The default song image is decoded and set
             * without rounding. A loaded bitmap goes through getAlbumDrawable and
             * createRoundedBitmap, with cornerRadius passed in the first and third corner
             * arguments and 0 in the other two.
             */
            private void applyBitmap(Bitmap bitmap) {
                if (bitmap == null) {
                    bitmap = BitmapFactory.decodeResource(
                            runnable.appContext.getResources(),
                            R.drawable.ic_img_song_default);
                    runnable.views.setImageViewBitmap(R.id.bestplayer_image,
                            bitmap);
                } else {
                    bitmap = createRoundedBitmap(
                            runnable.owner.getAlbumDrawable(runnable.appContext.getResources(), bitmap),
                            imageSize, imageSize, cornerRadius, 0, cornerRadius, 0
                    );
                    runnable.views.setImageViewBitmap(R.id.bestplayer_image,
                            bitmap);
                }

                // Pushes to the ids captured in the Runnable, which are the ids of the
                // startUpdating call that started this load.
                runnable.owner.updateWidgetIds(runnable.service, runnable.views, runnable.ids);
            }

            @Override
            public void onLoadFailed(Exception e, Drawable errorDrawable) {
                super.onLoadFailed(e, errorDrawable);
                // On failure the default image is still applied and pushed, so the widget is
                // refreshed even without art.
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
