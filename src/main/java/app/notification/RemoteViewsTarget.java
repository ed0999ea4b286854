/*
 * Glide target that turns an artwork load result into the custom playback notification. On success
 * or failure it fills a compact and an expanded RemoteViews with the song's text and artwork, and
 * tints the control icons for the background. It then wires the buttons through bindControls and,
 * unless the notification was cancelled in the meantime, posts it via updateNotification. All its
 * inputs come from the NotificationUpdateTask it was created with.
 */
package app.notification;

import android.app.Notification;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.talrera.music.mp3.R;

import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.animation.GlideAnimation;

import app.theme.util.ColorUtils;
import app.theme.util.ControlColors;

import ui.DrawableTinter;

class RemoteViewsTarget extends SimpleTarget<Bitmap> {
    final NotificationUpdateTask task;

    /**
     * Both layouts are rebuilt from scratch on each call, so every text, image and click intent
     * must be set here again.
     */
    private void updateViews(Bitmap artwork, int color) {
        RemoteViews classicNotificationLayout = new RemoteViews(this.task.remoteNotification.service.getPackageName(), R.layout.view_notification);
        RemoteViews bigNotificationLayout = new RemoteViews(this.task.remoteNotification.service.getPackageName(), R.layout.view_big_notification);

        // Visibility 4 is View.INVISIBLE, which keeps the title area's space, and 0 is
        // View.VISIBLE. The compact layout hides the titles only when both title and artist are
        // empty.
        if (TextUtils.isEmpty(this.task.song.title) && TextUtils.isEmpty(this.task.song.artistName)) {
            classicNotificationLayout.setViewVisibility(R.id.bestplayer_media_titles, 4);
        } else {
            classicNotificationLayout.setViewVisibility(R.id.bestplayer_media_titles, 0);
            classicNotificationLayout.setTextViewText(R.id.bestplayer_title, this.task.song.title);
            classicNotificationLayout.setTextViewText(R.id.bestplayer_text, this.task.song.artistName);
        }

        // The expanded layout also counts the album. The queue position is written only when the
        // titles are shown.
        if (TextUtils.isEmpty(this.task.song.title) && TextUtils.isEmpty(this.task.song.artistName) && TextUtils.isEmpty(this.task.song.albumName)) {
            bigNotificationLayout.setViewVisibility(R.id.bestplayer_media_titles, 4);
        } else {
            bigNotificationLayout.setViewVisibility(R.id.bestplayer_media_titles, 0);
            bigNotificationLayout.setTextViewText(R.id.bestplayer_title, this.task.song.title);
            bigNotificationLayout.setTextViewText(R.id.bestplayer_text, this.task.song.artistName);
            bigNotificationLayout.setTextViewText(R.id.bestplayer_text2, this.task.song.albumName);
            bigNotificationLayout.setTextViewText(R.id.bestplayer_tv_position_in_queue, this.task.remoteNotification.getPositionText());
        }

        this.task.remoteNotification.bindControls(classicNotificationLayout, bigNotificationLayout);

        // A null artwork, as passed from onLoadFailed, falls back to the default song image.
        if (artwork != null) {
            classicNotificationLayout.setImageViewBitmap(R.id.bestplayer_image, artwork);
            bigNotificationLayout.setImageViewBitmap(R.id.bestplayer_image, artwork);
        } else {
            classicNotificationLayout.setImageViewResource(R.id.bestplayer_image, R.drawable.ic_img_song_default);
            bigNotificationLayout.setImageViewResource(R.id.bestplayer_image, R.drawable.ic_img_song_default);
        }

        // Whatever color was passed in, both roots get a white background, and that white drives
        // the text and icon colors below.
        color = Color.WHITE;
        classicNotificationLayout.setInt(R.id.bestplayer_root, "setBackgroundColor", color);
        bigNotificationLayout.setInt(R.id.bestplayer_root, "setBackgroundColor", color);

        // The result of ColorUtils.isLight on the background selects which colors ControlColors
        // returns for the controls and the secondary text.
        boolean dark = ColorUtils.isLight(color);
        final int primaryColor = ControlColors.getControlColor(this.task.remoteNotification.service, dark);
        final int secondaryTextColor = ControlColors.getControlHighlightColor(this.task.remoteNotification.service, dark);
        // Tinted icons are rasterized at 1.5 times their intrinsic size and set as bitmaps on the
        // buttons. The play/pause icon follows the play state captured in the task.
        final Bitmap prevDrawable = RemoteNotification.drawableToBitmap(DrawableTinter.getTintedDrawable(this.task.remoteNotification.service, R.drawable.ic_skip_previous_white_24dp, primaryColor), 1.5f);
        final Bitmap nextDrawable = RemoteNotification.drawableToBitmap(DrawableTinter.getTintedDrawable(this.task.remoteNotification.service, R.drawable.ic_skip_next_white_24dp, primaryColor), 1.5f);
        final Bitmap playPauseDrawable = RemoteNotification.drawableToBitmap(DrawableTinter.getTintedDrawable(this.task.remoteNotification.service, this.task.playing ? R.drawable.ic_pause_white_24dp : R.drawable.ic_play_arrow_white_24dp, primaryColor), 1.5f);

        Notification notification;
        classicNotificationLayout.setTextColor(R.id.bestplayer_title, primaryColor);
        classicNotificationLayout.setTextColor(R.id.bestplayer_text, secondaryTextColor);
        // The compact layout gets no previous icon, which matches bindControls giving it no
        // previous action.
        classicNotificationLayout.setImageViewBitmap(R.id.bestplayer_action_next, nextDrawable);
        classicNotificationLayout.setImageViewBitmap(R.id.bestplayer_action_play_pause, playPauseDrawable);

        bigNotificationLayout.setTextColor(R.id.bestplayer_title, primaryColor);
        bigNotificationLayout.setTextColor(R.id.bestplayer_tv_separate, primaryColor);
        bigNotificationLayout.setTextColor(R.id.bestplayer_tv_position_in_queue, primaryColor);

        bigNotificationLayout.setTextColor(R.id.bestplayer_text,  secondaryTextColor);
        bigNotificationLayout.setTextColor(R.id.bestplayer_text2, secondaryTextColor);

        bigNotificationLayout.setImageViewBitmap(R.id.bestplayer_action_prev, prevDrawable);
        bigNotificationLayout.setImageViewBitmap(R.id.bestplayer_action_next, nextDrawable);
        bigNotificationLayout.setImageViewBitmap(R.id.bestplayer_action_play_pause, playPauseDrawable);


        // The notification is ongoing only while playing, so a paused one can be swiped away,
        // which fires the remove intent. Public visibility shows it in full on the lock screen.
        notification = new NotificationCompat.Builder(this.task.remoteNotification.service, "playing_notification")
                .setSmallIcon(R.drawable.icon_app_white)
                .setContentIntent(this.task.activity)
                .setDeleteIntent(this.task.remoteNotification.getRemoveIntent())
                .setCategory(NotificationCompat.CATEGORY_SERVICE)
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .setContent(classicNotificationLayout)
                .setCustomBigContentView(bigNotificationLayout)
                .setOngoing(this.task.playing).build();

        // A cancel during the artwork load sets stopped, so this late result is dropped instead of
        // bringing the notification back. Only stopped is checked here, not generation.
        if (this.task.remoteNotification.stopped) {
            return;
        }

        this.task.remoteNotification.updateNotification(notification);
    }

    @Override
    public void onLoadFailed(Exception e, Drawable differentDrawable) {
        super.onLoadFailed(e, differentDrawable);
        updateViews(null, -1);
    }

    /**
     * width and height set the bitmap size Glide delivers; NotificationUpdateTask passes the same
     * dimension for both.
     */
    RemoteViewsTarget(NotificationUpdateTask task, int width, int height) {
        super(width, height);
        this.task = task;
    }

    @Override
    public void onResourceReady(Bitmap loadedImage, GlideAnimation<? super Bitmap> glideAnimation) {
        updateViews(loadedImage, -1);
    }
}
