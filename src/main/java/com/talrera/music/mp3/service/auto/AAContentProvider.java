/*
 * Serves artwork as read-only file descriptors for content URIs of the form /<kind>/<id>, and
 * supports no other provider operation. openFile asks the MediaStore for album art by album id or
 * by track id. When that lookup fails or returns nothing, it falls back to a bundled placeholder
 * drawable chosen by kind. loadDrawableDescriptor copies that drawable into the app cache
 * directory and opens the cached file, so later fallbacks reuse the copy. The query, insert,
 * update, delete and getType entry points reject every URI with IllegalArgumentException.
 */
package com.talrera.music.mp3.service.auto;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import com.talrera.music.mp3.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;

public class AAContentProvider extends ContentProvider {

    public static final Uri CONTENT_URI = Uri.parse("content://com.talrera.music.mp3.aaprovider");

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        String kind;
        long id;

        // The path is read as /<kind>/<id>. For example, /album/42 splits into "", "album" and
        // "42", so segments[1] is the kind and segments[2] the id.
        String path = uri.getPath();

        String[] segments = path.split("/");
        kind = segments[1];
        id = Long.parseLong(segments[2]);

        // Kind matching is exact and case-sensitive; any kind other than album or artist, such as
        // song, goes to the per-track branch.
        if (kind.equals("album")) {
            Uri albumArtUri = Uri.parse("content://media/external/audio/albumart");
            Uri artUri = ContentUris.withAppendedId(albumArtUri, id);

            try {
                ParcelFileDescriptor pfd = getContext().getContentResolver().openFileDescriptor(artUri, "r");
                // A null descriptor is turned into an exception so that it and any resolver
                // failure share the same placeholder fallback.
                if (pfd == null) throw new FileNotFoundException("");
                return pfd;
            } catch (Exception e) {
                return loadDrawableDescriptor(R.drawable.ic_img_album_default);
            }

        } else if (kind.equals("artist")) {
            // Artist ids are appended to the same album-art URI as in the album branch; only the
            // placeholder used on failure differs.
            Uri artistArtUri = Uri.parse("content://media/external/audio/albumart");
            Uri artUri = ContentUris.withAppendedId(artistArtUri, id);

            try {
                ParcelFileDescriptor pfd = getContext().getContentResolver().openFileDescriptor(artUri, "r");
                if (pfd == null) throw new FileNotFoundException("");
                return pfd;
            } catch (Exception e) {
                return loadDrawableDescriptor(R.drawable.ic_img_artist_default);
            }
        } else {
            Uri songArtUri = Uri.parse("content://media/external/audio/media/" + id + "/albumart");
            try {
                ParcelFileDescriptor pfd = getContext().getContentResolver().openFileDescriptor(songArtUri, "r");
                if (pfd == null) throw new FileNotFoundException("");
                return pfd;
            } catch (Exception e) {
                return loadDrawableDescriptor(R.drawable.ic_img_song_default);
            }
        }
    }

    /**
     * The cache file is named after the resource entry name, so a placeholder is copied again only
     * when its cache file is missing. The copy reads the drawable through an android.resource URI
     * in 4 KB chunks.
     */
    private ParcelFileDescriptor loadDrawableDescriptor(int id) throws FileNotFoundException {
        Context context = getContext();
        Resources resources = context.getResources();
        String name = resources.getResourceEntryName(id);
        File file = new File(context.getCacheDir(), name);
        boolean exception = false;

        if (!file.exists()) {
            Uri drawableUri = Uri.parse("android.resource://com.talrera.music.mp3" + "/" + "drawable" + "/" + name);
            InputStream is = null;
            FileOutputStream fos = null;
            try {
                is = context.getContentResolver().openInputStream(drawableUri);
                fos = new FileOutputStream(file);
                byte[] buf = new byte[4096];
                int c;
                // The loop stops when read returns -1 at end of stream; a return of 0 would also
                // stop it.
                while ((c = is.read(buf)) > 0) {
                    fos.write(buf, 0, c);
                }
            } catch (Exception e) {
                exception = true;
            } finally {
                // Both streams are closed even when the copy fails, and close errors are ignored
                // so they cannot replace the copy result.
                if (fos != null) try {
                    fos.close();
                } catch (Exception e) {
                }
                if (is != null) try {
                    is.close();
                } catch (Exception e) {
                }
            }
        }

        // A missing file means the stream could not be opened or the output file could not be
        // created.
        if (!file.exists()) throw new FileNotFoundException("resource not found");
        // A failed copy can leave a partial file, so it is deleted before throwing; otherwise the
        // next call would find it and serve it as a complete cache.
        if (exception) {
            file.delete();
            throw new FileNotFoundException("resource not found");
        }

        Uri uri = Uri.fromFile(file);
        return context.getContentResolver().openFileDescriptor(uri, "r");
    }

    @Override
    public boolean onCreate() {
        return false;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Delete and the other data operations below always throw, so callers can only read files
        // through openFile.
        throw new IllegalArgumentException("Unknown URI " + uri);
    }


    @Override
    public String getType(Uri uri) {
        throw new IllegalArgumentException("Unknown URI " + uri);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new IllegalArgumentException("Unknown URI " + uri);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {
        throw new IllegalArgumentException("Unknown URI " + uri);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection,
                      String[] selectionArgs) {
        throw new IllegalArgumentException("Unknown URI " + uri);
    }

}
