/*
 * Drives the two-row 5x2 widget: titles, shuffle and repeat icons, elapsed and total time, a
 * progress bar and control buttons, plus rounded art. startUpdating pushes a text-only update,
 * then loadArt posts an ArtLoader5x2 whose target rebuilds every view through fillViews with the
 * art and pushes again. A ProgressTask on the instance's Handler repeats loadArt every 250 ms, so
 * each tick redraws the whole widget, including progress. The static art size and radius are
 * loaded lazily and read by the loader and target.
 */
package com.talrera.music.mp3.service.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;

import com.talrera.music.mp3.R;
import com.talrera.music.mp3.object.playeritem.Song;
import com.talrera.music.mp3.service.PlaySongService;
import com.utility.DebugLog;

import app.base.ProgressTask;

import com.bumptech.glide.request.target.Target;

import app.util.AppUtils;

/**
 * App Widget with Album cover, Title, Artist, progress and control buttons. dimensions: 5x2
 */
public class WidgetUpdate5x2 extends BaseWidgetProvider {

    private static WidgetUpdate5x2 instance;
    /**
     * Zero means not yet read from resources; loadArt sets both before posting a loader.
     */
    static int artSize;
    static float cornerRadius;
    /**
     * Last Glide target started by ArtLoader5x2; each new load clears it first.
     */
    Target<Bitmap> request;

    /**
     * Created with the instance, so it posts to the looper of the thread that created it.
     */
    private Handler handler = new Handler();
    private ProgressTask refresher = null;

    public static synchronized WidgetUpdate5x2 getInstance() {
        if (instance == null) {
            instance = new WidgetUpdate5x2();
        }
        return instance;
    }

    @Override
    public String getWidgetName() {
        return "widget_type_5x2";
    }

    @Override
    public int getRowCount() {
        return 2;
    }

    @Override
    public int getLayoutId(Context context) {
        return R.layout.widget_type_5x2;
    }

    @Override
    protected int[] getBackgroundSize() {
        return new int[]{350, 200, 4};
    }

    //load art
    private void loadArt(final PlaySongService service) {
        Song song = service.getCurrentSong();
        if (artSize == 0) {
            artSize = service.getResources().getDimensionPixelSize(R.dimen.app_widget_small_image_size);
        }
        if (cornerRadius == 0) {
            cornerRadius = service.getResources().getDimension(R.dimen.app_widget_card_radius);
        }
        Context context = service.getApplicationContext();
        service.postOnUiHandler(new ArtLoader5x2(
                this,
                context,
                song,
                service
        ));
    }

    /**
     * Writes every view from the service state and returns false only when no song is selected.
     * Used by updateWidget and by ArtTarget5x2 on each art delivery.
     */
    final boolean fillViews(PlaySongService service, RemoteViews views) {
        setClickIntents(service, views);
        // states
        boolean isPlaying = service.isPlaying();
        // song
        Song song = service.getCurrentSong();
        // A cursorId of -1 means no song: the message replaces the controls and the method returns
        // before touching anything else.
        if (song.cursorId == -1) {
            views.setViewVisibility(R.id.bestplayer_msg_no_selected_song, View.VISIBLE);
            views.setViewVisibility(R.id.bestplayer_rl_control_music, View.GONE);
            return false;
        } else {
            views.setViewVisibility(R.id.bestplayer_msg_no_selected_song, View.GONE);
            views.setViewVisibility(R.id.bestplayer_rl_control_music, View.VISIBLE);

            // When title and artist are both empty, the title block is hidden and the shuffle,
            // repeat, times and progress views are left unset.
            if (TextUtils.isEmpty(song.title) && TextUtils.isEmpty(song.artistName)) {
                views.setViewVisibility(R.id.bestplayer_media_titles, View.GONE);
            } else {
                views.setViewVisibility(R.id.bestplayer_media_titles, View.VISIBLE);
                views.setTextViewText(R.id.bestplayer_title, song.title);
                // Unlike the other widgets, the subtitle here is the artist name alone.
                views.setTextViewText(R.id.bestplayer_text, song.artistName);
                if (service.getShuffleMode() == 1) {
                    views.setImageViewResource(R.id.bestplayer_ib_shuffle, R.drawable.ic_shuffle_widget_active);
                } else {
                    views.setImageViewResource(R.id.bestplayer_ib_shuffle, R.drawable.ic_shuffle_widget);
                }
                int repeatMode = service.getRepeatMode();
                // Modes 0, 1 and 2 choose the off, repeat-all and repeat-one icons; other values
                // leave the icon unset.
                if (repeatMode == 0) {
                    views.setImageViewResource(R.id.bestplayer_ib_repeat, R.drawable.ic_repeat_widget);
                } else if (repeatMode == 1) {
                    views.setImageViewResource(R.id.bestplayer_ib_repeat, R.drawable.ic_repeatall_widget_active);
                } else if (repeatMode == 2) {
                    views.setImageViewResource(R.id.bestplayer_ib_repeat, R.drawable.ic_repeatone_widget_active);
                }

                int playerPosition = service.getPosition();

                views.setTextViewText(R.id.bestplayer_endTime, AppUtils.formatTime(song.duration));
                views.setTextViewText(R.id.bestplayer_startTime, AppUtils.formatTime(playerPosition));

                // Progress uses the service's getDuration(), while the end-time label uses
                // song.duration. The max of 100 matches the percent scale.
                int progress = AppUtils.percent(playerPosition, service.getDuration());
                views.setProgressBar(R.id.bestplayer_pb_playing_song, 100, progress, false);
            }

            //button play
            int playpauseButtonDrawableId = isPlaying ? R.drawable.ic_pause_widget : R.drawable.ic_play_widget_active;
            views.setImageViewResource(R.id.bestplayer_button_toggle_play_pause, playpauseButtonDrawableId);
            views.setImageViewResource(R.id.bestplayer_button_next, R.drawable.ic_next_widget);
            views.setImageViewResource(R.id.bestplayer_button_prev, R.drawable.ic_previous_widget);
        }
        return true;
    }

    /**
     * Immediate text-only push, drawn before the first art load finishes.
     */
    private void updateWidget(final PlaySongService service, int[] appWidgetIds) {
        RemoteViews views = new RemoteViews(service.getPackageName(), getLayoutId(service));
        fillViews(service, views);
        updateWidgetIds(service, views, appWidgetIds);
    }

    @Override
    public void startUpdating(final PlaySongService service, int[] appWidgetIds) {
        DebugLog.loge(getWidgetName());
        if (service == null) {
            return;
        }
        // Stored so that ArtTarget5x2 pushes later updates to these ids.
        widgetIds = appWidgetIds;

        if (handler == null) {
            handler = new Handler();
        }
        updateWidget(service, appWidgetIds);
        loadArt(service);

        // A tick reloads the art, which redraws all views with fresh progress. Continuation
        // follows isPlaying, and the next run is posted 250 ms later on this handler.
        refresher = new ProgressTask() {

            @Override
            protected void onTick() {
                loadArt(service);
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
        // Clearing every pending callback first stops an earlier refresher from running in
        // parallel after a repeated startUpdating call.
        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(refresher, 250);
    }
}
