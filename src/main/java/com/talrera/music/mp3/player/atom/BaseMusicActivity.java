/*
 * Connects to the player service and forwards its playback broadcasts to registered
 * PlaybackListener objects, while also managing one shared loading view. onCreate registers a
 * receiver for the queue-restore start and end actions and binds the service. Once the service
 * connects, a second receiver is registered for the state actions. That receiver routes each
 * action to the matching callback method, which then passes it to every listener in the list. The
 * loading view can be held open by two reasons at once, service rebinding and queue restore, and
 * hides only when both are released. Resuming after a pause or a failed bind recreates the service
 * and shows the bind loading until both a connection and a queue change arrive.
 */
package com.talrera.music.mp3.player.atom;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.view.View;

import com.talrera.music.mp3.R;
import com.talrera.music.mp3.service.PlayerServiceManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;

import app.listener.PlaybackListener;

public abstract class BaseMusicActivity extends ParentActivity implements PlaybackListener {

    /**
     * Reason keys stored in loadingReasons; they are only compared as set members, so each just
     * needs a distinct value.
     */
    private static final int PROGRESS_BIND = 2;
    private static final int PROGRESS_RESTORE_QUEUE = 3;
    /**
     * Handle returned by bindPlayerService. It stays null when the bind in onCreate threw, and
     * onDestroy passes it to PlayerServiceManager.onServiceHandleReady either way.
     */
    protected PlayerServiceManager.ServiceHandle musicService;
    private BaseMusicActivity.PlaybackStateReceiver stateReceiver;
    private BaseMusicActivity.RestoreQueueReceiver restoreReceiver;
    /**
     * Keeps stateReceiver registered at most once, because onPlaybackServiceConnected can run from
     * both the onCreate connection and the recreate listener. It also lets teardown skip
     * unregisterReceiver, which throws IllegalArgumentException for a receiver that is not
     * registered.
     */
    private boolean receiverRegistered = false;
    /**
     * Each callback reaches listeners in insertion order. addListener rejects null, and the loops
     * skip null entries as well.
     */
    private final ArrayList<PlaybackListener> listeners = new ArrayList<>();
    /**
     * Set in onPause and never cleared in this class, so after the first pause every onResume goes
     * through recreateService.
     */
    private boolean paused = false;

    private boolean startedWhileLoading = false;
    private boolean resumedWhileLoading = false;
    /**
     * Mirrors whether the loading view is shown. Only setLoadingVisible changes it, and only when
     * it is given a non-null view.
     */
    private boolean loadingVisible = false;
    /**
     * Reasons currently holding the loading view open. Example: if a restore start arrives first
     * the set is {3}, and a bind then makes it {3, 2}. Releasing BIND leaves {3}, so the view
     * stays until RESTORE is released. If the bind came first, showRestoreLoading ignores the
     * restore start.
     */
    protected HashSet<Integer> loadingReasons = new HashSet<>();
    /**
     * Set when bindPlayerService throws in onCreate, so the next onResume retries through
     * recreateService even if the activity was never paused.
     */
    private boolean serviceBindFailed = false;

    private void setLoadingVisible(View loadingView, boolean visible) {
        if (loadingView != null) {
            if (visible) {
                loadingView.setVisibility(View.VISIBLE);
                loadingVisible = true;
            } else {
                loadingView.setVisibility(View.GONE);
                loadingVisible = false;
            }
        }
    }

    private void showRestoreLoading() {
        // Don't update loading if service bind is also running
        if (!loadingReasons.contains(PROGRESS_BIND)) {
            showLoading(findViewById(R.id.bestplayer_progress_loading), PROGRESS_RESTORE_QUEUE);
        }
    }

    @Override
    public void onPlaybackServiceConnected() {
        if (!receiverRegistered) {
            stateReceiver = new PlaybackStateReceiver(this);
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.talrera.music.mp3.playstatechanged");
            filter.addAction("com.talrera.music.mp3.shufflemodechanged");
            filter.addAction("com.talrera.music.mp3.repeatmodechanged");
            filter.addAction("com.talrera.music.mp3.metachanged");
            filter.addAction("com.talrera.music.mp3.queuechanged");
            filter.addAction("com.talrera.music.mp3.mediastorechanged");
            // On API 33 and later the receiver is registered with RECEIVER_NOT_EXPORTED, so other
            // apps cannot deliver these actions to it; older releases use the overload without
            // flags.
            if (Build.VERSION.SDK_INT >= 33) {
                registerReceiver(stateReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                registerReceiver(stateReceiver, filter);
            }
            receiverRegistered = true;
        }
        for (PlaybackListener listener : listeners) {
            if (listener == null) continue;
            listener.onPlaybackServiceConnected();
        }
        // The bind loading view hides only after both this callback and onQueueChanged have
        // arrived while it was visible, in either order. onRecreate resets both flags.
        if (loadingVisible) {
            startedWhileLoading = true;
            if (resumedWhileLoading) {
                hideLoading(findViewById(R.id.bestplayer_progress_loading), PROGRESS_BIND);
            }
        }
    }

    protected void hideLoading(View loadingView, int reason) {
        if (loadingView == null) return;
        // Hides only when this call actually removed the reason and no other reason remains.
        // Releasing a reason that is absent, such as a second BIND release, changes nothing.
        if (loadingReasons.remove(reason) && loadingReasons.size() == 0) {
            setLoadingVisible(loadingView, false);
        }
    }

    protected void showLoading(View loadingView, int reason) {
        if (loadingView == null) return;
        // The view is shown before the reason is recorded. Showing again for a reason already
        // present is harmless because the set ignores duplicates.
        setLoadingVisible(loadingView, true);
        loadingReasons.add(reason);
    }

    @Override
    public void onPlayStateChanged() {
        for (PlaybackListener listener : listeners) {
            if (listener == null) continue;
            listener.onPlayStateChanged();
        }
    }

    @Override
    public void onQueueChanged() {
        for (PlaybackListener listener : listeners) {
            if (listener == null) continue;
            listener.onQueueChanged();
        }
        if (loadingVisible) {
            resumedWhileLoading = true;
            if (startedWhileLoading) {
                hideLoading(findViewById(R.id.bestplayer_progress_loading), PROGRESS_BIND);
            }
        }
    }

    @Override
    public void onMediaStoreChanged() {
        for (PlaybackListener listener : listeners) {
            if (listener == null) continue;
            listener.onMediaStoreChanged();
        }
    }

    @Override
    public void onRepeatModeChanged() {
        for (PlaybackListener listener : listeners) {
            if (listener == null) continue;
            listener.onRepeatModeChanged();
        }
    }

    @Override
    public void onPlaybackServiceDisconnected() {
        // Clearing the flag here makes the next onPlaybackServiceConnected register a new
        // receiver.
        if (receiverRegistered) {
            unregisterReceiver(stateReceiver);
            receiverRegistered = false;
        }
        for (PlaybackListener listener : listeners) {
            if (listener == null) continue;
            listener.onPlaybackServiceDisconnected();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The restore receiver lives for the whole activity lifetime, independent of the service
        // connection, so onDestroy unregisters it without a check.
        restoreReceiver = new RestoreQueueReceiver();
        IntentFilter startRestoreFilter = new IntentFilter();
        startRestoreFilter.addAction("com.talrera.music.mp3.startrestorequeue");
        startRestoreFilter.addAction("com.talrera.music.mp3.endrestorequeue");
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(restoreReceiver, startRestoreFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(restoreReceiver, startRestoreFilter);
        }

        // If this throws, musicService stays null and serviceBindFailed schedules a retry in
        // onResume. The connection callbacks route into this activity's own PlaybackListener
        // methods.
        try {
            musicService = PlayerServiceManager.bindPlayerService(this,
                    new ServiceConnection() {
                        @Override
                        public void onServiceConnected(ComponentName className, IBinder service) {
                            BaseMusicActivity.this.onPlaybackServiceConnected();
                        }

                        @Override
                        public void onServiceDisconnected(ComponentName className) {
                            BaseMusicActivity.this.onPlaybackServiceDisconnected();
                        }
                    });
        } catch (Exception e) {
            serviceBindFailed = true;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        PlayerServiceManager.onServiceHandleReady(musicService);
        if (receiverRegistered) {
            unregisterReceiver(stateReceiver);
            receiverRegistered = false;
        }
        unregisterReceiver(restoreReceiver);
    }

    @Override
    protected void onPause() {
        super.onPause();
        paused = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rebind if needed
        if (paused || serviceBindFailed) {
            // Nothing in the recreate listener sets this flag again, so a failed bind is retried
            // only on this resume.
            serviceBindFailed = false;
            PlayerServiceManager.recreateService(this, new PlayerServiceManager.ServiceBindListener() {

                @Override
                public void onRecreate() {
                    // Starts a new bind loading cycle. The reason is added and both arrival flags
                    // are reset, so a connection and a queue change must each arrive again before
                    // the view hides.
                    showLoading(findViewById(R.id.bestplayer_progress_loading), PROGRESS_BIND);
                    resumedWhileLoading = false;
                    startedWhileLoading = false;
                    // Hide the loading view after a while even if no update arrives
                    new Handler().postDelayed(() -> hideLoadingIfIdle(), 5000);
                }

                private void hideLoadingIfIdle() {
                    // Fallback after 5000 ms: releases the BIND reason if the view is still shown
                    // and the activity is alive. A pending RESTORE reason still keeps the view
                    // visible.
                    if (loadingVisible && !BaseMusicActivity.this.isDestroyedOrFinishing()) {
                        hideLoading(findViewById(R.id.bestplayer_progress_loading), PROGRESS_BIND);
                    }
                }

                @Override
                public void onServiceConnected(ComponentName name, IBinder service) {
                    BaseMusicActivity.this.onPlaybackServiceConnected();
                }

                // A disconnect from the recreated binding is not forwarded to
                // onPlaybackServiceDisconnected, so the state receiver stays registered.
                @Override
                public void onServiceDisconnected(ComponentName name) {

                }
            });
        }
    }

    @Override
    public void onShuffleModeChanged() {
        for (PlaybackListener listener : listeners) {
            if (listener == null) continue;
            listener.onShuffleModeChanged();
        }
    }

    @Override
    public void onMetaChanged() {
        for (PlaybackListener listener : listeners) {
            if (listener == null) continue;
            listener.onMetaChanged();
        }
    }

    private void hideRestoreLoading() {
        hideLoading(findViewById(R.id.bestplayer_progress_loading), PROGRESS_RESTORE_QUEUE);
    }

    /**
     * Static and holding only a WeakReference, so a pending broadcast does not keep a destroyed
     * activity reachable. Once the reference is cleared, broadcasts are dropped.
     */
    private static final class PlaybackStateReceiver extends BroadcastReceiver {

        private final WeakReference<BaseMusicActivity> activityRef;

        public PlaybackStateReceiver(BaseMusicActivity activityRef) {
            this.activityRef = new WeakReference<>(activityRef);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            BaseMusicActivity activity = activityRef.get();

            if (activity != null) {
                // Actions other than these six fall through the switch with no effect.
                switch (action) {
                    case "com.talrera.music.mp3.shufflemodechanged":
                        activity.onShuffleModeChanged();
                        break;
                    case "com.talrera.music.mp3.repeatmodechanged":
                        activity.onRepeatModeChanged();
                        break;
                    case "com.talrera.music.mp3.playstatechanged":
                        activity.onPlayStateChanged();
                        break;
                    case "com.talrera.music.mp3.queuechanged":
                        activity.onQueueChanged();
                        break;
                    case "com.talrera.music.mp3.metachanged":
                        activity.onMetaChanged();
                        break;
                    case "com.talrera.music.mp3.mediastorechanged":
                        activity.onMediaStoreChanged();
                        break;
                }
            }
        }
    }

    /**
     * Non-static inner class, so it can call showRestoreLoading and hideRestoreLoading on the
     * enclosing activity directly.
     */
    public class RestoreQueueReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            switch (action) {
                case "com.talrera.music.mp3.startrestorequeue":
                    showRestoreLoading();
                    break;
                case "com.talrera.music.mp3.endrestorequeue":
                    hideRestoreLoading();
                    break;
            }
        }
    }

    /**
     * Duplicates are allowed, so a listener added twice receives each callback twice.
     * removeListener removes only the first occurrence.
     */
    public void addListener(PlaybackListener listener) {
        if (listener != null) {
            listeners.add(listener);
        }
    }

    public void removeListener(PlaybackListener listener) {
        if (listener != null) {
            listeners.remove(listener);
        }
    }
}
