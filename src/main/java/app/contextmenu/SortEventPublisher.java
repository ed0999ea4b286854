/*
 * Posts sort-refresh events on the default EventBus. postSortForScreen maps a screen key string to
 * one event type. The remaining methods each post one fixed type, with several names sharing the
 * same event.
 */
package app.contextmenu;

import android.content.Context;

import app.events.BusEvent;
import app.events.EventType;

import org.greenrobot.eventbus.EventBus;

/**
 * Helper class for publishing sort-related EventBus events.
 */
public class SortEventPublisher {

    private Context context;

    public SortEventPublisher(Context context) {
        this.context = context;
    }

    /**
     * Post sort-changed event based on current screen/fragment.
     */
    public void postSortForScreen(String screen) {
        // Keys are compared exactly and case-sensitively. Since the keys are distinct, at most one
        // event is posted per call; an unknown key posts nothing, and a null screen throws
        // NullPointerException.
        if (screen.equals("SONG") ||
                screen.equals("SONG_HOME") ||
                screen.equals("USER_PLAYLIST_SONG")) {
            EventBus.getDefault().post(new BusEvent(EventType.SONG_SORT));
        }

        if (screen.equals("ADD_SONG_TO_PLAYLIST")) {
            EventBus.getDefault().post(new BusEvent(EventType.ADD_SONG2PLAYLIST_SORT));
        }

        if (screen.equals("ALBUM_DETAILS")) {
            EventBus.getDefault().post(new BusEvent(EventType.ALBUM_DETAIL_SORT));
        }

        if (screen.equals("ARTIST_DETAILS")) {
            EventBus.getDefault().post(new BusEvent(EventType.ARTIST_DETAIL_SORT));
        }

        if (screen.equals("ALBUM")) {
            EventBus.getDefault().post(new BusEvent(EventType.ALBUM_SORT));
        }

        if (screen.equals("ARTIST")) {
            EventBus.getDefault().post(new BusEvent(EventType.ARTIST_SORT));
        }

        if (screen.equals("PLAYLIST")) {
            EventBus.getDefault().post(new BusEvent(EventType.PLAYLIST_SORT));
        }
    }

    /**
     * onArtistsShown, onArtistsRefreshed, onArtistsSelected, onArtistsResumed, onArtistsChanged
     * and onArtistsReloaded all post the same ARTIST_SORT event.
     */
    public void onArtistsShown() {
        EventBus.getDefault().post(new BusEvent(EventType.ARTIST_SORT));
    }

    public void onArtistsRefreshed() {
        EventBus.getDefault().post(new BusEvent(EventType.ARTIST_SORT));
    }

    public void onArtistsSelected() {
        EventBus.getDefault().post(new BusEvent(EventType.ARTIST_SORT));
    }

    /**
     * onAlbumsShown and onAlbumsChanged both post ALBUM_SORT.
     */
    public void onAlbumsShown() {
        EventBus.getDefault().post(new BusEvent(EventType.ALBUM_SORT));
    }

    public void onArtistsResumed() {
        EventBus.getDefault().post(new BusEvent(EventType.ARTIST_SORT));
    }

    public void onArtistsChanged() {
        EventBus.getDefault().post(new BusEvent(EventType.ARTIST_SORT));
    }

    public void onAlbumsChanged() {
        EventBus.getDefault().post(new BusEvent(EventType.ALBUM_SORT));
    }

    public void onArtistsReloaded() {
        EventBus.getDefault().post(new BusEvent(EventType.ARTIST_SORT));
    }

    /**
     * onSongsShown, onSongsRefreshed, onSongsSelected, onSongsResumed and onSongsChanged all post
     * SONG_SORT, the same event postSortForScreen sends for the three song screen keys.
     */
    public void onSongsShown() {
        EventBus.getDefault().post(new BusEvent(EventType.SONG_SORT));
    }

    public void onAddSongsShown() {
        EventBus.getDefault().post(new BusEvent(EventType.ADD_SONG2PLAYLIST_SORT));
    }

    public void onSongsRefreshed() {
        EventBus.getDefault().post(new BusEvent(EventType.SONG_SORT));
    }

    public void onAlbumDetailShown() {
        EventBus.getDefault().post(new BusEvent(EventType.ALBUM_DETAIL_SORT));
    }

    public void onArtistDetailShown() {
        EventBus.getDefault().post(new BusEvent(EventType.ARTIST_DETAIL_SORT));
    }

    public void onSongsSelected() {
        EventBus.getDefault().post(new BusEvent(EventType.SONG_SORT));
    }

    public void onSongsResumed() {
        EventBus.getDefault().post(new BusEvent(EventType.SONG_SORT));
    }

    public void onSongsChanged() {
        EventBus.getDefault().post(new BusEvent(EventType.SONG_SORT));
    }
}
