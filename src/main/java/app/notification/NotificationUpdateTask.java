/*
 * Runnable that RemoteNotification posts to the UI handler to load the current song's artwork and
 * render the custom-layout notification. It carries a snapshot of the song, artwork size, play
 * state and content intent, which RemoteViewsTarget reads when the load finishes.
 */
package app.notification;

import android.app.PendingIntent;

import com.talrera.music.mp3.object.playeritem.Song;

import com.bumptech.glide.Glide;

import imageloader.SongImageRequest;

class NotificationUpdateTask implements Runnable {
    final RemoteNotification remoteNotification;
    final Song song;
    final int dimension;
    final boolean playing;
    final PendingIntent activity;

    @Override
    public void run() {
        // Clears the previous load so that a slower, older request cannot deliver into a stale
        // target after this one.
        if (remoteNotification.artworkRequest != null) {
            Glide.clear(remoteNotification.artworkRequest);
        }
        remoteNotification.artworkRequest = SongImageRequest.ImageLoaderBuilder.from(remoteNotification.service, Glide.with(remoteNotification.service), song).ignoreMediaStore(true).asBitmap().build().into(new RemoteViewsTarget(this, dimension, dimension));
    }

    NotificationUpdateTask(RemoteNotification remoteNotification, Song song, int dimension, boolean playing, PendingIntent activity) {
        this.remoteNotification = remoteNotification;
        this.song = song;
        this.dimension = dimension;
        this.playing = playing;
        this.activity = activity;
    }
}
