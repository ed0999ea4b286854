/*
 * Drives the one-row 5x1 widget, which shows titles, shuffle, repeat and control buttons with no
 * time or progress. startUpdating builds one RemoteViews and pushes it right away. It then hands
 * that same object and the ids to an ArtLoader5x1, whose target adds the rounded art and pushes
 * again. There is no periodic refresh; each update happens only when startUpdating is called.
 */
package com.talrera.music.mp3.service.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;

import com.talrera.music.mp3.R;
import com.talrera.music.mp3.object.playeritem.Song;
import com.talrera.music.mp3.service.PlaySongService;
import com.utility.DebugLog;

import com.bumptech.glide.request.target.Target;

/**
 * App widget with Album cover, Info and control buttons. dimensions: 5x1
 */
public class WidgetUpdate5x1 extends BaseWidgetProvider {

    private static WidgetUpdate5x1 instance;
    /**
     * Last Glide target started by ArtLoader5x1, cleared by the next load.
     */
    Target<Bitmap> request;

    /**
     * Lazily creates one shared instance under the class lock.
     */
    public static synchronized WidgetUpdate5x1 getInstance() {
        if (instance == null) {
            instance = new WidgetUpdate5x1();
        }
        return instance;
    }

    @Override
    public String getWidgetName() {
        return "app_widget_5x1_classic";
    }

    @Override
    public int getRowCount() {
        return 1;
    }

    @Override
    public int getLayoutId(Context context) {
        if (isTallHeight(context) ||
                isLargeResolution(context) ||
                isCompactHeight(context)) {
            return R.layout.widget_type_classic_5x1;
        }

        return R.layout.widget_type_classic_5x1;
    }

    @Override
    protected int[] getBackgroundSize() {
        return new int[]{350, 80, 4};
    }

    /**
     * Pixel size and corner radius of the art, read once from dimension resources in
     * startUpdating; zero means not yet read.
     */
    static int artSize;
    static float cornerRadius;

    @Override
    public void startUpdating(PlaySongService service, int[] appWidgetIds) {
        DebugLog.loge(getWidgetName());
        if (service == null) {
            return;
        }
        // Kept on the instance as the ids of the last update.
        widgetIds = appWidgetIds;

        // Build the widget update
        RemoteViews views = new RemoteViews(service.getPackageName(), getLayoutId(service));
        setClickIntents(service, views);
        boolean isPlaying = service.isPlaying();
        Song song = service.getCurrentSong();

        // With no song selected (cursorId -1), only the message is shown, the widget is pushed
        // once and no art is loaded.
        if (song.cursorId == -1) {
            views.setViewVisibility(R.id.bestplayer_msg_no_selected_song, View.VISIBLE);
            views.setViewVisibility(R.id.bestplayer_rl_control_music, View.GONE);
            updateWidgetIds(service, views, appWidgetIds);
        } else {
            views.setViewVisibility(R.id.bestplayer_msg_no_selected_song, View.GONE);
            views.setViewVisibility(R.id.bestplayer_rl_control_music, View.VISIBLE);

            // With both title and artist empty, the whole title block is hidden and the shuffle
            // and repeat icons are not set.
            if (TextUtils.isEmpty(song.title) && TextUtils.isEmpty(song.artistName)) {
                views.setViewVisibility(R.id.bestplayer_media_titles, View.GONE);
            } else {
                views.setViewVisibility(R.id.bestplayer_media_titles, View.VISIBLE);
                views.setTextViewText(R.id.bestplayer_title, song.title);
                views.setTextViewText(R.id.bestplayer_text, getSongSubtitle(song));
                if (service.getShuffleMode() == 1) {
                    views.setImageViewResource(R.id.bestplayer_ib_shuffle, R.drawable.ic_shuffle_widget_active);
                } else {
                    views.setImageViewResource(R.id.bestplayer_ib_shuffle, R.drawable.ic_shuffle_widget);
                }
                int repeatMode = service.getRepeatMode();
                // Modes 0, 1 and 2 pick the off, repeat-all and repeat-one icons; other values
                // leave the icon unset.
                if (repeatMode == 0) {
                    views.setImageViewResource(R.id.bestplayer_ib_repeat, R.drawable.ic_repeat_widget);
                } else if (repeatMode == 1) {
                    views.setImageViewResource(R.id.bestplayer_ib_repeat, R.drawable.ic_repeatall_widget_active);
                } else if (repeatMode == 2) {
                    views.setImageViewResource(R.id.bestplayer_ib_repeat, R.drawable.ic_repeatone_widget_active);
                }
            }

            int playpauseButtonDrawableId = isPlaying ? R.drawable.ic_pause_widget : R.drawable.ic_play_widget_active;
            views.setImageViewResource(R.id.bestplayer_button_toggle_play_pause, playpauseButtonDrawableId);
            views.setImageViewResource(R.id.bestplayer_button_next, R.drawable.ic_next_widget);
            views.setImageViewResource(R.id.bestplayer_button_prev, R.drawable.ic_previous_widget);

            // The first push shows the text and buttons without waiting for the art; the loader
            // later pushes these same views again with the image added.
            updateWidgetIds(service, views, appWidgetIds);

            //load image
            if (artSize == 0) {
                // These are loaded before the loader is posted, because ArtLoader5x1 and
                // ArtTarget5x1 read these statics for the target size and rounding. A dimension of
                // 0 would be re-read on each call.
                artSize = service.getResources().getDimensionPixelSize(R.dimen.app_widget_classic_image_size);
            }
            if (cornerRadius == 0) {
                cornerRadius = service.getResources().getDimension(R.dimen.app_widget_card_radius);
            }
            Context context = service.getApplicationContext();
            service.postOnUiHandler(new ArtLoader5x1(
                    this,
                    context,
                    song,
                    views,
                    service,
                    appWidgetIds
            ));
        }
    }
}
