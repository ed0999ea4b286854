/*
 * Builds the media-style playback notification for the current song and loads its artwork
 * asynchronously through Glide. buildNotification takes a snapshot of the song, play state and
 * subtitle, then posts showArtNotification to the service's UI handler, which starts the artwork
 * load. The load callback calls buildCompatNotification to assemble the actions and style, and
 * hands the result to updateNotification. On Android S and later a placeholder with the default
 * album image is posted first, and the callback only swaps in the loaded artwork. The shared
 * generation counter lets that callback discard results that a newer build or a cancel has
 * overtaken.
 */
package app.notification;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import com.talrera.music.mp3.R;
import com.talrera.music.mp3.object.playeritem.Song;
import com.talrera.music.mp3.player.start.StartActivity;
import com.talrera.music.mp3.service.PlaySongService;

import app.util.AppUtils;

import com.bumptech.glide.Glide;
import imageloader.SongImageRequest;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.animation.GlideAnimation;

public class CompatNotification extends PlaybackNotification {

    private void showArtNotification(final Song song, final int size,
                                     final NotificationCompat.Builder builder, final long generation,
                                     final int iconRes, final PendingIntent clickIntent,
                                     final boolean isPlaying, final String subTitle) {
        // Requests the song's artwork as a size-by-size bitmap. Success and failure both lead into
        // onArtLoaded, so on the pre-S path a notification is posted either way.
        SongImageRequest.ImageLoaderBuilder.from(service, Glide.with(service), song).ignoreMediaStore(true).asBitmap().build().into(new SimpleTarget<Bitmap>(size, size) {
            // A non-null builder means the placeholder path, where the callback only patches the
            // large icon. A null builder means no notification is up yet, so a complete one is
            // built here.
            void onArtLoaded(Bitmap image, int error) {
                if (builder != null) {
                    // Drops the result if generation has moved on since the request. For example,
                    // the request carried 5 but a later build or cancelNotification raised the
                    // field to 6.
                    if (generation != CompatNotification.this.generation) {
                        return;
                    }
                    if (image != null) {
                        builder.setLargeIcon(image);
                        if (CompatNotification.this.stopped) {
                            return;
                        }
                        CompatNotification.this.updateNotification(builder.build());
                        return;
                    }
                    // On this path a failed load leaves the placeholder, with its default artwork,
                    // in place.
                    return;
                }

                // Falls back to the default album image so the notification still appears when
                // artwork is missing or fails to load.
                if (image == null) {
                    image = BitmapFactory.decodeResource(CompatNotification.this.service.getResources(), R.drawable.ic_img_album_default);
                }
                NotificationCompat.Builder compatBuilder = buildCompatNotification(song, iconRes, clickIntent, isPlaying, image, subTitle);

                if (!CompatNotification.this.stopped) {
                    CompatNotification.this.updateNotification(compatBuilder.build());
                }
            }

            @Override
            public void onLoadFailed(Exception e, Drawable errorDrawable) {
                onArtLoaded(null, 0);
            }

            @Override
            public void onResourceReady(Bitmap loadedImage, GlideAnimation<? super Bitmap> glideAnimation) {
                onArtLoaded(loadedImage, 0);
            }
        });
    }

    /**
     * Assembles the notification on the playing_notification channel. setOngoing(isPlaying) lets
     * the user swipe it away only while paused, and that swipe fires the remove intent.
     */
    private NotificationCompat.Builder buildCompatNotification(Song song, int iconRes, PendingIntent clickIntent,
                                                              boolean isPlaying, Bitmap image, String subTitle) {
        NotificationCompat.Action playPauseAction = new NotificationCompat.Action(iconRes,
                service.getString(R.string.bestplayer_action_play_pause), getTogglePauseIntent());
        NotificationCompat.Action prevAction = new NotificationCompat.Action(R.drawable.ic_skip_previous_white_30dp,
                service.getString(R.string.bestplayer_action_previous), getRewindIntent());
        NotificationCompat.Action nextAction = new NotificationCompat.Action(R.drawable.ic_skip_next_white_30dp,
                service.getString(R.string.bestplayer_action_next), getSkipIntent());
        // Shares the previous label with prevAction but triggers the 10-second rewind intent.
        NotificationCompat.Action pre10sAction = new NotificationCompat.Action(R.drawable.ic_previous_10s,
                service.getString(R.string.bestplayer_action_previous), getPre10sIntent());
        NotificationCompat.Action quitAction = new NotificationCompat.Action(R.drawable.ic_close_search,
                service.getString(R.string.bestplayer_text_close), getQuitOrPauseIntent());

        NotificationCompat.Builder builder = new NotificationCompat.Builder(service, "playing_notification")
                .setSmallIcon(R.drawable.icon_app_white)
                .setLargeIcon(image)
                .setContentIntent(clickIntent)
                .setDeleteIntent(getRemoveIntent())
                .setContentTitle(song.title)
                .setContentText(subTitle)
                .setSubText(getPositionText())
                .setOngoing(isPlaying)
                .setShowWhen(false)
                .addAction(pre10sAction)
                .addAction(prevAction)
                .addAction(playPauseAction)
                .addAction(nextAction)
                .addAction(quitAction);

        // Action indices follow the addAction order: 0 rewind 10s, 1 previous, 2 play/pause, 3
        // next, 4 close. The compact view therefore shows play/pause, next and close, and
        // reordering the addAction calls means updating these indices.
        if (Build.VERSION.SDK_INT >= 21) {
            androidx.media.app.NotificationCompat.MediaStyle mediaStyle = new androidx.media.app.NotificationCompat.MediaStyle()
                    .setMediaSession(service.getMediaSession().getSessionToken())
                    .setShowActionsInCompactView(2, 3, 4);

            builder.setStyle(mediaStyle).setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
        }
        return builder;
    }

    @Override
    public synchronized void buildNotification() {
        // Clears the stopped flag so updates from this build are posted again after an earlier
        // cancel.
        stopped = false;

        Song song = service.getCurrentSong();
        String albumName = song.albumName;
        String subTitle = song.artistName;
        boolean isPlaying = service.isPlaying();

        // Builds, for example, "Artist - Album"; with an empty album the subtitle is the artist
        // alone.
        if (!TextUtils.isEmpty(albumName)) {
            subTitle = subTitle + " - " + albumName;
        }

        int iconRes = isPlaying ? R.drawable.ic_pause_white_30dp : R.drawable.ic_play_arrow_white_30dp;
        Intent action = new Intent(service, StartActivity.class);
        action.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Tapping the notification opens StartActivity, clearing any activities above it if it is
        // already in the task.
        PendingIntent clickIntent = PendingIntent.getActivity(service, 0, action, AppUtils.withImmutableFlag(0));
        ComponentName serviceName = new ComponentName(service, PlaySongService.class);
        Intent intent = new Intent("com.talrera.music.mp3.quitservice");
        intent.setComponent(serviceName);

        NotificationCompat.Builder builder = null;
        // Below Android S these stay null and 0, which makes the art callback build the whole
        // notification itself.
        long generation = 0;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // Post a notification with the default artwork right away; the real artwork replaces it once loaded
            builder = buildCompatNotification(song, iconRes, clickIntent, isPlaying, BitmapFactory.decodeResource(service.getResources(), R.drawable.ic_img_album_default), subTitle);

            generation = this.generation + 1;
            this.generation = generation;

            updateNotification(builder.build());
        }

        int dimension = service.getResources().getDimensionPixelSize(R.dimen.notification_big_image_size);

        // Effectively final copies are required because builder, generation and subTitle are
        // reassigned above, and the lambda can only capture unmodified locals.
        NotificationCompat.Builder finalBuilder = builder;
        long finalGeneration = generation;
        String finalSubTitle = subTitle;
        // The callback uses the song and play state captured here, not the service's state at the
        // time the artwork arrives.
        service.postOnUiHandler(() -> showArtNotification(song, dimension, finalBuilder, finalGeneration, iconRes,
                clickIntent, isPlaying, finalSubTitle));
    }
}
