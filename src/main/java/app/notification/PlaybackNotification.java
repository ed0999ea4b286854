/*
 * Base for the playback notification. It owns the NotificationManager, the notification channel,
 * the service PendingIntents behind the player controls and the service's foreground state. attach
 * must be called first, since the other methods use the service and manager it stores. Subclasses
 * build a Notification in buildNotification and pass it to updateNotification, which shows it
 * through startForeground under id 1. cancelNotification and markStopped bump generation, and
 * cancel also sets stopped, so late asynchronous updates are discarded.
 */
package app.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.talrera.music.mp3.R;
import com.talrera.music.mp3.service.PlaySongService;

import locale.LocaleHelper;

import app.util.AppUtils;

public abstract class PlaybackNotification {
    protected PlaySongService service;
    /**
     * Last notification handed to updateNotification. showForeground reuses it, and hideForeground
     * acts only while it is still null.
     */
    private Notification notification;
    private NotificationManager notificationManager;
    private int pendingRequestId = 0;
    /**
     * When false, a paused player is taken out of the foreground instead of having its
     * notification reposted.
     */
    private boolean foregroundAllowed = true;
    boolean stopped;  /* Set once the notification has been cancelled; pending updates are dropped while it is set */
    protected long generation = 0;  /* marks the latest notification object, if multiple concurrent ones were triggered */
    private boolean foreground = false;

    /**
     * Creates the playing_notification channel only if it does not exist yet. Low importance with
     * lights, vibration and badge off keeps playback updates silent.
     */
    private void createChannel() {
        if (notificationManager.getNotificationChannel("playing_notification") == null) {
            NotificationChannel channel = new NotificationChannel("playing_notification", LocaleHelper.getLocalizedContext(service)
                    .getString(R.string.bestplayer_playing_notification_name), NotificationManager.IMPORTANCE_LOW);
            channel.enableLights(false);
            channel.enableVibration(false);
            channel.setShowBadge(false);
            notificationManager.createNotificationChannel(channel);
        }
    }

    public void hideForeground() {
        if (Build.VERSION.SDK_INT >= 26 && this.notification == null) {
            this.service.stopForeground(true);
            this.foreground = false;
        }
    }

    /**
     * Puts the service in the foreground under id 1. Before any notification exists it posts a
     * blank one on a minimal-importance channel; otherwise it reuses the last built notification.
     */
    public void showForeground() {
        if (Build.VERSION.SDK_INT >= 26) {
            if (this.notification == null) {
                String id = "" + "ForegroundService";
                NotificationChannel notificationChannel = new NotificationChannel(id, "" + "ForegroundService", NotificationManager.IMPORTANCE_MIN);
                notificationChannel.setShowBadge(false);
                this.notificationManager.createNotificationChannel(notificationChannel);
                Notification.Builder builder = new Notification.Builder(this.service, id);
                this.service.startForeground(1, builder.build());
                this.foreground = true;
            } else {
                this.service.startForeground(1, this.notification);
                this.foreground = true;
            }
        }
    }

    /**
     * Each control action uses its own request code, 1 to 6, so each PendingIntent stays distinct.
     */
    protected PendingIntent getQuitOrPauseIntent() {
        return createServiceIntent("com.talrera.music.mp3.quitorpause", 6);
    }

    protected PendingIntent getPre10sIntent() {
        return createServiceIntent("com.talrera.music.mp3.pre10s", 5);
    }

    protected PendingIntent getRemoveIntent() {
        return createServiceIntent("com.talrera.music.mp3.removenotify", 4);
    }

    protected PendingIntent getRewindIntent() {
        return createServiceIntent("com.talrera.music.mp3.rewind", 2);
    }

    protected PendingIntent getSkipIntent() {
        return createServiceIntent("com.talrera.music.mp3.skip", 3);
    }

    protected PendingIntent getTogglePauseIntent() {
        return createServiceIntent("com.talrera.music.mp3.togglepause", 1);
    }

    /**
     * Must run before any other call. Channels are created only on Android 8.0 (API 26) and later.
     */
    public synchronized void attach(PlaySongService service) {
        this.service = service;
        this.notificationManager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= 26) {
            createChannel();
        }
    }

    /**
     * Unlike cancelNotification it leaves stopped unchanged, but it still invalidates the artwork
     * callbacks that check generation.
     */
    public void markStopped() {
        service.stopForeground(true);
        this.foreground = false;
        generation++;
    }

    /**
     * Every control intent targets PlaySongService and carries KEY_CALL_START_FORGROUNDSERVICE set
     * to false.
     */
    protected PendingIntent createServiceIntent(String intentString, int requestCode) {
        ComponentName serviceName = new ComponentName(service, PlaySongService.class);
        Intent intent = new Intent(intentString);
        intent.setComponent(serviceName);
        intent.putExtra("KEY_CALL_START_FORGROUNDSERVICE", false);

        return PendingIntent.getService(service, requestCode, intent, AppUtils.withImmutableFlag(0));
    }

    /**
     * Removes notification id 1, the id every startForeground call here uses. Setting stopped
     * makes both subclasses discard notifications still being built.
     */
    public synchronized void cancelNotification() {
        stopped = true;
        service.stopForeground(true);
        notificationManager.cancel(1);
        generation++;
        foreground = false;
    }

    void updateNotification(final Notification notification) {
        // Records the notification first so that showForeground can repost it later, even if it is
        // not shown now.
        this.notification = notification;

        if (!service.isPlaying()) {
            // When paused with foreground disallowed, the service leaves the foreground, which
            // removes the notification. generation is bumped so that pending artwork callbacks are
            // dropped.
            if (!foregroundAllowed) {
                service.stopForeground(true);
                generation++;
                foreground = false;
            } else {
                service.startForeground(1, notification);
                foregroundAllowed = true;
                foreground = true;
            }
        } else {
            service.startForeground(1, notification);
            foregroundAllowed = true;
            foreground = true;
        }
    }

    protected String getPositionText() {
        // Integer addition runs before string concatenation, so display index 0 in a queue of 12
        // yields "1/12".
        return service.getDisplayIndex() + 1 + "/" + service.getQueueSize();
    }

    public abstract void buildNotification();


    public boolean isForeground() {
        return this.foreground;
    }

    public void setForegroundAllowed(boolean allowed) {
        this.foregroundAllowed = allowed;
    }
}
