/*
 * Builds the song library from MediaStore and the filesystem and reports progress and results to a
 * ScanCallback. startScan pairs a MediaStore query, which also records parent folders and saves
 * songs through the GreenDAO helper, with a database pass that deletes songs whose files are gone.
 * Both run on an io thread, and the song list is delivered on the main thread. rescanMusic instead
 * pairs the same query with a recursive walk of primary external storage and the SD card. Walked
 * paths not already known are handed to the media scanner, and when there are any it falls through
 * to startScan. The scanning flag, the static scanCompleted flag and dbHelper are shared across
 * these paths.
 */
package app.contextmenu;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.os.Environment;
import android.provider.MediaStore;

import com.talrera.music.mp3.object.data.db.GreenDAOHelper;
import com.talrera.music.mp3.object.playeritem.Folder;
import com.talrera.music.mp3.object.playeritem.Song;
import com.utility.DebugLog;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.audio.AudioHeader;

import app.data.AppLocator;
import app.storage.StorageFileUtils;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class MusicScanner {

    /**
     * Static, so it is shared by every instance. finishScan sets it after any scan, successful or
     * failed, and nothing here resets it.
     */
    public static boolean scanCompleted = false;
    private final Context context;
    private final ScanCallback listener;
    private GreenDAOHelper dbHelper;

    /**
     * Only startScan sets it true, so it stays false during a rescan until that rescan falls
     * through to startScan.
     */
    private volatile boolean scanning = false;

    public MusicScanner(Context context, ScanCallback listener) {
        this.context = context;
        this.listener = listener;
        // init(context) must run before getGreenDAOHelper so the helper exists when this scanner
        // uses it.
        AppLocator locator = AppLocator.getInstance();
        locator.init(context);
        this.dbHelper = locator.getGreenDAOHelper();
    }

    public void startScan() {
        scanning = true;
        DebugLog.loge("Start");

        if (listener != null) {
            listener.onScanStart();
        }

        Observable<List<Song>> songsObservable = createSongsObservable();
        Observable<Boolean> deleteSongsObservable = createDeleteObservable();

        // zip waits for one item from each source, so songs reach onScanFinished only after the
        // delete pass has also emitted; its Boolean is dropped. If queryAllSongs returns null, the
        // RxJava 2 emitter turns it into an error that lands in onScanFailed.
        Observable.zip(songsObservable, deleteSongsObservable, (songs, aBoolean) -> songs)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onScanFinished, this::onScanFailed);
    }

    private void onScanFinished(List list) {
        finishScan(list);
    }

    /**
     * A failure is reported to the listener as an empty list, the same as an empty library.
     */
    private void onScanFailed(Throwable throwable) {
        try {
            finishScan(new ArrayList<>());
        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }

    /**
     * The flags are updated before the listener runs. If the listener throws, it is called again
     * with an empty list, and an exception from that second call propagates to the caller.
     */
    protected void finishScan(List<Song> songs) {
        DebugLog.loge("End");
        scanning = false;
        scanCompleted = true;

        try {
            if (listener != null) {
                listener.onScanComplete(songs);
            }
        } catch (Exception e) {
            DebugLog.loge(e);
            if (listener != null) {
                listener.onScanComplete(new ArrayList<>());
            }
        }

    }

    /**
     * Always emits true once the delete finishes; the value only paces the zip.
     */
    private Observable<Boolean> createDeleteObservable() {
        return Observable.create(subscriber -> {
            dbHelper.scanAndDeleteSongsDoestNotExist();
            if (!subscriber.isDisposed()) {
                subscriber.onNext(true);
                subscriber.onComplete();
            }
        });
    }

    private Observable<List<Song>> createSongsObservable() {
        return Observable.create(subscriber -> {
            List<Song> songs = queryAllSongs();
            if (!subscriber.isDisposed()) {
                subscriber.onNext(songs);
                subscriber.onComplete();
            }
        });
    }

    /**
     * Errors while walking are logged, and the paths gathered before the error are still emitted.
     */
    private Observable<List<String>> createPathsObservable() {
        return Observable.create(subscriber -> {
            List<String> paths = new ArrayList<>();
            try {
                final File sdcardDir = Environment.getExternalStorageDirectory();
                String sdCardPath = StorageFileUtils.getSdCardPath(context);
                scanDirectory(sdcardDir, paths);
                if (sdCardPath != null && !sdCardPath.isEmpty()) {
                    File sdCardDir = new File(sdCardPath);
                    scanDirectory(sdCardDir, paths);
                }
            } catch (Exception e) {
                DebugLog.loge(e);
            }
            if (!subscriber.isDisposed()) {
                subscriber.onNext(paths);
                subscriber.onComplete();
            }
        });
    }

    /**
     * Returns null only for a null context. Otherwise it returns every song built from MediaStore
     * rows whose files exist, even if later saving fails.
     */
    private List<Song> queryAllSongs() {
        if (context == null) return null;
        ContentResolver musicResolver = context.getContentResolver();
        List<Song> songs = new ArrayList<>();
        HashMap<String, Folder> currentFolders = dbHelper.getAllFolder();
        try {
            String[] projection = new String[]{
                    MediaStore.Audio.Media._ID,
                    MediaStore.Audio.Media.TITLE,
                    MediaStore.Audio.Media.TRACK,
                    MediaStore.Audio.Media.YEAR,
                    MediaStore.Audio.Media.DURATION,
                    MediaStore.Audio.Media.DATA,
                    MediaStore.Audio.Media.DATE_ADDED,
                    MediaStore.Audio.Media.ALBUM_ID,
                    MediaStore.Audio.Media.ALBUM,
                    MediaStore.Audio.Media.ARTIST_ID,
                    MediaStore.Audio.Media.ARTIST
            };
            // With no selection, every audio row in external storage is returned. The getters
            // below read by position, so they must follow the projection order 0 to 10.
            Cursor musicCursor = musicResolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                    projection,
                    null,
                    null,
                    null);
            DebugLog.loge("Start");

            if(musicCursor != null) {
                List<String> excludedFolders = FolderExclusions.getExcludedFolders(context);
                for (musicCursor.moveToFirst(); !musicCursor.isAfterLast(); musicCursor.moveToNext()) {
                    try {
                        int idColumn = musicCursor.getInt(0);
                        String songName = musicCursor.getString(1);
                        int track = musicCursor.getInt(2);
                        int year = musicCursor.getInt(3);
                        long duration = musicCursor.getLong(4);
                        String data = musicCursor.getString(5);
                        long dateAdded = musicCursor.getLong(6);
                        long albumId = musicCursor.getLong(7);
                        String albumName = musicCursor.getString(8);
                        int artistIdColumn = musicCursor.getInt(9);
                        String artist = musicCursor.getString(10);
                        File file = new File(data);
                        // Rows whose file no longer exists are skipped, so they are neither saved
                        // nor used to mark a folder.
                        if (!file.exists()) {
                            DebugLog.loge("Path not exist: " + data);
                            continue;
                        }

                        try {
                            if(StorageFileUtils.isOnSdCard(context, data)) {
                                String fileName = file.getName();
                                // For example, "song.mp3" gives "song". A name with no dot makes
                                // lastIndexOf return -1 and substring throw; the outer catch then
                                // keeps the MediaStore title.
                                songName = fileName.substring(0, file.getName().lastIndexOf("."));
                            }
                            if(duration <= 0) {
                                try {
                                    AudioFile audioFile = AudioFileIO.read(file);
                                    AudioHeader audioHeader = audioFile.getAudioHeader();
                                    // The header length is in seconds, so 215 becomes 215000 ms.
                                    // If reading fails, the MediaStore value of zero or less
                                    // stays.
                                    duration = audioHeader.getTrackLength() * 1000;
                                } catch (Exception e) {
                                    // keep the MediaStore duration
                                }
                            }
                        } catch (Exception e) {
                            // keep the MediaStore title and duration
                        }

                        if(albumName == null)
                            albumName = "<unknown>";
                        if(artist == null)
                            artist = "<unknown>";


                        Song song = new Song(idColumn, songName, track, year, duration, data, dateAdded,
                                albumId, albumName, artistIdColumn, artist);
                        try {
                            File songFile = new File(data);
                            File parentFolder = songFile.getParentFile();
                            // The parent path must equal a stored exclusion string exactly.
                            // Excluded songs are still added and saved, only flagged.
                            if (excludedFolders.contains(parentFolder.getPath()))
                                song.setExclude(true);
                            Folder parent = currentFolders.get(parentFolder.getPath());
                            if(parent == null) {
                                // New folders are saved and cached by path before their id is
                                // copied to the song, so later songs in the same folder reuse this
                                // object.
                                parent = new Folder(parentFolder.getName(), parentFolder.getPath(), parentFolder.lastModified());
                                dbHelper.saveFolder(parent);
                                currentFolders.put(parent.getPath(), parent);
                            }
                            // Marks the folder as holding a song so the cleanup loop below keeps
                            // it.
                            parent.setHasSong(true);

                            song.setFolderId(parent.getId());
                        } catch (Exception e) {
                            // ignore
                        }
                        // Also reached when folder handling threw, so such a song is added without
                        // a folder id or exclusion flag.
                        songs.add(song);
                    } catch (Exception exception) {
                        // skip this row
                    }
                }
                musicCursor.close();
            }

            // Any folder whose flag is false after the loop is removed from the database.
            for (Folder folder: currentFolders.values()) {
                if(!folder.isHasSong()) {
                    dbHelper.removeFolderRecord(folder);
                }
            }

            dbHelper.saveSongs(songs);
        } catch (Exception e) {
            DebugLog.loge(e);
        }
        return songs;
    }

    public boolean isScanning() {
        return scanning;
    }

    /**
     * Start rescan for new file and without delete db files
     */
    public void rescanMusic() {
        DebugLog.loge("Start");

        if (listener != null) {
            listener.onScanStart();
        }

        // Like startScan, but the filesystem walk replaces the delete pass, and scanNewFiles
        // combines both results on the io thread.
        Observable<List<Song>> songsObservable = createSongsObservable();
        Observable<List<String>> pathsObservable = createPathsObservable();

        Observable.zip(songsObservable, pathsObservable, (songs, paths) -> scanNewFiles(songs, paths))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onRescanFinished, this::onRescanFailed);
    }

    private void onRescanFinished(List paths) {
        DebugLog.loge("End Scan - shouldRescanMusic: " + (paths == null));
        // An empty result means new files went to the media scanner, or the library is empty, so a
        // full startScan runs to pick them up. Otherwise the existing songs are delivered.
        if (paths.isEmpty()) {
            startScan();
        } else {
            finishScan(paths);
        }
    }

    private void onRescanFailed(Throwable throwable) {
        try {
            finishScan(new ArrayList<>());
        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }

    /**
     * Compares walked paths to Song.getData strings exactly. For example, known "/m/a.mp3" plus
     * walked "/m/a.mp3" and "/m/b.mp3" leaves only "/m/b.mp3" as new. That path is scanned and an
     * empty list is returned.
     */
    private List scanNewFiles(List songs, List<String> paths) {
        boolean shouldRescanMusic = false;
        if (songs != null) {
            HashSet<String> originalPaths = new HashSet<>(songs.size());
            for (int i = 0; i < songs.size(); i++) {
                Song song = (Song) songs.get(i);
                originalPaths.add(song.getData());
            }
            ArrayList<String> newPaths = new ArrayList<>();
            for (int i = 0; i < paths.size(); i++) {
                if (!originalPaths.contains(paths.get(i))) {
                    DebugLog.logd("tellAndroidAboutFile:\n" + paths.get(i));
                    newPaths.add(paths.get(i));
                }
            }
            if (newPaths.size() > 0) {
                String[] pathsArray = newPaths.toArray(new String[0]);
                String[] mimeTypes = new String[pathsArray.length];
                for (int i = 0; i < mimeTypes.length; i++) {
                    mimeTypes[i] = "audio/*";
                }
                // Waits until the media scanner reports every path, so the full scan sees them.
                final CountDownLatch scanLatch = new CountDownLatch(pathsArray.length);
                // The callback fires once per path and counts the latch down. await blocks this io
                // thread until all paths report; an interrupt restores the flag and continues.
                MediaScannerConnection.scanFile(context, pathsArray, mimeTypes, (path, uri) -> scanLatch.countDown());
                try {
                    scanLatch.await();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                shouldRescanMusic = true;
            }
        }

        // Returning an empty list is the signal onRescanFinished reads as "run a full scan".
        if (songs != null && !shouldRescanMusic)
            return songs;
        else
            return new ArrayList();
    }

    /**
     * The work happens inside the filter: listFiles calls acceptFile for each entry, which
     * recurses into subdirectories and appends audio paths. The array listFiles returns is
     * ignored.
     */
    public void scanDirectory(final File directory, final List<String> paths) {

        if (context instanceof Activity) {
            ((Activity) context).runOnUiThread(() -> notifyDirectoryScanned(directory));
        }

        final FilenameFilter filter = (dir, filename) -> acceptFile(paths, dir, filename);

        try {
            directory.listFiles(filter);
        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }

    private boolean acceptFile(List<String> paths, File dir, String filename) {
        final StringBuilder pathnameTo = new StringBuilder();
        pathnameTo.append(dir.getAbsolutePath());
        pathnameTo.append("/");
        pathnameTo.append(filename);
        // Skips unreadable or hidden directories, any path with a segment starting with a dot,
        // anything under or named Android, and directories that isNoMediaDir rejects. For example,
        // "/storage/emulated/0/Android/data/x" contains "/Android/" and is skipped.
        if (dir.canRead() && !dir.isHidden() && !pathnameTo.toString().contains("/.")
                && !pathnameTo.toString().contains("/Android/")
                && !pathnameTo.toString().endsWith("/Android") && !isNoMediaDir(dir)) {
            final File file = new File(dir, filename);
            if (file.isDirectory()) {
                scanDirectory(file, paths);
            } else {
                // Lowercased only for the extension check; the stored path keeps its original
                // case.
                filename = filename.toLowerCase();
                if (StorageFileUtils.isAudioFileName(filename)) {
                    paths.add(file.getPath());

                    if (context instanceof Activity) {
                        ((Activity) context).runOnUiThread(() -> notifyFileFound(file));
                    }
                }
            }
            // The return value only decides what goes into the ignored listFiles array.
            return true;
        }
        return false;
    }

    private void notifyFileFound(File file) {
        if (listener != null) {
            listener.onFileScanned(file.getPath());
        }
    }

    private void notifyDirectoryScanned(File directory) {
        if (listener != null) {
            listener.onFileScanned(directory.getAbsolutePath());
        }
    }

    /**
     * A directory counts as no-media if its name starts with a dot or it holds a ".nomedia" file.
     * Any exception yields false.
     */
    public boolean isNoMediaDir(File dir) {
        try {
            if (dir.getName().startsWith(".")) {
                return true;
            }
            File file = new File(dir, ".nomedia");
            if (file.exists()) {
                return true;
            }
            return false;
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * onFileScanned receives both directory and audio file paths. onScanStart is called on the
     * caller's thread, and onScanComplete on the main thread.
     */
    public interface ScanCallback {
        void onScanStart();

        void onFileScanned(String path);

        void onScanComplete(List<Song> songs);
    }
}
