/*
 * Persists and reads the music player's user settings as key–value pairs, with one static
 * getter/setter pair per setting and no in-memory state of its own. Most entries go through the
 * SharedPreference helper under keys prefixed with the package name. The remove-ads flags use
 * Android's default SharedPreferences directly, so each group must be read back through the same
 * path it was written with. Enum sort choices are stored as text and rebuilt with valueOf, the
 * visible tab list is stored as Arrays.toString text and parsed back, and some values are
 * millisecond timestamps compared against the current clock.
 */
package app.preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import app.resources3.AppConfig;
import com.talrera.music.mp3.R;
import com.talrera.music.mp3.object.playeritem.sorttype.AlbumSort;
import com.talrera.music.mp3.object.playeritem.sorttype.ArtistSort;
import com.talrera.music.mp3.object.playeritem.sorttype.PlaylistSort;
import com.talrera.music.mp3.object.playeritem.sorttype.SongSort;
import com.utility.SharedPreference;

import java.util.Arrays;

/**
 * Every method is static and takes a Context only to reach storage, so callers need no instance.
 * Each read falls back to the default passed beside its key when nothing was stored.
 */
public class PlayerPreferences {
    /**
     * Returns 0 until setCloseImportPlaylistHint has stored a value.
     */
    public static int getCloseImportPlaylistHint(Context context) {
        return SharedPreference.getInt(context, "com.talrera.music.mp3CLOSE_IMPORT_PLAYLIST_HINT", 0);
    }

    public static void setCloseImportPlaylistHint(Context context, int n) {
        SharedPreference.setInt(context, "com.talrera.music.mp3CLOSE_IMPORT_PLAYLIST_HINT", n);
    }

    /**
     * Parses the stored list back into numbers: "[3, 0, 1]" has its brackets stripped to "3, 0,
     * 1", is split on commas into "3", " 0", " 1", trimmed and parsed, then sorted to {0, 1, 3}.
     * With nothing stored, the default yields {0, 1, 2, 3, 4, 5}.
     */
    public static Integer[] getTabShowed(Context context) {
        String s = SharedPreference.getString(context, "com.talrera.music.mp3TAB_SHOWED", "[0,1,2,3,4,5]");
        s = s.replace("[", "").replace("]", "");
        String[] split = s.split(",");
        Integer[] array = new Integer[split.length];
        for (int i = 0; i < split.length; ++i) {
            // trim() is needed because Arrays.toString separates elements with ", ", leaving a
            // leading space on every part after the first. A part that is empty or not a number
            // makes parseInt throw NumberFormatException.
            array[i] = Integer.parseInt(split[i].trim());
        }
        // Because of this sort, the order the caller passed to setTabShowed is not kept, only
        // which values are present.
        Arrays.sort(array);
        return array;
    }

    /**
     * Writes text such as "[0, 2, 5]", the exact shape that getTabShowed strips and splits.
     */
    public static void setTabShowed(Context context, Integer[] array) {
        SharedPreference.setString(context, "com.talrera.music.mp3TAB_SHOWED", Arrays.toString(array));
    }

    // Ads are shown again once enough time has passed since the last ad click
    public static boolean shouldShowAds(Context context) {
        // Reads 0 when no click was ever recorded, so the elapsed time is the whole clock value
        // and the method returns true.
        long aLong = SharedPreference.getLong(context, "KEY_ADS_CLICKED_TIME", 0L);
        if (AppConfig.debug) {
            // Debug builds wait 60,000 ms (one minute). The test is strictly greater, so exactly
            // one minute after a click still returns false.
            return System.currentTimeMillis() - aLong > 60000L;
        }
        // Release builds wait 7,200,000 ms, two hours: a click at time T hides ads until the clock
        // passes T + 7,200,000.
        return System.currentTimeMillis() - aLong > 7200000L;
    }

    /**
     * Stores the wall-clock time that shouldShowAds measures from, so each new click restarts the
     * wait.
     */
    public static void recordAdsClickTime(Context context) {
        SharedPreference.setLong(context, "KEY_ADS_CLICKED_TIME", System.currentTimeMillis());
    }

    /**
     * Read back as a long, with 0 when nothing is stored.
     */
    public static long getTimerSong(Context context) {
        return SharedPreference.getLong(context, "com.talrera.music.mp3TIMER_SONG", 0L);
    }

    public static void setTimerSong(Context context, long n) {
        SharedPreference.setLong(context, "com.talrera.music.mp3TIMER_SONG", n);
    }

    public static boolean isSmartPlaylistShow(Context context) {
        return SharedPreference.getBoolean(context, "com.talrera.music.mp3SMART_PLAYLIST_SHOW", false);
    }

    /**
     * Only ever sets true; disableSmartPlaylistShow writes false to the same key, and the flag
     * reads false until enabled.
     */
    public static void enableSmartPlaylistShow(Context context) {
        SharedPreference.setBoolean(context, "com.talrera.music.mp3SMART_PLAYLIST_SHOW", true);
    }

    public static void disableSmartPlaylistShow(Context context) {
        SharedPreference.setBoolean(context, "com.talrera.music.mp3SMART_PLAYLIST_SHOW", false);
    }

    /**
     * Read from the default SharedPreferences rather than the SharedPreference helper, so it must
     * be written through setRemoveAds, which uses the same store.
     */
    public static boolean isRemoveAds(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("MUSIC_KEY_REMOVE_ADS", false);
    }

    /**
     * Uses the same default store as isRemoveAds and returns 0 when the key was never written.
     */
    public static long getRemoveAds24h(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getLong("MUSIC_KEY_REMOVE_ADS_24H", 0L);
    }

    public static void setRemoveAds(Context context, boolean b) {
        SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(context).edit();
        edit.putBoolean("MUSIC_KEY_REMOVE_ADS", b);
        // apply() updates the in-memory preferences at once and writes to disk in the background,
        // so a read right after this call already sees the new value.
        edit.apply();
    }

    public static void setShowAvatarPlayingScreen(Context context, boolean b) {
        SharedPreference.setBoolean(context, "com.talrera.music.mp3SHOW_AVATAR_PLAYING_SCREEN", b);
    }

    public static boolean isShowAvatarPlayingScreen(Context context) {
        // Unlike most flags here, the avatar is shown by default (true) until it is turned off.
        return SharedPreference.getBoolean(context, "com.talrera.music.mp3SHOW_AVATAR_PLAYING_SCREEN", true);
    }

    public static void setPlaylistSortBy(Context context, PlaylistSort playlistSort) {
        // The enum's text is what gets stored; getPlaylistSortBy rebuilds the constant from it.
        SharedPreference.setString(context, "com.talrera.music.mp3PLAYLIST_SORT_BY", playlistSort.toString());
    }

    public static void setPlaylistSortAscending(Context context, boolean b) {
        SharedPreference.setBoolean(context, "com.talrera.music.mp3PLAYLIST_SORT_ASCENDING", b);
    }

    /**
     * valueOf needs the stored text to match a PlaylistSort constant name exactly, or it throws
     * IllegalArgumentException. With nothing stored, it falls back to NAME.
     */
    public static PlaylistSort getPlaylistSortBy(Context context) {
        return PlaylistSort.valueOf
                (SharedPreference.getString(context, "com.talrera.music.mp3PLAYLIST_SORT_BY", PlaylistSort.NAME.toString()));
    }

    /**
     * Ascending is the default for this and every other sort direction in this class.
     */
    public static boolean isPlaylistSortAscending(Context context) {
        return SharedPreference.getBoolean(context, "com.talrera.music.mp3PLAYLIST_SORT_ASCENDING", true);
    }

    public static void setPlayLockscreenOn(Context context, boolean b) {
        SharedPreference.setBoolean(context, "com.talrera.music.mp3ON_OFF_PLAY_LOCKSCREEN", b);
    }

    /**
     * The lock screen, fade volume, shake and hide-song flags all read false until they are set.
     */
    public static boolean isPlayLockscreenOn(Context context) {
        return SharedPreference.getBoolean(context, "com.talrera.music.mp3ON_OFF_PLAY_LOCKSCREEN", false);
    }

    public static void setFadeVolumeOn(Context context, boolean b) {
        SharedPreference.setBoolean(context, "com.talrera.music.mp3ON_OFF_FADE_VOLUME", b);
    }

    public static boolean isFadeVolumeOn(Context context) {
        return SharedPreference.getBoolean(context, "com.talrera.music.mp3ON_OFF_FADE_VOLUME", false);
    }

    public static void setShakeHandOn(Context context, boolean b) {
        SharedPreference.setBoolean(context, "com.talrera.music.mp3ON_OFF_SHAKE_HAND", b);
    }

    public static boolean isShakeHandOn(Context context) {
        return SharedPreference.getBoolean(context, "com.talrera.music.mp3ON_OFF_SHAKE_HAND", false);
    }

    public static void setHideSongOn(Context context, boolean b) {
        SharedPreference.setBoolean(context, "com.talrera.music.mp3ON_OFF_HIDE_SONG", b);
    }

    public static boolean isHideSongOn(Context context) {
        return SharedPreference.getBoolean(context, "com.talrera.music.mp3ON_OFF_HIDE_SONG", false);
    }

    /**
     * Stored under its own key, independent of the hide-song flag, so a duration persists while
     * the flag is off.
     */
    public static void setDurationHideSong(Context context, long n) {
        SharedPreference.setLong(context, "com.talrera.music.mp3DURATION_HIDE_SONG", n);
    }

    /**
     * Returns 0 when the duration was never set.
     */
    public static long getDurationHideSong(Context context) {
        return SharedPreference.getLong(context, "com.talrera.music.mp3DURATION_HIDE_SONG", 0L);
    }

    public static void setSavePlayedSong(Context context, boolean b) {
        SharedPreference.setBoolean(context, "com.talrera.music.mp3SAVE_PLAYED_SONG", b);
    }

    public static boolean isSavePlayedSong(Context context) {
        return SharedPreference.getBoolean(context, "com.talrera.music.mp3SAVE_PLAYED_SONG", false);
    }

    /**
     * The list is kept as one opaque string; this class does no splitting or joining of it.
     */
    public static void setCustomWallpaperList(Context context, String s) {
        SharedPreference.setString(context, "com.talrera.music.mp3CUSTOM_WALLPAPER_LIST", s);
    }

    public static String getCustomWallpaperList(Context context) {
        return SharedPreference.getString(context, "com.talrera.music.mp3CUSTOM_WALLPAPER_LIST", "");
    }

    /**
     * Stored as an int resource id, while the RsName setter below stores a name string under a
     * separate key; nothing here keeps the two in step.
     */
    public static void setDefaultBackgroundPlayer(Context context, int n) {
        SharedPreference.setInt(context, "com.talrera.music.mp3DEFAULT_BACKGROUND_PLAYING_PLAYER", n);
    }

    public static void setDefaultBackgroundPlayerRsName(Context context, String s) {
        SharedPreference.setString(context, "com.talrera.music.mp3DEFAULT_BACKGROUND_PLAYING_PLAYER_RS_NAME", s);
    }

    /**
     * Defaults to the bg_default drawable's id when unset.
     */
    public static int getDefaultBackgroundPlayer(Context context) {
        return SharedPreference.getInt(context, "com.talrera.music.mp3DEFAULT_BACKGROUND_PLAYING_PLAYER", R.drawable.bg_default);
    }

    public static String getDefaultBackgroundPlayerRsName(Context context) {
        return SharedPreference.getString(context, "com.talrera.music.mp3DEFAULT_BACKGROUND_PLAYING_PLAYER_RS_NAME", "");
    }

    public static void setGridAlbum(Context context, boolean b) {
        SharedPreference.setBoolean(context, "com.talrera.music.mp3GRID_ALBUM", b);
    }

    public static boolean isGridAlbum(Context context) {
        return SharedPreference.getBoolean(context, "com.talrera.music.mp3GRID_ALBUM", false);
    }

    public static void setArtistDetailSortBy(Context context, SongSort songSort) {
        SharedPreference.setString(context, "com.talrera.music.mp3ARTIST_DETAIL_SORT_BY", songSort.toString());
    }

    public static void setArtistDetailSortAscending(Context context, boolean b) {
        SharedPreference.setBoolean(context, "com.talrera.music.mp3ARTIST_DETAIL_SORT_ASCENDING", b);
    }

    /**
     * Falls back to NAME when unset. A stored name that matches no SongSort constant makes valueOf
     * throw IllegalArgumentException.
     */
    public static SongSort getArtistDetailSortBy(Context context) {
        return SongSort.valueOf
                (SharedPreference.getString(context, "com.talrera.music.mp3ARTIST_DETAIL_SORT_BY", SongSort.NAME.toString()));
    }

    public static boolean isArtistDetailSortAscending(Context context) {
        return SharedPreference.getBoolean(context, "com.talrera.music.mp3ARTIST_DETAIL_SORT_ASCENDING", true);
    }

    public static void setArtistSortBy(Context context, ArtistSort artistSort) {
        SharedPreference.setString(context, "com.talrera.music.mp3ARTIST_SORT_BY", artistSort.toString());
    }

    public static void setArtistSortAscending(Context context, boolean b) {
        SharedPreference.setBoolean(context, "com.talrera.music.mp3ARTIST_SORT_ASCENDING", b);
    }

    public static ArtistSort getArtistSortBy(Context context) {
        return ArtistSort.valueOf
                (SharedPreference.getString(context, "com.talrera.music.mp3ARTIST_SORT_BY", ArtistSort.NAME.toString()));
    }

    public static boolean isArtistSortAscending(Context context) {
        return SharedPreference.getBoolean(context, "com.talrera.music.mp3ARTIST_SORT_ASCENDING", true);
    }

    public static void setAlbumSortBy(Context context, AlbumSort albumSort) {
        SharedPreference.setString(context, "com.talrera.music.mp3ALBUM_SORT_BY", albumSort.toString());
    }

    public static void setAlbumSortAscending(Context context, boolean b) {
        SharedPreference.setBoolean(context, "com.talrera.music.mp3ALBUM_SORT_ASCENDING", b);
    }

    public static AlbumSort getAlbumSortBy(Context context) {
        return AlbumSort.valueOf
                (SharedPreference.getString(context, "com.talrera.music.mp3ALBUM_SORT_BY", AlbumSort.NAME.toString()));
    }

    public static boolean isAlbumSortAscending(Context context) {
        return SharedPreference.getBoolean(context, "com.talrera.music.mp3ALBUM_SORT_ASCENDING", true);
    }

    public static void setAlbumDetailSortBy(Context context, SongSort songSort) {
        SharedPreference.setString(context, "com.talrera.music.mp3ALBUM_DETAIL_SORT_BY", songSort.toString());
    }

    public static void setAlbumDetailSortAscending(Context context, boolean b) {
        SharedPreference.setBoolean(context, "com.talrera.music.mp3ALBUM_DETAIL_SORT_ASCENDING", b);
    }

    /**
     * Album detail lists default to ORDER_ALBUM rather than NAME.
     */
    public static SongSort getAlbumDetailSortBy(Context context) {
        return SongSort.valueOf
                (SharedPreference.getString(context, "com.talrera.music.mp3ALBUM_DETAIL_SORT_BY", SongSort.ORDER_ALBUM.toString()));
    }

    public static boolean isAlbumDetailSortAscending(Context context) {
        return SharedPreference.getBoolean(context, "com.talrera.music.mp3ALBUM_DETAIL_SORT_ASCENDING", true);
    }

    public static void setSongSortBy(Context context, SongSort songSort) {
        SharedPreference.setString(context, "com.talrera.music.mp3SONG_SORT_BY", songSort.toString());
    }

    public static void setSongSortAscending(Context context, boolean b) {
        SharedPreference.setBoolean(context, "com.talrera.music.mp3SONG_SORT_ASCENDING", b);
    }

    public static SongSort getSongSortBy(Context context) {
        return SongSort.valueOf
                (SharedPreference.getString(context, "com.talrera.music.mp3SONG_SORT_BY", SongSort.NAME.toString()));
    }

    public static boolean isSongSortAscending(Context context) {
        return SharedPreference.getBoolean(context, "com.talrera.music.mp3SONG_SORT_ASCENDING", true);
    }

    /**
     * The sort key is spelled ADDSONGPLAYLIST, while the ascending key uses ADD_SONG_PLAYLIST.
     * Each getter must keep its setter's exact spelling, or it will only ever read the default.
     */
    public static void setAddSongSortBy(Context context, SongSort songSort) {
        SharedPreference.setString(context, "com.talrera.music.mp3ADDSONGPLAYLIST_SORT_BY", songSort.toString());
    }

    public static void setAddSongPlaylistSortAscending(Context context, boolean b) {
        SharedPreference.setBoolean(context, "com.talrera.music.mp3ADD_SONG_PLAYLIST_SORT_ASCENDING", b);
    }

    public static SongSort getAddSongSortBy(Context context) {
        return SongSort.valueOf
                (SharedPreference.getString(context, "com.talrera.music.mp3ADDSONGPLAYLIST_SORT_BY", SongSort.NAME.toString()));
    }

    public static boolean isAddSongPlaylistSortAscending(Context context) {
        return SharedPreference.getBoolean(context, "com.talrera.music.mp3ADD_SONG_PLAYLIST_SORT_ASCENDING", true);
    }

    public static boolean isImportedGooglePlaylist(Context context) {
        return SharedPreference.getBoolean(context, "com.talrera.music.mp3IS_IMPORTED_GOOGLE_PLAYLIST", false);
    }

    public static void setImportedGooglePlaylist(Context context, boolean b) {
        SharedPreference.setBoolean(context, "com.talrera.music.mp3IS_IMPORTED_GOOGLE_PLAYLIST", b);
    }

    public static boolean isRunImportGoogleAuto(Context context) {
        return SharedPreference.getBoolean(context, "com.talrera.music.mp3RUN_IMPORT_GOOGLE_AUTO", false);
    }

    /**
     * Only ever writes true; this class offers no way to reset the flag.
     */
    public static void setRunImportGoogleAuto(Context context) {
        SharedPreference.setBoolean(context, "com.talrera.music.mp3RUN_IMPORT_GOOGLE_AUTO", true);
    }

    /**
     * User playlists default to MANUAL, unlike the other song lists, which default to NAME or
     * ORDER_ALBUM.
     */
    public static SongSort getUserPlaylistSongSortBy(Context context) {
        return SongSort.valueOf
                (SharedPreference.getString(context, "com.talrera.music.mp3USER_PLAYLIST_SONG_SORT_BY", SongSort.MANUAL.toString()));
    }

    public static void setUserPlaylistSongSortBy(Context context, SongSort songSort) {
        SharedPreference.setString(context, "com.talrera.music.mp3USER_PLAYLIST_SONG_SORT_BY", songSort.toString());
    }

    public static void setUserPlaylistSongSortAscending(Context context, boolean b) {
        SharedPreference.setBoolean(context, "com.talrera.music.mp3USER_PLAYLIST_SONG_SORT_ASCENDING", b);
    }

    public static boolean isUserPlaylistSongSortAscending(Context context) {
        return SharedPreference.getBoolean(context, "com.talrera.music.mp3USER_PLAYLIST_SONG_SORT_ASCENDING", true);
    }

    // Stores the current time on the first call and returns the stored value afterwards
    public static long getFirstOpenTime(Context context) {
        // Any value at or below 0 counts as unset, so a stored 0 or negative value is replaced by
        // the current time on the next call.
        long n = SharedPreference.getLong(context, "com.talrera.music.mp3TIME_FIRST_OPEN_APP", 0L);
        if (n <= 0) {
            n = System.currentTimeMillis();
            SharedPreference.setLong(context, "com.talrera.music.mp3TIME_FIRST_OPEN_APP", n);
        }
        return n;
    }
}
