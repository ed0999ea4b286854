/*
 * Playback notification built from custom RemoteViews layouts instead of a media style.
 * buildNotification captures the current song, play state, content intent and artwork size, then
 * posts a NotificationUpdateTask to the UI handler. That task loads the artwork into a
 * RemoteViewsTarget, which builds the layouts, calls bindControls and posts the result.
 * artworkRequest holds the load in flight so the next task can clear it.
 */
package app.notification;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.widget.RemoteViews;

import com.talrera.music.mp3.R;
import com.talrera.music.mp3.object.playeritem.Song;
import com.talrera.music.mp3.player.start.StartActivity;
import com.talrera.music.mp3.service.PlaySongService;

import com.bumptech.glide.request.target.Target;

import app.util.AppUtils;

public class RemoteNotification extends PlaybackNotification {
    Target<Bitmap> artworkRequest;

    private PendingIntent createComponentIntent(Context context, String action, ComponentName serviceName) {
        Intent intent = new Intent(action);
        intent.setComponent(serviceName);
        return PendingIntent.getService(context, 0, intent, AppUtils.withImmutableFlag(0));
    }

    /**
     * Rasterizes a drawable at a scaled intrinsic size, truncating toward zero: a 24 px icon at
     * 1.5 becomes 36 px, and a 25 px icon becomes 37 px. The drawable needs a positive intrinsic
     * width and height for the bitmap to be created.
     */
    static Bitmap drawableToBitmap(Drawable drawable, float scale) {
        int width = (int) (drawable.getIntrinsicWidth() * scale);
        int height = (int) (drawable.getIntrinsicHeight() * scale);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * The compact layout gets only play/pause, next and close. The expanded layout also gets the
     * 10-second rewind and previous buttons.
     */
    final void bindControls(RemoteViews view, RemoteViews bigView) {
        new ComponentName(service, PlaySongService.class);
        bigView.setOnClickPendingIntent(R.id.bestplayer_action_pre10s, getPre10sIntent());
        bigView.setOnClickPendingIntent(R.id.bestplayer_action_prev, getRewindIntent());

        PendingIntent pendingIntent = getTogglePauseIntent();
        view.setOnClickPendingIntent(R.id.bestplayer_action_play_pause, pendingIntent);
        bigView.setOnClickPendingIntent(R.id.bestplayer_action_play_pause, pendingIntent);
        pendingIntent = getSkipIntent();
        view.setOnClickPendingIntent(R.id.bestplayer_action_next, pendingIntent);
        bigView.setOnClickPendingIntent(R.id.bestplayer_action_next, pendingIntent);
        pendingIntent = getQuitOrPauseIntent();
        view.setOnClickPendingIntent(R.id.bestplayer_action_close, pendingIntent);
        bigView.setOnClickPendingIntent(R.id.bestplayer_action_close, pendingIntent);
    }

    @Override
    public synchronized void buildNotification() {
        // Clears stopped so the target posts this build's result. Nothing is shown until the
        // artwork load succeeds or fails.
        stopped = false;

        Song song = service.getCurrentSong();
        boolean playing = service.isPlaying();

        Intent action = new Intent(service, StartActivity.class);
        action.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent clickIntent = PendingIntent.getActivity(service, 0, action, AppUtils.withImmutableFlag(0));
        createComponentIntent(service, "com.talrera.music.mp3.quitservice", null);
        int dimension = service.getResources().getDimensionPixelSize(R.dimen.notification_big_image_size);

        service.postOnUiHandler(new NotificationUpdateTask(this, song, dimension, playing, clickIntent));
    }
}
