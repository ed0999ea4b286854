/*
 * Loads playlists from the local database into PlaylistView, filters them by a debounced search
 * query, and on a first run can import playlists from two content providers. reloadPlaylists is
 * the central path: EventBus events call it, it refreshes the cached playlists field, and it
 * either shows the full list or reruns the current search. Search text flows through searchSubject
 * into search, which filters the cache on an io thread and shows results on the main thread only
 * if their query is still current. Imports go getPlaylists, mergePlaylists, savePlaylists,
 * copyPlaylists, saveSongsToPlaylist, and end by posting PLAYLIST_LIST_CHANGED, which brings
 * control back to reloadPlaylists.
 */
package app.playlist;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.talrera.music.mp3.object.data.db.GreenDAOHelper;
import com.talrera.music.mp3.object.playeritem.JoinSongWithPlayList;
import com.talrera.music.mp3.object.playeritem.Playlist;
import com.talrera.music.mp3.object.playeritem.Song;
import com.talrera.music.mp3.object.playeritem.sorttype.SongSort;
import com.utility.DebugLog;
import com.utility.UtilsLib;

import app.base.BasePresenter;
import app.contextmenu.MusicScanner;
import app.events.BusEvent;
import app.events.EventType;
import app.data.AppLocator;
import app.preferences.PlayerPreferences;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.PublishSubject;

public class PlaylistPresenter extends BasePresenter<PlaylistView> {
    
    /**
     * Used for the preference flags and for every content resolver query; held for the presenter's
     * whole lifetime.
     */
    private Context context;
    
    
    //Database implement
    private GreenDAOHelper dbHelper;
    
    /**
     * Last list loaded by reloadPlaylists; search filters this cached list instead of querying the
     * database again. It is written on the thread that reloads and read by filterPlaylists on an
     * io thread.
     */
    private List<Playlist> playlists;
    /**
     * Receives raw search text from submitSearch; created and subscribed once, by setupSearch in
     * the constructor.
     */
    private PublishSubject<String> searchSubject;
    /**
     * Query last accepted by the debounced pipeline; empty means no filter. It is used both to
     * reapply the filter after a reload and to discard results of superseded queries.
     */
    private String searchQuery = "";


    public PlaylistPresenter(Context context) {
        this.context = context;
        // The helper is fetched from AppLocator once here; copyPlaylists and saveSongsToPlaylist
        // look it up from AppLocator again instead of using this field.
        dbHelper = AppLocator.getInstance().getGreenDAOHelper();
        setupSearch();
        // Paired with the unregister call in detachView.
        EventBus.getDefault().register(this);
    }

    /**
     * Does nothing without an attached view. Otherwise it may first run the one-time import, then
     * loads playlists with the stored sort field, direction and smart-playlist visibility,
     * attaches avatar songs, and shows them through the active search.
     */
    public void reloadPlaylists(){

        if (getView() == null){
            return;
        }
        
        // The auto-import runs at most once: it needs both preference flags unset and
        // MusicScanner.scanCompleted true, and the run flag is set straight away, so later reloads
        // skip this block even when nothing ends up imported.
        if (!PlayerPreferences.isImportedGooglePlaylist(context) && !PlayerPreferences.isRunImportGoogleAuto(context) && MusicScanner.scanCompleted){
            PlayerPreferences.setRunImportGoogleAuto(context);
            List<Playlist> currentUserPlaylists = dbHelper.getPlaylistQuickly();
            // Only a user with no playlists in the database gets an import; otherwise the imported
            // flag stays unset, but the run flag set above already blocks any retry.
            if (currentUserPlaylists == null || currentUserPlaylists.size() == 0){
                PlayerPreferences.setImportedGooglePlaylist(context, true);
                // getPlaylists queries both content providers synchronously on the current thread;
                // when the reload comes from onMessageEvent that is the main thread.
                List<Playlist> googlePlaylists = getPlaylists();
                if (googlePlaylists == null || googlePlaylists.size() == 0){
                    // do nothing
                }
                else{
                    // Returns early because savePlaylists works asynchronously. Its completion
                    // posts PLAYLIST_LIST_CHANGED, onMessageEvent calls reloadPlaylists again, and
                    // that second pass, with the flags now set, loads the imported rows from the
                    // database.
                    savePlaylists(googlePlaylists, false);
                    return;
                }
            }
        }
        
        // Sort field, direction and smart-playlist visibility all come from PlayerPreferences, so
        // a PLAYLIST_SORT event needs nothing more than this reload.
        List<Playlist> allPlaylist = dbHelper.getPlaylistList(PlayerPreferences.getPlaylistSortBy(context), PlayerPreferences.isPlaylistSortAscending(context), PlayerPreferences.isSmartPlaylistShow(context));
        if (allPlaylist != null && !allPlaylist.isEmpty()){
            // Every reload runs one extra database query per playlist to fetch its avatar songs; a
            // null or empty result skips the loop.
            for (Playlist playlist : allPlaylist){
                playlist.resetSongList();
                playlist.setSongAvatar(dbHelper.getASongListOfPlaylist(playlist.getId()));
            }
        }
        
        // The cache is replaced before any search below, so filterPlaylists sees the fresh list; a
        // null from the database is stored as is and filters to an empty list.
        playlists = allPlaylist;
        String currentQuery = searchQuery;
        // With an active query the fresh list is not shown directly; search refilters it, and
        // onSearchResult shows the result because its query still equals searchQuery.
        if (currentQuery.isEmpty()){
            ((PlaylistView)getView()).showPlaylists(allPlaylist);
        }
        else {
            search(currentQuery);
        }
    }

    /**
     * Can be called on every keystroke; only the last text after 300 ms without new input reaches
     * onSearchTextChanged.
     */
    public void submitSearch(String query){
        searchSubject.onNext(query);
    }

    private void setupSearch(){
        searchSubject = PublishSubject.create();
        // debounce drops any query followed by another within 300 ms, so typing r, ro, roc quickly
        // delivers only roc; the accepted query is then handled on the main thread.
        searchSubject.debounce(300, TimeUnit.MILLISECONDS).
                subscribeOn(Schedulers.io()).
                observeOn(AndroidSchedulers.mainThread()).
                subscribe(this::onSearchTextChanged);
    }

    /**
     * Records the accepted query before searching, so onSearchResult can compare its result
     * against it.
     */
    private void onSearchTextChanged(String query){
        searchQuery = query;
        search(query);
    }

    /**
     * Each call starts an independent filter on an io thread, so results may arrive out of order;
     * onSearchResult and onSearchError ignore any result whose query is no longer searchQuery.
     */
    private void search(String query){
        Observable.create((ObservableEmitter<List<Playlist>> emitter) ->
                filterPlaylists(query, emitter)).
                subscribeOn(Schedulers.io()).
                observeOn(AndroidSchedulers.mainThread()).
                subscribe(
                        foundGenres -> onSearchResult(query, foundGenres),
                        error -> onSearchError(query, error)
                );
    }

    /**
     * Lower-cases both sides and matches when the displayed name contains the query, testing the
     * name both after UtilsLib.removeAccents and unchanged. An empty query matches every playlist,
     * since every string contains the empty string. A null or empty cache gives an empty list.
     */
    private void filterPlaylists(String query, ObservableEmitter<List<Playlist>> emitter){
        List<Playlist> filteredList = new ArrayList<>();

        if (playlists != null && !playlists.isEmpty()) {
            for (Playlist playlist : playlists) {
                if (UtilsLib.removeAccents(playlist.getShowedPlaylistName()).toLowerCase().contains(query.toLowerCase()) ||
                        playlist.getShowedPlaylistName().toLowerCase().contains(query.toLowerCase()))
                    filteredList.add(playlist);
            }
        }

        // Emits nothing once the subscriber is disposed; the single onNext is all that the
        // subscriber in search consumes.
        if (!emitter.isDisposed()) {
            emitter.onNext(filteredList);
        }
    }

    /**
     * Drops results of a superseded query, for example a slow result for ro that arrives after
     * searchQuery became roc, and any result that arrives after the view has detached.
     */
    private void onSearchResult(String query, List<Playlist> foundPlaylists){
        if (getView() != null && query.equals(searchQuery)) {
            ((PlaylistView)getView()).showPlaylists(foundPlaylists);
        }
    }

    @SuppressWarnings({"UnusedParameters", "unused"})
    private void onSearchError(String query, Throwable error){
        DebugLog.loge(error.getMessage());
        try {
            if (getView() != null && query.equals(searchQuery)) {
                ((PlaylistView)getView()).showPlaylists(new ArrayList<>());
            }
        }
        catch (Exception e){
            DebugLog.loge(e);
        }
    }

    @Override
    public void detachView() {
        super.detachView();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Delivered on the main thread. Five event types trigger a full reload; COVER_PLAYLIST_CHANGED
     * only asks the view to refresh the cover of the playlist whose id the event carries.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(BusEvent busEvent) {
        if(busEvent.getType() == EventType.PLAYLIST_CHANGED
            || busEvent.getType() == EventType.SONG_DELETED
            || busEvent.getType() == EventType.PLAYLIST_LIST_CHANGED
            || busEvent.getType() == EventType.PLAYLIST_SORT
            || busEvent.getType() == EventType.SONG_LIST_CHANGED
                ){
            reloadPlaylists();
        }
        else if(busEvent.getType() == EventType.COVER_PLAYLIST_CHANGED){
            getView().updateCover(busEvent.getPlaylistId());
        }
        
    }

    public List<Playlist> getPlaylists() {
        // Có bao nhiêu phương pháp lấy list playlist thì combine tất cả lại
        List<Playlist> googleList = queryMusicPlaylists();
        // The external provider's results go in as list1 and the MediaStore results as list2, so
        // on a name clash the MediaStore playlist is kept.
        List<Playlist> androidList = queryMediaStorePlaylists();
        return mergePlaylists(googleList, androidList);
    }
    
    /**
     * If one list is null or empty, the other is returned as is, so null comes back when both are
     * null or empty. Otherwise list2 goes in first: repeats inside list2 are renamed name__2 up to
     * name__11, and one with no free suffix is dropped. list1 entries are added only under unused
     * names, so a list1 playlist that matches a name is dropped, not renamed. Example: list2
     * [Rock, Rock] and list1 [Rock, Pop] give [Rock, Rock__2, Pop].
     */
    private List<Playlist> mergePlaylists(List<Playlist> list1, List<Playlist> list2){
        if (list1 == null || list1.isEmpty()){
            return list2;
        }
        if (list2 == null || list2.isEmpty()){
            return list1;
        }
        
        int totalCount = list1.size() + list2.size();
        List<Playlist> finalList = new ArrayList<>(totalCount);
        // Holds every name already placed in finalList, generated suffix names included, so later
        // entries cannot collide with them.
        Set<String> hashSet = new HashSet<>(totalCount);
        for (Playlist playlist : list2){
            String newPlaylistName = playlist.getPlaylistName();
            if (hashSet.contains(newPlaylistName)){
                int viTriCanDat = 2;
                boolean viTriTrung = true;
                boolean timThayViTri = false;
                // Tries the suffixes 2 through 11, ten attempts at most, before giving up on this
                // playlist.
                while (viTriTrung && viTriCanDat < 12){
                    newPlaylistName = playlist.getPlaylistName() + "__"+viTriCanDat;
                    viTriTrung = hashSet.contains(newPlaylistName);
                    if (!viTriTrung){
                        timThayViTri = true;
                        break;
                    }
                    viTriCanDat++;
                }
                
                if (timThayViTri){
                    // The name is changed on the incoming playlist object itself, so callers
                    // holding list2 see the renamed playlist.
                    playlist.setPlaylistName(newPlaylistName);
                    hashSet.add(newPlaylistName);
                    finalList.add(playlist);
                }
                
            }
            else{
                hashSet.add(newPlaylistName);
                finalList.add(playlist);
            }
            
            
        }
        
        for (Playlist playlist : list1){
            String newPlaylistName = playlist.getPlaylistName();
            if (!hashSet.contains(newPlaylistName)){
                hashSet.add(newPlaylistName);
                finalList.add(playlist);
            }
        }
        
        return finalList;
    }

    /**
     * Reads playlists from a hard-coded external music content provider in two phases: the id and
     * name of every playlist, then each playlist's members. Any exception in phase one, including
     * a missing provider, is swallowed and leaves the list empty or partial.
     */
    public List<Playlist> queryMusicPlaylists() {
        Uri uri = Uri.parse("content://com.google.android.music.MusicContent/playlists");
        List<Playlist> cursorPlaylists = new ArrayList<>();
        Cursor cursor = null;

        try {
            String[] projection = new String[]{"_id", "playlist_name"};
            cursor = context.getContentResolver().query(uri, projection, null, null, null);

            if (cursor != null) {
                while (cursor.moveToNext()) {
                    long playlistId = cursor.getLong(0);
                    String name = cursor.getString(1);
                    // Created and modified times are the query time, not values from the provider;
                    // the sort type is MANUAL and the track count starts at 0 until members are
                    // read.
                    Playlist playlist = new Playlist(playlistId, name, false, System.currentTimeMillis(), System.currentTimeMillis(), SongSort.MANUAL.getId());
                    playlist.setNoOfTracks(0);
                    cursorPlaylists.add(playlist);
                }
            }
        } catch (Exception e) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        
        // With no playlists read, the member phase is skipped.
        if (cursorPlaylists.isEmpty()){
            return cursorPlaylists;
        }

        List<Playlist> result = new ArrayList<>();
        // Each playlist's member query has its own try block, so a failure drops only that
        // playlist and the loop moves on to the next one.
        for (Playlist playlist : cursorPlaylists) {
            Cursor memberCursor = null;
            try {
                Uri memberUri = Uri.parse("content://com.google.android.music.MusicContent/playlists/" +
                        playlist.getId() + "/members");
                String[] memberProjection = new String[]{"SourceId"};

                memberCursor = context.getContentResolver().query(memberUri, memberProjection, null, null, null);

                if (memberCursor != null) {
                    
                    List<JoinSongWithPlayList> songIds = new ArrayList<>();
                    while (memberCursor.moveToNext()) {
                        long songId = memberCursor.getLong(0);
                        // The song id of each join is the provider's SourceId, which
                        // saveSongsToPlaylist later maps to a local song; the last argument is 0
                        // here, whereas queryMediaStorePlaylists passes PLAY_ORDER.
                        JoinSongWithPlayList joinSongWithPlayList = new JoinSongWithPlayList(null, songId, 0L, 0);
                        songIds.add(joinSongWithPlayList);
                    }
                    // Playlists without members are left out. Collection stops once 30 playlists
                    // with songs are found, and the early return from inside try still runs
                    // finally, so the cursor is closed.
                    if (songIds.size() > 0){
                        playlist.setListSongIds(songIds);
                        playlist.setNoOfTracks(songIds.size());
                        result.add(playlist);
                        if (result.size() >= 30){
                            return result;
                        }
                    }
                }
            } catch (Exception e) {
            } finally {
                if (memberCursor != null) {
                    try {
                        memberCursor.close();
                    } catch (Exception ignored) {
                    }
                }
            }
        }

        return result;
    }

    
    /**
     * Same two-phase read as queryMusicPlaylists, against MediaStore's external audio playlists,
     * with the same swallowing of failures, the same skipping of empty playlists and the same cap
     * of 30.
     */
    public List<Playlist> queryMediaStorePlaylists() { 
        Uri uri = MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI;
        List<Playlist> cursorPlaylists = new ArrayList<>();
        Cursor cursor = null;

        try {
            String[] projection = new String[]{
                    MediaStore.Audio.Playlists._ID,
                    MediaStore.Audio.Playlists.NAME
            };

            cursor = context.getContentResolver().query(uri, projection, null, null, null);

            if (cursor != null) {
                while (cursor.moveToNext()) {
                    long playlistId = cursor.getLong(0);
                    String name = cursor.getString(1);
                    Playlist playlist = new Playlist(playlistId, name, false, System.currentTimeMillis(), System.currentTimeMillis(), SongSort.MANUAL.getId());
                    playlist.setNoOfTracks(0);
                    cursorPlaylists.add(playlist);
                }
            }
        } catch (Exception e) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        if (cursorPlaylists.isEmpty()){
            return cursorPlaylists;
        }
        
        // cho từng playlist, lấy list song
        List<Playlist> result = new ArrayList<>();
        for (Playlist playlist : cursorPlaylists) {
            Cursor memberCursor = null;
            try {
                // Members are read through MediaStore.Audio.Playlists.Members for the external
                // volume, keyed by the playlist id from phase one.
                Uri memberUri = MediaStore.Audio.Playlists.Members.getContentUri("external", playlist.getId());
                String[] memberProjection = new String[]{
                        MediaStore.Audio.Playlists.Members.AUDIO_ID,
                        MediaStore.Audio.Playlists.Members.PLAY_ORDER
                };

                memberCursor = context.getContentResolver().query(memberUri, memberProjection, null, null, null);

                if (memberCursor != null) {

                    List<JoinSongWithPlayList> songIds = new ArrayList<>();
                    while (memberCursor.moveToNext()) {
                        long songId = memberCursor.getLong(0);
                        int orderId = memberCursor.getInt(1);
                        // AUDIO_ID becomes the join's song id and PLAY_ORDER is passed as the last
                        // constructor argument, so member order from MediaStore is carried along.
                        JoinSongWithPlayList joinSongWithPlayList = new JoinSongWithPlayList(null, songId, 0L, orderId);
                        songIds.add(joinSongWithPlayList);
                    }
                    if (songIds.size() > 0){
                        playlist.setListSongIds(songIds);
                        playlist.setNoOfTracks(songIds.size());
                        result.add(playlist);
                        if (result.size() >= 30){
                            return result;
                        }
                    }
                }
            } catch (Exception e) {
            } finally {
                if (memberCursor != null) {
                    try {
                        memberCursor.close();
                    } catch (Exception ignored) {
                    }
                }
            }
        }

        return result;
    }
    
    /**
     * Runs copyPlaylists on an io thread and observes on the main thread. Success and failure both
     * post PLAYLIST_LIST_CHANGED, so the list reloads either way; an exception thrown inside
     * copyPlaylists is routed by Observable.create to onLoadError.
     */
    public void savePlaylists(List<Playlist> listPlaylist, boolean renameDuplicateName){
        Observable.create((ObservableEmitter<Boolean> emitter) ->
                        copyPlaylists(listPlaylist, renameDuplicateName, emitter)).
                subscribeOn(Schedulers.io()).
                observeOn(AndroidSchedulers.mainThread()).
                subscribe(
                        PlaylistPresenter::onPlaylistsSaved,
                        PlaylistPresenter::onLoadError
                );
    }
    
    /**
     * True only when getPlaylistByName returns a playlist that is not favorite-flagged; a
     * favorite-flagged playlist of the same name does not count as taken.
     */
    public boolean playlistExists(String playlistName){
        Playlist playlist = dbHelper.getPlaylistByName(playlistName);
        boolean exists = playlist != null && !playlist.getFavorite();
        return exists;
    }
    
    /**
     * Static, so neither handler keeps the presenter alive while the save runs; the Boolean result
     * is ignored.
     */
    private static void onPlaylistsSaved(Boolean result){
        EventBus.getDefault().post(new BusEvent(EventType.PLAYLIST_LIST_CHANGED));
    }
    
    private static void onLoadError(Throwable e){
        DebugLog.loge(e.getMessage());
        EventBus.getDefault().post(new BusEvent(EventType.PLAYLIST_LIST_CHANGED));
    }
    
    /**
     * Skips favorite-flagged playlists. Each remaining one is copied into a new database row with
     * only name, created, modified and sort type, so its source id is not reused; its song ids are
     * then mapped by saveSongsToPlaylist. True is emitted once at the end whatever was saved, so a
     * failure for a single playlist is never reported.
     */
    private void copyPlaylists(List<Playlist> listPlaylist, boolean renameDuplicateName, ObservableEmitter<Boolean> emitter){
        if (listPlaylist != null && !listPlaylist.isEmpty()){
            for (Playlist playlist : listPlaylist){
                if (!playlist.getFavorite()){
                    // check duplicate name
                    if (renameDuplicateName && playlistExists(playlist.getPlaylistName())){
                        playlist.setPlaylistName(playlist.getPlaylistName() + "__1");
                        if (playlistExists(playlist.getPlaylistName())){
                            continue;
                        }
                    }
                    long playlistId = playlist.getId();
                    Playlist newPlaylist = new Playlist();
                    newPlaylist.setPlaylistName(playlist.getPlaylistName());
                    newPlaylist.setCreated(playlist.getCreated());
                    newPlaylist.setModified(playlist.getModified());
                    newPlaylist.setSortType(playlist.getSortType());
                    long createdId = AppLocator.getInstance().getGreenDAOHelper().savePlayListWithoutFireEvent(newPlaylist);
                    // A return of -1 counts as failure: the row's songs are not saved and the loop
                    // moves on.
                    if (createdId == -1){
                        // err
                    }
                    else {
                        // The new row id must be set before saveSongsToPlaylist, which stamps it
                        // into every join.
                        newPlaylist.setId(createdId);
                        newPlaylist.setListSongIds(playlist.getListSongIds());
                        saveSongsToPlaylist(newPlaylist);
                    }
                }
            }
        }
        
        emitter.onNext(true);
        emitter.onComplete();
    }
    
    public void createPlaylist(String playlistName){
        Playlist playlist = new Playlist();
        playlist.setPlaylistName(playlistName);
        // Created and modified times both get the current time; no songs are linked here.
        playlist.setCreated(System.currentTimeMillis());
        playlist.setModified(System.currentTimeMillis());
        dbHelper.savePlayList(playlist, true);
    }
    
    /**
     * Each join holds a provider song id, cast to int for getSongByCursorId. Matched joins are
     * rewritten in place with the local song id and this playlist's id; unmatched ones are
     * dropped. Example: three members, one of them not in the local database, save two joins.
     * Nothing is written when none match.
     */
    private void saveSongsToPlaylist(Playlist playlist){
        List<JoinSongWithPlayList> listSongInPlaylist = playlist.getListSongIds();
        List<JoinSongWithPlayList> finalList = new ArrayList<>();
        for (JoinSongWithPlayList song : listSongInPlaylist){
            Song songInDb = AppLocator.getInstance().getGreenDAOHelper().getSongByCursorId(song.getSongId().intValue());
            if (songInDb != null && songInDb.getId() != null){
                song.setSongId(songInDb.getId());
                song.setPlaylistId(playlist.getId());
                finalList.add(song);
            }
        }
        
        if (finalList.size() > 0){
            AppLocator.getInstance().getGreenDAOHelper().saveJoinsWithoutFireEvent(finalList);
        }
    }
}
