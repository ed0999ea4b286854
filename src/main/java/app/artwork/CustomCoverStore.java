/*
 * Keeps user-chosen cover images for albums, artists, playlists and songs as files in a
 * custom_cover folder under the app's files directory. A SharedPreferences file maps each item's
 * key to the stored file name. Save methods move a supplied file into the folder under a fresh
 * name, record that name and delete the file the key pointed to before. Get methods turn the
 * recorded name back into an absolute path, and delete methods drop the mapping and then the file.
 * Album, artist and playlist keys are built from the item's name with a two-letter prefix, so
 * items with the same name share one cover.
 */
package app.artwork;

import android.content.Context;
import android.content.SharedPreferences;

import com.talrera.music.mp3.object.playeritem.Album;
import com.talrera.music.mp3.object.playeritem.Artist;
import com.talrera.music.mp3.object.playeritem.Playlist;
import com.talrera.music.mp3.object.playeritem.Song;

import java.io.File;
import java.util.UUID;

public class CustomCoverStore {
    /**
     * Returns false when no name is recorded for the key, and then touches nothing. Otherwise the
     * mapping is removed before the file, and true is returned whether or not the file delete
     * succeeds.
     */
    private static boolean deleteCoverForKey(Context context, String key) {
        SharedPreferences sharedPreferences = CustomCoverStore.getPrefs(context);
        String fileName = sharedPreferences.getString(key, "");
        if (fileName.trim().isEmpty()) {
            return false;
        }
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.remove(key);
        editor.apply();
        File file = context.getFilesDir();
        new File(new File(file, "custom_cover"), fileName).delete();
        return true;
    }

    /**
     * The key is built before any check, so a null album throws NullPointerException here, unlike
     * the getter.
     */
    public static boolean deleteAlbumCover(Context context, Album album) {
        return CustomCoverStore.deleteCoverForKey(context, CustomCoverStore.albumKey(album));
    }

    public static boolean deleteArtistCover(Context context, Artist artist) {
        return CustomCoverStore.deleteCoverForKey(context, CustomCoverStore.artistKey(artist));
    }

    public static boolean deletePlaylistCover(Context context, Playlist playlist) {
        return CustomCoverStore.deleteCoverForKey(context, CustomCoverStore.playlistKey(playlist));
    }

    public static boolean deleteSongCover(Context context, Song song) {
        return CustomCoverStore.deleteCoverForKey(context, CustomCoverStore.songKey(song));
    }

    /**
     * An empty or whitespace-only stored name counts as no cover and gives null. The path is built
     * without checking that the file exists.
     */
    private static String getCoverPath(Context context, String string) {
        string = CustomCoverStore.getPrefs(context).getString(string, "");
        if (string.trim().isEmpty()) {
            return null;
        }
        File file = context.getFilesDir();
        return new File(new File(file, "custom_cover"), string).getAbsolutePath();
    }

    /**
     * Mode 0 is Context.MODE_PRIVATE. Every key of this class lives in this one preferences file.
     */
    private static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences("pref_custom_cover", 0);
    }

    /**
     * Null items return early because the key builders dereference them.
     */
    public static String getAlbumCoverPath(Context context, Album album) {
        if (album == null) {
            return null;
        }
        return CustomCoverStore.getCoverPath(context, CustomCoverStore.albumKey(album));
    }

    public static String getArtistCoverPath(Context context, Artist artist) {
        if (artist == null) {
            return null;
        }
        return CustomCoverStore.getCoverPath(context, CustomCoverStore.artistKey(artist));
    }

    /**
     * The temp name is fixed, so every song maps to the same cache file and a second staging
     * overwrites the first.
     */
    public static String getCachePath(Context context, Song song) {
        File file = context.getCacheDir();
        return new File(file, CustomCoverStore.getTempFileName(context, song)).getAbsolutePath();
    }

    public static String getPlaylistCoverPath(Context context, Playlist playlist) {
        if (playlist == null) {
            return null;
        }
        return CustomCoverStore.getCoverPath(context, CustomCoverStore.playlistKey(playlist));
    }

    public static String getSongCoverPath(Context context, Song song) {
        if (song == null) {
            return null;
        }
        return CustomCoverStore.getCoverPath(context, CustomCoverStore.songKey(song));
    }

    /**
     * Epoch seconds plus a random suffix, so 1000000 s gives a1000000_ followed by a UUID. The song
     * is ignored; the suffix keeps two saves within one second apart.
     */
    public static String newCoverName(Song song) {
        return "a" + System.currentTimeMillis() / 1000 + "_" + UUID.randomUUID();
    }

    /**
     * Example: an album named Blue gives the key al_Blue.
     */
    private static String albumKey(Album album) {
        return "" + "al" + "_" + album.getAlbumName();
    }

    private static String artistKey(Artist artist) {
        return "" + "ar" + "_" + artist.getArtistName();
    }

    private static String playlistKey(Playlist playlist) {
        return "" + "pl" + "_" + playlist.getPlaylistName();
    }

    /**
     * Song keys are the bare id with no prefix, so id 42 gives 42.
     */
    private static String songKey(Song song) {
        return "" + song.getId();
    }

    /**
     * Both arguments are unused, and the result is always a_custom_cover.tmp.
     */
    public static String getTempFileName(Context context, Song song) {
        return "a_custom_cover" + ".tmp";
    }

    // Moves the file into the cover folder and replaces any cover previously stored under the key.
    private static boolean saveCoverFile(Context context, String key, File file) {
        try {
            File filesDir = context.getFilesDir();
            File coverDir = new File(filesDir, "custom_cover");
            // The mkdir result is ignored. It is false when the folder already exists, which is
            // the normal case after the first save.
            coverDir.mkdir();
            SharedPreferences sharedPreferences = CustomCoverStore.getPrefs(context);
            String fileName = CustomCoverStore.newCoverName(null);
            // If the move fails, the method returns before preferences change, so the previous
            // cover stays recorded and on disk.
            boolean moved = file.renameTo(new File(coverDir, fileName));
            if (!moved) return moved;
            // The old name is read before the new one is written, so its file can still be found
            // and deleted afterwards.
            String oldName = sharedPreferences.getString(key, "");
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString(key, fileName);
            editor.apply();
            if (oldName.trim().isEmpty()) return moved;
            // The old file is removed only after the new mapping has been applied. An empty old
            // name means there was nothing to delete.
            new File(coverDir, oldName).delete();
            return moved;
        }
        catch (Exception exception) {}
        // Any exception thrown by the steps in the try block ends here as false.
        return false;
    }

    /**
     * As with the deletes, the key is built outside saveCoverFile's try block. A null album
     * therefore throws to the caller instead of returning false.
     */
    public static boolean saveAlbumCover(Context context, Album album, File file) {
        return CustomCoverStore.saveCoverFile(context, CustomCoverStore.albumKey(album), file);
    }

    public static boolean saveArtistCover(Context context, Artist artist, File file) {
        return CustomCoverStore.saveCoverFile(context, CustomCoverStore.artistKey(artist), file);
    }

    public static boolean savePlaylistCover(Context context, Playlist playlist, File file) {
        return CustomCoverStore.saveCoverFile(context, CustomCoverStore.playlistKey(playlist), file);
    }

    public static boolean saveSongCover(Context context, Song song, File file) {
        return CustomCoverStore.saveCoverFile(context, CustomCoverStore.songKey(song), file);
    }
}
