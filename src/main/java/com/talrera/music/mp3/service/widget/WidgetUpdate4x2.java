/*
 * Drives the two-row widget, which shows titles, shuffle and repeat state, elapsed and total time
 * and a progress bar. startUpdating pushes the views at once through pushUpdate, starts one album
 * art load, and posts a ProgressTask on its own Handler every 250 ms to load the art again. When
 * each art load finishes, the callback builds fresh RemoteViews, sets the image, calls fillViews
 * again so the times and progress are current at that moment, and pushes to the instance's
 * widgetIds field. The field is overwritten by every startUpdating call, so each push reaches the
 * latest ids. Image size and corner radius are static and are read once from dimension resources.
 */
package com.talrera.music.mp3.service.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;

import com.talrera.music.mp3.R;
import com.talrera.music.mp3.object.playeritem.Song;
import com.talrera.music.mp3.service.PlaySongService;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;

import imageloader.SongImageRequest;

import app.base.ProgressTask;

import app.util.AppUtils;

public class WidgetUpdate4x2 extends BaseWidgetProvider {
    /**
     * Created lazily; getInstance is synchronized, so concurrent first calls still share one
     * object.
     */
    private static WidgetUpdate4x2 instance;
    public static synchronized WidgetUpdate4x2 getInstance() {
        if (instance == null) {
            instance = new WidgetUpdate4x2();
        }
        return instance;
    }

    Target<Bitmap> artRequest;

    /**
     * Zero means not yet read; both statics are filled from resources by the first loadAlbumArt
     * call and then reused.
     */
    static int imageSize;
    static float cornerRadius;

    private ProgressTask refreshTask = null;
    /**
     * Bound to the Looper of the thread that creates the instance, because no Looper is passed in.
     */
    private Handler handler = new Handler();

    /**
     * Reads the current song when called, so each tick of the refresh task loads art for whatever
     * song is playing by then.
     */
    private void loadAlbumArt(PlaySongService service) {
        final Song currentSong = service.getCurrentSong();

        if (imageSize == 0) {
            imageSize = service.getResources().getDimensionPixelSize(R.dimen.app_widget_small_image_size);
        }
        if (cornerRadius == 0f) {
            cornerRadius = service.getResources().getDimension(R.dimen.app_widget_card_radius);
        }
        final Context app = service.getApplicationContext();
        // The load is started on the service's UI handler. The Runnable does not receive views;
        // the art callback builds its own.
        service.postOnUiHandler(new UpdateRunnable(this, app, currentSong, service));
    }

    /**
     * Fills the given views from the service's current state. It returns true when a song is
     * selected (cursorId is not -1) and false when the "no song" message is shown. It is called
     * both for the first push and again from each art callback.
     */
    final boolean fillViews(final PlaySongService service, final RemoteViews appWidgetView) {

        setClickIntents(service, appWidgetView);

        final Song currentSong = service.getCurrentSong();
        final boolean isPlaying = service.isPlaying();

        if (currentSong.cursorId != -1) {
            appWidgetView.setViewVisibility(R.id.bestplayer_msg_no_selected_song, View.GONE);
            appWidgetView.setViewVisibility(R.id.bestplayer_rl_control_music, View.VISIBLE);
            // Shuffle, repeat, times and progress are updated only inside this branch. When title
            // and artist are both empty, those views keep their layout defaults.
            if (!TextUtils.isEmpty(currentSong.title) || !TextUtils.isEmpty(currentSong.artistName)) {
                appWidgetView.setViewVisibility(R.id.bestplayer_media_titles, View.VISIBLE);
                appWidgetView.setTextViewText(R.id.bestplayer_title, currentSong.title);
                appWidgetView.setTextViewText(R.id.bestplayer_text, currentSong.artistName);

                int shuffleMode = service.getShuffleMode();
                // A shuffle mode of 1 gets the active icon; any other value gets the plain icon.
                if (shuffleMode == 1)
                    appWidgetView.setImageViewResource(R.id.bestplayer_ib_shuffle, R.drawable.ic_shuffle_widget_active);
                else
                    appWidgetView.setImageViewResource(R.id.bestplayer_ib_shuffle, R.drawable.ic_shuffle_widget);

                int repeatMode = service.getRepeatMode();
                // Repeat modes 0, 1 and 2 each get their own icon. Any other value leaves the
                // layout's image in place.
                if (repeatMode == 0)
                    appWidgetView.setImageViewResource(R.id.bestplayer_ib_repeat, R.drawable.ic_repeat_widget);
                else if (repeatMode == 1)
                    appWidgetView.setImageViewResource(R.id.bestplayer_ib_repeat, R.drawable.ic_repeatall_widget_active);
                else if (repeatMode == 2)
                    appWidgetView.setImageViewResource(R.id.bestplayer_ib_repeat, R.drawable.ic_repeatone_widget_active);

                // The end label uses the song's duration, while the bar uses getDuration. The
                // bar's maximum is fixed at 100.
                long seekPosition = service.getPosition();
                appWidgetView.setTextViewText(R.id.bestplayer_endTime,
                        AppUtils.formatTime(currentSong.duration));
                appWidgetView.setTextViewText(R.id.bestplayer_startTime,
                        AppUtils.formatTime(seekPosition));
                appWidgetView.setProgressBar(R.id.bestplayer_pb_playing_song, 100,
                        AppUtils.percent(seekPosition, service.getDuration()), false);
            } else {
                appWidgetView.setViewVisibility(R.id.bestplayer_media_titles, View.GONE);
            }

            appWidgetView.setImageViewResource(R.id.bestplayer_button_toggle_play_pause, isPlaying
                    ? R.drawable.ic_pause_widget : R.drawable.ic_play_widget_active);

            appWidgetView.setImageViewResource(R.id.bestplayer_button_next,
                    R.drawable.ic_next_widget);

            appWidgetView.setImageViewResource(R.id.bestplayer_button_prev,
                    R.drawable.ic_previous_widget);
            return true;
        } else {
            appWidgetView.setViewVisibility(R.id.bestplayer_msg_no_selected_song, View.VISIBLE);
            appWidgetView.setViewVisibility(R.id.bestplayer_rl_control_music, View.GONE);
            return false;
        }
    }

    private void pushUpdate(final PlaySongService service, final int[] appWidgetIds) {
        // With no service nothing is built or pushed.
        if (service == null) {
            return;
        }
        widgetIds = appWidgetIds;
        final RemoteViews appWidgetView = new RemoteViews(service.getPackageName(), getLayoutId(service));
        fillViews(service,appWidgetView);

        updateWidgetIds(service, appWidgetView, appWidgetIds);
    }

    @Override
    public int getLayoutId(final Context context) {
        // The small layout is used only when none of the three size checks matches; any match
        // selects the medium layout.
        return !isTallHeight(context) && !isLargeResolution(context) && !isCompactHeight(context)
                ? R.layout.widget_type_small : R.layout.widget_type_medium;
    }

    @Override
    protected int[] getBackgroundSize() {
        return new int[]{250, 200, 4};
    }

    @Override
    public void startUpdating(final PlaySongService service, final int[] appWidgetIds) {
        // The null check comes before the ids are stored, so a null service leaves the widgetIds
        // field as it was.
        if (service == null) {
            return;
        }
        this.widgetIds = appWidgetIds;
        if (handler == null) {
            handler = new Handler();
        }
        // The views are pushed first without art, then the first art load is started.
        pushUpdate(service, appWidgetIds);
        loadAlbumArt(service);
        // Periodic refresh, rescheduled every 250 ms while music is playing
        refreshTask = new ProgressTask() {
            @Override
            protected void onTick() {
                loadAlbumArt(service);
            }

            @Override
            protected boolean shouldContinue() {
                return service.isPlaying();
            }

            @Override
            protected void scheduleNext() {
                handler.postDelayed(this, 250);
            }
        };

        // This removes every pending post on the handler, including a refresh task from an earlier
        // startUpdating call, so repeated calls keep a single loop.
        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(refreshTask, 250);
    }

    @Override
    public String getWidgetName() {
        return "app_widget_small_4x2";
    }

    @Override
    public int getRowCount() {
        return 2;
    }

    /**
     * Carries only the song and service; the views and ids are resolved when the art arrives.
     */
    class UpdateRunnable implements Runnable {
        final WidgetUpdate4x2 owner;
        final Context appContext;
        final Song song;
        final PlaySongService service;

        UpdateRunnable(final WidgetUpdate4x2 owner,
                       final Context appContext,
                       final Song song,
                       final PlaySongService service) {
            this.owner = owner;
            this.appContext = appContext;
            this.song = song;
            this.service = service;
        }

        @Override
        public void run() {
            // Glide.clear cancels the previous art load, so a late result from an earlier tick or
            // song is not pushed.
            if (owner.artRequest != null) {
                Glide.clear(owner.artRequest);
            }
            // The art is requested as a centre-cropped square bitmap of imageSize pixels per side.
            owner.artRequest = SongImageRequest.ImageLoaderBuilder.from(appContext, Glide.with(appContext), song).ignoreMediaStore(true)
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

            private void applyBitmap(Bitmap bitmap) {
                // A fresh RemoteViews is built per result, so this push replaces the widget with
                // the image plus freshly filled text, times and progress.
                RemoteViews appWidgetView = new RemoteViews(runnable.service.getPackageName(), runnable.owner.getLayoutId(runnable.service));
                if (bitmap == null) {
                    // On failure the larger default song image is decoded and set without
                    // rounding.
                    bitmap = BitmapFactory.decodeResource(
                            runnable.appContext.getResources(),
                            R.drawable.ic_img_song_default_big);
                    appWidgetView.setImageViewBitmap(R.id.bestplayer_image,
                            bitmap);
                } else {
                    // A loaded bitmap is rounded with cornerRadius passed only in the first corner
                    // argument and 0 in the other three.
                    bitmap = createRoundedBitmap(runnable.owner.getAlbumDrawable(runnable.service.getResources(), bitmap),
                            imageSize, imageSize, cornerRadius, 0, 0, 0);
                    appWidgetView.setImageViewBitmap(R.id.bestplayer_image, bitmap);
                }

                // fillViews runs after the image is set, so the elapsed time and progress reflect
                // the moment the art arrives rather than when the load started.
                runnable.owner.fillViews(runnable.service, appWidgetView);
                // This uses the instance field rather than ids captured at post time, so it pushes
                // to the ids from the most recent startUpdating call.
                runnable.owner.updateWidgetIds(runnable.service, appWidgetView, runnable.owner.widgetIds);
            }

            @Override
            public void onLoadFailed(Exception e, Drawable errorDrawable) {
                super.onLoadFailed(e, errorDrawable);
                // A failed load still pushes the default image together with fresh views.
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
