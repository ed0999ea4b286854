/*
 * Drives the large 4x5 widget: fillViews writes title, queue position, times, progress, shuffle,
 * repeat and buttons into RemoteViews for the widget ids. startUpdating pushes the text at once,
 * then posts an ArtLoader4x5 whose target rebuilds all views with the art and pushes again. A
 * ProgressTask on the instance's Handler repeats that art load every 250 ms, so each tick redraws
 * the whole widget. The request and widgetIds fields are shared with the loader and target.
 */
package com.talrera.music.mp3.service.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;

import com.talrera.music.mp3.R;
import com.talrera.music.mp3.object.playeritem.Song;
import com.talrera.music.mp3.service.PlaySongService;

import app.base.ProgressTask;

import com.bumptech.glide.request.target.Target;

import app.util.AppUtils;

import ui.DrawableTinter;

/**
 * Big App widget with Repeat, Shuffle, Time, Elapsed time. dimensions: 4x5
 */
public class WidgetUpdate4x5 extends BaseWidgetProvider {

    private Handler handler = new Handler();
    private ProgressTask refresher = null;
    private static WidgetUpdate4x5 instance;
    /**
     * Last Glide target started by ArtLoader4x5; the loader clears it before replacing it.
     */
    Target<Bitmap> request;

    public static synchronized WidgetUpdate4x5 getInstance() {
        if (instance == null) {
            instance = new WidgetUpdate4x5();
        }
        return instance;
    }

    @Override
    public String getWidgetName() {
        return "app_widget_big_4x5";
    }

    @Override
    public int getLayoutId(Context context) {
        return R.layout.widget_type_big;
    }

    @Override
    protected int[] getBackgroundSize() {
        return new int[]{250, 350, 4};
    }

    private void loadArt(final PlaySongService service) {
        Song song = service.getCurrentSong();
        Point point = DrawableTinter.getScreenSize(service);
        // Both target dimensions use a square of the shorter side, e.g. 1080 for a screen point of
        // 1080 by 1920.
        final int size = Math.min(point.x, point.y);
        Context context = service.getApplicationContext();
        service.postOnUiHandler(new ArtLoader4x5(
                this,
                context,
                song,
                size,
                service
        ));
    }

    /**
     * Sets every view for the current service state and returns false only when no song is
     * selected. It is called both by updateWidget and by ArtTarget4x5 after the art arrives, so
     * changes here affect both pushes.
     */
    final boolean fillViews(PlaySongService service, RemoteViews views) {
        setClickIntents(service, views);
        // states
        boolean isShowing = true;
        boolean isPlaying = service.isPlaying();
        // Song
        Song song = service.getCurrentSong();
        // A cursorId of -1 means no song: the message replaces the control area and nothing else
        // is written afterwards.
        if (song.cursorId == -1) {
            isShowing = false;
            views.setViewVisibility(R.id.bestplayer_msg_no_selected_song, View.VISIBLE);
            views.setViewVisibility(R.id.bestplayer_rl_control_music, View.GONE);
        } else {
            views.setViewVisibility(R.id.bestplayer_msg_no_selected_song, View.GONE);
            views.setViewVisibility(R.id.bestplayer_rl_control_music, View.VISIBLE);

            // With both title and artist empty, the title views are hidden and the position,
            // times, progress, shuffle and repeat views stay unset.
            if (TextUtils.isEmpty(song.title) && TextUtils.isEmpty(song.artistName)) {
                views.setViewVisibility(R.id.bestplayer_title, View.GONE);
                views.setViewVisibility(R.id.bestplayer_text, View.GONE);
            } else {
                views.setViewVisibility(R.id.bestplayer_title, View.VISIBLE);
                views.setViewVisibility(R.id.bestplayer_text, View.VISIBLE);
                views.setTextViewText(R.id.bestplayer_title, song.title);
                // Shown one-based, e.g. display index 0 in a queue of 12 reads "1/12".
                views.setTextViewText(R.id.bestplayer_position,
                        (service.getDisplayIndex() + 1) + "/" + service.getQueue().size());
                views.setTextViewText(R.id.bestplayer_text, getSongSubtitle(song));

                int playerPosition = service.getPosition();

                views.setTextViewText(R.id.bestplayer_endTime, AppUtils.formatTime(song.duration));
                views.setTextViewText(R.id.bestplayer_startTime, AppUtils.formatTime(playerPosition));

                int progress = AppUtils.percent(playerPosition, song.duration);
                views.setProgressBar(R.id.bestplayer_pb_playing_song, 100, progress, false);

                // Only shuffle mode 1 shows the active icon; any other value shows the inactive
                // one.
                if (service.getShuffleMode() == 1) {
                    views.setImageViewResource(R.id.bestplayer_ib_shuffle, R.drawable.ic_shuffle_widget_active);
                } else {
                    views.setImageViewResource(R.id.bestplayer_ib_shuffle, R.drawable.ic_shuffle_widget);
                }
                int repeatMode = service.getRepeatMode();
                // Modes 0, 1 and 2 map to the off, repeat-all and repeat-one icons; any other
                // value leaves the icon unset.
                if (repeatMode == 0) {
                    views.setImageViewResource(R.id.bestplayer_ib_repeat, R.drawable.ic_repeat_widget);
                } else if (repeatMode == 1) {
                    views.setImageViewResource(R.id.bestplayer_ib_repeat, R.drawable.ic_repeatall_widget_active);
                } else if (repeatMode == 2) {
                    views.setImageViewResource(R.id.bestplayer_ib_repeat, R.drawable.ic_repeatone_widget_active);
                }
            }
            // Control buttons
            int playpauseButtonDrawableId = isPlaying ? R.drawable.ic_pause_widget : R.drawable.ic_play_widget_active;
            // While playing, the button shows pause; otherwise it shows the active play icon.
            views.setImageViewResource(R.id.bestplayer_button_toggle_play_pause, playpauseButtonDrawableId);
            views.setImageViewResource(R.id.bestplayer_button_next, R.drawable.ic_next_widget);
            views.setImageViewResource(R.id.bestplayer_button_prev, R.drawable.ic_previous_widget);
        }
        return isShowing;
    }

    private void updateWidget(PlaySongService service, int[] appWidgetIds) {
        RemoteViews views = new RemoteViews(service.getPackageName(), getLayoutId(service));
        fillViews(service, views);
        updateWidgetIds(service, views, appWidgetIds);
    }

    @Override
    public int getRowCount() {
        return 5;
    }

    @Override
    public void startUpdating(final PlaySongService service, int[] appWidgetIds) {
        if (service == null) {
            return;
        }
        // Stored on the instance so that ArtTarget4x5 pushes later art updates to the same ids.
        widgetIds = appWidgetIds;

        if (handler == null) {
            handler = new Handler();
        }
        updateWidget(service, appWidgetIds);
        loadArt(service);

        // Each tick reloads the art, which through ArtTarget4x5 also redraws the times and
        // progress. Continuation is tied to isPlaying, and the next run is posted 250 ms later on
        // the same handler.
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
        // Removing every pending callback first keeps an earlier refresher from running alongside
        // the new one when startUpdating is called again.
        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(refresher, 250);
    }
}
