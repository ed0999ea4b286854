package app.storage;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.talrera.music.mp3.object.playeritem.Song;
import com.utility.DebugLog;

import java.io.File;

/**
 * Keeps MediaStore in step with what the app does to audio files: rescans changed paths, deletes
 * and renames song files, and reads a Song from a Uri that the library does not know.
 */
public class MediaScanner {

    /**
     * Asks MediaStore to rescan the path; a path whose file is gone loses its row.
     */
    public static void scanFile(Context context, String path) {
        MediaScannerConnection.scanFile(context.getApplicationContext(), new String[]{path}, null, null);
    }

    public static void scanSong(Context context, Song song) {
        scanFile(context, song.getData());
    }

    /**
     * Rescans the song's file so MediaStore reads its edited tags.
     */
    public static void updateMediaStore(Context context, Song song) {
        scanFile(context, song.getData());
    }

    /**
     * Deletes the file (through the SD card tree when it lives there) and its MediaStore entry.
     */
    public static boolean deleteFile(Context context, String path) {
        return new StorageFileUtils().deleteFile(context, new File(path)).isSuccess();
    }

    /**
     * Renames the song's file to newName + extension in the same folder. On success song.data
     * holds the new path and both paths are rescanned.
     */
    public static boolean renameSongFile(Context context, Song song, String newName, String extension) {
        String oldPath = song.getData();
        String fileName = newName + extension;
        FileResult result = StorageFileUtils.renameFile(context, fileName, oldPath);
        if (result.isSuccess()) {
            String newPath = new File(new File(oldPath).getParent(), fileName).getPath();
            song.setData(newPath);
            scanFile(context, oldPath);
            scanFile(context, newPath);
        }
        return result.isSuccess();
    }

    /**
     * The file path behind a file or content Uri, or null when it has none.
     */
    public static String getPathFromUri(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        if (!ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            return null;
        }

        String path = null;
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA},
                    null, null, null);
            if (cursor != null && cursor.moveToFirst() && !cursor.isNull(0)) {
                path = cursor.getString(0);
            }
        } catch (Exception e) {
            DebugLog.loge(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return path;
    }

    /**
     * Reads the tags of the Uri's audio into a new, unsaved Song; null when they cannot be read.
     */
    public static Song readSongFromUri(Context context, Uri uri) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(context, uri);
            Song song = new Song();
            song.setTitle(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE));
            song.setAlbumName(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM));
            song.setArtistName(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST));
            song.setData(getPathFromUri(context, uri));

            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            if (!TextUtils.isEmpty(duration)) {
                song.setDuration(Long.parseLong(duration));
            }
            String year = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_YEAR);
            if (!TextUtils.isEmpty(year)) {
                song.setYear(Integer.parseInt(year));
            }
            return song;
        } catch (Exception e) {
            DebugLog.loge(e);
            return null;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }
}
