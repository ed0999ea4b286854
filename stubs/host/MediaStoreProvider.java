// The host's part: stands in for the device's MediaStore (authority "media"), which a host such
// as Robolectric does not have. Registered by the launcher and the tests; app code does not know
// it is there.
package host;

import android.app.PendingIntent;
import android.content.ClipData;
import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.util.Log;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;
import org.jaudiotagger.tag.images.Artwork;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * MediaStore over an in-memory SQLite database. {@link #scanFolder} indexes the audio files of a
 * folder with their tags (read by jaudiotagger); queries on the MediaStore.Audio uris are answered
 * by SQL with their projection, selection, arguments and sort order; inserts, updates (a new
 * display name renames the file) and deletes (the file goes too) work as on a device. Album art is
 * served from the pictures in the tags. Delete and write requests (MediaStore.createDeleteRequest
 * and createWriteRequest) get a PendingIntent standing for the system's confirmation screen;
 * {@link #approveRequest} does what the user's "allow" does there.
 */
public class MediaStoreProvider extends ContentProvider {
    private static final String TAG = "MediaStoreProvider";
    private static final String CALL_SCAN_FOLDER = "host_scan_folder";
    private static final String CALL_CREATE_DELETE_REQUEST = "create_delete_request";
    private static final String CALL_CREATE_WRITE_REQUEST = "create_write_request";
    private static final String EXTRA_CLIP_DATA = "clip_data";
    private static final String EXTRA_RESULT = "result";
    private static final String EXTRA_URI_LIST = "uri_list";
    private static final String EXTRA_COUNT = "count";
    private static final String ACTION_REQUEST = "host.media.action.REQUEST";
    private static final String EXTRA_METHOD = "method";

    private static final String AUDIO = "audio";
    private static final String ARTISTS = "artists";
    private static final String ALBUMS = "albums";
    private static final String PLAYLISTS = "audio_playlists";
    private static final String PLAYLIST_MEMBERS = "audio_playlists_map";

    private static final String[] SCHEMA = {
            "CREATE TABLE audio (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT UNIQUE, _display_name TEXT,"
                    + " _size INTEGER, mime_type TEXT, title TEXT, artist TEXT, artist_id INTEGER, album TEXT,"
                    + " album_id INTEGER, album_artist TEXT, composer TEXT, genre TEXT, duration INTEGER,"
                    + " track INTEGER, year INTEGER, date_added INTEGER, date_modified INTEGER,"
                    + " is_music INTEGER DEFAULT 1, is_ringtone INTEGER DEFAULT 0, is_alarm INTEGER DEFAULT 0,"
                    + " is_notification INTEGER DEFAULT 0, is_podcast INTEGER DEFAULT 0, relative_path TEXT)",
            "CREATE TABLE artists (_id INTEGER PRIMARY KEY AUTOINCREMENT, artist TEXT UNIQUE)",
            "CREATE TABLE albums (_id INTEGER PRIMARY KEY AUTOINCREMENT, album TEXT UNIQUE)",
            "CREATE TABLE audio_playlists (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, _data TEXT,"
                    + " date_added INTEGER, date_modified INTEGER)",
            "CREATE TABLE audio_playlists_map (_id INTEGER PRIMARY KEY AUTOINCREMENT, audio_id INTEGER,"
                    + " playlist_id INTEGER, play_order INTEGER)"
    };

    private static final int AUDIO_MEDIA = 1;
    private static final int AUDIO_MEDIA_ID = 2;
    private static final int AUDIO_MEDIA_ID_ALBUMART = 3;
    private static final int FILES = 4;
    private static final int FILES_ID = 5;
    private static final int ALBUMART_ID = 6;
    private static final int PLAYLISTS_DIR = 7;
    private static final int PLAYLISTS_ID = 8;
    private static final int MEMBERS = 9;
    private static final int MEMBERS_ID = 10;
    private static final UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        URI_MATCHER.addURI(MediaStore.AUTHORITY, "*/audio/media", AUDIO_MEDIA);
        URI_MATCHER.addURI(MediaStore.AUTHORITY, "*/audio/media/#", AUDIO_MEDIA_ID);
        URI_MATCHER.addURI(MediaStore.AUTHORITY, "*/audio/media/#/albumart", AUDIO_MEDIA_ID_ALBUMART);
        URI_MATCHER.addURI(MediaStore.AUTHORITY, "*/file", FILES);
        URI_MATCHER.addURI(MediaStore.AUTHORITY, "*/file/#", FILES_ID);
        URI_MATCHER.addURI(MediaStore.AUTHORITY, "*/audio/albumart/#", ALBUMART_ID);
        URI_MATCHER.addURI(MediaStore.AUTHORITY, "*/audio/playlists", PLAYLISTS_DIR);
        URI_MATCHER.addURI(MediaStore.AUTHORITY, "*/audio/playlists/#", PLAYLISTS_ID);
        URI_MATCHER.addURI(MediaStore.AUTHORITY, "*/audio/playlists/#/members", MEMBERS);
        URI_MATCHER.addURI(MediaStore.AUTHORITY, "*/audio/playlists/#/members/#", MEMBERS_ID);
    }

    private SQLiteDatabase db;

    /**
     * Indexes the audio files in folder and its subfolders (or folder itself, if it is an audio file)
     * into the MediaStore registered for authority "media", reading their tags. Files indexed before
     * are brought up to date.
     *
     * @return how many audio files were indexed
     */
    public static int scanFolder(Context context, File folder) {
        Bundle result = context.getContentResolver().call(MediaStore.AUTHORITY, CALL_SCAN_FOLDER,
                folder.getAbsolutePath(), null);
        return result == null ? 0 : result.getInt(EXTRA_COUNT);
    }

    /**
     * Does what the user's "allow" does on the system screen that a delete or write request opens:
     * the items of a delete request are deleted (files included); a write request needs nothing
     * more here. request is the Intent of the request's PendingIntent.
     */
    public static void approveRequest(Context context, Intent request) {
        if (CALL_CREATE_DELETE_REQUEST.equals(request.getStringExtra(EXTRA_METHOD))) {
            ArrayList<Uri> uris = request.getParcelableArrayListExtra(EXTRA_URI_LIST);
            for (Uri uri : uris) {
                context.getContentResolver().delete(uri, null, null);
            }
        }
    }

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        for (String sql : SCHEMA) {
            db.execSQL(sql);
        }
        return true;
    }

    /** Closes the database; for tests that are done with this provider. */
    @Override
    public void shutdown() {
        db.close();
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        int match = URI_MATCHER.match(uri);
        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        builder.setTables(tableOf(match, uri));
        Cursor cursor = builder.query(db, projection, scopedSelection(match, selection),
                scopedArgs(match, uri, selectionArgs), null, null, sortOrder);
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        switch (URI_MATCHER.match(uri)) {
            case AUDIO_MEDIA:
            case FILES:
                return MediaStore.Audio.Media.CONTENT_TYPE;
            case AUDIO_MEDIA_ID:
            case FILES_ID:
                return stringOf(uri, MediaStore.MediaColumns.MIME_TYPE);
            default:
                return null;
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        int match = URI_MATCHER.match(uri);
        long id;
        switch (match) {
            case AUDIO_MEDIA:
            case FILES:
                id = insertAudio(new ContentValues(values), false);
                break;
            case PLAYLISTS_DIR:
                id = db.insertOrThrow(PLAYLISTS, null, values);
                break;
            case MEMBERS:
                ContentValues member = new ContentValues(values);
                member.put(MediaStore.Audio.Playlists.Members.PLAYLIST_ID, uri.getPathSegments().get(3));
                id = db.insertOrThrow(PLAYLIST_MEMBERS, null, member);
                break;
            default:
                throw new IllegalArgumentException("Cannot insert into " + uri);
        }
        Uri inserted = ContentUris.withAppendedId(uri, id);
        getContext().getContentResolver().notifyChange(inserted, null);
        return inserted;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int match = URI_MATCHER.match(uri);
        String table = tableOf(match, uri);
        String where = scopedSelection(match, selection);
        String[] whereArgs = scopedArgs(match, uri, selectionArgs);
        int count = 0;
        if (AUDIO.equals(table)) {
            // A new display name renames the file in its folder, as MediaStore does.
            try (Cursor rows = db.query(AUDIO, new String[]{"_id", "_data"}, where, whereArgs, null, null, null)) {
                while (rows.moveToNext()) {
                    ContentValues row = new ContentValues(values);
                    String newName = row.getAsString(MediaStore.MediaColumns.DISPLAY_NAME);
                    if (newName != null) {
                        File file = new File(rows.getString(1));
                        File renamed = new File(file.getParentFile(), newName);
                        if (!renamed.equals(file) && !file.renameTo(renamed)) {
                            continue;
                        }
                        row.put(MediaStore.MediaColumns.DATA, renamed.getAbsolutePath());
                    }
                    putKeyIds(row);
                    count += db.update(AUDIO, row, "_id=?", new String[]{rows.getString(0)});
                }
            }
        } else {
            count = db.update(table, values, where, whereArgs);
        }
        if (count > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int match = URI_MATCHER.match(uri);
        String table = tableOf(match, uri);
        String where = scopedSelection(match, selection);
        String[] whereArgs = scopedArgs(match, uri, selectionArgs);
        if (AUDIO.equals(table)) {
            // Deleting an item deletes its file, as MediaStore does.
            try (Cursor rows = db.query(AUDIO, new String[]{"_data"}, where, whereArgs, null, null, null)) {
                while (rows.moveToNext()) {
                    File file = new File(rows.getString(0));
                    if (file.exists() && !file.delete()) {
                        Log.w(TAG, "cannot delete " + file);
                    }
                }
            }
        }
        int count = db.delete(table, where, whereArgs);
        if (count > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return count;
    }

    /** Opens the file of an audio item, or the album art of an album or audio item. */
    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        switch (URI_MATCHER.match(uri)) {
            case AUDIO_MEDIA_ID:
            case FILES_ID:
                String path = stringOf(uri, MediaStore.MediaColumns.DATA);
                if (path == null) {
                    throw new FileNotFoundException(uri.toString());
                }
                File file = new File(path);
                if (!"r".equals(mode)) {
                    file.getParentFile().mkdirs();
                }
                return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode));
            case AUDIO_MEDIA_ID_ALBUMART:
                return openAlbumArt("_id=?", uri.getPathSegments().get(3));
            case ALBUMART_ID:
                return openAlbumArt("album_id=?", uri.getLastPathSegment());
            default:
                throw new FileNotFoundException(uri.toString());
        }
    }

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        Bundle result = new Bundle();
        switch (method) {
            case CALL_SCAN_FOLDER:
                result.putInt(EXTRA_COUNT, scan(new File(arg)));
                return result;
            case CALL_CREATE_DELETE_REQUEST:
            case CALL_CREATE_WRITE_REQUEST:
                ClipData clipData = extras.getParcelable(EXTRA_CLIP_DATA);
                ArrayList<Uri> uris = new ArrayList<>();
                for (int i = 0; i < clipData.getItemCount(); i++) {
                    uris.add(clipData.getItemAt(i).getUri());
                }
                Intent request = new Intent(ACTION_REQUEST)
                        .putExtra(EXTRA_METHOD, method)
                        .putParcelableArrayListExtra(EXTRA_URI_LIST, uris);
                result.putParcelable(EXTRA_RESULT, PendingIntent.getActivity(getContext(), 0, request,
                        PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
                return result;
            default:
                return super.call(method, arg, extras);
        }
    }

    private int scan(File folder) {
        File[] files = folder.isFile() ? new File[]{folder} : folder.listFiles();
        if (files == null) {
            return 0;
        }
        int count = 0;
        for (File file : files) {
            if (file.isDirectory()) {
                count += scan(file);
            } else if (mimeTypeOf(file.getName()) != null) {
                insertAudio(describe(file), true);
                count++;
            }
        }
        return count;
    }

    /**
     * Adds an audio item, or brings up to date the one with the same _data. Columns not given are
     * read from the file (if there is one); an item with no _data gets a path from its
     * relative_path and _display_name under the external storage folder.
     */
    private long insertAudio(ContentValues values, boolean fromScan) {
        String path = values.getAsString(MediaStore.MediaColumns.DATA);
        if (path == null) {
            String relativePath = values.getAsString(MediaStore.MediaColumns.RELATIVE_PATH);
            File folder = new File(Environment.getExternalStorageDirectory(),
                    relativePath != null ? relativePath : Environment.DIRECTORY_MUSIC);
            path = new File(folder, values.getAsString(MediaStore.MediaColumns.DISPLAY_NAME)).getAbsolutePath();
            values.put(MediaStore.MediaColumns.DATA, path);
        }
        File file = new File(path);
        if (!fromScan && file.isFile()) {
            ContentValues given = values;
            values = describe(file);
            values.putAll(given);
        }
        if (!values.containsKey(MediaStore.MediaColumns.DISPLAY_NAME)) {
            values.put(MediaStore.MediaColumns.DISPLAY_NAME, file.getName());
        }
        if (!values.containsKey(MediaStore.MediaColumns.TITLE)) {
            values.put(MediaStore.MediaColumns.TITLE, baseName(file.getName()));
        }
        putKeyIds(values);
        try (Cursor existing = db.query(AUDIO, new String[]{"_id"}, "_data=?", new String[]{path},
                null, null, null)) {
            if (existing.moveToFirst()) {
                long id = existing.getLong(0);
                db.update(AUDIO, values, "_id=?", new String[]{String.valueOf(id)});
                return id;
            }
        }
        values.put(MediaStore.MediaColumns.DATE_ADDED, System.currentTimeMillis() / 1000);
        return db.insertOrThrow(AUDIO, null, values);
    }

    /** The columns MediaStore keeps for an audio file: file facts, tags and length. */
    private static ContentValues describe(File file) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, file.getName());
        values.put(MediaStore.MediaColumns.SIZE, file.length());
        values.put(MediaStore.MediaColumns.MIME_TYPE, mimeTypeOf(file.getName()));
        values.put(MediaStore.MediaColumns.DATE_MODIFIED, file.lastModified() / 1000);
        String title = baseName(file.getName());
        String artist = MediaStore.UNKNOWN_STRING;
        String album = MediaStore.UNKNOWN_STRING;
        try {
            AudioFile audioFile = AudioFileIO.read(file);
            values.put(MediaStore.Audio.AudioColumns.DURATION,
                    Math.round(audioFile.getAudioHeader().getPreciseTrackLength() * 1000));
            Tag tag = audioFile.getTag();
            if (tag != null) {
                title = tagOr(tag, FieldKey.TITLE, title);
                artist = tagOr(tag, FieldKey.ARTIST, artist);
                album = tagOr(tag, FieldKey.ALBUM, album);
                values.put(MediaStore.Audio.AudioColumns.ALBUM_ARTIST, tagOr(tag, FieldKey.ALBUM_ARTIST, null));
                values.put(MediaStore.Audio.AudioColumns.COMPOSER, tagOr(tag, FieldKey.COMPOSER, null));
                values.put(MediaStore.Audio.AudioColumns.GENRE, tagOr(tag, FieldKey.GENRE, null));
                values.put(MediaStore.Audio.AudioColumns.TRACK, leadingNumber(tag.getFirst(FieldKey.TRACK)));
                values.put(MediaStore.Audio.AudioColumns.YEAR, leadingNumber(tag.getFirst(FieldKey.YEAR)));
            }
        } catch (Exception e) {
            Log.w(TAG, "no tags read from " + file + ": " + e);
        }
        values.put(MediaStore.MediaColumns.TITLE, title);
        values.put(MediaStore.Audio.AudioColumns.ARTIST, artist);
        values.put(MediaStore.Audio.AudioColumns.ALBUM, album);
        return values;
    }

    /** Fills artist_id and album_id for the artist and album the values name. */
    private void putKeyIds(ContentValues values) {
        String artist = values.getAsString(MediaStore.Audio.AudioColumns.ARTIST);
        if (artist != null) {
            values.put(MediaStore.Audio.AudioColumns.ARTIST_ID, keyId(ARTISTS, "artist", artist));
        }
        String album = values.getAsString(MediaStore.Audio.AudioColumns.ALBUM);
        if (album != null) {
            values.put(MediaStore.Audio.AudioColumns.ALBUM_ID, keyId(ALBUMS, "album", album));
        }
    }

    private long keyId(String table, String column, String value) {
        try (Cursor cursor = db.query(table, new String[]{"_id"}, column + "=?", new String[]{value},
                null, null, null)) {
            if (cursor.moveToFirst()) {
                return cursor.getLong(0);
            }
        }
        ContentValues key = new ContentValues();
        key.put(column, value);
        return db.insertOrThrow(table, null, key);
    }

    /** Writes the first picture in the tags of a matching audio file to the cache and opens it. */
    private ParcelFileDescriptor openAlbumArt(String selection, String id) throws FileNotFoundException {
        try (Cursor rows = db.query(AUDIO, new String[]{"_data"}, selection, new String[]{id}, null, null, null)) {
            while (rows.moveToNext()) {
                try {
                    Tag tag = AudioFileIO.read(new File(rows.getString(0))).getTag();
                    Artwork artwork = tag == null ? null : tag.getFirstArtwork();
                    if (artwork == null) {
                        continue;
                    }
                    File art = new File(getContext().getCacheDir(), "albumart_" + rows.getPosition() + "_" + id);
                    try (OutputStream out = new FileOutputStream(art)) {
                        out.write(artwork.getBinaryData());
                    }
                    return ParcelFileDescriptor.open(art, ParcelFileDescriptor.MODE_READ_ONLY);
                } catch (Exception e) {
                    Log.w(TAG, "no album art in " + rows.getString(0) + ": " + e);
                }
            }
        }
        throw new FileNotFoundException("No album art for " + selection + " " + id);
    }

    /** A column of the audio item that the uri ends with the id of. */
    private String stringOf(Uri uri, String column) {
        try (Cursor cursor = db.query(AUDIO, new String[]{column}, "_id=?",
                new String[]{uri.getLastPathSegment()}, null, null, null)) {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }

    private static String tableOf(int match, Uri uri) {
        switch (match) {
            case AUDIO_MEDIA:
            case AUDIO_MEDIA_ID:
            case FILES:
            case FILES_ID:
                return AUDIO;
            case PLAYLISTS_DIR:
            case PLAYLISTS_ID:
                return PLAYLISTS;
            case MEMBERS:
            case MEMBERS_ID:
                return PLAYLIST_MEMBERS;
            default:
                throw new IllegalArgumentException("Unknown uri " + uri);
        }
    }

    /** The selection narrowed to the item, or to the playlist, that the uri names. */
    private static String scopedSelection(int match, String selection) {
        switch (match) {
            case AUDIO_MEDIA_ID:
            case FILES_ID:
            case PLAYLISTS_ID:
                return DatabaseUtils.concatenateWhere(selection, "_id=?");
            case MEMBERS:
                return DatabaseUtils.concatenateWhere(selection, "playlist_id=?");
            case MEMBERS_ID:
                return DatabaseUtils.concatenateWhere(selection, "playlist_id=? AND _id=?");
            default:
                return selection;
        }
    }

    /** The arguments of {@link #scopedSelection}: the ids taken from the uri follow the given ones. */
    private static String[] scopedArgs(int match, Uri uri, String[] selectionArgs) {
        List<String> segments = uri.getPathSegments();
        switch (match) {
            case AUDIO_MEDIA_ID:
            case FILES_ID:
            case PLAYLISTS_ID:
                return DatabaseUtils.appendSelectionArgs(selectionArgs, new String[]{uri.getLastPathSegment()});
            case MEMBERS:
                return DatabaseUtils.appendSelectionArgs(selectionArgs, new String[]{segments.get(3)});
            case MEMBERS_ID:
                return DatabaseUtils.appendSelectionArgs(selectionArgs, new String[]{segments.get(3), segments.get(5)});
            default:
                return selectionArgs;
        }
    }

    private static String tagOr(Tag tag, FieldKey key, String fallback) {
        String value = tag.getFirst(key);
        return value == null || value.trim().isEmpty() ? fallback : value.trim();
    }

    /** The number a tag value starts with ("3/12" gives 3, "1999-05-01" gives 1999), or 0. */
    private static int leadingNumber(String value) {
        int end = 0;
        String trimmed = value == null ? "" : value.trim();
        while (end < trimmed.length() && Character.isDigit(trimmed.charAt(end)) && end < 9) {
            end++;
        }
        return end == 0 ? 0 : Integer.parseInt(trimmed.substring(0, end));
    }

    private static String baseName(String fileName) {
        int dot = fileName.lastIndexOf('.');
        return dot > 0 ? fileName.substring(0, dot) : fileName;
    }

    /** The MIME type of an audio file by its extension, or null for a file that is not audio. */
    private static String mimeTypeOf(String fileName) {
        String extension = fileName.substring(fileName.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
        switch (extension) {
            case "mp3":
                return "audio/mpeg";
            case "m4a":
                return "audio/mp4";
            case "aac":
                return "audio/aac";
            case "flac":
                return "audio/flac";
            case "ogg":
            case "opus":
                return "audio/ogg";
            case "wav":
                return "audio/x-wav";
            case "wma":
                return "audio/x-ms-wma";
            case "amr":
                return "audio/amr";
            default:
                return null;
        }
    }
}
