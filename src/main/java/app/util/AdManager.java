/*
 * Decides whether ads may be shown, and then places or loads Google Mobile Ads banners and
 * interstitials. Banner placement and list-banner loading ask canShowAds first. canShowAds caches
 * a verdict in static fields for five seconds. The verdict comes from computeAdsAllowed, which
 * runs preference, carrier, install-source, device, time-zone, locale and VPN checks and stops at
 * the first one that vetoes. The install-source, emulator and VPN results are also cached for the
 * life of the process, so only the other checks are re-run when the window lapses. Banners are
 * created hidden and already loading; the attach methods move one into a container, detaching it
 * from any old parent, or hide the container when ads are off.
 */
package app.util;

import android.content.Context;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.talrera.music.mp3.R;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import app.preferences.PlayerPreferences;
import app.resources3.AppConfig;

import java.util.Locale;

public class AdManager {

    // ===================== CACHE =====================
    private static long lastCheckTime = 0;
    /**
     * Last computed verdict, returned unchanged until five seconds have passed. The starting true
     * is only returned when the check is bypassed before any computation.
     */
    private static boolean adsAllowed = true;
    /**
     * Install-source result. It is meaningful only once installerChecked is true; after that the
     * package manager is not asked again in this process.
     */
    private static boolean installedFromStore = false;
    private static boolean installerChecked = false;

    /**
     * Null means not yet computed. isEmulator sets it once and nothing clears it, so device
     * detection runs at most once per process.
     */
    private static Boolean emulatorCache = null;
    /**
     * Same one-shot cache for isVpnActive, so a VPN turned on or off after the first check is not
     * noticed until the process restarts.
     */
    private static Boolean vpnCache = null;

    // ===================== PUBLIC API =====================

    /**
     * Attach ad view to container
     */
    public static void attachBanner(Context context, ViewGroup container, AdView adView) {
        // A null container returns here before delegating. The click listener passed on is null.
        if (container == null) return;
        attachBannerWithListener(context, container, adView, null);
    }

    /**
     * Attach banner to container (the click listener is not used)
     */
    public static void attachBannerWithListener(
            Context context,
            ViewGroup container,
            AdView adView,
            View.OnClickListener clickListener
    ) {
        // Any exception thrown while placing the banner is swallowed, which leaves the views in
        // whatever state they had reached.
        try {
            // Ads are either not allowed right now or there is no banner to place. Both cases hide
            // the slot.
            boolean noAds = !canShowAds(context) || adView == null;

            if (noAds) {
                container.setVisibility(View.GONE);
                // The enclosing ads area is hidden as well, but only when the container's direct
                // parent has that id, so no empty frame is left. Any other parent is not touched.
                if (container.getParent() != null &&
                        ((View) container.getParent()).getId() == R.id.bestplayer_fl_ads_area) {
                    ((View) container.getParent()).setVisibility(View.GONE);
                }
                return;
            }

            // A view can have only one parent. The detach below empties the old parent completely,
            // not just the banner.
            if (adView.getParent() != null) {
                // The banner is already shown in this container, so it is not removed and
                // re-added.
                if (adView.getParent() == container) {
                    return;
                }

                // The dialog and exit banners count as already placed when their parent's
                // grandparent is the container, that is, when they sit three levels inside it.
                // They are then left inside that nesting.
                if ((adView == AdViewHolder.dialogBanner || adView == AdViewHolder.exitBanner)
                        && adView.getParent() != null
                        && adView.getParent().getParent() != null
                        && adView.getParent().getParent().getParent() == container) {
                    return;
                }
                ((ViewGroup) adView.getParent()).removeAllViews();
            }

            // From here the banner has no parent. The container, and a matching ads-area parent,
            // are made visible again to undo an earlier GONE.
            container.setVisibility(View.VISIBLE);

            if (container.getParent() != null &&
                    ((View) container.getParent()).getId() == R.id.bestplayer_fl_ads_area) {
                ((View) container.getParent()).setVisibility(View.VISIBLE);
            }

            // Clearing first keeps the banner as the container's only child.
            container.removeAllViews();
            container.addView(adView);

        } catch (Exception ignored) {}
    }


    /**
     * Works like attachBannerWithListener but skips the ads-area parent handling and the nested
     * dialog and exit banner case. A null container throws inside the try and is swallowed.
     */
    public static void attachBannerSimple(Context context, ViewGroup container, AdView adView) {
        try {
            if (!canShowAds(context) || adView == null) {
                container.setVisibility(View.GONE);
                return;
            }

            if (adView.getParent() != null) {
                if (adView.getParent() == container) {
                    return;
                }
                ((ViewGroup) adView.getParent()).removeAllViews();
            }

            container.setVisibility(View.VISIBLE);
            container.removeAllViews();
            container.addView(adView);

        } catch (Exception ignored) {}
    }
    /**
     * Check if ads should be disabled
     */
    public static boolean isAdsDisabled(Context context) {
        // Ads are treated as disabled whenever AppConfig.adsDisabled is set, whatever the stored
        // preference says.
        if (AppConfig.adsDisabled) return true;
        return PlayerPreferences.isRemoveAds(context);
    }

    /**
     * The stored value is an end time compared against currentTimeMillis. For example, an end time
     * one hour ahead keeps this true for that hour. It returns false whenever adsDisabled is set.
     */
    public static boolean hasActiveAdFree(Context context) {
        long until = PlayerPreferences.getRemoveAds24h(context);
        return !AppConfig.adsDisabled && until > System.currentTimeMillis();
    }

    /**
     * Builds a plain request with no extras. The context is not used.
     */
    public static AdRequest createAdRequest(Context context) {
        return new AdRequest.Builder().build();
    }

    /**
     * Main ads eligibility check (CACHED)
     */
    public static boolean canShowAds(Context context) {
        // A null context means no ads, and nothing is cached.
        if (context == null) return false;

        // AppConfig.testAds skips every check and the cache, and it also switches ad units to test IDs.
        if (AppConfig.testAds) return true;

        // The verdict is recomputed at most once every 5000 ms. For example, a verdict computed at
        // t=10000 is reused until a call after t=15000. The fields are static, so every caller and
        // context shares the cache.
        long now = System.currentTimeMillis();
        if (now - lastCheckTime > 5000) {
            adsAllowed = computeAdsAllowed(context);
            lastCheckTime = now;
        }

        return adsAllowed;
    }

    private static boolean computeAdsAllowed(Context context) {
        // The checks run in this order and the first veto wins, so later checks are skipped.
        if (isAdsDisabled(context) || hasActiveAdFree(context)) return false;
        if (isMccBlocked(context)) return false;
        if (!isInstalledFromStore(context)) return false;
        if (isEmulator(context)) return false;
        if (isTimeZoneBlocked(context)) return false;
        if (isRegionBlocked(context)) return false;
        if (isVpnActive(context)) return false;

        return true;
    }

    // ===================== DETECTION METHODS =====================

    private static boolean isMccBlocked(Context context) {
        // Reads the carrier's mobile country code from the resource configuration. It is 0 when no
        // code is known, and 0 is never blocked.
        android.content.res.Configuration config =
                context.getResources().getConfiguration();

        int mcc = config.mcc;

        // 432 = Iran
        // 417 = Syria
        return mcc == 432 || mcc == 417;
    }

    /**
     * Blocks if the default locale, or any device locale, matches isPersianLocale. Any exception
     * ends the check with false.
     */
    private static boolean isRegionBlocked(Context context) {
        try {
            // ===== locale default =====
            if (isPersianLocale(Locale.getDefault())) {
                return true;
            }

            // ===== android locales (API 24+) =====
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {

                android.os.LocaleList locales = null;

                // System resources give the device's locale list. If reading them throws, the
                // app's own configuration is read instead.
                try {
                    locales = android.content.res.Resources.getSystem()
                            .getConfiguration()
                            .getLocales();
                } catch (Exception e) {
                    locales = context.getResources()
                            .getConfiguration()
                            .getLocales();
                }

                if (locales != null) {
                    for (int i = 0; i < locales.size(); i++) {
                        if (isPersianLocale(locales.get(i))) {
                            return true;
                        }
                    }
                }

            } else {
                // Before API 24 the configuration holds a single locale.
                android.content.res.Configuration config =
                        context.getResources().getConfiguration();

                if (isPersianLocale(config.locale)) {
                    return true;
                }
            }

        } catch (Exception ignored) {}

        return false;
    }

    /**
     * Matches on the language or the country, ignoring case. For example, a locale with language
     * en and country SY matches through the country alone.
     */
    private static boolean isPersianLocale(java.util.Locale locale) {
        return locale != null && (
                "fa".equalsIgnoreCase(locale.getLanguage()) ||
                        "IR".equalsIgnoreCase(locale.getCountry()) ||
                        "SY".equalsIgnoreCase(locale.getCountry())
        );
    }

    /**
     * Runs two tests. The first matches any zone whose standard offset equals that value, whatever
     * its ID; getRawOffset leaves out daylight saving. The second looks for substrings in the
     * lower-cased zone ID.
     */
    private static boolean isTimeZoneBlocked(Context context) {
        java.util.TimeZone tz = java.util.TimeZone.getDefault();
        if (tz == null) return false;

        // Asia/Tehran = UTC+3:30 = 12600000 ms
        if (tz.getRawOffset() == 12600000L) return true;

        String id = tz.getID();
        if (id != null) {
            id = id.toLowerCase();
            if (id.contains("tehran") || id.contains("damascus")) return true;
            // The letters iran occur inside tirane, so an ID such as europe/tirane would match
            // without the second condition.
            if (id.contains("iran") && !id.contains("tirane")) return true; // exclude Albania
        }

        return false;
    }

    /**
     * The result is cached only after the package manager answers. If the lookup throws, false is
     * returned and the next call tries again.
     */
    private static boolean isInstalledFromStore(Context context) {
        try {
            if (installerChecked) return installedFromStore;

            String installer = context.getPackageManager()
                    .getInstallerPackageName("com.talrera.music.mp3");

            installerChecked = true;

            // no installer recorded => not from the store
            if (installer == null) {
                installedFromStore = false;
                return installedFromStore;
            }

            // Only that exact installer package counts. Any other installer gives false.
            installedFromStore = installer.equals("com.android.vending");

            return installedFromStore;

        } catch (Exception e) {
            // log and treat as not installed from the store
            Log.d("musicAds", "check install from google error: " + e.getMessage(), e);
            return false;
        }
    }

    /**
     * Build fields are fixed for the device, so one evaluation per process is enough.
     */
    private static boolean isEmulator(Context context) {
        // Check cache first
        if (emulatorCache != null) return emulatorCache;

        boolean result = false;

        // The chain stops at the first match. The first test needs both brand and device to start
        // with generic. MODEL is lower-cased for only one test. The last test flags that board
        // name unless the manufacturer matches the excluded one.
        if (Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic")) result = true;
        else if (Build.FINGERPRINT.startsWith("generic")) result = true;
        else if (Build.FINGERPRINT.startsWith("unknown")) result = true;
        else if (Build.HARDWARE.contains("goldfish")) result = true;
        else if (Build.HARDWARE.contains("ranchu")) result = true;
        else if (Build.HARDWARE.contains("vbox86")) result = true;   // VirtualBox
        else if (Build.MODEL.contains("google_sdk")) result = true;
        else if (Build.MODEL.contains("Emulator")) result = true;
        else if (Build.MODEL.contains("Android SDK built for x86")) result = true;
        else if (Build.MODEL.toLowerCase().contains("droid4x")) result = true;
        else if (Build.MANUFACTURER.contains("Genymotion")) result = true;
        else if (Build.PRODUCT.contains("sdk_google")) result = true;
        else if (Build.PRODUCT.contains("google_sdk")) result = true;
        else if (Build.PRODUCT.equalsIgnoreCase("sdk")) result = true;
        else if (Build.PRODUCT.contains("sdk_x86")) result = true;
        else if (Build.PRODUCT.contains("sdk_gphone64_arm64")) result = true;
        else if (Build.PRODUCT.contains("vbox86p")) result = true;   // VirtualBox Pixel
        else if (Build.PRODUCT.contains("emulator")) result = true;  // generic product emulator
        else if (Build.PRODUCT.contains("simulator")) result = true; // generic simulator
        else if (Build.HOST.equalsIgnoreCase("Build2")) result = true;
        else if ("QC_Reference_Phone".equalsIgnoreCase(Build.BOARD) &&
                !"Xiaomi".equalsIgnoreCase(Build.MANUFACTURER)) result = true;

        emulatorCache = result;
        return result;
    }

    private static boolean isVpnActive(Context context) {
        // Check cache first
        if (vpnCache != null) return vpnCache;

        android.net.ConnectivityManager connectivityManager = (android.net.ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        boolean result = false;

        // On API 21 and later, any network that reports the VPN transport counts. Older versions
        // instead look for an interface that is up and whose name contains tun, ppp or pptp.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            android.net.Network[] networks = connectivityManager.getAllNetworks();
            for (android.net.Network network : networks) {
                android.net.NetworkCapabilities capabilities =
                        connectivityManager.getNetworkCapabilities(network);
                // Capabilities can be null for a network that has gone away, so null is skipped.
                if (capabilities != null && capabilities.hasTransport(
                        android.net.NetworkCapabilities.TRANSPORT_VPN)) {
                    result = true;
                    break;
                }
            }
        } else {
            try {
                java.util.Enumeration<java.net.NetworkInterface> interfaces =
                        java.net.NetworkInterface.getNetworkInterfaces();
                while (interfaces.hasMoreElements()) {
                    java.net.NetworkInterface networkInterface = interfaces.nextElement();
                    if (networkInterface.isUp() && (
                            networkInterface.getName().contains("tun") ||
                                    networkInterface.getName().contains("ppp") ||
                                    networkInterface.getName().contains("pptp"))) {
                        result = true;
                        break;
                    }
                }
            } catch (Exception ignored) {}
        }

        // Cache result
        vpnCache = result;
        return vpnCache;
    }

    // ===================== ADMOB =====================

    /**
     * Safe banner ad creation
     */
    public static AdView createBannerAd(Context context, String realAdUnitId, AdSize adSize, AdListener listener) {
        // Returns null when there is no context, so callers must handle a null banner.
        if (context == null) return null;

        // In test mode the passed unit id is ignored and the test unit from string resources is
        // used.
        String unitId = AppConfig.testAds
                ? context.getString(R.string.bestplayer_banner_test_id)
                : realAdUnitId;

        AdView adView = new AdView(context);
        adView.setAdSize(adSize);
        adView.setAdUnitId(unitId);

        if (listener != null) {
            adView.setAdListener(listener);
        }

        // No method here makes the banner visible again. Showing it is left to the listener or the
        // caller.
        adView.setVisibility(View.GONE); //default

        // Loading starts immediately, before the view is attached anywhere.
        adView.loadAd(createAdRequest(context));

        return adView;
    }

    /**
     * Starts loading the lock-screen banner into AdViewHolder.listBanner, once, while ads may be
     * shown. The lock screen attaches it and destroys it on unlock.
     */
    public static void loadAds(Context context) {
        // Returns if ads are blocked or a banner already exists. Once clearAds sets listBanner to
        // null, the next call creates a new banner.
        if (!canShowAds(context) || AdViewHolder.listBanner != null) return;
        // Uses the exit banner unit id, the medium rectangle size and no listener.
        AdViewHolder.listBanner = createBannerAd(context, context.getString(R.string.bestplayer_banner_exit),
                AdSize.MEDIUM_RECTANGLE, null);
    }

    /**
     * There is no canShowAds check on this path, so callers must gate it. The listener must not be
     * null, because every callback calls it without a check.
     */
    public static void loadInterstitial(Context context, String realAdUnitId, InterstitialListener listener) {
        String unitId = AppConfig.testAds
                ? context.getString(R.string.bestplayer_interstitial_test_id)
                : realAdUnitId;

        InterstitialAd.load(
                context,
                unitId,
                createAdRequest(context),
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(InterstitialAd ad) {
                        // A null ad is reported as a load failure.
                        if (ad == null) {
                            listener.onAdFailed();
                            return;
                        }

                        // The show callbacks are attached before the ad is handed to the listener,
                        // so they are in place whenever the caller shows it.
                        ad.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdShowedFullScreenContent() {
                                listener.onAdShown();
                            }

                            @Override
                            public void onAdClicked() {
                                listener.onAdClicked();
                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(AdError e) {
                                listener.onAdShowFailed();
                            }

                            @Override
                            public void onAdDismissedFullScreenContent() {
                                listener.onAdDismissed();
                            }
                        });

                        listener.onAdLoaded(ad);
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError error) {
                        listener.onAdFailed();
                    }
                }
        );
    }

    // ===================== CALLBACK INTERFACE =====================

    public interface InterstitialListener {
        /**
         * onAdLoaded or onAdFailed fires once per load. The remaining callbacks fire only after
         * the caller shows the ad.
         */
        void onAdLoaded(InterstitialAd ad);
        /**
         * Called on a load error or a null ad. No ad object is delivered in that case.
         */
        void onAdFailed();
        /**
         * This and the next three forward the matching full-screen callback of the loaded ad.
         */
        void onAdShown();
        void onAdShowFailed();
        void onAdDismissed();
        void onAdClicked();
    }
}
