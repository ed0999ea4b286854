package artwork;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.IOException;

/**
 * Song file Uris and the MediaStore album art of an album.
 */
public class ArtworkHelper {
    private static final Uri ALBUM_ART_URI = Uri.parse("content://media/external/audio/albumart");

    public static Uri getSongFileUri(long songId) {
        return ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, songId);
    }

    /**
     * A new empty file in the temporary folder, to hold artwork before it is written into tags.
     */
    public static File getTempArtworkFile() throws IOException {
        return File.createTempFile("artwork", ".png");
    }

    /**
     * Makes the image at path the album's art in the MediaStore, in place of any art it had.
     */
    public static void saveAlbumArt(Context context, long albumId, String path) {
        context.getContentResolver().delete(ContentUris.withAppendedId(ALBUM_ART_URI, albumId), null, null);
        ContentValues values = new ContentValues();
        values.put("album_id", albumId);
        values.put("_data", path);
        context.getContentResolver().insert(ALBUM_ART_URI, values);
        context.getContentResolver().notifyChange(ALBUM_ART_URI, null);
    }

    public static void removeAlbumArt(Context context, long albumId) {
        context.getContentResolver().delete(ContentUris.withAppendedId(ALBUM_ART_URI, albumId), null, null);
        context.getContentResolver().notifyChange(ALBUM_ART_URI, null);
    }
}
