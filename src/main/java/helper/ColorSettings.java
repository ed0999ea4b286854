/*
 * Process-wide singleton over the default SharedPreferences. Each getter reads the stored value on
 * every call, so a change written anywhere in the app shows up on the next read, and listeners can
 * be registered to react when it happens.
 */
package helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Playback look-and-feel settings kept in the default preferences: album art on the lock screen,
 * blurred art, the classic notification and audio ducking.
 */
public class ColorSettings {
    /**
     * Values are read under these exact keys; a key that was never written makes its getter return
     * the default.
     */
    private static final String ALBUM_ART_ON_LOCKSCREEN = "bestplayer_pref_key_album_art_on_lockscreen";
    private static final String BLURRED_ALBUM_ART = "bestplayer_pref_key_blurred_album_art";
    private static final String CLASSIC_NOTIFICATION = "bestplayer_pref_key_classic_notification";
    private static final String AUDIO_DUCKING = "bestplayer_pref_key_audio_ducking";

    /**
     * Created on first use; getInstance is synchronized so concurrent first calls build only one.
     */
    private static ColorSettings instance;

    private final SharedPreferences preferences;

    private ColorSettings(Context context) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static synchronized ColorSettings getInstance(Context context) {
        if (instance == null) {
            // The application context is kept, so the singleton never holds an activity alive.
            instance = new ColorSettings(context.getApplicationContext());
        }
        return instance;
    }

    public boolean albumArtOnLockscreen() {
        // Defaults to true when never set, as does audio ducking; blurred art and the classic
        // notification default to false.
        return preferences.getBoolean(ALBUM_ART_ON_LOCKSCREEN, true);
    }

    public boolean blurredAlbumArt() {
        return preferences.getBoolean(BLURRED_ALBUM_ART, false);
    }

    public boolean classicNotification() {
        return preferences.getBoolean(CLASSIC_NOTIFICATION, false);
    }

    public boolean audioDucking() {
        return preferences.getBoolean(AUDIO_DUCKING, true);
    }

    public void registerOnSharedPreferenceChangedListener(SharedPreferences.OnSharedPreferenceChangeListener listener) {
        // SharedPreferences holds listeners weakly, so the caller must keep its own reference or
        // the listener may stop being called.
        preferences.registerOnSharedPreferenceChangeListener(listener);
    }

    public void unregisterOnSharedPreferenceChangedListener(SharedPreferences.OnSharedPreferenceChangeListener listener) {
        // Pass the same listener instance that was registered; any other instance removes nothing.
        preferences.unregisterOnSharedPreferenceChangeListener(listener);
    }
}
