/*
 * Hosts the home screen: a tabbed ViewPager, a bottom player bar, a splash overlay, permission
 * prompts, billing for ad removal and several ad formats. onCreate consumes any pending restart,
 * sets up consent, billing, the presenter and the pager, starts the splash countdown and posts a
 * 100 ms callback. That callback sets splashTimedOut and loads ads, and the next countdown tick
 * then ends the splash through onSplashFinished. Static fields such as bannerAdView, the ad
 * counters and the lifecycle flags hold state across instances of this activity. Back presses try
 * the rating prompt first, then the exit dialog while its banner is visible, and otherwise finish.
 */
package com.talrera.music.mp3.player.start;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.android.billingclient.api.Purchase;
import com.talrera.music.mp3.MyApplication;
import com.talrera.music.mp3.R;
import com.talrera.music.mp3.player.atom.BaseFragment;
import com.talrera.music.mp3.player.atom.BaseMusicActivity;
import com.talrera.music.mp3.player.cutmusic.CutSongActivity;
import com.talrera.music.mp3.player.myview.tablayout.PerformanceTabView;
import com.talrera.music.mp3.player.ui.PlayerDetailActivity;
import com.github.clans.fab.FloatingActionMenu;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.utility.DebugLog;
import com.utility.RuntimePermissions;
import com.utility.SharedPreference;
import com.utility.UtilsLib;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import app.resources3.AppConfig;
import app.contextmenu.MusicScanner;
import app.events.BusEvent;
import app.events.EventType;
import lockscreen.LockScreenHelper;
import permission.PermissionHelper;
import app.preferences.PlayerPreferences;
import app.rating.RatingPrompt;
import app.player.ui.HomePresenter;
import app.player.ui.PlayerView;
import app.player.ui.TabPagerAdapter;
import app.util.AdManager;
import app.util.AdViewHolder;
import app.util.AppUtils;
import app.util.BillingManager;
import app.util.ConsentHelper;
import app.util.RemoteConfigHelper;
import util.ScreenUtils;

/**
 * App entry point. Inflates the host layout, wires up the ViewPager + tabs,
 * the bottom player controls and the splash animation, and orchestrates
 * permission requests, ads and the rating prompt.
 */
public class StartActivity
        extends BaseMusicActivity
        implements PlayerView, BillingManager.Callback, PlayerBarView.PlayerBarListener{

    /**
     * Default for splashDurationMs; the splash overlay is hidden once this much of the countdown
     * has elapsed.
     */
    private static final int SPLASH_REVEAL_DELAY_MS = 2000;

    /**
     * Static, so it holds for the whole process: starts true, becomes false in onCreate and true
     * again in onDestroy.
     */
    public static boolean activityDestroyed = true;
    /**
     * Session ad counters; resetAdCounters sets all four back to zero on every onCreate.
     */
    public static int exitAdCount = 0;
    public static int nativeAdCount = 0;
    public static int bannerAdCount = 0;
    public static int interstitialAdCount = 0;
    /**
     * Read once at the start of onCreate: if true it is cleared, the saved state is dropped and
     * skipNextRestore is set so onRestoreInstanceState skips its work.
     */
    public static boolean restartPending = false;
    public static boolean startupComplete;

    /**
     * Added to splashDurationMs to give the countdown length; with the defaults that is 2000 +
     * 2000 = 4000 ms.
     */
    private static final int SPLASH_COMPLETE_COUNTDOWN_MS = 2000;
    private static int splashDurationMs = SPLASH_REVEAL_DELAY_MS;
    /**
     * Static flag set false by markPaused from onPause and true by markResumed from onResume.
     */
    private static boolean resumed;
    /**
     * Kept so onConfigurationChanged can dismiss a visible exit dialog.
     */
    private DialogFragment exitDialog;
    /**
     * True after onStop or a back press that reaches the exit logic; onResume sets it back to
     * false.
     */
    public boolean stopped = false;
    /**
     * Static exit banner created by loadExitBannerAd; it is set to null when clicked or opened, in
     * onCreate and in clearAdState. onBackPressed shows the exit dialog only while it is non-null
     * and visible.
     */
    public static AdView bannerAdView;
    /**
     * Held in a field so onTick can cancel the running timer when the splash ends early.
     */
    private CountDownTimer mCountDownTimer;
    /**
     * Stays null when ads are disabled at creation, and is set back to null in onDestroy, so every
     * use checks it first.
     */
    private BillingManager billingHelper;
    /**
     * Created on the first playback service connection and rebuilt on each configuration change.
     */
    private PlayerBarView playerBarView;
    /**
     * When true and the loading overlay is still visible, onResume hides the overlay.
     */
    public boolean progressPending = false;
    /**
     * Replaced by a new adapter on every setupPager call, including MAIN_TAB_CHANGE events.
     */
    private TabPagerAdapter pagerAdapter;
    /**
     * This activity itself, set in onCreate before the presenter, the ad loader and the player bar
     * use it.
     */
    private Context context;
    /**
     * Created lazily by startFinishPolling and reused for the finish poller.
     */
    private Handler handler;
    /**
     * Set by the interstitial load callback and cleared on dismissal or failure; openPlayer shows
     * it only when non-null.
     */
    private InterstitialAd interstitialAd;
    /**
     * Attached to this view in onCreate and detached in onDestroy.
     */
    private HomePresenter homePresenter;
    /**
     * The view fields below are bound by ButterKnife.bind right after setContentView in onCreate
     * and are null before that; mainScreen anchors the permission snackbar and is the theme
     * refresh target.
     */
    @BindView(R.id.bestplayer_main_screen)
    View mainScreen;

    @BindView(R.id.bestplayer_pager_main)
    ViewPager pagerMain;
    @BindView(R.id.bestplayer_pager_tab)
    PerformanceTabView pagerTab;
    @BindView(R.id.bestplayer_ll_banner_bottom)
    RelativeLayout llBannerBottom;
    /**
     * Container that holds the single PlayerBarView; it is emptied before a rebuild.
     */
    @BindView(R.id.bestplayer_fr_player_controls)
    FrameLayout frPlayerControls;
    /**
     * Obtained at the very end of onCreate.
     */
    private FirebaseAnalytics analytics;
    /**
     * A click handler is bound to this overlay so taps are consumed while it is shown.
     */
    @BindView(R.id.bestplayer_progress_loading)
    FrameLayout mProgressLoading;
    @BindView(R.id.bestplayer_rl_splash)
    RelativeLayout rlSplash;
    @BindView(R.id.bestplayer_app_bar)
    public AppBarLayout appBarLayout;
    @BindView(R.id.bestplayer_fab_create_playlist)
    public FloatingActionMenu fabCreatePlaylist;

    private int mPercentA = 0;
    private int mPercentB = 0;
    private int mPercentC = 0;

    /**
     * Static, so it updates the flag shared by every instance of the activity.
     */
    public static void markPaused()
    {
        resumed = false;
    }

    public static void markResumed()
    {
        resumed = true;
    }

    /**
     * Shows the splash overlay and the loading view, then runs a countdown
     * that hides the splash after the reveal delay. Finishes early once
     * ad loading has been kicked off.
     */
    private void startSplashCountdown()
    {
        // The splash is shown here and again in onCreate, so calling this alone also brings the
        // overlay up.
        rlSplash.setVisibility(View.VISIBLE);
        showLoading(mProgressLoading, 1);


        // Total run of the timer; the extra SPLASH_COMPLETE_COUNTDOWN_MS keeps it ticking after
        // the overlay hides, until onFinish.
        long totalMs = splashDurationMs + SPLASH_COMPLETE_COUNTDOWN_MS;
        final long fillEnd = totalMs;
        // Ticks every 100 ms; both callbacks return at once if the activity is finishing, because
        // the timer keeps running after finish.
        mCountDownTimer = new CountDownTimer(totalMs, 100)
        {
            public void onTick(long millisUntilFinished)
            {
                if(isDestroyedOrFinishing())
                {
                    return;
                }

                // splashTimedOut is set by onInitialDelayElapsed about 100 ms after onCreate, so
                // the splash normally ends on the first tick after that. Cancelling first stops
                // onFinish from calling onSplashFinished a second time.
                if(splashTimedOut){
                    mCountDownTimer.cancel();
                    onSplashFinished();
                    return;
                }

                // Hide the overlay once the reveal delay has elapsed.
                long elapsed = fillEnd - millisUntilFinished;
                // Example with the defaults: totalMs 4000 and millisUntilFinished 1900 give
                // elapsed 2100, which is at least 2000, so the overlay is hidden.
                if(elapsed >= splashDurationMs)
                {
                    rlSplash.setVisibility(View.GONE);
                }
            }

            public void onFinish()
            {
                if(isDestroyedOrFinishing())
                {
                    return;
                }

                // Reached only when the full countdown runs without an early end.
                onSplashFinished();
            }
        }.start();
    }

    /**
     * Called when the initial splash animation is complete.
     * Loads data, hides splash, and shows rating dialog if needed.
     */
    private void onSplashFinished()
    {
        // Asks the presenter for permissions, which is how the library load starts here.
        refreshLibrary();
        rlSplash.setVisibility(View.GONE);
        hideLoading(mProgressLoading, 1);
        // Runs on every splash end, without the shouldShowRating check that the banner and back
        // logic use.
        RatingPrompt.forceRatingPrompt(this);
    }

    /**
     * Handles the user tapping the "Grant" permission button. Triggers
     * the runtime permission request through the playback manager.
     */
    private void onGrantPermissionClick(View view)
    {
        // Timestamp of the last grant tap, written before the request is made.
        lastGrantTime = System.currentTimeMillis();

        homePresenter.requestPermissions();
    }

    /**
     * Notifies the currently visible tab; only done when ads can be shown.
     */
    private void refreshCurrentPage()
    {
        // Returns when ads cannot be shown, so tab changes notify no page in that case.
        if(!AdManager.canShowAds(this))
        {
            return;
        }
        if(pagerAdapter == null)
        {
            return;
        }
        // The cast requires that every adapter page is a BaseFragment; any other page type would
        // throw ClassCastException here.
        BaseFragment baseFragment = ((BaseFragment) pagerAdapter.getItem(pagerMain.getCurrentItem()));
        baseFragment.onUserVisible();
    }

    /**
     * Builds the exit-confirmation dialog, tagged so a previous instance
     * can be found and removed first.
     */
    private void showExitDialog()
    {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        Fragment prev = getSupportFragmentManager().findFragmentByTag("dialogExitApp");
        if(prev != null)
        {
            ft.remove(prev);
        }
        ft.addToBackStack(null);
        // A new dialog is built on every call and kept in exitDialog for dismissal on
        // configuration change.
        exitDialog = DialogExitFragment.newInstance();
        exitDialog.show(getSupportFragmentManager(), "dialogExitApp");
    }

    int splashStepA = 0;
    int splashStepB = 0;
    int splashStepC = 0;

    /**
     * Polls every 100 ms and finishes this activity once
     * {@link RatingPrompt} reports that its prompt is done.
     */
    private Runnable finishPoller = new Runnable()
    {
        @Override
        public void run()
        {
            // Reposts itself every 100 ms until RatingPrompt reports enabled, then finishes; until
            // then it keeps polling for as long as the handler runs.
            if(RatingPrompt.getEnabled())
            {
                finish();
            }
            else
            {
                handler.postDelayed(this, 100);
            }
        }
    };

    /**
     * Starts the poll that lets the rating prompt finish before the activity closes after a back
     * press.
     */
    private void startFinishPolling()
    {
        if(handler == null)
        {
            handler = new Handler();
        }
        handler.postDelayed(finishPoller, 100);
    }

    /**
     * Calls {@link BaseFragment#refreshAdsRecursively()} on every attached
     * {@link BaseFragment} of this activity.
     */
    private void dispatchToBaseFragments()
    {
        FragmentManager fragmentManager = getSupportFragmentManager();
        // The null check guards the fragment list before iterating.
        if(fragmentManager.getFragments() != null)
        {
            for(Fragment fragment : fragmentManager.getFragments())
            {
                // Only BaseFragment instances are told to refresh ads; other fragments are
                // skipped.
                if(fragment instanceof BaseFragment)
                {
                    ((BaseFragment) fragment).refreshAdsRecursively();
                }
            }
        }
    }

    /**
     * Written by onGrantPermissionClick.
     */
    private long lastGrantTime = 0;

    /**
     * Hides the soft keyboard unless the activity is going away. Called
     * repeatedly with increasing delays after resume.
     */
    private void hideKeyboardIfNeeded()
    {
        // Needed because the delayed hide calls from onResume can fire after the activity has
        // started finishing.
        if(isDestroyedOrFinishing())
        {
            return;
        }
        UtilsLib.showOrHideKeyboard(this, false);
    }

    /**
     * Loads the banner ad shown in the exit dialog. Skipped when the exit
     * preference is set or the rating prompt should be shown. The banner is
     * hidden and dropped once it is clicked.
     */
    private void loadExitBannerAd(String adsId)
    {
        // Both the general ad switch and the banner-specific rule must allow it.
        if(!AdManager.canShowAds(this) || !AppUtils.shouldShowBanner(this))
        {
            return;
        }
        // Same preference key that onBackPressed reads; when true, neither the banner nor the exit
        // dialog is used.
        final boolean bExit = SharedPreference.getBoolean(getActivity(), "bestplayer_pref_key_exit_app_pref", Boolean.FALSE);
        if(bExit)
        {
            return;
        }
        // While a rating prompt is due, no exit banner is loaded, so back goes to the rating path
        // or a plain finish.
        boolean show = RatingPrompt.shouldShowRating(this);
        if(show)
        {
            return;
        }
        // MEDIUM_RECTANGLE banner assigned to the static field so onBackPressed can check its
        // visibility.
        bannerAdView = AdManager.createBannerAd(this, adsId, AdSize.MEDIUM_RECTANGLE, new AdListener()
        {

            @Override
            public void onAdClicked()
            {
                // Hide and drop the banner after a click.
                if(bannerAdView != null)
                {
                    // After a click the banner is hidden and dropped, so a later back press
                    // finishes without the exit dialog.
                    bannerAdView.setVisibility(View.GONE);
                    bannerAdView = null;
                    PlayerPreferences.recordAdsClickTime(StartActivity.this);
                }
            }

            @Override
            public void onAdLoaded()
            {
                super.onAdLoaded();
                // Null check is needed because a click or clearAdState may have dropped the view
                // before loading finished.
                if(bannerAdView != null)
                {
                    bannerAdView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onAdOpened()
            {
                // Opening the ad is handled the same way as a click.
                onAdClicked();
            }
        });
        // Blocks focus for the ad's child views.
        bannerAdView.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);

    }

    /**
     * Resets the scan flag and the session ad counters.
     */
    private void resetAdCounters()
    {
        // Also clears the scanner's completion flag, so each new activity instance starts with
        // scanning not marked as done.
        MusicScanner.scanCompleted = false;
        StartActivity.exitAdCount = 0;
        StartActivity.nativeAdCount = 0;
        StartActivity.bannerAdCount = 0;
        StartActivity.interstitialAdCount = 0;
    }

    /**
     * Loads the interstitial shown before the player opens from
     * {@link #openPlayer()}. Failures only clear the cached instance.
     */
    private void loadInterstitialAd()
    {
        // Skipped when ads are off or full-screen ads are not due.
        if(!AdManager.canShowAds(this) || !AppUtils.shouldShowFullAds(this))
        {
            return;
        }
        try
        {
            // Any exception thrown while starting the load only clears the cached ad in the catch
            // below.
            AdManager.loadInterstitial(StartActivity.this, getString(R.string.bestplayer_inter_open_player), new AdManager.InterstitialListener()
            {
                @Override
                public void onAdLoaded(InterstitialAd interstitialAd)
                {
                    // A late load after finishing is not kept.
                    if(isDestroyedOrFinishing())
                    {
                        return;
                    }
                    StartActivity.this.interstitialAd = interstitialAd;
                }

                @Override
                public void onAdShown()
                {
                }

                @Override
                public void onAdClicked()
                {
                }

                @Override
                public void onAdDismissed()
                {
                    // Cleared first so openPlayer cannot show the same ad twice, even if the
                    // activity is finishing.
                    interstitialAd = null;
                    if(isDestroyedOrFinishing())
                    {
                        return;
                    }
                    // The interstitial gates the player screen: dismissing it is what opens
                    // PlayerDetailActivity.
                    openPlayerDetail();
                }

                @Override
                public void onAdFailed()
                {
                    if(isDestroyedOrFinishing())
                    {
                        return;
                    }

                    interstitialAd = null;
                }

                @Override
                public void onAdShowFailed()
                {
                    // A failed show is routed through onAdDismissed, so the player still opens.
                    onAdDismissed();
                }
            });
        }
        catch(Exception e)
        {
            interstitialAd = null;
        }

    }

    private void openPlayerDetail()
    {
        // Plain explicit intent with no extras.
        Intent it = new Intent(this, PlayerDetailActivity.class);
        startActivity(it);

    }

    /**
     * Builds the native ad loader and starts loading. Loaded ads are kept
     * for destruction in {@link #onDestroy()}.
     */
    private void loadNativeAd(String adsId)
    {
        // Cleared first so a previous native ad is not reused when ads cannot be shown or the new
        // load fails.
        AdViewHolder.nativeAd = null;
        if(!AdManager.canShowAds(this))
        {
            return;
        }
        String videoAdID =  adsId;
        // With testAds enabled, the ID passed in is replaced by the test native ad ID.
        if(AppConfig.testAds)
        {
            videoAdID = context.getString(R.string.bestplayer_native_test_id);
        }
        nativeAdLoader = new AdLoader.Builder(context, videoAdID)
                .forNativeAd(new NativeAd.OnNativeAdLoadedListener()
                {

                    @Override
                    public void onNativeAdLoaded(NativeAd unifiedNativeAd)
                    {
                        // An ad that arrives after the activity is finishing is destroyed at once
                        // rather than stored.
                        if(isDestroyedOrFinishing() || unifiedNativeAd == null)
                        {
                            if(unifiedNativeAd != null)
                            {
                                unifiedNativeAd.destroy();
                            }
                            return;
                        }
                        // Every delivered ad is kept so onDestroy can destroy it, including ones
                        // not published below.
                        nativeAds.add(unifiedNativeAd);
                        if(AdManager.canShowAds(StartActivity.this))
                        {
                            // Published through the shared holder and announced on the EventBus as
                            // NATIVE_BANNER_ADS_LOADED.
                            AdViewHolder.nativeAd = unifiedNativeAd;

                            EventBus.getDefault().post(new BusEvent(EventType.NATIVE_BANNER_ADS_LOADED));
                        }
                        else
                        {
                            AdViewHolder.nativeAd = null;
                        }
                    }
                })
                .withAdListener(new AdListener()
                {
                    @Override
                    public void onAdClicked()
                    {
                        // A click drops the shared ad, pauses further loading and tells every
                        // BaseFragment to refresh its ads.
                        AdViewHolder.nativeAd = null;
                        adsPaused = true;
                        dispatchToBaseFragments();
                        PlayerPreferences.recordAdsClickTime(StartActivity.this);
                    }

                    @Override
                    public void onAdOpened()
                    {
                        // Opening is treated as a click.
                        onAdClicked();
                    }
                })
                .build();
        // Must be cleared before running the retry task, which returns at once while paused.
        adsPaused = false;

        // Runs synchronously on the calling thread; it is not posted.
        adLoadRetryTask.run();
    }

    /**
     * Loads the exit banner ad, logging and reporting any failure.
     */
    private void loadBannerAdDelayed()
    {
        // The banner load is posted from loadAds, so the activity may be finishing by the time it
        // runs.
        if(isDestroyedOrFinishing())
        {
            return;
        }
        try
        {
            loadExitBannerAd(getString(R.string.bestplayer_banner_exit));
        }
        catch(Exception e)
        {
            // Failures are logged and sent to Crashlytics rather than thrown.
            Log.d("music_adv", "load ads exit fail: " + e.getMessage(), e);
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /** Set once the delayed start-up callback has run; ends the splash early. */
    private boolean splashTimedOut = false;

    /** Runs shortly after onCreate and starts loading ads. */
    private void onInitialDelayElapsed()
    {
        // Set even when the activity is finishing, so the countdown still sees the timeout.
        splashTimedOut = true;
        if(!isDestroyedOrFinishing())
        {
            loadAds();
        }
    }

    /**
     * Every native ad delivered to this instance; destroyed and cleared in onDestroy.
     */
    private ArrayList<NativeAd> nativeAds = new ArrayList<>();

    @Override
    public void onPlaybackServiceConnected()
    {
        super.onPlaybackServiceConnected();

        // The null check means the bar is created and registered only once per instance, on the
        // first connection.
        if(playerBarView == null)
        {
            DebugLog.logd("onServiceConnected  init mPlayerSongView");
            playerBarView = new PlayerBarView(context);
            playerBarView.setEventListener(this);
            frPlayerControls.addView(playerBarView);
            // Registered as a listener so it receives playback updates from the base activity.
            addListener(playerBarView);
        }
    }

    @Override
    public void onPlaybackServiceDisconnected()
    {
        super.onPlaybackServiceDisconnected();
        if(playerBarView != null)
        {
            DebugLog.logd("onServiceDisconnected  gone mPlayerSongView");
            // The bar is hidden and unregistered but not removed from the container.
            playerBarView.setVisibility(View.GONE);
            removeListener(playerBarView);
        }
    }

    @Override
    public void onScanStarted()
    {
        showScanStatus(getString(R.string.bestplayer_lbl_scanning));
    }

    private void showScanStatus(String message)
    {
    }


    /**
     * Empty handler; binding a click here consumes taps on the loading overlay.
     */
    @OnClick(R.id.bestplayer_progress_loading)
    void fakeClickProgress()
    {
        //consume prevent click;
    }

    private void refreshLibrary()
    {
        // Goes through the presenter, like every other permission request in this activity.
        homePresenter.requestPermissions();
    }

    /**
     * Called when the storage permission is denied; offers a retry via a
     * snackbar action.
     */
    @Override
    public void onPermissionDenied()
    {
        // A toast and an indefinite snackbar are both shown; the snackbar stays until the user
        // acts.
        AppUtils.showToastResource(context, R.string.bestplayer_lbl_alert_storage_permission_denied);

        StartActivity activity = this;
        Snackbar.make(mainScreen, getString(R.string.bestplayer_lbl_permission_storage_denied), Snackbar.LENGTH_INDEFINITE)
                .setActionTextColor(Color.GREEN)
                .setAction(getString(R.string.bestplayer_lbl_grant), new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        // The Grant action requests permissions again through the presenter.
                        activity.onGrantPermissionClick(v);
                    }
                })
                .show();
    }

    @Override
    public Context getActivity()
    {
        // Returns the activity itself, used as the context for preferences and toasts.
        return this;
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 1234: RESULT_OK posts SONG_LIST_CHANGED, and result code 1000 opens the returned
        // URI for editing.
        if(requestCode == 1234)
        {
            if(resultCode == RESULT_OK)
            {
                EventBus.getDefault().post(new BusEvent(EventType.SONG_LIST_CHANGED));
            }
            else if(resultCode == 1000)
            {
                Intent intent = new Intent(Intent.ACTION_EDIT, data.getData());
                // open CutSongActivity for the returned URI
                intent.setClassName(this.getPackageName(), CutSongActivity.class.getName());
                // Uses the same request code, so the editor's result comes back through this
                // branch.
                startActivityForResult(intent, 1234);
            }
        }
        if(requestCode == RuntimePermissions.REQUEST_CODE_OVERLAY)
        {
            // This request returns from the overlay-permission screen. The permission is read
            // again because the result code does not carry it.
            if(!RuntimePermissions.checkOverlayPermission(context))
            {
                //toast user
                UtilsLib.showToast(getActivity(), getString(R.string.bestplayer_msg_overlay_permission_denied));
                if(pagerAdapter != null && pagerAdapter.getConfigFragment() != null)
                {
                    pagerAdapter.getConfigFragment().uncheckLockScreen();
                }
            }
            else
            {
                if(pagerAdapter != null && pagerAdapter.getConfigFragment() != null)
                {
                    pagerAdapter.getConfigFragment().checkLockScreen();
                }
                // Only a granted overlay permission turns the lock screen preference on and
                // enables the lock screen helper.
                PlayerPreferences.setPlayLockscreenOn(context, true);
                LockScreenHelper.enable(getApplicationContext());
            }
        }
        if(requestCode == 10)
        {
            // Request 10 sends a broadcast limited to this app's package.
            Intent intent = new Intent("actionwithsonghelper.WRITE.SYSTEM");
            intent.setPackage("com.talrera.music.mp3");
            sendBroadcast(intent);
        }
    }

    @Override
    public void onBackPressed()
    {

        // When a child fragment with ads is visible, the back press is swallowed here and nothing
        // else happens.
        boolean isSearch = BaseFragment.hasVisibleChildWithAds(getSupportFragmentManager());
        if(isSearch)
        {
            return;
        }
        stopped = true;

        // Rating prompt first; otherwise the exit dialog when its banner is showing
        boolean showRating = RatingPrompt.showRatingIfNeeded(this);
        // If the rating prompt is shown, finishing is left to the poller so the prompt can
        // complete first.
        if(showRating)
        {
            startFinishPolling();
            return;
        }
        final boolean bExit = SharedPreference.getBoolean(getActivity(), "bestplayer_pref_key_exit_app_pref", Boolean.FALSE);
        // The exit dialog needs the exit preference off and a visible banner; even then, if ads
        // are now disallowed, the activity finishes directly.
        if(!bExit && bannerAdView != null && bannerAdView.getVisibility() == View.VISIBLE)
        {
            if(AdManager.canShowAds(this))
            {
                showExitDialog();
            }
            else
            {
                finish();
            }

        }
        else
        {
            finish();
        }

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        if(playerBarView != null)
        {
            // Rebuild the player bar for the new configuration
            removeListener(playerBarView);
            frPlayerControls.removeAllViews();
            playerBarView.onDestroy();
            playerBarView = new PlayerBarView(context);
            playerBarView.setEventListener(this);
            frPlayerControls.addView(playerBarView);
            addListener(playerBarView);
        }
        // A visible exit dialog is dismissed on any configuration change.
        if(exitDialog != null && exitDialog.isVisible())
        {
            exitDialog.dismiss();
        }
    }

    public void clearAdState()
    {
        // Drops the shared native ad, the exit banner and the dialog banner, then posts HIDE_ADS.
        AdViewHolder.nativeAd = null;
        bannerAdView = null;
        AdViewHolder.dialogBanner = null;
        EventBus.getDefault().post(new BusEvent(EventType.HIDE_ADS));
    }

    public void showPurchaseFailure()
    {
        // Starts the remove-ads purchase flow; the failure dialog appears only when the launch
        // returns false, and nothing happens when billing is not set up.
        if(billingHelper != null && !billingHelper.launchPurchaseFlow("music_adv_remove_ads"))
        {
            showMessageDialogRes(this, R.string.bestplayer_alert_title_failure, R.string.bestplayer_set_wallpaper_fail, false);
        }
    }

    @Override
    public void onPurchasesLoaded(List<Purchase> purchases)
    {
        if(purchases != null)
        {
            for(Purchase p : purchases)
            {
                List<String> meta = p.getProducts();
                // Any loaded purchase containing the remove-ads product turns on the remove-ads
                // preference; it is never turned off here.
                if(meta.contains("music_adv_remove_ads"))
                {
                    PlayerPreferences.setRemoveAds(this, true);
                }
            }
        }
    }

    @Override
    public void onPurchaseResult(List<Purchase> purchases, int responseCode)
    {

        // Play Billing codes: 0 is OK and 1 is user canceled. Success needs at least one purchase,
        // and it sets remove-ads and clears every ad at once.
        if(responseCode == 0 && purchases != null && purchases.size() > 0)
        {
            PlayerPreferences.setRemoveAds(this, true);
            clearAdState();

            if(!isDestroyedOrFinishing())
            {
                showMessageDialogRes(this
                        , R.string.bestplayer_alert_title_success
                        , R.string.music_iap_result_success_des
                        , false);
            }

        }
        else if(responseCode == 1)
        {
            // Result dialogs are shown only while the activity is not finishing.
            if(!isDestroyedOrFinishing())
            {
                showMessageDialogRes(this
                        , R.string.music_iap_result_title_user_cancel
                        , R.string.music_iap_result_user_cancel_des
                        , false);
            }
        }
        else if(!isDestroyedOrFinishing())
        {
            // Any other code, or OK with no purchases, gets the failure dialog.
            showMessageDialogRes(this
                    , R.string.bestplayer_alert_title_failure
                    , R.string.bestplayer_set_wallpaper_fail
                    , false);
        }
    }

    /**
     * Creates the activity, inflates the layout, sets up the consent and
     * billing helpers, the ViewPager + tabs and the splash countdown, and
     * schedules ad loading. A pending restart discards the saved state.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // Handled before super.onCreate so the base class also receives the null state.
        if(restartPending){
            restartPending = false;
            skipNextRestore = true;
            savedInstanceState = null;
        }
        super.onCreate(savedInstanceState);
        activityDestroyed = false;
        // Turns debug logging off for every DebugLog call.
        DebugLog.DEBUG = false;
        PlayerPreferences.getFirstOpenTime(this);
        RemoteConfigHelper.initRemoteConfig(this);

        //request consent
        consentHelper = new ConsentHelper(this);
        // Consent is requested on each creation, before any ad loading.
        consentHelper.requestConsent(null);

        resetAdCounters();
        // The open count rises only on a fresh start, not on a restore.
        if(savedInstanceState == null) RatingPrompt.incrementOpenCount(this);
        setContentView(R.layout.activity_start);
        ButterKnife.bind(this);
        // Billing is set up only when ads are not disabled, so billingHelper can stay null.
        if(!AdManager.isAdsDisabled(this))
        {
            // init iap helper
            this.billingHelper = new BillingManager(this, this);
        }

        this.context = getActivity();
        ScreenUtils.init(this);

        // Fills the application-wide context if it was not set yet.
        if(MyApplication.instance == null)
        {
            MyApplication.instance = this.getApplicationContext();
        }

        homePresenter = new HomePresenter(context);
        homePresenter.attachView(this);
        rlSplash.setVisibility(View.VISIBLE);
        // Must come after ButterKnife.bind, because it uses the bound pager and tab views.
        setupPager(savedInstanceState);

        // Permissions are requested up front only when the app reports itself available; onResume
        // covers the other case.
        if(AppUtils.isAvailable(this))
        {
            homePresenter.requestPermissions();
        }

        // Started after the pager so the splash covers the tabs while they load.
        startSplashCountdown();

        // Clears ads shared from any earlier instance before new ones are loaded.
        AdViewHolder.clearAds();
        bannerAdView = null;
        // Fires about 100 ms later and sets splashTimedOut, which ends the countdown on its next
        // tick.
        new Handler().postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                onInitialDelayElapsed();
            }
        }, 100);

        analytics = FirebaseAnalytics.getInstance(StartActivity.this);

    }


    /**
     * True when native ad loading is paused so the {@link #adLoadRetryTask}
     * skips its work. Cleared in {@link #loadNativeAd(String)} and set
     * on ad click and in {@link #onDestroy()}.
     */
    private boolean adsPaused = true;
    /**
     * Requests one native ad per run; paused runs return without loading.
     */
    private Runnable adLoadRetryTask = new Runnable()
    {
        // Counts loads made by this task for the whole life of the activity.
        private int runTimes = 0;

        @Override
        public void run()
        {
            if(adsPaused)
            {
                return;
            }

            nativeAdLoader.loadAds(new AdRequest.Builder().build(), 1);
            runTimes++;
            // With a limit of 1 this check fails after the first load, so no one-minute repost is
            // scheduled.
            if(runTimes < 1){
                new Handler().postDelayed(this, 1000 * 60);
            }
        }
    };

    private AdLoader nativeAdLoader;

    /**
     * Releases the presenter, the billing helper and the loaded native ads.
     */
    @Override
    protected void onDestroy()
    {
        // Marks the static flag and pauses ad loading before the native ads are destroyed.
        activityDestroyed = true;
        homePresenter.detachView();
        adsPaused = true;
        if(billingHelper != null)
        {
            billingHelper.disconnect();
            billingHelper = null;
        }


        // Destroys every native ad this instance received, including the one published in
        // AdViewHolder.
        for(NativeAd nativeAd : nativeAds)
        {
            nativeAd.destroy();
        }
        nativeAds.clear();

        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventType eventType)
    {
        // MAIN_TAB_CHANGE rebuilds the pager with a null state, so the adapter is reattached to
        // the tabs.
        if(eventType == EventType.MAIN_TAB_CHANGE)
        {
            setupPager(null);
        }
        if(eventType == EventType.REQUEST_PERMISSION)
        {
            PermissionHelper.requestStoragePermission(this);
        }
        if(eventType == EventType.CHANGE_THEME)
        {
            refreshThemeIfChanged(mainScreen);
        }
        // START_IAP_FLOW launches the purchase flow through showPurchaseFailure.
        if(eventType == EventType.START_IAP_FLOW)
        {
            showPurchaseFailure();
        }
    }

    private volatile boolean dataReady = false;
    private volatile boolean adsReady = false;
    private volatile boolean adsFinished = false;

    @Override
    protected void onPause()
    {
        // Clears the static resumed flag before the base class pauses.
        markPaused();
        super.onPause();
    }

    private boolean skipNextRestore = false;

    /**
     * Re-binds the ViewPager and tab strip after a state restore, unless
     * the saved state was discarded in {@link #onCreate(Bundle)}.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState)
    {
        // Consumes the one-time skip set in onCreate; otherwise the freshly built adapter is
        // reattached after the base restore.
        if(skipNextRestore)
        {
            skipNextRestore = false;
        }
        else
        {
            super.onRestoreInstanceState(savedInstanceState);
            pagerMain.setAdapter(this.pagerAdapter);
            pagerTab.setViewPager(pagerMain);
        }

    }

    /**
     * Guards the permission request in {@link #onResume()} so it is only
     * fired once per activity instance.
     */
    private boolean resumeRefreshed = false;

    @Override
    protected void onResume()
    {
        super.onResume();
        markResumed();

        stopped = false;

        // Only when the app reports itself unavailable, and at most once per instance.
        if(!AppUtils.isAvailable(this) && !resumeRefreshed)
        {
            resumeRefreshed = true;
            homePresenter.requestPermissions();
        }

        if(mProgressLoading.getVisibility() == View.VISIBLE && progressPending)
        {
            hideLoading(mProgressLoading, 1);
        }

        // The window does not resize for the keyboard, and the keyboard is hidden at once.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
        UtilsLib.showOrHideKeyboard(this, false);

        // The keyboard is hidden again at 50, 100, 150, 250, 350 and 500 ms after resume, in case
        // it reappears while the layout settles.
        new Handler().postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                hideKeyboardDelayed50();
            }
        }, 50);
        new Handler().postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                hideKeyboardDelayed100();
            }
        }, 100);
        new Handler().postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                hideKeyboardDelayed150();
            }
        }, 150);
        new Handler().postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                hideKeyboardDelayed250();
            }
        }, 250);
        new Handler().postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                hideKeyboardDelayed350();
            }
        }, 350);
        new Handler().postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                hideKeyboardDelayed500();
            }
        }, 500);


    }

    /**
     * Each of the delayed helpers below calls hideKeyboardIfNeeded, which does nothing once the
     * activity is finishing.
     */
    private void hideKeyboardDelayed50()
    {
        hideKeyboardIfNeeded();
    }

    private void hideKeyboardDelayed100()
    {
        hideKeyboardIfNeeded();
    }

    private void hideKeyboardDelayed150()
    {
        hideKeyboardIfNeeded();
    }

    private void hideKeyboardDelayed250()
    {
        hideKeyboardIfNeeded();
    }

    private void hideKeyboardDelayed350()
    {
        hideKeyboardIfNeeded();
    }

    private void hideKeyboardDelayed500()
    {
        hideKeyboardIfNeeded();
    }

    @Override
    protected void onStop()
    {
        // Marks the activity as stopped after the base class has stopped it.
        super.onStop();
        stopped = true;
    }

    public void setupPager(Bundle savedInstanceState)
    {
        // Lets a tap outside the floating menu close it.
        fabCreatePlaylist.setClosedOnTouchOutside(true);
        pagerAdapter = new TabPagerAdapter(getSupportFragmentManager(), this.context);
        // With a saved state the adapter is not attached here; onRestoreInstanceState attaches it
        // unless the restore is skipped.
        if(savedInstanceState == null)
        {
            pagerMain.setAdapter(this.pagerAdapter);
            pagerTab.setViewPager(pagerMain);
        }
        // A limit of 6 keeps up to six pages on each side of the current one in memory.
        pagerMain.setOffscreenPageLimit(6);
        this.refreshThemeIfChanged(mainScreen);

        // Each call adds another listener to the same pager, so repeated calls stack listeners.
        pagerMain.addOnPageChangeListener(new ViewPager.OnPageChangeListener()
        {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
            {
            }


            @Override
            public void onPageSelected(int position)
            {
                StartActivity.this.state = position;
                // Records the page and notifies it when ads can be shown.
                refreshCurrentPage();
            }


            @Override
            public void onPageScrollStateChanged(int state)
            {
            }
        });

        if(AppUtils.isRtl(this))
        {
            // In right-to-left layouts the pager opens on its last page.
            pagerMain.setCurrentItem(pagerAdapter.getCount() - 1);
        }
    }

    protected void loadAds()
    {
        // The interstitial is loaded before the orientation check, so it loads in landscape too.
        loadInterstitialAd();

        int orientation = getResources().getConfiguration().orientation;
        // In landscape no native or banner ads are loaded.
        if(orientation == Configuration.ORIENTATION_LANDSCAPE){
            return;
        }
        boolean canShowAds = AdManager.canShowAds(this);
        if(!canShowAds || !PlayerPreferences.shouldShowAds(this))
        {
            return;
        }

        // Native ads
        try
        {
            loadNativeAd(getString(R.string.bestplayer_banner_native_song));
        } catch (Exception e) {
            // A native ad failure is logged and reported, and the banner step below still runs.
            Log.d("music_adv", "load ads native fail: " + e.getMessage(), e);
            FirebaseCrashlytics.getInstance().recordException(e);
        }

        // Exit banner ad, only on wide enough screens
        if(ScreenUtils.getScreenWidthDp(this) >= 360)
        {


            // Posted so the banner load runs on a later pass of the main looper.
            new Handler().post(new Runnable()
            {
                @Override
                public void run()
                {
                    loadBannerAdDelayed();
                }
            });
        }
    }

    @Override
    public void openPlayer()
    {
        // With a cached interstitial, the ad is shown and the player opens when it is dismissed;
        // the show time is saved for both full and banner ads.
        if(interstitialAd != null){
            interstitialAd.show(this);
            AppUtils.saveFullAdsPlayerShowTime(this, System.currentTimeMillis());
            AppUtils.saveMedPlayerBannerShowTime(this, System.currentTimeMillis());
        }else{
            // Without an interstitial, the full-ad timing is initialized and the player opens
            // directly.
            AppUtils.initFullAdsShowTime(this);
            openPlayerDetail();
        }
    }

    /**
     * Created in onCreate and asked for consent there.
     */
    private ConsentHelper consentHelper;


}
