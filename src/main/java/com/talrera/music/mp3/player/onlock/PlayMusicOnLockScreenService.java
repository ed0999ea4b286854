/*
 * Shows a full-screen music lock screen in a system overlay window, with a clock, the date, a
 * swipe-to-unlock handle and a player view. onCreate on API 26+ briefly enters the foreground,
 * inflates and binds the layout, then adds an empty 0x0 view and the lock screen layout to the
 * WindowManager. If the overlay permission is missing or adding fails, the service stops itself.
 * Otherwise it posts the player view and ad loading 250 ms later and registers a minute-tick
 * receiver that refreshes the clock. A full swipe calls onUnlock, which releases the shared banner
 * and stops the service; onDestroy then tears down the player, the receiver and both windows.
 */
package com.talrera.music.mp3.player.onlock;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talrera.music.mp3.R;
import com.daimajia.swipe.SwipeLayout;
import com.hanks.htextview.rainbow.RainbowTextView;
import com.utility.DebugLog;
import com.utility.RuntimePermissions;
import com.utility.UtilsLib;

import locale.LocaleHelper;

import lockscreen.UnlockCallback;

import app.util.AdManager;
import app.util.AdViewHolder;

/**
 * Service that draws a view on the lock screen window
 * and shows the current playing music in PlayerOnLockScreenView.
 */
public class PlayMusicOnLockScreenService extends Service implements UnlockCallback {

    private Context appContext;
    private SwipeLayout swipeLayout;
    private RelativeLayout mainLayout;
    private WindowManager windowManager;
    private View lockScreenView;
    private View overlayTopView;

    private FrameLayout musicContainer, adsContainer;
    private RainbowTextView unlockHintText;
    private PlayerOnLockScreenView playerView;

    private TimeTickReceiver timeTickReceiver;
    private TextView timeText, timeUnitText, dateText;
    private ImageView backgroundView;

    /**
     * Colors handed to the rainbow hint text in setupSwipeLayout.
     */
    private int[] hintColors = {Color.parseColor("#FFFFFF"), Color.parseColor("#a4e8e8e0"), Color.parseColor("#7d7d7d")};
    /**
     * Set in onCreate so the first onStartCommand skips the foreground step that onCreate has
     * already done.
     */
    private boolean firstStart = false;
    /**
     * Checked by the delayed addPlayerView so no player is added once onDestroy has run.
     */
    private boolean destroyed = false;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * add view on lock screen window.
     *
     * @return return true if check permission is passed.
     */
    private boolean canShowOverlay() {
        // From Android M the overlay permission must be granted before views can be added; on
        // older versions the views are added directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (RuntimePermissions.checkOverlayPermission(appContext)) {
                return addOverlayViews();
            }

            // A false result makes onCreate stop the service.
            return false;
        }

        return addOverlayViews();
    }

    /**
     * Bind view.
     */
    private void bindViews() {
        // Must run after the layout is inflated; setupSwipeLayout and updateTime below rely on
        // these fields being set.
        musicContainer = lockScreenView.findViewById(R.id.bestplayer_fr_music_lock_screen);
        adsContainer = lockScreenView.findViewById(R.id.bestplayer_fr_ads_lock_screen);
        mainLayout = lockScreenView.findViewById(R.id.bestplayer_rl_main_lock_screen);
        swipeLayout = lockScreenView.findViewById(R.id.bestplayer_view_swipe_lock_screen);
        backgroundView = lockScreenView.findViewById(R.id.bestplayer_iv_background_blur_lock_screen);
        unlockHintText = lockScreenView.findViewById(R.id.bestplayer_tv_slide_right_to_unlock);
        timeText = lockScreenView.findViewById(R.id.bestplayer_tv_time);
        timeUnitText = lockScreenView.findViewById(R.id.bestplayer_tv_time_unit);
        dateText = lockScreenView.findViewById(R.id.bestplayer_tv_date);

        setupSwipeLayout();
        // Fills the clock at once, since the tick receiver only fires at minute boundaries.
        updateTime();

        musicContainer.setOnClickListener(v -> onMusicContainerClick(v)
        );

    }


    /**
     * Add view to show play data.
     */
    private void addPlayerView() {
        // This runs 250 ms after onCreate, so the service may already be destroyed by then.
        if (!destroyed) {
            // The service is passed as the UnlockCallback, so the player view can trigger
            // onUnlock.
            playerView = new PlayerOnLockScreenView(appContext, this);
            musicContainer.addView(playerView);
            loadAds();
        }
    }

    /**
     * Config swipeLayout view.
     */
    private void setupSwipeLayout() {
        // Only a drag from the left edge is enabled, so the layout can be swiped in one direction
        // only.
        swipeLayout.setShowMode(SwipeLayout.ShowMode.PullOut);
        swipeLayout.addDrag(SwipeLayout.DragEdge.Left, swipeLayout.findViewById(R.id.bestplayer_iv_bottom_swipe_layout));
        swipeLayout.setRightSwipeEnabled(false);
        swipeLayout.setTopSwipeEnabled(false);
        swipeLayout.setBottomSwipeEnabled(false);

        // change hint color;
        unlockHintText.setColors(hintColors);

        // Add listener for swipe.
        swipeLayout.addSwipeListener(new SwipeLayout.SwipeListener() {

            @Override
            public void onStartOpen(SwipeLayout layout) {

            }

            @Override
            public void onStartClose(SwipeLayout layout) {

            }

            @Override
            public void onUpdate(SwipeLayout layout, int leftOffset, int topOffset) {
                // work when is move to right.
                if (leftOffset > 0) {
                    // The main layout fades linearly with the drag distance: an offset of 250
                    // gives alpha 0.5 and 500 gives 0.
                    mainLayout.setAlpha((500 - leftOffset) / 500f);
                }
            }

            @Override
            public void onHandRelease(SwipeLayout layout, float xvel, float yvel) {

            }

            @Override
            public void onOpen(SwipeLayout layout) {
                // hide view when fully swipe.
                onUnlock();
            }

            @Override
            public void onClose(SwipeLayout layout) {
                // Restores full opacity when the drag snaps back.
                mainLayout.setAlpha(1f);
            }
        });
    }

    /**
     * begin a service foreground when application run on build O.
     */
    private void startForegroundNotification() {
        // Uses NotificationChannel, so callers invoke it only on API 26 and above.
        String NOTIFICATION_CHANNEL_ID = "ForegroundService";
        NotificationChannel chan = new NotificationChannel(NOTIFICATION_CHANNEL_ID, NOTIFICATION_CHANNEL_ID, NotificationManager.IMPORTANCE_MIN);
        chan.setShowBadge(false);
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        manager.createNotificationChannel(chan);

        Notification notification = new Notification.Builder(this, NOTIFICATION_CHANNEL_ID).build();
        // Entering the foreground and leaving it at once with removal of the notification means no
        // notification stays visible.
        startForeground(556688, notification);
        stopForeground(true);
    }

    @Override
    public void onUnlock() {
        DebugLog.loge("onUnlock");
        // The static banner shared through AdViewHolder is destroyed and cleared before the
        // service stops.
        if (AdViewHolder.listBanner != null) {
            AdViewHolder.listBanner.destroy();
            AdViewHolder.listBanner = null;
        }
        stopSelf();
    }

    /**
     * Add view to window lock screen.
     *
     * @return true if success, false if false.
     */
    public boolean addOverlayViews() {
        DebugLog.loge("displayOverdraw");

        try {
            // From Android O, TYPE_APPLICATION_OVERLAY is the overlay type apps may use; older
            // versions use the legacy system types.
            int overlayType = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY;

            // A zero-size window that takes no focus and lets touches outside it pass through.
            final WindowManager.LayoutParams topViewParams = new WindowManager.LayoutParams(
                    0,
                    0,
                    overlayType,
                    WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL |
                            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                    PixelFormat.TRANSLUCENT);

            windowManager.addView(overlayTopView, topViewParams);

            // -1 by -1 is MATCH_PARENT in both dimensions, and -3 is the value of
            // PixelFormat.TRANSLUCENT.
            final WindowManager.LayoutParams localLayoutParams = new WindowManager.LayoutParams(-1, -1,
                    Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,
                    0,
                    -3);

            windowManager.addView(lockScreenView, localLayoutParams);
            return true;

        } catch (Exception e) {
            DebugLog.loge(e);
            stopSelf();
        }

        return false;
    }

    public void updateTime() {
        // if display time panel empty then return;
        if (dateText == null) {
            return;
        }

        // update time.
        String timeFromat = DateFormat.getTimeFormat(getApplicationContext()).
                format(System.currentTimeMillis()).trim();
        // A space in the locale's short time, as in a 12-hour format with a trailing AM or PM
        // marker, selects 12-hour digits with a separate marker; otherwise 24-hour digits are
        // shown and the marker is hidden.
        if (timeFromat.contains(" ")) {
            timeText.setText(UtilsLib.getDateTime(System.currentTimeMillis(), "hh:mm"));
            timeUnitText.setText(UtilsLib.getDateTime(System.currentTimeMillis(), "a"));
            timeUnitText.setVisibility(View.VISIBLE);
        } else {
            timeText.setText(UtilsLib.getDateTime(System.currentTimeMillis(), "HH:mm"));
            timeUnitText.setVisibility(View.GONE);
        }

        // Full weekday name, full month name and two-digit day.
        dateText.setText(UtilsLib.getDateTime(System.currentTimeMillis(), "EEEE, MMMM dd"));
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The service's resources are resolved in the language chosen through LocaleHelper.
        LocaleHelper.applyLocale(this);

        appContext = this;
        destroyed = false;
        firstStart = true;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Done first on API 26+, before the slower view setup.
            startForegroundNotification();
        }
        overlayTopView = new View(appContext);
        windowManager = (WindowManager) appContext.getSystemService(Context.WINDOW_SERVICE);

        LayoutInflater inflater = LayoutInflater.from(appContext);
        // Inflated with no parent because it becomes the root of its own window.
        lockScreenView = inflater.inflate(R.layout.view_on_lock_screen, null);

        bindViews();

        // check permission.
        if (!canShowOverlay()) {
            DebugLog.loge("\n----\nSTOP WHEN FALSE CHECK PERMISSION\n-----");
            stopSelf();
            return;
        }
        // Requests fullscreen immersive mode so the status and navigation bars stay hidden over
        // the lock screen.
        lockScreenView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        Handler handler = new Handler();
        // The Handler binds to the main looper because onCreate runs there; the player view and
        // ads appear 250 ms after the windows.
        handler.postDelayed(this::addPlayerView, 250);

        // create update time
        timeTickReceiver = new TimeTickReceiver();
        // ACTION_TIME_TICK arrives once a minute and only to receivers registered in code.
        appContext.registerReceiver(timeTickReceiver, new IntentFilter(Intent.ACTION_TIME_TICK));

    }

    @Override
    public void onDestroy() {
        DebugLog.loge("Lock screen service destroy");
        // Set before cleanup so a still-pending addPlayerView does nothing.
        destroyed = true;
        if (playerView != null) {
            playerView.onDestroy();
        }

        if (timeTickReceiver != null) {
            // Null when onCreate stopped early, in which case the receiver was never registered.
            appContext.unregisterReceiver(timeTickReceiver);
        }

        try {
            // removeView throws for a view that was never added, as after a failed permission
            // check, so each removal is wrapped and errors are ignored.
            if (lockScreenView != null && windowManager != null) {
                windowManager.removeView(lockScreenView);
            }
        } catch (Exception e) {
        }
        try {
            if (overlayTopView != null && windowManager != null) {
                windowManager.removeView(overlayTopView);
            }
        } catch (Exception e) {
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            stopForeground(true);
        }

        super.onDestroy();
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        DebugLog.loge("LockScreenService onStartCommand");
        // The first call after onCreate only clears the flag; later start requests repeat the
        // brief foreground step on API 26+.
        if (firstStart) {
            firstStart = false;
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // foreground service for android api 26.
            startForegroundNotification();
        }

        // 1 is START_STICKY, asking the system to recreate the service after killing it.
        return 1;
    }

    /**
     * update time on each time tick event
     */
    private class TimeTickReceiver extends BroadcastReceiver {
        /**
         * Runs on each minute tick for as long as onDestroy has not unregistered the receiver.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            updateTime();
        }
    }

    private void loadAds() {
        // Called from addPlayerView, after the player view has been added.
        AdManager.loadAds(this);
    }

    /**
     * Click in container with control view.
     *
     * @param view Current view.
     */
    private static void onMusicContainerClick(View view) {
    }

    @Override
    protected void attachBaseContext(Context base) {
        // The base context is wrapped with the chosen locale before the service uses it.
        super.attachBaseContext(LocaleHelper.applyLocale(base));
    }
}
