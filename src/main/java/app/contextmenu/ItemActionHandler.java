/*
 * Runs the context-menu actions for Album, Artist, Playlist and Folder items: delete, rename,
 * play, queue, shuffle, favorite, exclude, share and add to playlist. handleAction is the entry
 * point. DELETE and RENAME open a dialog whose positive button either calls deleteItem or
 * renameItem, or stores a PendingAction on the ParentActivity for SD-card files. Every other
 * action gathers the item's songs and passes them to performSongAction. Database and file work
 * runs on an RxJava io thread, and results come back on the main thread, where a progress
 * indicator is dismissed and a toast is shown.
 */
package app.contextmenu;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.InputType;

import androidx.core.content.ContextCompat;

import app.data.AppLocator;
import app.events.BusEvent;
import app.events.EventType;
import app.preferences.PlayerPreferences;
import app.smartplaylist.FavoriteSongsProvider;
import app.smartplaylist.RecentSongsSource;
import app.storage.FileResult;
import app.storage.MediaScanner;
import app.storage.StorageFileUtils;
import app.util.AppUtils;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.talrera.music.mp3.R;
import com.talrera.music.mp3.object.playeritem.Album;
import com.talrera.music.mp3.object.playeritem.Artist;
import com.talrera.music.mp3.object.playeritem.Folder;
import com.talrera.music.mp3.object.playeritem.JoinSongWithPlayList;
import com.talrera.music.mp3.object.playeritem.Playlist;
import com.talrera.music.mp3.object.playeritem.Song;
import com.talrera.music.mp3.player.atom.ParentActivity;
import com.talrera.music.mp3.player.listsong.add2list.AddSong2PlaylistActivity;
import com.talrera.music.mp3.service.PlayerServiceManager;
import com.utility.DebugLog;
import com.utility.UtilsLib;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ItemActionHandler{
    private final Context context;
    /**
     * Set only by showProgressDialog and cleared by dismissProgressDialog; only the rename flow
     * uses it, while the delete flows use the ParentActivity's own progress UI.
     */
    MaterialDialog progressDialog;

    private final WriteSettingsHelper writeSettingsHelper;

    public ItemActionHandler(Context context) {
        this.context = context;
        this.writeSettingsHelper = new WriteSettingsHelper(context);
    }

    /**
     * On API 30 and above, an Album, Artist or Folder is deleted by collecting its songs and
     * passing them to PlayerServiceManager.requestDeleteSongs. A Playlist on any API level, and
     * every type below API 30, is deleted through deleteItemInBackground instead.
     */
    public void deleteItem(Object item) {
        // ── Android 11+ : gửi yêu cầu xóa toàn bộ bài hát của Album / Artist / Folder ──
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R
                && (item instanceof Album || item instanceof Artist || item instanceof Folder)) {
            List<Song> songs;
            if (item instanceof Album)       songs = AppLocator.getInstance().getGreenDAOHelper().getAllSongInAlbum(((Album)item).getAlbumName());
            else if (item instanceof Artist) songs = AppLocator.getInstance().getGreenDAOHelper().getAllSongInArtist(((Artist)item).getArtistName());
            else                             songs = AppLocator.getInstance().getGreenDAOHelper().getAllSongInFolder(((Folder)item).getId());

            // A null or empty song list ends the call silently, with no request and no toast.
            if (songs != null && !songs.isEmpty()) {
                // The folder is parked in the static ParentActivity.currentFolder while the delete
                // request is pending, and it is cleared again when the request could not be
                // started.
                if (item instanceof Folder) ParentActivity.currentFolder = (Folder) item;
                if (!PlayerServiceManager.requestDeleteSongs(context, songs)) {
                    AppUtils.showToastResource(context, R.string.bestplayer_msg_delete_failed);
                    ParentActivity.currentFolder = null;
                }
            }
            return;
        }

        // ── Android 10 trở xuống hoặc Playlist: xóa background ─────────────────
        if (context != null && context instanceof ParentActivity) {
            ((ParentActivity) context).showProgress(context.getString(R.string.bestplayer_lbl_please_wait));
        }
        // deleteItemInBackground emits exactly one Boolean and then completes, so onDeleteFinished
        // runs once on the main thread and hides the progress shown just above.
        Observable.<Boolean>create(e -> deleteItemInBackground(item, e))
                  .subscribeOn(Schedulers.io())
                  .observeOn(AndroidSchedulers.mainThread())
                  .subscribe(this::onDeleteFinished);
    }

    private void onDeleteFinished(Boolean ok) {
        if (context != null && context instanceof ParentActivity)
            ((ParentActivity) context).dismissProgressDialog();
        if (ok) AppUtils.showToastResource(context, R.string.bestplayer_msg_delete_ok);
        else    AppUtils.showToastResource(context, R.string.bestplayer_msg_delete_failed);
    }

    /**
     * Chooses the DAO delete call by runtime type; an object that is none of the four types emits
     * true without deleting anything.
     */
    private static void deleteItemInBackground(Object item, ObservableEmitter emitter) {
        boolean ok = true;
        if (item instanceof Album)        ok = AppLocator.getInstance().getGreenDAOHelper().deleteAlbum(((Album)item).getAlbumName());
        else if (item instanceof Artist)  ok = AppLocator.getInstance().getGreenDAOHelper().deleteArtist(((Artist)item).getArtistName());
        else if (item instanceof Playlist) ok = AppLocator.getInstance().getGreenDAOHelper().deletePlayList((Playlist)item);
        else if (item instanceof Folder)  ok = AppLocator.getInstance().getGreenDAOHelper().deleteFolder((Folder)item);
        emitter.onNext(ok);
        emitter.onComplete();
    }

    /**
     * Mirrors deleteItem for a plain song list: API 30 and above goes through the system delete
     * request with no progress UI, and older versions delete on the io thread.
     */
    public void deleteSongs(List<Song> songs) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            if (!PlayerServiceManager.requestDeleteSongs(context, songs))
                AppUtils.showToastResource(context, R.string.bestplayer_msg_delete_failed);
            return;
        }
        // ── Android 10 trở xuống: xóa background ─────────────────
        if (context != null && context instanceof ParentActivity) {
            ((ParentActivity) context).showProgress(context.getString(R.string.bestplayer_lbl_please_wait));
        }
        Observable.<Boolean>create(e -> deleteSongsInBackground(songs, e))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onDeleteSongsFinished);
    }

    private void onDeleteSongsFinished(Boolean ok) {
        if (context != null && context instanceof ParentActivity)
            ((ParentActivity) context).dismissProgressDialog();
        if (ok) AppUtils.showToastResource(context, R.string.bestplayer_msg_delete_ok);
        else    AppUtils.showToastResource(context, R.string.bestplayer_msg_delete_failed);
    }

    private static void deleteSongsInBackground(List songs, ObservableEmitter emitter) {
        emitter.onNext(AppLocator.getInstance().getGreenDAOHelper().deleteSongs(songs, true));
        emitter.onComplete();
    }

    /**
     * A new playlist name that already exists is rejected before any dialog or thread starts; the
     * other types are not checked for clashes.
     */
    public void renameItem(Object item, String name) {
        if (item instanceof Playlist) {
            if (AppLocator.getInstance().getGreenDAOHelper().getPlaylistByName(name) != null) {
                AppUtils.showToastResource(context, R.string.bestplayer_msg_name_exist);
                return;
            }
        }
        showProgressDialog();
        Observable.<Boolean>create(e -> renameItemInBackground(item, name, e))
                  .subscribeOn(Schedulers.io())
                  .observeOn(AndroidSchedulers.mainThread())
                  .subscribe(this::onRenameFinished);
    }

    /**
     * Album and Artist renames rewrite that field on each of their songs; a Playlist is renamed in
     * place and saved; a Folder is renamed on disk first.
     */
    private void renameItemInBackground(Object item, String name, ObservableEmitter emitter) {
        boolean ok = true;
        if (item instanceof Album) {
            ok = renameAlbumSongs((Album) item, name);
        } else if (item instanceof Artist) {
            ok = renameArtistSongs((Artist) item, name);
        } else if (item instanceof Playlist) {
            Playlist p = (Playlist) item;
            p.setPlaylistName(name);
            ok = AppLocator.getInstance().getGreenDAOHelper().updatePlayList(p, true);
        } else if (item instanceof Folder) {
            ok = renameFolder((Folder) item, name);
        }
        emitter.onNext(ok);
        emitter.onComplete();
    }

    private void onRenameFinished(Boolean ok) {
        dismissProgressDialog();
        if (ok) AppUtils.showToastResource(context, R.string.bestplayer_msg_rename_ok);
        else    AppUtils.showToastResource(context, R.string.bestplayer_msg_rename_failed);
    }

    /**
     * Returns true even when the album is null or has no songs, so the user sees the success toast
     * in both cases.
     */
    private boolean renameAlbumSongs(Album a, String name) {
        if (a == null) return true;
        List<Song> songs = AppLocator.getInstance().getGreenDAOHelper().getAllSongInAlbum(a.getAlbumName());
        if (songs != null && !songs.isEmpty()) {
            List<Song> updated = new ArrayList<>();
            for (Song s : songs) { s.setAlbumName(name); updated.add(s); }
            AppLocator.getInstance().getGreenDAOHelper().updateSongs(updated);
        }
        return true;
    }

    private boolean renameArtistSongs(Artist a, String name) {
        if (a == null) return true;
        List<Song> songs = AppLocator.getInstance().getGreenDAOHelper().getAllSongInArtist(a.getArtistName());
        if (songs != null && !songs.isEmpty()) {
            List<Song> updated = new ArrayList<>();
            for (Song s : songs) { s.setArtistName(name); updated.add(s); }
            AppLocator.getInstance().getGreenDAOHelper().updateSongs(updated);
        }
        return true;
    }

    private boolean renameFolder(Folder folder, String newName) {
        if (folder == null) return false;
        // Keeps everything up to and including the last slash and appends the new name. For
        // example, "/sdcard/Music/Old" with "New" gives "/sdcard/Music/New"; a path with no slash
        // gives just "New".
        String newPath = folder.getPath().substring(0, folder.getPath().lastIndexOf("/") + 1) + newName;
        FileResult result = StorageFileUtils.renameFile(context, newName, folder.getPath());
        // The folder and its songs are changed only after the disk rename succeeds; on failure the
        // database is untouched and false is returned.
        if (result.isSuccess()) {
            folder.setName(newName);
            folder.setPath(newPath);
            List<Song> songs = folder.getSongList();
            if (songs == null || songs.isEmpty()) {
                AppLocator.getInstance().getGreenDAOHelper().updateFolder(folder);
                return true;
            }
            for (Song s : songs) {
                // Each song's data path is rebuilt from the new folder path and its file name,
                // then rescanned so the media store sees the moved file.
                s.setData(newPath + File.separator + s.getNameFile());
                MediaScanner.scanSong(context, s);
            }
            // The database and the player service are updated after the loop, so they receive the
            // songs with their new paths.
            AppLocator.getInstance().getGreenDAOHelper().updateFolder(folder);
            AppLocator.getInstance().getGreenDAOHelper().updateSongs(songs);
            PlayerServiceManager.updateSongs(songs);
        }
        return result.isSuccess();
    }

    /**
     * DELETE and RENAME are handled by dialogs for every type before the type dispatch; an item of
     * any other type ignores the remaining actions.
     */
    public void handleAction(Object item, MenuAction action) {
        if (action == MenuAction.DELETE) { showDeleteDialog(item); return; }
        if (action == MenuAction.RENAME) { showRenameDialog(item); return; }
        if      (item instanceof Album)    handleAlbumAction((Album) item, action);
        else if (item instanceof Artist)   handleArtistAction((Artist) item, action);
        else if (item instanceof Playlist) handlePlaylistAction((Playlist) item, action);
        else if (item instanceof Folder)   handleFolderAction((Folder) item, action);
    }

    /**
     * ADD_TO_PLAY_LIST only opens the picker with the album name as an extra. Every other action
     * loads the album's songs on the io thread, sorted by the album-detail sort preferences.
     */
    private void handleAlbumAction(Album a, MenuAction action) {
        if (action == MenuAction.ADD_TO_PLAY_LIST) {
            Intent i = new Intent(context, AddSong2PlaylistActivity.class);
            i.putExtra("ALBUM_NAME", a.getAlbumName());
            context.startActivity(i);
            return;
        }
        Observable.<List<Song>>create(e -> loadAlbumSongs(a, e))
                  .subscribeOn(Schedulers.io())
                  .observeOn(AndroidSchedulers.mainThread())
                  .subscribe(songs -> handleLoadedSongs(action, songs), ItemActionHandler::logLoadError);
    }

    private void loadAlbumSongs(Album a, ObservableEmitter emitter) {
        try {
            List<Song> songs = AppLocator.getInstance().getGreenDAOHelper().getSongListInAlbum(
                    a.getAlbumName(),
                    PlayerPreferences.getAlbumDetailSortBy(context),
                    PlayerPreferences.isAlbumDetailSortAscending(context));
            // A null result becomes an empty list, so performSongAction can call isEmpty without a
            // null check.
            emitter.onNext(songs != null ? songs : new ArrayList<>());
        } catch (Exception e) { emitter.onError(e); }
        emitter.onComplete();
    }

    private void handleLoadedSongs(MenuAction action, List songs) {
        if (songs != null) performSongAction(songs, action, "");
    }

    /**
     * Same pattern as handleAlbumAction, keyed by artist name and using the artist-detail sort
     * preferences.
     */
    private void handleArtistAction(Artist a, MenuAction action) {
        if (action == MenuAction.ADD_TO_PLAY_LIST) {
            Intent i = new Intent(context, AddSong2PlaylistActivity.class);
            i.putExtra("ARTIST_NAME", a.getArtistName());
            context.startActivity(i);
            return;
        }
        Observable.<List<Song>>create(e -> loadArtistSongs(a, e))
                  .subscribeOn(Schedulers.io())
                  .observeOn(AndroidSchedulers.mainThread())
                  .subscribe(songs -> handleArtistSongs(action, songs), ItemActionHandler::logArtistError);
    }

    private void loadArtistSongs(Artist a, ObservableEmitter emitter) {
        try {
            List<Song> songs = AppLocator.getInstance().getGreenDAOHelper().getSongListOfArtist(
                    a.getArtistName(),
                    PlayerPreferences.getArtistDetailSortBy(context),
                    PlayerPreferences.isArtistDetailSortAscending(context));
            emitter.onNext(songs != null ? songs : new ArrayList<>());
        } catch (Exception e) { emitter.onError(e); }
        emitter.onComplete();
    }

    private void handleArtistSongs(MenuAction action, List songs) {
        if (songs != null) performSongAction(songs, action, "");
    }

    /**
     * Unlike album and artist, playlist songs are read on the calling thread.
     */
    private void handlePlaylistAction(Playlist p, MenuAction action) {
        if (action == MenuAction.ADD_TO_PLAY_LIST) {
            Intent i = new Intent(context, AddSong2PlaylistActivity.class);
            i.putExtra("PLAYLIST_ID", p.getId());
            context.startActivity(i);
            return;
        }
        p.resetSongList();
        List songs;
        // The ids -1, -2 and -3 are routed to the history list, FavoriteSongsProvider and
        // RecentSongsSource respectively. Any other id is loaded from the database with the
        // playlist's own sort, or becomes an empty list when getSongList is null.
        if      (p.getId() == -1L) songs = AppLocator.getInstance().getGreenDAOHelper().getSongListInHistory(
                PlayerPreferences.getSongSortBy(context), PlayerPreferences.isSongSortAscending(context));
        else if (p.getId() == -2L) songs = FavoriteSongsProvider.getSongs(context);
        else if (p.getId() == -3L) songs = RecentSongsSource.getSongs(context);
        else                       songs = p.getSongList() != null
                ? AppLocator.getInstance().getGreenDAOHelper().getSongListOfPlaylist(p.getId(), p.getSortTypeEnum(), p.isSortAsc()) : new ArrayList<>();
        performSongAction(songs, action, p.getShowedPlaylistName());
    }

    /**
     * A folder whose getSongList is null does nothing for these actions and shows no message.
     */
    private void handleFolderAction(Folder f, MenuAction action) {
        if (action == MenuAction.ADD_TO_PLAY_LIST) {
            Intent i = new Intent(context, AddSong2PlaylistActivity.class);
            i.putExtra("FOLDER_ID", f.getId());
            context.startActivity(i);
            return;
        }
        if (f.getSongList() != null) {
            List songs = AppLocator.getInstance().getGreenDAOHelper().getSongListInFolder(f.getId(),
                    PlayerPreferences.getSongSortBy(context),
                    PlayerPreferences.isSongSortAscending(context));
            performSongAction(songs, action, "");
        }
    }

    /**
     * Only PLAY guards against an empty list, with a toast; the other actions receive the list as
     * it is, even when empty. Actions not listed here are ignored.
     */
    private void performSongAction(List<Song> songs, MenuAction action, String name) {
        if (!songs.isEmpty()) { Song firstSong = songs.get(0); }
        if (action == MenuAction.PLAY) {
            if (songs.isEmpty()) {
                AppUtils.showToastResource(context, R.string.bestplayer_s_no_song_to_play);
            } else {
                // Starts playback from index 0 of the list in the order it was loaded.
                PlayerServiceManager.playQueueFromStart(songs, 0, true);
            }
        } else if (action == MenuAction.PLAY_NEXT) {
            PlayerServiceManager.addSongsToQueue(songs);
        } else if (action == MenuAction.ADD_TO_QUEUE) {
            PlayerServiceManager.enqueueSongs(songs);
        } else if (action == MenuAction.SHUFFLE_ALL) {
            PlayerServiceManager.playShuffled(songs, true);
        } else if (action == MenuAction.ADD_TO_FAVORITES) {
            addToFavorites(songs);
        } else if (action == MenuAction.EXCLUDE) {
            AppLocator.getInstance().getGreenDAOHelper().excludeSongs(songs, false);
        } else if (action == MenuAction.SHARE) {
            AppUtils.shareSongs(context, songs);
        }
    }

    private void addToFavorites(List<Song> songs) {
        Observable.<Boolean>create(e -> saveSongsToFavorites(songs, e))
                  .subscribeOn(Schedulers.io())
                  .observeOn(AndroidSchedulers.mainThread())
                  .subscribe(this::onAddedToPlaylist, ItemActionHandler::logFavoritesError);
    }

    private void onAddedToPlaylist(Boolean ok) {
        AppUtils.showToastResource(context, R.string.bestplayer_msg_add_song_to_playlist_ok);
    }

    /**
     * Creates the favorites playlist if it is missing and then fetches it again to get its id. A
     * song already in the playlist is skipped, so repeated calls add no duplicates.
     */
    private static void saveSongsToFavorites(List songs, ObservableEmitter emitter) {
        try {
            Playlist fav = AppLocator.getInstance().getGreenDAOHelper().getFavoritesPlaylist();
            if (fav == null) {
                AppLocator.getInstance().getGreenDAOHelper().saveFavoritesPlaylist();
                fav = AppLocator.getInstance().getGreenDAOHelper().getFavoritesPlaylist();
            }
            if (songs != null && !songs.isEmpty()) {
                for (Song s : (List<Song>) songs) {
                    if (!AppLocator.getInstance().getGreenDAOHelper().isExistSongInPlayList(s.getId(), fav.getId())) {
                        JoinSongWithPlayList j = new JoinSongWithPlayList();
                        j.setPlaylistId(fav.getId());
                        j.setSongId(s.getId());
                        AppLocator.getInstance().getGreenDAOHelper().saveJoin(j, true);
                    }
                }
                // One PLAYLIST_CHANGED event carrying the favorites id is posted per batch, and
                // only when at least one song was given.
                BusEvent event = new BusEvent(EventType.PLAYLIST_CHANGED);
                event.setPlaylistId(fav.getId());
                EventBus.getDefault().post(event);
            }
            // Emits true even for an empty list, so the success toast appears whenever no
            // exception was thrown.
            emitter.onNext(true);
        } catch (Exception e) {
            e.printStackTrace();
            emitter.onError(e);
        }
        emitter.onComplete();
    }

    /**
     * The item's name becomes the dialog title and a type-specific confirmation becomes the
     * message; other types get empty strings.
     */
    private void showDeleteDialog(Object item) {
        String title = "", message = "";
        if      (item instanceof Album)    { message = context.getString(R.string.bestplayer_confirm_delete_album);    title = ((Album)item).getAlbumName(); }
        else if (item instanceof Artist)   { message = context.getString(R.string.bestplayer_confirm_delete_artist);   title = ((Artist)item).getArtistName(); }
        else if (item instanceof Playlist) { message = context.getString(R.string.bestplayer_confirm_delete_playlist); title = ((Playlist)item).getPlaylistName(); }
        else if (item instanceof Folder)   { message = context.getString(R.string.bestplayer_confirm_delete_folder);   title = ((Folder)item).getName(); }

        new MaterialDialog.Builder(context)
                .title(title)
                .content(message)
                .negativeText(R.string.bestplayer_msg_cancel)
                .positiveText(R.string.bestplayer_mi_delete)
                .onPositive((dialog, which) -> onDeleteConfirmed(item, dialog, which))
                .build().show();
    }

    /**
     * Below API 30, items with SD-card files are not deleted here. Instead a DELETE PendingAction
     * is stored on the activity and a transparent overlay is added; if the context is not a
     * ParentActivity, nothing happens.
     */
    private void onDeleteConfirmed(Object item, MaterialDialog d, DialogAction a) {
        // ── Android 10 trở xuống, file trên thẻ SD: lưu thao tác để thực hiện sau ───────────────
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R
                && StorageFileUtils.hasSdCardFiles(context, item)) {
            if (context instanceof ParentActivity) {
                ((ParentActivity) context).setFileOpCallback(
                        new PendingAction(PendingAction.ActionType.DELETE, item));
                StorageFileUtils.addTransparentOverlay(context);
            }
            return;
        }
        // ── Android 11+ hoặc internal storage: xóa trực tiếp ────
        deleteItem(item);
    }

    private static void logLoadError(Throwable e) {
        DebugLog.loge(e.getMessage());
    }
    private static void logArtistError(Throwable e) {
        DebugLog.loge(e.getMessage());
    }
    private static void logFavoritesError(Throwable e) {
        DebugLog.loge(e.getMessage());
    }

    /**
     * The input is prefilled with the current name; a Playlist uses its shown name rather than its
     * stored name.
     */
    private void showRenameDialog(Object item) {
        String title = "", name = "";
        if      (item instanceof Album)    { title = context.getString(R.string.bestplayer_lbl_rename_album);   name = ((Album)item).getAlbumName(); }
        else if (item instanceof Artist)   { title = context.getString(R.string.bestplayer_lbl_rename_artist);  name = ((Artist)item).getArtistName(); }
        else if (item instanceof Playlist) { title = context.getString(R.string.bestplayer_rename_playlist);    name = ((Playlist)item).getShowedPlaylistName(); }
        else if (item instanceof Folder)   { title = context.getString(R.string.bestplayer_lbl_rename_folder);  name = ((Folder)item).getName(); }

        // Captured so that an unchanged name can close the dialog without starting any work.
        final String originalName = name;
        new MaterialDialog.Builder(context)
                .title(title)
                .cancelable(false)
                .inputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES)
                .input(context.getString(R.string.bestplayer_lbl_name), name,
                   new MaterialDialog.InputCallback() {
                       @Override
                       public void onInput(MaterialDialog dialog, CharSequence input) {}
                   })
                .negativeText(R.string.bestplayer_msg_cancel)
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction action) {
                        UtilsLib.hideKeyboard(context, dialog.getInputEditText());
                        dialog.dismiss();
                    }
                })
                .autoDismiss(false)
                .positiveText(R.string.bestplayer_lbl_change)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction action) {
                        // Input is trimmed, so a name made only of spaces counts as empty.
                        String newName = dialog.getInputEditText().getText().toString().trim();
                        if (newName.isEmpty()) {
                            AppUtils.showToastResource(context, R.string.bestplayer_msg_name_empty);
                            return;
                        }
                        if (newName.equals(originalName)) { dialog.dismiss(); return; }

                        // A Folder with SD-card files is deferred as a RENAME PendingAction on
                        // every API level, unlike delete, which defers only below API 30.
                        if (item instanceof Folder && StorageFileUtils.hasSdCardFiles(context, item)) {
                            if (context instanceof ParentActivity) {
                                ((ParentActivity) context).setFileOpCallback(
                                        new PendingAction(PendingAction.ActionType.RENAME, item, newName));
                                StorageFileUtils.addTransparentOverlay(context);
                            }
                        } else {
                            renameItem(item, newName);
                        }
                        UtilsLib.hideKeyboard(context, dialog.getInputEditText());
                        dialog.dismiss();
                    }
                })
                .build().show();
    }

    private void dismissProgressDialog() {
        // Nulls the field after dismissing, so the next showProgressDialog builds a fresh dialog.
        if (progressDialog != null && progressDialog.isShowing()) { progressDialog.dismiss(); progressDialog = null; }
    }

    private void showProgressDialog() {
        // At most one dialog is shown at a time; a second call while one is visible is ignored.
        if (progressDialog != null && progressDialog.isShowing()) return;
        progressDialog = new MaterialDialog.Builder(context)
                .content(R.string.bestplayer_lbl_please_wait)
                .widgetColor(ContextCompat.getColor(context, R.color.green_common))
                .progress(true, 100)
                .build();
        progressDialog.show();
    }
}
