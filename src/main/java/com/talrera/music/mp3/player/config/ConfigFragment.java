/*
 * Settings screen for the player: it loads stored preferences into switches and labels once the
 * view exists, writes each toggle back through PlayerPreferences and passes the change on to
 * PlayerServiceManager, EventBus or the lock-screen helper. The language row resolves a country
 * code off the main thread, builds a language picker from it, saves the choice through
 * LocaleHelper and recreates the activity three seconds later. A rescan takes a snapshot of the
 * stored songs first, so the result toast can count the new ones. Views are bound in onCreateView
 * and unbound in onDestroyView, so the delayed and asynchronous callbacks check isAdded or null
 * views before touching the UI.
 */
package com.talrera.music.mp3.player.config;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnCheckedChanged;
import butterknife.OnClick;
import butterknife.OnTouch;
import butterknife.Unbinder;

import com.talrera.music.mp3.R;
import com.talrera.music.mp3.object.playeritem.Song;
import com.talrera.music.mp3.player.atom.BaseFragment;
import com.talrera.music.mp3.player.atom.ParentActivity;
import com.talrera.music.mp3.player.blacklist.BlacklistSongActivity;
import com.talrera.music.mp3.player.start.StartActivity;
import com.talrera.music.mp3.player.theme.SelectThemeActivity;
import com.talrera.music.mp3.player.ui.SetTimerDialogFragment;
import com.talrera.music.mp3.service.PlayerServiceManager;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.utility.DebugLog;
import com.utility.RuntimePermissions;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.ThreadMode;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import app.contextmenu.MusicScanner;

import app.util.AdManager;
import app.util.AppActions;
import app.util.AppUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;

import io.reactivex.schedulers.Schedulers;

import io.reactivex.android.schedulers.AndroidSchedulers;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import app.preferences.PlayerPreferences;

import app.events.BusEvent;
import app.events.EventType;

import app.data.AppLocator;

import locale.LocaleHelper;

import lockscreen.LockScreenHelper;

import app.resources3.AppConfig;

/**
 * config for player
 */
public class ConfigFragment extends BaseFragment implements MusicScanner.ScanCallback {
    @BindView(R.id.bestplayer_rl_ads_parent)
    ViewGroup adsContainerParent;
    /**
     * the root of the ads container
     */
    @BindView(R.id.bestplayer_ll_ads_container)
    View adsContainerRoot;
    /**
     * Row and divider for the battery-optimisation shortcut; updateBatteryOptimizeVisibility shows
     * or hides them together.
     */
    @BindView(R.id.bestplayer_ll_settings_optimize_bat)
    ViewGroup itemBatOptimize;
    /**
     * Remove-ads row and its divider; both are hidden together when AdManager reports ads
     * disabled.
     */
    @BindView(R.id.bestplayer_ll_settings_remove_ads)
    ViewGroup itemRemoveAds;
    @BindView(R.id.line_seq_item_optimize_bat)
    View lineBatOptimizeItem;
    @BindView(R.id.line_seq_item_remove_ads)
    View lineAdsItem;
    @BindView(R.id.bestplayer_tg_album_type)
    SwitchCompat swAlbumType;
    @BindView(R.id.bestplayer_tg_play_lockscreen)
    SwitchCompat swLockScreen;
    @BindView(R.id.bestplayer_tg_shake_change_song)
    SwitchCompat swShakeHand;
    @BindView(R.id.bestplayer_tg_fade_volume)
    SwitchCompat swFadeVolume;
    /**
     * Shows the language heading plus the display name of the default locale, filled in by
     * onViewCreated.
     */
    @BindView(R.id.bestplayer_tv_settings_language)
    TextView tvSettingLanauge;
    @BindView(R.id.bestplayer_tv_settings_version)
    TextView tvSettingsVersion;
    @BindView(R.id.bestplayer_ll_settings_get_pro_version)
    LinearLayout llGetProVersion;
    @BindView(R.id.bestplayer_ll_settings_gift)
    RelativeLayout rlGift;
    /**
     * Holds the "hide songs shorter than N seconds" label; setHideShortTime shows or hides it.
     */
    @BindView(R.id.bestplayer_tv_hide_short_time)
    TextView tv_hide_short_time;
    @BindView(R.id.bestplayer_sw_remember_played_position)
    SwitchCompat swRememberPlayedPosition;
    @BindView(R.id.bestplayer_ll_settings_shake_change_song)
    View llSettingShakeChangeSong;
    @BindView(R.id.bestplayer_ll_settings_fade_volume)
    View llSettingFadeVolume;

    /**
     * Title of the remove-ads row; its text changes when the paid ad-free option applies, together
     * with adsMode.
     */
    @BindView(R.id.tv_item_remove_ads)
    TextView tvRemoveAdsTitle;
    /**
     * Captured once in onCreate and used by every handler below, including those that run after a
     * delay.
     */
    private Context context;
    /**
     * Returned by ButterKnife.bind; unbinding it in onDestroyView nulls the bound views, hence the
     * null checks in later callbacks.
     */
    private Unbinder unbinder;
    private int pendingCount = 0;
    private int spareCount = 0;
    /**
     * Set by onScanStart and read by onScanComplete to keep the scan message on screen for at
     * least five seconds.
     */
    private long scanStartTime = 0;
    /**
     * Stored songs captured by onScanMusic before a rescan; showScanResult compares the scan
     * result against it.
     */
    private List<Song> songList = new ArrayList<>();
    /**
     * 1 sends the remove-ads row straight to the in-app purchase flow; any other value opens
     * RemoveAdsActivity so the user can choose a method.
     */
    private int adsMode;
    /**
     * Performs the blocking fetch in emitAppleCountry; created in onCreateView.
     */
    private HttpFetcher helper;
    private NativeAdView adView;

    /**
     * count the songs that are not in the old list
     *
     * @param songList  new list of songs
     * @param oldSongs, the old list of songs
     * @return number of songs of the new list that are not in the old list
     */
    private int countNewSongs(List<Song> songList, List<Song> oldSongs) {
        // Nested scan comparing the data field of every pair, so the cost is songs × old songs.
        // Example: new [a, b, c] against old [b] gives 2. An empty old list counts every new song,
        // and a path repeated in the new list is counted each time.
        int count = 0;
        for (Song song : songList) {
            boolean found = false;
            for (Song oldSong : oldSongs) {
                if (oldSong.data.equals(song.data)) {
                    found = true;
                }
            }
            if (!found) {
                count++;
            }
        }

        return count;
    }

    /**
     * init player settings
     */
    @SuppressWarnings("ConstantConditions")
    private void initSettings() {
        // The version label gets a fixed " 10.0" suffix, not a value read from the package.
        tvSettingsVersion.setText(context.getString(R.string.bestplayer_lbl_app_version) + " 10.0");
        swAlbumType.setChecked(PlayerPreferences.isGridAlbum(context));
        // The listener is attached after setChecked, so loading the stored value does not post
        // GRID_VIEWS; later toggles reach onGridViewChanged.
        swAlbumType.setOnCheckedChangeListener((buttonView, isChecked) -> onGridViewChanged(buttonView, isChecked));
        // The fade and shake switches already have ButterKnife listeners bound in onCreateView, so
        // when a stored value is on, setChecked fires them and writes the same value back, and the
        // shake handler also calls PlayerServiceManager.setShakeGesture.
        swFadeVolume.setChecked(PlayerPreferences.isFadeVolumeOn(context));
        // listen to shake:
        swShakeHand.setChecked(PlayerPreferences.isShakeHandOn(context));
        //config for lock screen
        swLockScreen.setChecked(PlayerPreferences.isPlayLockscreenOn(context));
        // Applies the stored lock-screen state again: on starts the lock-screen service, or
        // requests overlay permission if it is missing; off stops the service.
        setLockScreenEnabled(swLockScreen.isChecked());

        // setting for duration remove song
        setHideShortTime(PlayerPreferences.getDurationHideSong(context));

        // Shows whether played positions are remembered; toggling it clears stored positions when
        // turned off.
        swRememberPlayedPosition.setChecked(PlayerPreferences.isSavePlayedSong(context));
    }

    /**
     * emit the country to the stream asynchronously
     * current country is looked up from a remote service
     *
     * @param emitter the emitter, use to send country code to the stream
     */
    private void emitAppleCountry(ObservableEmitter<String> emitter) {
        // Any failure in the fetch is swallowed and falls through to the empty value below, which
        // the filter in onChangeLanague drops, so the chain then ends on its "US" default.
        try {
            // Blocking network fetch, so this source has to be subscribed off the main thread. The
            // system property "bestplayer.country_url" replaces the look-up address (tests and the
            // launcher point it at this machine).
            String country = helper.fetchUrl(System.getProperty("bestplayer.country_url", "http://gsp1.apple.com/pep/gcc")).toLowerCase();
            // The result is lower-cased with the default locale; when it is non-empty, first() in
            // onChangeLanague takes it and stops the stream.
            emitter.onNext(country);
            emitter.onComplete();
        } catch (Exception e) {
        }
        // The emitter from Observable.create ignores signals after onComplete, so these two calls
        // take effect only when the fetch threw.
        emitter.onNext("");
        emitter.onComplete();
    }

    @SuppressWarnings("WrongConstant")
    private void emitSimCountry(ObservableEmitter<String> emitter) {
        // Emits at most one two-letter ISO code: the SIM country first, then the network country
        // except on CDMA phones, where that value can be unreliable.
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String simCountry = tm.getSimCountryIso();
            // When neither code qualifies, nothing is emitted before onComplete, so concat in
            // onChangeLanague moves on to the remote look-up.
            if (simCountry != null && simCountry.length() == 2) {
                // SIM country code is available
                emitter.onNext(simCountry.toLowerCase(Locale.US));
            } else if (tm.getPhoneType() != TelephonyManager.PHONE_TYPE_CDMA) {
                String networkCountry = tm.getNetworkCountryIso();
                if (networkCountry != null && networkCountry.length() == 2) {
                    emitter.onNext(networkCountry.toLowerCase(Locale.US));
                }
            }
        } catch (Exception e) {
            // TelephonyManager exception, emit an empty code
            emitter.onNext("");
        }
        emitter.onComplete();
    }

    /**
     * Runs on the main thread; the fragment may have been detached while the look-up ran, so it
     * returns early in that case.
     */
    private void onCountryResolved(String countryCode) {
        if (!isAdded()) {
            return;
        }
        showLanguageDialog(countryCode);
    }

    /**
     * Falls back to "US" for the picker when the country chain fails; a failure to show the dialog
     * is only logged.
     */
    private void onCountryError(Throwable throwable) {
        try {
            if (!isAdded()) {
                return;
            }
            showLanguageDialog("US");
        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }

    private boolean validateTabSelection(MaterialDialog dialog, Integer[] which, CharSequence[] text) {
        // Called on every tap because of alwaysCallMultiChoiceCallback; returning false rejects
        // the tap. The test uses the dialog's selected indices, not the which array.
        if (dialog.getSelectedIndices().length == 1) {
            // refuse the change when only one tab is left selected
            AppUtils.showToastResource(context, R.string.bestplayer_s_number_tab_need_greater_1);
            return false;
        }
        return true;
    }

    private void saveTabSelection(MaterialDialog md, DialogAction action) {
        // Compares the string forms of the arrays to detect a real change, e.g. [0, 1, 3] against
        // a stored [0, 1, 3] saves nothing and posts no MAIN_TAB_CHANGE.
        if (!Arrays.toString(md.getSelectedIndices()).equals(Arrays.toString(PlayerPreferences.getTabShowed(context)))) {
            PlayerPreferences.setTabShowed(context, md.getSelectedIndices());
            EventBus.getDefault().post(EventType.MAIN_TAB_CHANGE);
        }
    }

    /**
     * Runs three seconds after showRestartDialog, so the fragment may already be gone; the isAdded
     * guard skips the restart then.
     */
    private void restartApp(MaterialDialog restartDialog) {
        if (!isAdded()) {
            return;
        }
        restartDialog.dismiss();
        // Sets the StartActivity static flags before recreate() so the recreated activity sees
        // them.
        StartActivity.restartPending = true;
        StartActivity.startupComplete = true;
        ((ParentActivity) context).recreate();
    }

    private void onLanguageSelected(int currentSelectedIndex, List languageNames, String[] languages, MaterialDialog dialog, DialogAction which) {
        // Indices match the list built by showLanguageDialog, where index 0 is always the auto
        // entry.
        if (dialog.getSelectedIndex() == currentSelectedIndex) {
            //nothing change:
            return;
        }
        if (dialog.getSelectedIndex() == 0) {
            //auto mode
            LocaleHelper.setLanguage(context, "auto");
            showRestartDialog();
            return;

        }
        // The chosen entry is mapped back to a language tag by rebuilding each Locale and
        // comparing its own-language display name without regard to case, which absorbs the
        // title-casing applied in showLanguageDialog. Example: "pt-BR" becomes Locale("pt", "BR").
        // If no tag matches, nothing is saved and no restart happens.
        String currentLanguageName = (String) languageNames.get(dialog.getSelectedIndex());

        Locale languageLocale;
        for (String language : languages) {
            // Create a locate instance for the language
            String[] values = language.split("-");
            if (values.length > 1) {
                languageLocale = new Locale(values[0], values[1]);
            } else {
                languageLocale = new Locale(language);
            }

            if (currentLanguageName.equalsIgnoreCase(languageLocale.getDisplayName(languageLocale))) {
                LocaleHelper.setLanguage(context, language);
                showRestartDialog();
                return;
            }

        }
    }

    /**
     * Empty arguments bundle; the fragment reads all its state from preferences, not from
     * arguments.
     */
    public static ConfigFragment newInstance() {
        Bundle args = new Bundle();
        ConfigFragment fragment = new ConfigFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private void startRemoveAds() {
        // request remove:
        if (adsMode == 1) {
            // Paid ad-free already applies, so the purchase flow starts directly; otherwise
            // RemoveAdsActivity returns the chosen method in onActivityResult under request code
            // 123.
            EventBus.getDefault().post(EventType.START_IAP_FLOW);
        } else {
            startActivityForResult(new Intent(getContext(), RemoveAdsActivity.class), 123);
        }
    }

    private void hideAdsViews() {
        if (adView != null) {
            adView.setVisibility(View.GONE);
        }
        if (adsContainerRoot != null) {
            adsContainerRoot.setVisibility(View.GONE);
        }
    }

    @OnClick(R.id.bestplayer_ll_settings_get_pro_version)
    void onGetProVersion() {
        AppActions.rateApp(context);
    }

    @OnClick(R.id.bestplayer_ll_settings_language)
    void onChangeLanague() {
        // concat subscribes to the sources one after the other, so the network look-up runs only
        // if the SIM source gives no non-empty code, and first("US") supplies "US" when neither
        // does. Example: SIM "fr" → picker built for "fr" with no network call. subscribeOn(io)
        // keeps the blocking fetch off the main thread, and observeOn brings the result back to
        // it.
        Observable.concat(createSimCountrySource(), createAppleCountrySource()).filter(s -> !TextUtils.isEmpty(s)).first("US").subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(countryCode -> onCountryResolved(countryCode), e -> onCountryError(e));
    }

    @OnClick(R.id.bestplayer_ll_settings_remove_ads)
    void itemRemoveAdsClick() {
        startRemoveAds();
    }

    private void showRestartDialog() {
        // Not cancelable, so the user cannot dismiss it before the delayed restart runs.
        MaterialDialog restartDialog = new MaterialDialog.Builder(context).content(R.string.bestplayer_s_restart_to_change_config).cancelable(false).canceledOnTouchOutside(false).show();

        // The Handler is bound to the current (main) looper; after three seconds restartApp
        // dismisses this dialog and recreates the activity.
        new Handler().postDelayed(() -> restartApp(restartDialog), 3000);
    }

    private void showLanguageDialog(String apple_country) {
        String[] languages = context.getResources().getStringArray(R.array.key_language_support);
        List languageNames = new ArrayList<String>();

        int currentSelectedIndex = 0;
        Locale languageLocale;
        boolean appleLangIsSpport = false;

        String autoModeName = context.getString(R.string.bestplayer_auto);

        // Maps the country code to a language code through AppUtils; it decides which language is
        // promoted to the top of the list.
        String appleLanguage = AppUtils.getLanguageCode(context, apple_country);


        for (String language : languages) {
            // Create a locate instance for the language
            String[] values = language.split("-");
            if (values.length > 1) {
                languageLocale = new Locale(values[0], values[1]);
            } else {
                languageLocale = new Locale(language);
            }

            // Starts from the auto label and switches to the saved language's own-language name
            // when the saved tag appears in the array; it is used below to preselect the current
            // entry.
            if (language.equalsIgnoreCase(LocaleHelper.getLanguage(context))) {
                autoModeName = languageLocale.getDisplayName(languageLocale);
            }

            // English is skipped here and inserted at a fixed position after sorting.
            if (language.equalsIgnoreCase("en")) {
                continue;
            }

            if (language.equalsIgnoreCase(appleLanguage)) {
                appleLangIsSpport = true;
            }


            String languageDisplayName = languageLocale.getDisplayName(languageLocale);
            languageDisplayName = AppUtils.toTitleCase(languageDisplayName);

            // Locales without a usable display name are left out of the list.
            if (languageDisplayName == null || languageDisplayName.trim().isEmpty()) {
                continue;
            }

            languageNames.add(languageDisplayName.trim());
        }
        // Final order: auto label, English, the country's language when supported and not English,
        // then the sorted rest. Each insert at index 0 pushes the earlier ones down, which is why
        // English goes in before auto.
        Collections.sort(languageNames);

        //add apple country
        if (appleLangIsSpport && !"en".equalsIgnoreCase(appleLanguage)) {
            languageNames.add(0, AppUtils.toTitleCase(new Locale(appleLanguage).getDisplayName(new Locale(appleLanguage))));
        }

        //add english:
        languageNames.add(0, AppUtils.toTitleCase(new Locale("en").getDisplayName(new Locale("en"))));
        languageNames.add(0, AppUtils.toTitleCase(context.getString(R.string.bestplayer_auto)));

        //set index:
        for (int i = 0; i < languageNames.size(); i++) {
            // Example: saved "de" gives autoModeName "Deutsch", so that row is preselected; if the
            // saved tag is not in the array, the auto label stays and index 0 is chosen.
            if (((String) languageNames.get(i)).equalsIgnoreCase(autoModeName)) {
                currentSelectedIndex = i;
                break;
            }

        }

        LocaleHelper.getLanguage(context);

        // Copied to an effectively final local because the onPositive lambda captures it.
        int finalCurrentSelectedIndex = currentSelectedIndex;
        // The single-choice callback returns true so any tap is accepted; the choice is applied
        // only when OK is pressed, through onLanguageSelected.
        new MaterialDialog.Builder(context).title(R.string.bestplayer_tt_select_language).items(languageNames).itemsCallbackSingleChoice(currentSelectedIndex, (dialog1, itemView, position, text) -> true).positiveText(R.string.bestplayer_ok).onPositive((dialog1, which) -> onLanguageSelected(finalCurrentSelectedIndex, languageNames, languages, dialog1, which)).show();
    }

    /**
     * update visibility for  settings optimize battery
     */
    private void updateBatteryOptimizeVisibility() {
        // isIgnoringBatteryOptimizations exists from API 23, so older devices always hide the row.
        // Also called from onResume, so the row updates after the user returns from the system
        // setting.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);

            String packageName = context.getPackageName();

            boolean isIgnoringOptimizations = pm.isIgnoringBatteryOptimizations(packageName);

            if (isIgnoringOptimizations) {
                //hide item battery optimize
                itemBatOptimize.setVisibility(View.GONE);
                lineBatOptimizeItem.setVisibility(View.GONE);
            } else {
                itemBatOptimize.setVisibility(View.VISIBLE);
                lineBatOptimizeItem.setVisibility(View.VISIBLE);
            }
        } else {
            itemBatOptimize.setVisibility(View.GONE);
            lineBatOptimizeItem.setVisibility(View.GONE);
        }
    }

    /**
     * optimize battery
     */
    @OnClick(R.id.bestplayer_ll_settings_optimize_bat)
    void itemBatOptimizeClick() {
        AppUtils.showAvoidStopDialog(context);
    }

    /**
     * rescan music from storage
     */
    @OnClick(R.id.bestplayer_ll_settings_scan)
    void onScanMusic() {
        // Snapshot of the stored songs taken before the scan, used by showScanResult to count new
        // ones.
        songList = AppLocator.getInstance().getGreenDAOHelper().getAllSongInTable();
        // The scanner reports back through the ScanCallback methods below.
        new MusicScanner(context, this).rescanMusic();
    }


    /**
     * change theme
     */
    @OnClick(R.id.bestplayer_ll_choose_theme)
    void onChangeThemes() {
        startActivity(new Intent(context, SelectThemeActivity.class));
    }

    @OnClick(R.id.bestplayer_ll_settings_show_tabs)
    void onHidenTabs() {
        //show dialog to choose the visible tabs:
        new MaterialDialog.Builder(context).title(R.string.bestplayer_title_hiden_tab)
                .items(R.array.titles)
                .itemsCallbackMultiChoice(PlayerPreferences.getTabShowed(context), (dialog, which, text) -> validateTabSelection(dialog, which, text))
                .itemsDisabledIndices(5)
                .alwaysCallMultiChoiceCallback()
                .positiveText(R.string.bestplayer_ok)
                .onPositive((md, action) -> saveTabSelection(md, action))
                .show();

    }

    /**
     * show the detail note of remembering played position
     */
    @OnClick(2131296562)
    void onShowRememberNote() {
        // Shows only an informational dialog; no preference changes here.
        new MaterialDialog.Builder(context).content(R.string.bestplayer_s_remember_position_detail2).positiveText(R.string.bestplayer_ok).show();
    }


    /**
     * set duration : Hide songs shorter than X seconds
     */

    @OnClick(R.id.bestplayer_ll_settings_hide_short_time)
    public void onDurationHideSong() {
        // Request code 567 is handled in onActivityResult to refresh the label or open the screen
        // again.
        startActivityForResult(new Intent(context, ScanShortSongActivity.class), 567);
    }

    /**
     * toggle changing song by shaking the phone
     */
    @OnCheckedChanged(R.id.bestplayer_tg_shake_change_song)
    public void onCheckedChangeShakeSong(CompoundButton buttonView, boolean isChecked) {
        PlayerPreferences.setShakeHandOn(context, isChecked);
        // Updates the running player service right away, not only the stored preference.
        PlayerServiceManager.setShakeGesture(isChecked);
    }

    /**
     * on turn on or off save song position detail
     */
    @OnCheckedChanged(R.id.bestplayer_tg_remember_ost)
    public void onCheckedRememberLocation(CompoundButton buttonView, boolean isChecked) {
        PlayerPreferences.setSavePlayedSong(context, isChecked);
        // Reads the preference back after saving; when off, stored played positions are removed
        // from the database.
        if (!PlayerPreferences.isSavePlayedSong(context)) {
            AppLocator.getInstance().getGreenDAOHelper().clearSongInPlayedPosition();
        }
    }
    @OnClick(R.id.bestplayer_ll_settings_sleep_timer)
    public void onSleepTimer() {
        // show dialog:
        SetTimerDialogFragment dialogSetTimer = new SetTimerDialogFragment();
        // The dialog reads the current end time through getEndTime and reports the new one through
        // setEndTime, which stores it and schedules the timer in the player service.
        dialogSetTimer.setTimerListener(new SetTimerDialogFragment.TimerListener() {
            @Override
            public void setEndTime(long endTime) {
                PlayerPreferences.setTimerSong(getActivity(), endTime);
                PlayerServiceManager.scheduleSleepTimer(endTime);
            }

            @Override
            public long getEndTime() {
                return PlayerPreferences.getTimerSong(getActivity());
            }
        });
        dialogSetTimer.show(getChildFragmentManager(), "dialog");
    }

    /**
     * open the screen for exclude songs
     */
    @OnClick(R.id.bestplayer_ll_settings_excld_songs)
    void onExcludeSongs() {
        startActivity(new Intent(context, BlacklistSongActivity.class));
    }

    /**
     * feedback with us
     */
    @OnClick(R.id.bestplayer_ll_settings_feedback)
    void onFeedback() {
        AppActions.sendFeedback(context);
    }

    /**
     * rate us
     */
    @OnClick(R.id.bestplayer_ll_settings_rate_us)
    void onRateUs() {
        AppActions.rateApp(context);
    }

    /**
     * share app with friends
     */
    @OnClick(R.id.bestplayer_ll_settings_share)
    void onShareApp() {
        AppActions.shareApp(context);
    }

    @OnClick(2131296564)
    public void OnClick(final View v) {
        //noinspection ConstantConditions
        swAlbumType.setChecked(!swAlbumType.isChecked());
    }

    public void onGridViewChanged(CompoundButton buttonView, boolean isChecked) {
        //save album view type and notify listeners
        PlayerPreferences.setGridAlbum(context, isChecked);
        // Listeners showing albums redraw in grid or list form on this event.
        EventBus.getDefault().post(new BusEvent(EventType.GRID_VIEWS));
    }

    @OnCheckedChanged(R.id.bestplayer_tg_fade_volume)
    public void onCheckedChangedFadeVolume(CompoundButton buttonView, boolean isChecked) {
        PlayerPreferences.setFadeVolumeOn(context, isChecked);
    }

    @OnClick(R.id.bestplayer_ll_settings_fade_volume)
    public void onClickFadeVolume() {
        // Row clicks flip the switch and then call the handler explicitly, so the preference
        // follows the switch's new state.
        swFadeVolume.setChecked(!swFadeVolume.isChecked());
        onCheckedChangedFadeVolume(swFadeVolume, swFadeVolume.isChecked());
    }

    @OnClick(R.id.bestplayer_ll_settings_shake_change_song)
    public void onClickShakeHand() {
        swShakeHand.setChecked(!swShakeHand.isChecked());
        onCheckedChangeShakeSong(swShakeHand, swShakeHand.isChecked());
    }

    @OnClick(R.id.bestplayer_ll_settings_play_on_lockscreen)
    public void onClickPlayOnScreen() {
        // Goes through setLockScreenEnabled, so enabling without overlay permission only asks for
        // it and leaves the switch unchecked.
        setLockScreenEnabled(!swLockScreen.isChecked());
    }

    /**
     * on click remember position item click
     */
    @OnClick(R.id.bestplayer_ll_settings_remember_ost)
    public void onClickRememberPosItem() {
        swRememberPlayedPosition.setChecked(!swRememberPlayedPosition.isChecked());
        onCheckedRememberLocation(swRememberPlayedPosition, swRememberPlayedPosition.isChecked());
    }

    @OnTouch(R.id.bestplayer_tg_play_lockscreen)
    public boolean onSwitchLockScreen(SwitchCompat buttonView, MotionEvent event) {
        // Returning true consumes every touch so the switch never toggles itself; the toggle
        // happens once on ACTION_DOWN and only reaches the switch through setLockScreenEnabled.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            setLockScreenEnabled(!swLockScreen.isChecked()); //since this is toggle
        }
        return true;
    }

    public void setLockScreenEnabled(boolean enabled) {
        if (enabled) {
            // Without overlay permission the switch and preference stay unchanged and only the
            // request is made.
            if (!RuntimePermissions.checkOverlayPermission(context)) {
                RuntimePermissions.requestOverlayPermission(context);
            } else {
                swLockScreen.setChecked(true);
                PlayerPreferences.setPlayLockscreenOn(context, true);
                //start lock screen service
                LockScreenHelper.enable(getContext().getApplicationContext());
            }
        } else {
            swLockScreen.setChecked(false);
            PlayerPreferences.setPlayLockscreenOn(context, false);
            //stop lock screen service
            LockScreenHelper.disableLockScreen(getContext().getApplicationContext());
        }
    }

    public void uncheckLockScreen() {
        // The switch is null once the view is unbound, so these helpers can be called at any time
        // without failing.
        if (swLockScreen != null) {
            swLockScreen.setChecked(false);
        }
    }

    public void checkLockScreen() {
        if (swLockScreen != null) {
            swLockScreen.setChecked(true);
        }
    }

    @Override
    protected void hideAdsContainer() {
        // Also hides the remove-ads row and divider when ads are disabled, then lets the base
        // class do its own hiding.
        if (AdManager.isAdsDisabled(context)) {
            itemRemoveAds.setVisibility(View.GONE);
            lineAdsItem.setVisibility(View.GONE);
        }
        super.hideAdsContainer();
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // setting duration:
        if (requestCode == 567) {
            //run re-scanning:
            if (resultCode == 100) {
                // Result 100 from the short-song screen opens it again; any other result refreshes
                // the label from the saved duration.
                startActivityForResult(new Intent(context, ScanShortSongActivity.class), 567);
            } else {
                //Hide songs shorter than X seconds
                setHideShortTime(PlayerPreferences.getDurationHideSong(context));
            }
            return;
        }

        if (requestCode == 123) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                // 1 starts the in-app purchase flow, 2 the reward video; any other value does
                // nothing.
                int method = data.getIntExtra("REMOVE_ADS_METHOD", 0);
                if (method == 1) {
                    EventBus.getDefault().post(EventType.START_IAP_FLOW);
                } else if (method == 2) {
                    // start load video:
                    EventBus.getDefault().post(EventType.SHOW_REWARD_VIDEO);
                }
            }
            // Both handled request codes return before the base class sees them.
            return;
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    public void setHideShortTime(long shorttime) {
        // Shown only when hiding is on and the duration is positive; the value is in milliseconds,
        // e.g. 30000 → "30" seconds by integer division.
        if (PlayerPreferences.isHideSongOn(context) && shorttime > 0) {


            tv_hide_short_time.setVisibility(View.VISIBLE);

            String hideString = getResources().getString(R.string.bestplayer_lbl_hide_song_small) + " " + shorttime / 1000 + " " + getResources().getString(R.string.bestplayer_lbl_seconds);

            tv_hide_short_time.setText(hideString);
        } else {
            tv_hide_short_time.setVisibility(View.GONE);
        }
    }

    /**
     * Called on the CHANGE_LABEL_ITEM_REMOVE_ADS event; adsMode is set only when the view is
     * bound, so the row click then goes straight to the purchase flow.
     */
    public void showRemoveAdsLabel() {
        if (tvRemoveAdsTitle != null) {
            tvRemoveAdsTitle.setText(R.string.music_setting_opt_pay_remove_ads);
            adsMode = 1;
        }
    }

    @Override
    public void onScanStart() {
        // No scanning message while the parent activity already shows progress; scanStartTime then
        // keeps its earlier value.
        if (getParentActivity().isProgressShowing()) {
            return;
        }
        showMessage(context.getString(R.string.bestplayer_lbl_scanning));
        scanStartTime = System.currentTimeMillis();
    }

    @Override
    public void onFileScanned(String path) {
        showMessage(context.getString(R.string.bestplayer_lbl_scanning) + path);
    }

    @Override
    public void onScanComplete(final List<Song> songs) {
        // The lists reload on this event, as after the scan at start.
        EventBus.getDefault().post(new BusEvent(EventType.SONG_LIST_CHANGED));
        // Keeps the result back until five seconds after the scan started. Example: started 2000
        // ms ago → shown after 3000 ms. If scanStartTime is still 0 the elapsed time is huge and
        // the result shows at once.
        if (System.currentTimeMillis() - scanStartTime < 5000) {
            new Handler().postDelayed(() -> showScanResult(songs), 5000 - (System.currentTimeMillis() - scanStartTime));
        } else {
            showScanResult(songs);
        }
    }

    private void showScanResult(List<Song> songs) {
        // The result may arrive after the view is gone; a null tvSettingsVersion means ButterKnife
        // has unbound the views.
        if (!isAdded() || tvSettingsVersion == null) {
            return;
        }

        releaseParentActivity();

        AppUtils.showToastResource(context, R.string.bestplayer_lbl_rescan_audio_done);

        StringBuilder message = new StringBuilder();
        message.append(context.getString(R.string.bestplayer_lbl_found));
        message.append(" ");
        message.append(songs.size());
        message.append(" ");
        message.append(context.getString(R.string.bestplayer_s_song_total_including));
        message.append(" ");
        // Counts against the snapshot from onScanMusic; 0 or 1 uses the singular label.
        int newSongs = countNewSongs(songs, songList);
        message.append(newSongs);
        message.append(" ");
        if (newSongs <= 1) {
            message.append(context.getString(R.string.bestplayer_lbl_new_song));
        } else {
            message.append(context.getString(R.string.bestplayer_lbl_new_songs));
        }

        AppUtils.showToast(context, message.toString());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Stored before any view exists; every handler in this fragment relies on it.
        context = getContext();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.frag_config, container, false);

        unbinder = ButterKnife.bind(this, rootView);
        helper = new HttpFetcher();

        // Ads disabled hides the row and leaves adsMode at 0; an active ad-free option relabels
        // the row and selects mode 1; otherwise mode 0 opens the method chooser.
        if (AdManager.isAdsDisabled(context)) {
            itemRemoveAds.setVisibility(View.GONE);
            lineAdsItem.setVisibility(View.GONE);
        } else if (AdManager.hasActiveAdFree(context)) {
            tvRemoveAdsTitle.setText(R.string.music_setting_opt_pay_remove_ads);
            adsMode = 1;
        } else {
            adsMode = 0;
        }
        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Unbinding nulls the bound views, which is why the delayed callbacks and helper methods
        // check for null.
        unbinder.unbind();
        super.onDestroyView();
    }

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(final BusEvent eventBus) {
        // Only the remove-ads label event is handled here; all other events go to the base class.
        if (eventBus.getType() == EventType.CHANGE_LABEL_ITEM_REMOVE_ADS) {
            showRemoveAdsLabel();
            return;
        }
        super.onMessageEvent(eventBus);
    }

    @Override
    public void onResume() {
        super.onResume();
        updateBatteryOptimizeVisibility();
    }

    @Override
    protected boolean hasAdAtStart() {
        // True only while the ads container is bound and visible.
        return adsContainerRoot != null && adsContainerRoot.getVisibility() == View.VISIBLE;
    }

    @Override
    protected boolean insertAdAtStart() {
        return true;
    }

    @Override
    protected void onAdsChanged() {
        hideAdsViews();
    }

    @Override
    protected boolean removeAdAtStart() {
        return true;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after ButterKnife binding in onCreateView, since these calls use the bound views.
        initSettings();
        updateProVisibility();
        updateBatteryOptimizeVisibility();

        tvSettingLanauge.setText(context.getString(R.string.bestplayer_lb_st_language) + " - " + Locale.getDefault().getDisplayName(Locale.getDefault()));
        hideAdsViews();
    }

    /**
     * udpate pro version status visibility
     */
    public void updateProVisibility() {
        // Only hides the pro and gift rows; nothing here shows them again.
        if (AppConfig.adsDisabled) {
            llGetProVersion.setVisibility(View.GONE);
            rlGift.setVisibility(View.GONE);
        }
    }

    private Observable<String> createSimCountrySource() {
        // A cold source: emitSimCountry runs anew on each subscription, and only when concat in
        // onChangeLanague reaches it.
        Observable<String> simCountryIsoSource = Observable.create(emitter -> emitSimCountry(emitter));

        return simCountryIsoSource;
    }

    public Observable<String> createAppleCountrySource() {
        // Also cold, so the blocking fetch happens only when subscribed, on the io scheduler
        // chosen in onChangeLanague.
        Observable<String> appleCountry = Observable.create(emitter -> emitAppleCountry(emitter));

        return appleCountry;
    }
}
