/*
 * Drives the five-row widget: startUpdating remembers the ids, draws song info and controls at
 * once, queues a cover-art load, and starts a 250 ms handler loop that keeps queuing art loads
 * while the service plays. Each finished load, through ArtLoader and ArtTarget, rebuilds and
 * pushes the full views, so the loop also refreshes the progress bar. The pendingRequest field is
 * shared with ArtLoader so each new load cancels the one before it.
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
import com.utility.DebugLog;

import app.base.ProgressTask;

import com.bumptech.glide.request.target.Target;

import app.util.AppUtils;

import ui.DrawableTinter;

public class WidgetUpdate5x5 extends BaseWidgetProvider {

    private static WidgetUpdate5x5 instance;
    /**
     * Last Glide target handed out; ArtLoader clears it before starting the next load.
     */
    Target<Bitmap> pendingRequest;
    private Handler handler = new Handler();

    private ProgressTask refreshTask = null;

    public static synchronized WidgetUpdate5x5 getInstance() {
        if (instance == null) {
            instance = new WidgetUpdate5x5();
        }
        return instance;
    }

    @Override
    public int getRowCount() {
        // With 5 rows none of the base class's per-row height branches match, so the size checks
        // return false and options changes store no height for this widget.
        return 5;
    }

    @Override
    public String getWidgetName() {
        return "widget_type_5x5";
    }

    @Override
    protected int[] getBackgroundSize() {
        // Width and height for the blurred background, and a 4 dp corner radius.
        return new int[]{350, 550, 4};
    }

    /**
     * Returns whether a song is selected, meaning its cursorId is not -1. With a song the controls
     * show and the no-song message hides; title, position, subtitle, progress and mode icons are
     * set only if title or artist is non-empty, while play/pause, next and previous icons are set
     * either way.
     */
    final boolean updateViews(PlaySongService service, RemoteViews views) {
        setClickIntents(service, views);
        boolean playing = service.isPlaying();
        Song song = service.getCurrentSong();

        boolean hasSong = song.cursorId != -1;
        if (hasSong) {
            views.setViewVisibility(R.id.bestplayer_msg_no_selected_song, View.GONE);
            views.setViewVisibility(R.id.bestplayer_rl_control_music, View.VISIBLE);

            if (TextUtils.isEmpty(song.title) && TextUtils.isEmpty(song.artistName)) {
                views.setViewVisibility(R.id.bestplayer_title, View.GONE);
                views.setViewVisibility(R.id.bestplayer_text, View.GONE);
            } else {
                views.setViewVisibility(R.id.bestplayer_title, View.VISIBLE);
                views.setViewVisibility(R.id.bestplayer_text, View.VISIBLE);

                views.setTextViewText(R.id.bestplayer_title, song.title);
                // Position is one-based: display index 2 in a 10-song queue shows "3/10".
                views.setTextViewText(R.id.bestplayer_position, (service.getDisplayIndex() + 1) + "/" + service.getQueue().size());
                views.setTextViewText(R.id.bestplayer_text, getSongSubtitle(song));

                int progress;
                // The bar's maximum is 100, so the percent helper's result maps straight onto it.
                progress = AppUtils.percent(service.getPosition(), song.duration);
                views.setProgressBar(R.id.bestplayer_pb_playing_song, 100, progress, false);

                if (service.getShuffleMode() == 1) {
                    views.setImageViewResource(R.id.bestplayer_ib_shuffle, R.drawable.ic_shuffle_widget_active);
                } else {
                    views.setImageViewResource(R.id.bestplayer_ib_shuffle, R.drawable.ic_shuffle_widget);
                }

                int repeatMode = service.getRepeatMode();
                // Repeat modes 0, 1 and 2 map to the plain, repeat-all and repeat-one icons; any
                // other value sets no repeat icon.
                if (repeatMode == 0) {
                    views.setImageViewResource(R.id.bestplayer_ib_repeat, R.drawable.ic_repeat_widget);
                } else if (repeatMode == 1) {
                    views.setImageViewResource(R.id.bestplayer_ib_repeat, R.drawable.ic_repeatall_widget_active);
                } else if (repeatMode == 2) {
                    views.setImageViewResource(R.id.bestplayer_ib_repeat, R.drawable.ic_repeatone_widget_active);
                }

            }
            views.setImageViewResource(R.id.bestplayer_button_toggle_play_pause, playing ? R.drawable.ic_pause_widget : R.drawable.ic_play_widget_active);
            views.setImageViewResource(R.id.bestplayer_button_next, R.drawable.ic_next_widget);
            views.setImageViewResource(R.id.bestplayer_button_prev, R.drawable.ic_previous_widget);
        } else {
            views.setViewVisibility(R.id.bestplayer_msg_no_selected_song, View.VISIBLE);
            views.setViewVisibility(R.id.bestplayer_rl_control_music, View.GONE);

        }
        return hasSong;
    }

    @Override
    public int getLayoutId(Context context) {
        return R.layout.widget_type_5x5;
    }
    @Override
    public void startUpdating(final PlaySongService service, int[] allWidgetIds) {
        DebugLog.loge("widget_type_5x5");
        // refreshAll passes a service from a static holder that can be null; nothing is drawn
        // then.
        if (service == null) {
            return;
        }

        // Stored for ArtTarget, which pushes its rebuilt views to these ids when a load finishes.
        widgetIds = allWidgetIds;
        if (handler == null) {
            handler = new Handler();
        }
        refreshWidgets(service, allWidgetIds);
        scheduleArtLoad(service);
        // Reloads the widget every 250 ms while the service is playing
        refreshTask = new ProgressTask() {
            @Override
            protected void onTick() {
                scheduleArtLoad(service);
            }

            @Override
            protected boolean shouldContinue() {
                return service.isPlaying();
            }

            @Override
            protected void scheduleNext() {
                handler.postDelayed(this, 250L);
            }
        };
        // Dropping all queued callbacks before posting keeps a single loop running even though
        // startUpdating runs again on every player event.
        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(refreshTask, 250L);
    }

    private void refreshWidgets(PlaySongService service, int[] allWidgetIds) {
        RemoteViews views = new RemoteViews(service.getPackageName(), getLayoutId(service));
        updateViews(service, views);
        updateWidgetIds(service, views, allWidgetIds);
    }

    private void scheduleArtLoad(PlaySongService service) {
        final Song song = service.getCurrentSong();
        Point dimensions = DrawableTinter.getScreenSize(service);
        // The art is requested as a square the size of the shorter screen side, e.g. 1080 on a
        // 1080 by 1920 screen.
        int size = Math.min(dimensions.x, dimensions.y);

        final Context context = service.getApplicationContext();
        // Posting to the service's UI handler makes ArtLoader start the Glide request on that
        // handler's thread rather than the caller's.
        service.postOnUiHandler(new ArtLoader(this, context, song, size, service));
    }
}
