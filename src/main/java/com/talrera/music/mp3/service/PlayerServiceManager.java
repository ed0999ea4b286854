/*
 * Keeps one static PlaySongService reference behind null-checked static calls, so UI code can
 * control playback, the queue, effects and the sleep timer whether or not a service is bound.
 * bindPlayerService and recreateService start the service and bind it through
 * ServiceConnectionWrapper, which stores the service taken from the LocalBinder in the static
 * field, forwards the event to an optional callback and then unbinds. The queue helpers read
 * getQueue and getCurrentSong and change the queue through the service; playQueue first tries
 * replaceQueueIfSame to reuse a matching queue. File actions (rename, delete, favorites) go
 * through the GreenDAO helper and MediaScanner, or on API 30+ through MediaStore consent requests
 * launched from a ParentActivity.
 */
package com.talrera.music.mp3.service;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.provider.MediaStore;
import android.text.InputType;
import android.util.Log;

import com.talrera.music.mp3.R;
import com.talrera.music.mp3.object.playeritem.JoinSongWithPlayList;
import com.talrera.music.mp3.object.playeritem.Playlist;
import com.talrera.music.mp3.object.playeritem.Song;
import com.talrera.music.mp3.player.atom.ParentActivity;
import com.utility.UtilsLib;

import locale.LocaleHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import app.contextmenu.PendingAction;

import app.effects.AudioEffectController;

import app.util.AppUtils;

import app.storage.MediaScanner;
import app.storage.StorageFileUtils;

/**
 * Every member is static and the shared state lives in the service field, so every caller works
 * with the same service instance.
 */
public class PlayerServiceManager {

    /**
     * Connection callback with an extra onRecreate hook. recreateService calls it after clearing
     * the stale service and before binding again.
     */
    public interface ServiceBindListener extends ServiceConnection {
        void onRecreate();
    }

    /**
     * Set in ServiceConnectionWrapper.onServiceConnected and cleared on disconnect or recreation.
     * While it is null, each wrapper method does nothing or returns a default such as -1, false,
     * 0, null, Song.EMPTY_SONG or an empty list.
     */
    public static PlaySongService service;

    public static int getPosition() {
        return service != null ? service.getPosition() : -1;
    }

    public static void setShakeGesture(boolean enabled) {
        if (service != null) {
            service.setShakeGesture(enabled);
        }
    }

    /**
     * True for index 0 and for any negative index the service reports. False when no service is
     * bound.
     */
    public static boolean isFirstSong() {
        return service != null && service.getCurrentIndex() < 1;
    }

    public static boolean isLastSong() {
        return service != null && service.isLastSong();
    }

    public static boolean isQueueRestored() {
        return service != null && service.isQueueRestored();
    }

    /**
     * Used by the Cancel button. showRenameDialog turns autoDismiss off, so this hides the soft
     * keyboard for the input field and closes the dialog itself.
     */
    private static void hideKeyboardAndDismiss(Context context, MaterialDialog dialog, DialogAction which) {
        UtilsLib.hideKeyboard(context, dialog.getInputEditText());
        dialog.dismiss();
    }

    /**
     * Checks the typed name, then renames unless a file with that name already exists in the same
     * folder. An empty name or one over 50 characters leaves the dialog open and shows a toast; an
     * unchanged name just closes it. Example: originalName "song", extension ".mp3" and input "
     * track " trim to "track", so the target becomes <folder>/track.mp3.
     */
    private static void onRenameConfirmed(Context context, String originalName, String extension, Song song, MaterialDialog dialog, DialogAction which) {
        String newName = dialog.getInputEditText().getText().toString().trim();

        if (newName.isEmpty()) {
            AppUtils.showToastResource(context, R.string.bestplayer_msg_name_empty);
            return;
        }
        if (newName.length() > 50) {
            AppUtils.showToast(context, context.getString(R.string.bestplayer_lbl_alert_name_too_long));
            return;
        }
        if (newName.equals(originalName)) {
            dialog.dismiss();
            return;
        }

        // The extension split off in showRenameDialog is added back, so the user only edits the
        // base name.
        String finalName = newName + extension;
        String filePath = new File(song.data).getParent() + File.separator + finalName;
        boolean exists = new File(filePath).exists();

        if (!exists) {
            try {
                // The file is renamed at once when the song has no SD card files or the context is
                // not a ParentActivity. Otherwise the rename is stored on the activity as a
                // PendingAction and an overlay is added, and that flow does the rename later.
                if (!StorageFileUtils.hasSdCardFiles(context, song) || !(context instanceof ParentActivity)) {
                    renameSong(context, song, finalName, extension);
                } else {
                    ((ParentActivity) context).setFileOpCallback(
                            new PendingAction(PendingAction.ActionType.RENAME, song, finalName, extension));
                    StorageFileUtils.addTransparentOverlay(context);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            AppUtils.showToastResource(context, R.string.bestplayer_msg_name_exist);
        }

        // Reached after a rename attempt and after the duplicate-name toast, so both of these
        // paths close the dialog.
        UtilsLib.hideKeyboard(context, dialog.getInputEditText());
        dialog.dismiss();
    }

    /**
     * Input listener handed to MaterialDialog. It does nothing, so the name is checked only when
     * Change is pressed.
     */
    private static void onRenameTextChanged(MaterialDialog dialog, CharSequence input) {
    }

    /**
     * Starts the service as a foreground service and binds with BIND_AUTO_CREATE. recreateService
     * posts this to a Handler below API 31, so binding runs on a later pass of the looper.
     */
    private static void bindServiceDeferred(Context activity, ServiceBindListener listener) {
        ContextWrapper wrapper = startPlayerService(activity, true);
        ServiceConnectionWrapper conn = new ServiceConnectionWrapper(listener, wrapper);
        wrapper.bindService(
                new Intent().setClass(wrapper, PlaySongService.class),
                conn, Context.BIND_AUTO_CREATE);
    }

    /**
     * Passes the move to the service; the call is dropped when no service is bound.
     */
    public static void moveQueueItem(int from, int to) {
        if (service != null) {
            service.moveQueueItem(from, to);
        }
    }

    /**
     * Picks a random start index in [0, size). An empty list uses index 0. setShuffleModeSilently(1) passes
     * 1 to the service's setShuffleModeSilently before the queue is replaced.
     */
    public static void playShuffled(List<Song> songs, boolean startPlaying) {
        int index = 0;
        if (!songs.isEmpty()) {
            // The Random is seeded from the clock, so each call can pick a new start. Example: 10
            // songs give an index from 0 to 9.
            index = new Random(System.currentTimeMillis()).nextInt(songs.size());
        }
        setShuffleModeSilently(1);
        // resetRepeatOne runs before the queue is loaded, in the same order as in
        // playQueueFromStart.
        resetRepeatOne();
        playQueue(songs, index, startPlaying);
    }

    /**
     * Reuses the current queue when replaceQueueIfSame matches; otherwise opens the new list at
     * play_position. With no service nothing plays: an empty list matches the empty fallback
     * queue, and a non-empty list fails the service check.
     */
    public static void playQueue(List<Song> songs, int play_position, boolean startPlaying) {
        if (!replaceQueueIfSame(songs, play_position, startPlaying) && service != null) {
            service.openQueue(songs, play_position, startPlaying);
        }
    }

    /**
     * Unlike playQueue, this rejects a null or empty list and needs a bound service. It stores
     * shuffle mode 0 and resets repeat-one before the queue is loaded.
     */
    public static void playQueueFromStart(List<Song> songs, int play_position, boolean startPlaying) {
        if (songs == null || songs.size() <= 0) return;
        if (service != null) {
            service.storeShuffleMode(0);
            resetRepeatOne();
            if (!replaceQueueIfSame(songs, play_position, startPlaying)) {
                service.openQueue(songs, play_position, startPlaying);
            }
        }
    }

    public static void pause() {
        if (service != null) {
            service.pause();
        }
    }

    /**
     * Puts the song right after the current index, calling removeSong on it first. A song with the
     * playing song's cursorId is left where it is. An empty queue becomes a one-song queue without
     * starting playback. The toast shows whenever a service is bound.
     */
    public static boolean addToQueue(Song song) {
        if (service != null) {
            if (getQueue().size() > 0) {
                // Comparing cursorId rather than object identity means a separate Song instance
                // for the same media row counts as the current song.
                if (getCurrentSong().cursorId != song.cursorId) {
                    service.removeSong(song);
                    service.addSongAt(getQueuePosition() + 1, song);
                }
            } else {
                List<Song> songs = new ArrayList<>();
                songs.add(song);
                playQueue(songs, 0, false);
            }
            AppUtils.showToastResource(service, R.string.bestplayer_added_title_to_playing_queue);
            return true;
        }
        return false;
    }

    /**
     * Removes the current song from the caller's list, which changes the argument, then removes
     * the remaining songs from the queue and inserts them after the current index. When
     * getCurrentSong is Song.EMPTY_SONG they go in at the current index instead. Example: a real
     * current song at index 3 puts the new songs at 4.
     */
    public static boolean addSongsToQueue(List<Song> songs) {
        if (service != null) {
            if (getQueue().size() > 0) {
                // List.remove matches with equals, so this depends on how Song defines equality.
                songs.remove(getCurrentSong());
                service.removeSongs(songs);
                service.addSongsAt(getQueuePosition() + (getCurrentSong() != Song.EMPTY_SONG ? 1 : 0), songs);
            } else {
                playQueue(songs, 0, false);
            }
            // The toast reads "<added> N <titles>", with N counted after the current song was
            // removed. For exactly one song the text below replaces it.
            StringBuilder message = new StringBuilder()
                    .append(LocaleHelper.getLocalizedContext(service).getString(R.string.bestplayer_added))
                    .append(" ")
                    .append(songs.size())
                    .append(" ")
                    .append(LocaleHelper.getLocalizedContext(service).getString(R.string.bestplayer_added_x_titles_to_playing_queue));
            if (songs.size() == 1) {
                message = new StringBuilder(LocaleHelper.getLocalizedContext(service).getString(R.string.bestplayer_added_title_to_playing_queue));
            }
            AppUtils.showToast(service, message.toString());
            return true;
        }
        return false;
    }

    public static void playNext() {
        if (service != null) {
            service.playNext(true);
        }
    }

    public static void playPrevious() {
        if (service != null) {
            service.playPrevious(true);
        }
    }

    /**
     * Matches on the file path from getData rather than on identity and plays the first match.
     * With no match, playback stays as it is.
     */
    public static void selectSongInQueue(Song song) {
        if (service == null || service.getQueue() == null) return;
        for (int i = 0; i < service.getQueue().size(); i++) {
            if (service.getQueue().get(i).getData().equals(song.getData())) {
                selectQueueItem(i);
                return;
            }
        }
    }

    /**
     * Hands the index to playAtIndexPending on the service; the call is dropped when no service is
     * bound.
     */
    public static void selectQueueItem(int position) {
        if (service != null) service.playAtIndexPending(position);
    }

    public static void removeSongFromPlaylist(Song song, long playListId) {
        if (song == null) {
            return;
        }
        // The database row is removed even when no service is bound; the service is only used as
        // the toast's context.
        app.data.AppLocator.getInstance().getGreenDAOHelper().removeSongOutPlaylist(song.getId(), playListId);
        AppUtils.showToastResource(service, R.string.bestplayer_msg_remove_song_from_playlist);
    }

    public static boolean removeSong(Song song) {
        if (service != null) {
            service.removeSong(song);
            return true;
        }
        return false;
    }

    public static boolean removeSongs(List<Song> songs) {
        if (service != null) {
            service.removeSongs(songs);
            return true;
        }
        return false;
    }

    public static void removeQueueItem(int index) {
        if (service != null) service.removeQueueItem(index);
    }

    /**
     * Splits the file name at its last dot so that only the base name can be edited. Example:
     * "my.song.mp3" gives name "my.song" and extension ".mp3". A name with no dot gets an empty
     * extension, and ".hidden" gives an empty name.
     */
    public static void showRenameDialog(final Context context, final Song song) {
        String fullName = song.getNameFile();
        int dotIndex = fullName.lastIndexOf(".");
        String name;
        String extension;
        if (dotIndex >= 0) {
            name = fullName.substring(0, dotIndex);
            extension = fullName.substring(dotIndex);
        } else {
            name = fullName;
            extension = "";
        }
        final String originalName = name;
        final String finalExtension = extension;

        // autoDismiss(false) keeps the dialog open when onRenameConfirmed rejects a name, so each
        // button closes it itself. cancelable(false) stops the back key or an outside tap from
        // closing it.
        MaterialDialog dialog = new MaterialDialog.Builder(context)
                .title(R.string.bestplayer_rename_song)
                .content(context.getString(R.string.edit_file_name) + " " + fullName)
                .cancelable(false)
                .inputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS)
                .input(context.getString(R.string.bestplayer_lbl_name), name, PlayerServiceManager::onRenameTextChanged)
                .negativeText(R.string.bestplayer_msg_cancel)
                .autoDismiss(false)
                .onNegative((dialog1, which) -> PlayerServiceManager.hideKeyboardAndDismiss(context, dialog1, which))
                .positiveText(R.string.bestplayer_lbl_change)
                .onPositive((dialog2, which) -> PlayerServiceManager.onRenameConfirmed(context, originalName, finalExtension, song, dialog2, which))
                .build();
        dialog.show();
    }

    /**
     * Returns whether a service was there to take the call.
     */
    public static boolean resetRepeatOne() {
        if (service != null) {
            service.resetRepeatOne();
            return true;
        }
        return false;
    }

    public static void play() {
        if (service != null) service.play();
    }

    /**
     * Rebinds only when there is no service or the service reports that it is destroyed. The old
     * reference goes to PlaySongService.instance and the field is cleared before onRecreate runs,
     * so the listener sees isServiceRunning() as false. On API 31+ it binds at once and any
     * exception is ignored; below that it posts bindServiceDeferred to a Handler on the calling
     * thread's looper.
     */
    public static void recreateService(final Context activity, final ServiceBindListener serviceConnection) {
        if (service != null && !service.isDestroyed()) {
            return;
        }
        Log.d("MusicPlayer", "recreate service");
        PlaySongService.instance = service;
        service = null;

        if (serviceConnection != null) {
            serviceConnection.onRecreate();
        }

        if (Build.VERSION.SDK_INT >= 31) {
            try {
                ContextWrapper wrapper = startPlayerService(activity, true);
                ServiceConnectionWrapper conn = new ServiceConnectionWrapper(serviceConnection, wrapper);
                wrapper.bindService(
                        new Intent().setClass(wrapper, PlaySongService.class),
                        conn, Context.BIND_AUTO_CREATE);
            } catch (Exception e) {
            }
        } else {
            final Handler handler = new Handler();
            handler.post(() -> bindServiceDeferred(activity, serviceConnection));
        }
    }

    /**
     * Creates the favorites playlist the first time it is needed. It then adds a join row only
     * when the song is not already in that playlist, with a different toast for each outcome.
     */
    public static void addToFavorites(Song song) {
        if (song == null) {
            return;
        }
        Playlist playlist = app.data.AppLocator.getInstance().getGreenDAOHelper().getFavoritesPlaylist();
        if (playlist == null) {
            app.data.AppLocator.getInstance().getGreenDAOHelper().saveFavoritesPlaylist();
            playlist = app.data.AppLocator.getInstance().getGreenDAOHelper().getFavoritesPlaylist();
        }

        if (!app.data.AppLocator.getInstance().getGreenDAOHelper().isExistSongInPlayList(song.getId(), playlist.getId())) {
            JoinSongWithPlayList join = new JoinSongWithPlayList();
            join.setPlaylistId(playlist.getId());
            join.setSongId(song.getId());
            app.data.AppLocator.getInstance().getGreenDAOHelper().saveJoin(join, true);
            AppUtils.showToastResource(service, R.string.bestplayer_msg_added_song_to_favorite);
        } else {
            AppUtils.showToastResource(service, R.string.bestplayer_msg_song_exist_in_playlist);
        }
    }

    public static void seekBy(int mSeekBy) {
        if (service != null) service.seekBy(mSeekBy);
    }

    /**
     * With a live service nothing is bound: the callback's onServiceConnected is posted with null
     * name and binder, so callbacks get null arguments on this path. Otherwise the service is
     * started and bound. A handle comes back only when bindService returns true, and null in every
     * other case, including the live-service path.
     */
    public static ServiceHandle bindPlayerService(Context activity, final ServiceConnection serviceConnection) {
        ServiceHandle handle = null;
        if (service != null && !service.isDestroyed()) {
            if (serviceConnection != null) {
                final Handler handler = new Handler();
                handler.post(() -> notifyConnected(serviceConnection));
            }
        } else {
            Log.d("MusicPlayer", "service is not exist. create service");
            service = null;
            ContextWrapper wrapper = startPlayerService(activity, true);
            ServiceConnectionWrapper conn = new ServiceConnectionWrapper(serviceConnection, wrapper);
            if (wrapper.bindService(
                    new Intent().setClass(wrapper, PlaySongService.class),
                    conn, Context.BIND_AUTO_CREATE)) {
                Log.d("MusicPlayer", "call bindService return true");
                handle = new ServiceHandle(wrapper);
            }
        }
        return handle;
    }

    /**
     * Returns the service's result, or -1 when no service is bound.
     */
    public static int seekTo(int position) {
        return service != null ? service.seekTo(position) : -1;
    }

    /**
     * Like the other boolean wrappers, the result only says whether a service was bound to take
     * the call.
     */
    public static boolean clearQueue() {
        if (service != null) {
            service.clearQueue();
            return true;
        }
        return false;
    }

    public static boolean setShuffleModeSilently(int repeatMode) {
        if (service != null) {
            service.setShuffleModeSilently(repeatMode);
            return true;
        }
        return false;
    }

    /**
     * Returns null when no service is bound; getAudioEffects does the same.
     */
    public static AudioEffectController recreateAudioEffects() {
        return service != null ? service.recreateAudioEffects() : null;
    }

    public static void setSpeed(float speed) {
        if (service != null) service.setPlaybackSpeed(speed);
    }

    public static boolean toggleRepeatMode() {
        if (service != null) {
            service.toggleRepeatMode();
            return true;
        }
        return false;
    }

    public static void scheduleSleepTimer(long seekTime) {
        if (service != null) service.scheduleSleepTimer(seekTime);
    }

    /**
     * On API 30+ this launches a MediaStore delete request, and the toast here only reports a
     * failure to launch it. Below API 30 the file is deleted on an AsyncTask.
     */
    public static void deleteSong(final Context context, Song song) {
        if (Build.VERSION.SDK_INT >= 30) {
            List<Song> songs = new ArrayList<>();
            songs.add(song);
            boolean success = requestDeleteSongs(context, songs);
            if (!success) {
                AppUtils.showToastResource(context, R.string.bestplayer_msg_delete_failed);
            }
        } else {
            new AsyncTask<Void, Integer, Boolean>() {
                @Override
                protected Boolean doInBackground(Void... voidArr) {
                    try {
                        // The database row and the queue entry are removed only after the file is
                        // deleted. Any exception counts as a failure.
                        boolean deleted = MediaScanner.deleteFile(context, song.getData());
                        if (deleted) {
                            app.data.AppLocator.getInstance().getGreenDAOHelper().deleteSong(song);
                            PlayerServiceManager.removeSong(song);
                            return true;
                        }
                        return false;
                    } catch (Exception e) {
                        return false;
                    }
                }

                @Override
                protected void onPostExecute(Boolean success) {
                    if (success) {
                        AppUtils.showToastResource(context, R.string.bestplayer_msg_delete_ok);
                    } else {
                        AppUtils.showToastResource(context, R.string.bestplayer_msg_delete_failed);
                    }
                }
            }.execute();
        }
    }

    /**
     * When the activity is embedded in a parent activity, the parent is wrapped, so the service is
     * started and bound from that context. On API 26+ with startAsForeground it calls
     * startForegroundService; all three callers here pass true.
     */
    private static ContextWrapper startPlayerService(Context context, boolean startAsForeground) {
        ContextWrapper wrapper;
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            Activity parent = activity.getParent();
            if (parent != null) {
                wrapper = new ContextWrapper(parent);
            } else {
                wrapper = new ContextWrapper(activity);
            }
        } else {
            wrapper = new ContextWrapper(context);
        }
        if (Build.VERSION.SDK_INT >= 26 && startAsForeground) {
            wrapper.startForegroundService(new Intent(wrapper, PlaySongService.class));
        } else {
            wrapper.startService(new Intent(wrapper, PlaySongService.class));
        }
        return wrapper;
    }

    public static void releaseAudioEffects() {
        if (service != null) service.releaseAudioEffects();
    }

    /**
     * On API 30+ the rename goes through a MediaStore write request and finishes elsewhere. Below
     * that the file is renamed here, and on success the database row and the service's copies of
     * the song are updated.
     */
    public static void renameSong(Context context, Song song, String newName, String extension) {
        if (Build.VERSION.SDK_INT >= 30) {
            requestRenameSong(context, song, newName);
            return;
        }
        boolean success = MediaScanner.renameSongFile(context, song, newName, extension);
        if (success) {
            app.data.AppLocator.getInstance().getGreenDAOHelper().updateSong(song);
            List<Song> songs = new ArrayList<>();
            songs.add(song);
            updateSongs(songs);
            AppUtils.showToastResource(context, R.string.bestplayer_msg_rename_ok);
        } else {
            AppUtils.showToastResource(context, R.string.bestplayer_msg_rename_failed);
        }
    }

    /**
     * Builds one content URI per song from its cursorId in the external audio collection and asks
     * the system to confirm the deletion. The result comes back to the activity with request code
     * 2255. Returns true once the request is launched, not once files are gone. A context that is
     * not a ParentActivity returns false.
     */
    public static boolean requestDeleteSongs(Context context, List<Song> songs) {
        if (context instanceof ParentActivity) {
            ParentActivity activity = (ParentActivity) context;
            List<Uri> uris = new ArrayList<>();
            for (Song song : songs) {
                long id = song.getCursorId();
                Uri uri = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, id);
                uris.add(uri);
            }
            try {
                // Stored before the launch so the songs are available when the result comes back.
                ParentActivity.currentSongs = songs;
                PendingIntent intent = MediaStore.createDeleteRequest(activity.getContentResolver(), uris);
                activity.startIntentSenderForResult(intent.getIntentSender(),
                        2255, null, 0, 0, 0);
                return true;
            } catch (Exception e) {
                return false;
            }
        }
        return false;
    }

    public static boolean toggleShuffle() {
        if (service != null) {
            service.toggleShuffle();
            return true;
        }
        return false;
    }

    /**
     * Asks for write access to the one song's URI. The song, the URI and the new name are kept on
     * ParentActivity so the rename can finish when the result for request code 2233 arrives. When
     * called from onRenameConfirmed, newName already includes the extension. A failure to launch,
     * or a context that is not a ParentActivity, shows the rename-failed toast.
     */
    private static void requestRenameSong(Context context, Song song, String newName) {
        if (context instanceof ParentActivity) {
            ParentActivity activity = (ParentActivity) context;
            long id = song.getCursorId();
            Uri collection = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
            List<Uri> uris = new ArrayList<>();
            Uri rangeUri = ContentUris.withAppendedId(collection, id);
            uris.add(rangeUri);
            PendingIntent intent = MediaStore.createWriteRequest(activity.getContentResolver(), uris);
            try {
                ParentActivity.currentSong = song;
                ParentActivity.currentUri = rangeUri;
                ParentActivity.currentFileName = newName;
                activity.startIntentSenderForResult(intent.getIntentSender(),
                        2233, null, 0, 0, 0);
            } catch (Exception e) {
                AppUtils.showToastResource(context, R.string.bestplayer_msg_rename_failed);
            }
        } else {
            AppUtils.showToastResource(context, R.string.bestplayer_msg_rename_failed);
        }
    }

    // Returns true when the playing queue already holds the same song objects, restarting it at the given position.
    private static boolean replaceQueueIfSame(List<Song> songs, int play_position, boolean startPlaying) {
        // Checks against the original queue order and compares with !=, so equal but separate Song
        // instances count as different. Example: passing the same list again matches, and only
        // rebuildQueue runs. Two empty lists also match, so true comes back even when no service
        // is bound.
        List<Song> queue = getOriginalQueue();
        if (queue.size() == songs.size()) {
            boolean same = true;
            for (int i = 0; i < queue.size(); i++) {
                if (queue.get(i) != songs.get(i)) {
                    same = false;
                    break;
                }
            }
            if (same) {
                if (service != null) {
                    service.rebuildQueue(play_position, startPlaying);
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Calls removeSong on the song and then appends it to the end of the queue. The playing song,
     * matched by cursorId, is refused with a toast. getCurrentSong returns Song.EMPTY_SONG when no
     * service is bound, so this check is safe to run before the service test.
     */
    public static boolean enqueueSong(Song song) {
        if (song.cursorId == getCurrentSong().cursorId) {
            AppUtils.showToastResource(service, R.string.bestplayer_msg_cannot_enqueue_the_playing_song);
            return false;
        }
        if (service != null) {
            if (getQueue().size() > 0) {
                service.removeSong(song);
                service.addSong(song);
            } else {
                ArrayList<Song> songs = new ArrayList<>();
                songs.add(song);
                playQueue(songs, 0, false);
            }
            AppUtils.showToastResource(service, R.string.bestplayer_added_title_to_playing_queue);
            return true;
        }
        return false;
    }

    /**
     * Removes the current song from the argument list, which changes it, then appends the rest.
     * Returns false when nothing is left or no service is bound. The toast text is built the same
     * way as in addSongsToQueue.
     */
    public static boolean enqueueSongs(List<Song> songs) {
        boolean success = false;
        if (songs.contains(getCurrentSong())) {
            songs.remove(getCurrentSong());
        }
        if (songs.size() > 0 && service != null) {
            if (getQueue().size() > 0) {
                service.removeSongs(songs);
                service.addSongs(songs);
            } else {
                playQueue(songs, 0, false);
            }
            StringBuilder message = new StringBuilder()
                    .append(LocaleHelper.getLocalizedContext(service).getString(R.string.bestplayer_added))
                    .append(" ")
                    .append(songs.size())
                    .append(" ")
                    .append(LocaleHelper.getLocalizedContext(service).getString(R.string.bestplayer_added_x_titles_to_playing_queue));
            if (songs.size() == 1) {
                message = new StringBuilder(LocaleHelper.getLocalizedContext(service).getString(R.string.bestplayer_added_title_to_playing_queue));
            }
            AppUtils.showToast(service, message.toString());
            success = true;
        }
        return success;
    }

    /**
     * Passes the changed songs to the service so its copies are refreshed; renameSong calls this
     * after a direct rename.
     */
    public static void updateSongs(List<Song> songs) {
        if (service != null) service.updateSongs(songs);
    }

    public static AudioEffectController getAudioEffects() {
        return service != null ? service.getAudioEffects() : null;
    }

    /**
     * Returns Song.EMPTY_SONG rather than null, so callers can compare against that constant.
     */
    public static Song getCurrentSong() {
        return service != null ? service.getCurrentSong() : Song.EMPTY_SONG;
    }

    /**
     * Falls back to 1.0f when no service is bound.
     */
    public static float getPlaybackSpeed() {
        return service != null ? service.getPlaybackSpeed() : 1.0f;
    }

    /**
     * When no service is bound, each call returns a new empty list, so nothing added to it is
     * kept.
     */
    public static List<Song> getOriginalQueue() {
        return service != null ? service.getOriginalQueue() : new ArrayList<>();
    }

    public static List<Song> getQueue() {
        return service != null ? service.getQueue() : new ArrayList<>();
    }

    public static int getQueuePosition() {
        return service != null ? service.getCurrentIndex() : -1;
    }

    public static int getDisplayIndex() {
        return service != null ? service.getDisplayIndex() : -1;
    }

    public static int getRepeatMode() {
        return service != null ? service.getRepeatMode() : 0;
    }

    public static int getShuffleMode() {
        return service != null ? service.getShuffleMode() : 0;
    }

    public static int getDuration() {
        return service != null ? service.getDuration() : -1;
    }

    public static boolean isServiceRunning() {
        return service != null && !service.isDestroyed();
    }

    public static boolean isPlaying() {
        return service != null && service.isPlaying();
    }

    /**
     * Stores the bound service in the static field, forwards events to the optional callback and
     * then unbinds at once. Because startPlayerService also started the service, unbinding does
     * not stop it, and the static field keeps the reference.
     */
    public static final class ServiceConnectionWrapper implements ServiceConnection {
        private ServiceConnection callback;
        private Context context;

        public ServiceConnectionWrapper(ServiceConnection callback, Context context) {
            this.callback = callback;
            this.context = context;
        }

        @Override
        public void onServiceConnected(ComponentName class_name, IBinder service) {
            Log.d("MusicPlayer", "music play remote onServiceConnected");
            // The cast assumes the binder is PlaySongService's LocalBinder from this process.
            PlayerServiceManager.service = ((PlaySongService.LocalBinder) service).getService();
            if (callback != null) {
                callback.onServiceConnected(class_name, service);
            }
            // Unbinds with the same context that bound, which Context.unbindService requires.
            context.unbindService(this);
        }

        @Override
        public void onServiceDisconnected(ComponentName class_name) {
            if (callback != null) {
                callback.onServiceDisconnected(class_name);
            }
            // Cleared after the callback runs, so the callback still sees the old service.
            PlayerServiceManager.service = null;
        }
    }

    /**
     * Holds the ContextWrapper that bindPlayerService used to start and bind the service.
     */
    public static final class ServiceHandle {
        public ContextWrapper wrapper;

        public ServiceHandle(ContextWrapper wrapper) {
            this.wrapper = wrapper;
        }
    }

    /**
     * Empty hook; it does nothing with the handle.
     */
    public static void onServiceHandleReady(ServiceHandle handle) {
    }

    /**
     * Reports a connection for a service that is already live, passing null for both the name and
     * the binder.
     */
    private static void notifyConnected(ServiceConnection conn) {
        conn.onServiceConnected(null, null);
    }

}
