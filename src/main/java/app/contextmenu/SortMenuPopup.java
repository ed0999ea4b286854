/*
 * Shows a pop-up sort menu for a list screen named by a string such as "SONG", "ALBUM" or
 * "PLAYLIST", and stores the chosen sort in PlayerPreferences. showSortMenu dismisses any earlier
 * popup, then inflates and places a new one through showPopupAt and looks up its views. It then
 * calls updateMenuVisibility, loadSortChecks, loadAscending and syncCheckedStates in that order,
 * so the stored choices appear checked. Each option listener writes its choice for the screen,
 * notifies the SortEventPublisher and dismisses the popup. The ascending checkbox flips the shared
 * ascending field and saves it through applyAscending, and two extra entries open the short-song
 * scan and blacklist activities.
 */
package app.contextmenu;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;

import app.preferences.PlayerPreferences;

import com.talrera.music.mp3.R;
import com.talrera.music.mp3.object.playeritem.sorttype.AlbumSort;
import com.talrera.music.mp3.object.playeritem.sorttype.ArtistSort;
import com.talrera.music.mp3.object.playeritem.sorttype.PlaylistSort;
import com.talrera.music.mp3.object.playeritem.sorttype.SongSort;
import com.talrera.music.mp3.player.blacklist.BlacklistSongActivity;
import com.talrera.music.mp3.player.config.ScanShortSongActivity;

import app.util.AppUtils;

/**
 * Holds one popup at a time. Every view field below is reassigned from the newly inflated layout
 * on each showSortMenu call, so the private helpers that read those fields must run only after the
 * lookups in showSortMenu.
 */
public class SortMenuPopup {

    /**
     * Used for inflation, resources, preferences and starting activities. showPopupAt casts it to
     * Activity, so it must be an Activity or that cast throws ClassCastException.
     */
    private Context context;
    /**
     * Created once per instance from the same context. The listeners notify it after saving a sort
     * change and choose which of its methods to call by option and by screen.
     */
    private SortEventPublisher sortTracker;

    /**
     * The popup currently shown, or null before the first showSortMenu. It is replaced on each
     * call and dismissed by every option listener, by the checkbox and by the two activity
     * entries.
     */
    private PopupWindow popupWindow;

    /**
     * Date label inside the song group. Only the USER_PLAYLIST_SONG branch of updateMenuVisibility
     * sets its text; other screens keep the text from the layout.
     */
    private TextView dateText;

    /**
     * Option groups, one per kind of list. For each known screen, updateMenuVisibility makes one
     * of the four main groups visible and sets the other three to GONE. manualSortLayout is made
     * visible only for USER_PLAYLIST_SONG.
     */
    private LinearLayout songMenuLayout;
    private LinearLayout artistMenuLayout;
    private LinearLayout playlistMenuLayout;
    private LinearLayout albumMenuLayout;
    private LinearLayout manualSortLayout;

    /**
     * The first six buttons plus albumOrderButton choose a SongSort; the rest choose album, artist
     * and playlist sorts. Their checked states come from the matching boolean flags through
     * syncCheckedStates, and after that the click listeners set them.
     */
    private RadioButton titleSortButton;
    private RadioButton albumSortButton;
    private RadioButton artistSortButton;
    private RadioButton durationSortButton;
    private RadioButton manualSortButton;
    private RadioButton dateModifiedSortButton;
    private RadioButton albumOrderButton;
    private RadioButton albumNameButton;
    private RadioButton albumTrackCountButton;
    private RadioButton artistNameButton;
    private RadioButton artistAlbumCountButton;
    private RadioButton artistTrackCountButton;
    private RadioButton playlistNameButton;
    private RadioButton playlistDateAddedButton;
    private RadioButton playlistDateModifiedButton;
    /**
     * Row made visible only for SONG_HOME. The two views after it are the entries that open other
     * activities.
     */
    private ViewGroup extendLayout;
    private View hideShortSongsView;
    private View hideFoldersView;

    /**
     * Row holding the album-order option, made visible only on ALBUM_DETAILS.
     */
    private ViewGroup albumOrderLayout;

    /**
     * Rows for sorting songs by album and by artist. ALBUM_DETAILS hides the album row and
     * ARTIST_DETAILS hides the artist row.
     */
    private ViewGroup songAlbumLayout;
    private ViewGroup songArtistLayout;


    /**
     * Mirrors the ascending checkbox; false means descending. loadAscending reads it from
     * preferences for the screen, and the checkbox listener flips it before saving it back through
     * applyAscending.
     */
    private boolean ascending = false;

    /**
     * One flag per radio button, fifteen in all. loadSortChecks sets them by comparing the stored
     * sort value with each option, so at most one flag in a branch becomes true. Each branch
     * assigns only the flags it names. syncCheckedStates then copies every flag onto its button.
     */
    private boolean nameChecked = false;
    private boolean artistChecked = false;
    private boolean albumChecked = false;
    private boolean durationChecked = false;
    private boolean dateModifiedChecked = false;
    private boolean manualChecked = false;
    private boolean orderAlbumChecked = false;
    private boolean albumNameChecked = false;
    private boolean albumTracksChecked = false;
    private boolean artistNameChecked = false;
    private boolean artistAlbumsChecked = false;
    private boolean artistTracksChecked = false;
    private boolean playlistNameChecked = false;
    private boolean playlistDateAddedChecked = false;
    private boolean playlistDateModifiedChecked = false;

    /**
     * Only stores the context and creates the tracker. No views exist until showSortMenu inflates
     * the layout.
     */
    public SortMenuPopup(Context context) {
        this.context = context;
        sortTracker = new SortEventPublisher(this.context);
    }

    /**
     * Closes the menu first, then starts ScanShortSongActivity from the stored context. The view
     * argument is not used.
     */
    private void onScanShortSongsClick(View view) {
        popupWindow.dismiss();
        context.startActivity(new Intent(context, ScanShortSongActivity.class));
    }

    /**
     * Same pattern as onScanShortSongsClick, but it opens BlacklistSongActivity.
     */
    private void onBlacklistClick(View view) {
        popupWindow.dismiss();
        context.startActivity(new Intent(context, BlacklistSongActivity.class));
    }

    /**
     * Applies the ascending/descending order preference for the given tab.
     *
     * @param sortScreen The tab being sorted.
     * @param sortAsc    True for ascending order, false for descending.
     */
    private void applyAscending(String sortScreen, boolean sortAsc) {
        // Each screen has its own stored order, but SONG and SONG_HOME share one key, so changing
        // the order on one changes the other. The checks are independent ifs and at most one of
        // them matches. An unknown screen string writes nothing, and a null screen throws
        // NullPointerException on equals.
        if (sortScreen.equals("SONG") || sortScreen.equals("SONG_HOME")) {
            PlayerPreferences.setSongSortAscending(context, sortAsc);
        }
        if (sortScreen.equals("USER_PLAYLIST_SONG")) {
            PlayerPreferences.setUserPlaylistSongSortAscending(context, sortAsc);
        }
        if (sortScreen.equals("ADD_SONG_TO_PLAYLIST")) {
            PlayerPreferences.setAddSongPlaylistSortAscending(context, sortAsc);
        }
        if (sortScreen.equals("ALBUM_DETAILS")) {
            PlayerPreferences.setAlbumDetailSortAscending(context, sortAsc);
        }
        if (sortScreen.equals("ARTIST_DETAILS")) {
            PlayerPreferences.setArtistDetailSortAscending(context, sortAsc);
        }
        if (sortScreen.equals("ALBUM")) {
            PlayerPreferences.setAlbumSortAscending(context, sortAsc);
        }
        if (sortScreen.equals("ARTIST")) {
            PlayerPreferences.setArtistSortAscending(context, sortAsc);
        }
        if (sortScreen.equals("PLAYLIST")) {
            PlayerPreferences.setPlaylistSortAscending(context, sortAsc);
        }
    }

    /**
     * Updates the checked state of all radio buttons based on the current sort criteria.
     */
    private void syncCheckedStates() {
        // Copies every flag, including those of groups hidden for this screen. Buttons in hidden
        // groups take a checked state too, but only the visible group matters to the user.
        titleSortButton.setChecked(nameChecked);
        albumSortButton.setChecked(albumChecked);
        artistSortButton.setChecked(artistChecked);
        durationSortButton.setChecked(durationChecked);
        dateModifiedSortButton.setChecked(dateModifiedChecked);
        manualSortButton.setChecked(manualChecked);
        albumOrderButton.setChecked(orderAlbumChecked);
        albumNameButton.setChecked(albumNameChecked);
        albumTrackCountButton.setChecked(albumTracksChecked);
        artistNameButton.setChecked(artistNameChecked);
        artistAlbumCountButton.setChecked(artistAlbumsChecked);
        artistTrackCountButton.setChecked(artistTracksChecked);
        playlistNameButton.setChecked(playlistNameChecked);
        playlistDateAddedButton.setChecked(playlistDateAddedChecked);
        playlistDateModifiedButton.setChecked(playlistDateModifiedChecked);
    }

    /**
     * Sets the visibility of menu layouts based on which tab is currently being sorted.
     *
     * @param sortScreen The current screen/tab identifier.
     */
    private void updateMenuVisibility(String sortScreen) {
        // Each branch sets only the views it names, and the other views keep the state they were
        // inflated with. An unknown screen string matches no branch and changes nothing.
        if (sortScreen.equals("SONG")) {
            songMenuLayout.setVisibility(View.VISIBLE);
            playlistMenuLayout.setVisibility(View.GONE);
            artistMenuLayout.setVisibility(View.GONE);
            albumMenuLayout.setVisibility(View.GONE);
        } else if (sortScreen.equals("SONG_HOME")) {
            songMenuLayout.setVisibility(View.VISIBLE);
            extendLayout.setVisibility(View.VISIBLE);
            playlistMenuLayout.setVisibility(View.GONE);
            artistMenuLayout.setVisibility(View.GONE);
            albumMenuLayout.setVisibility(View.GONE);
        } else if (sortScreen.equals("ADD_SONG_TO_PLAYLIST")) {
            songMenuLayout.setVisibility(View.VISIBLE);
            playlistMenuLayout.setVisibility(View.GONE);
            artistMenuLayout.setVisibility(View.GONE);
            albumMenuLayout.setVisibility(View.GONE);
        } else if (sortScreen.equals("USER_PLAYLIST_SONG")) {
            songMenuLayout.setVisibility(View.VISIBLE);
            manualSortLayout.setVisibility(View.VISIBLE);
            playlistMenuLayout.setVisibility(View.GONE);
            artistMenuLayout.setVisibility(View.GONE);
            albumMenuLayout.setVisibility(View.GONE);
            dateText.setText(R.string.bestplayer_lbl_date_modified);
        } else if (sortScreen.equals("ALBUM_DETAILS")) {
            songMenuLayout.setVisibility(View.VISIBLE);
            playlistMenuLayout.setVisibility(View.GONE);
            artistMenuLayout.setVisibility(View.GONE);
            albumMenuLayout.setVisibility(View.GONE);
            albumOrderLayout.setVisibility(View.VISIBLE);
            songAlbumLayout.setVisibility(View.GONE);
        } else if (sortScreen.equals("ARTIST_DETAILS")) {
            songMenuLayout.setVisibility(View.VISIBLE);
            playlistMenuLayout.setVisibility(View.GONE);
            artistMenuLayout.setVisibility(View.GONE);
            albumMenuLayout.setVisibility(View.GONE);
            songArtistLayout.setVisibility(View.GONE);
        } else if (sortScreen.equals("ALBUM")) {
            songMenuLayout.setVisibility(View.GONE);
            albumMenuLayout.setVisibility(View.VISIBLE);
            artistMenuLayout.setVisibility(View.GONE);
            playlistMenuLayout.setVisibility(View.GONE);
        } else if (sortScreen.equals("ARTIST")) {
            songMenuLayout.setVisibility(View.GONE);
            playlistMenuLayout.setVisibility(View.GONE);
            artistMenuLayout.setVisibility(View.VISIBLE);
            albumMenuLayout.setVisibility(View.GONE);
        } else if (sortScreen.equals("PLAYLIST")) {
            songMenuLayout.setVisibility(View.GONE);
            playlistMenuLayout.setVisibility(View.VISIBLE);
            artistMenuLayout.setVisibility(View.GONE);
            albumMenuLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Reads the stored ascending/descending sort preference for the given tab.
     *
     * @param sortScreen The tab identifier.
     */
    private void loadAscending(String sortScreen) {
        // Logs the screen string at debug level under the tag devuser on every call.
        Log.d("devuser", "checkSortAscendingByTab :: " + sortScreen);
        // Matches applyAscending key for key, so a value saved there is read back here for the
        // same screen. With an unknown screen no branch matches and the field keeps its previous
        // value.
        if (sortScreen.equals("SONG") || sortScreen.equals("SONG_HOME")) {
            ascending = PlayerPreferences.isSongSortAscending(context);
        }
        if (sortScreen.equals("USER_PLAYLIST_SONG")) {
            ascending = PlayerPreferences.isUserPlaylistSongSortAscending(context);
        }
        if (sortScreen.equals("ADD_SONG_TO_PLAYLIST")) {
            ascending = PlayerPreferences.isAddSongPlaylistSortAscending(context);
        }
        if (sortScreen.equals("ALBUM_DETAILS")) {
            ascending = PlayerPreferences.isAlbumDetailSortAscending(context);
        }
        if (sortScreen.equals("ARTIST_DETAILS")) {
            ascending = PlayerPreferences.isArtistDetailSortAscending(context);
        }
        if (sortScreen.equals("ALBUM")) {
            ascending = PlayerPreferences.isAlbumSortAscending(context);
        }
        if (sortScreen.equals("ARTIST")) {
            ascending = PlayerPreferences.isArtistSortAscending(context);
        }
        if (sortScreen.equals("PLAYLIST")) {
            ascending = PlayerPreferences.isPlaylistSortAscending(context);
        }
    }

    /**
     * Loads the current sort criteria from preferences and marks the corresponding flags as checked.
     *
     * @param sortScreen The current screen/tab identifier.
     */
    private void loadSortChecks(String sortScreen) {
        // The four song-list screens share one set of options but read from three stored keys.
        // USER_PLAYLIST_SONG and ADD_SONG_TO_PLAYLIST each have their own key, while SONG and
        // SONG_HOME share the main song key.
        if (sortScreen.equals("SONG") ||
                sortScreen.equals("USER_PLAYLIST_SONG") ||
                sortScreen.equals("ADD_SONG_TO_PLAYLIST") ||
                sortScreen.equals("SONG_HOME")) {
            SongSort sorting;
            if (sortScreen.equals("USER_PLAYLIST_SONG")) {
                sorting = PlayerPreferences.getUserPlaylistSongSortBy(context);
            } else if (sortScreen.equals("ADD_SONG_TO_PLAYLIST")) {
                sorting = PlayerPreferences.getAddSongSortBy(context);
            } else {
                sorting = PlayerPreferences.getSongSortBy(context);
            }
            // At most one equality can hold. For example, a stored DURATION makes durationChecked
            // true and the other five false. A stored value outside these six leaves all six
            // false.
            nameChecked = sorting == SongSort.NAME;
            albumChecked = sorting == SongSort.ALBUM;
            artistChecked = sorting == SongSort.ARTIST;
            durationChecked = sorting == SongSort.DURATION;
            dateModifiedChecked = sorting == SongSort.DATE_MODIFIED;
            manualChecked = sorting == SongSort.MANUAL;
        } else if (sortScreen.equals("ALBUM_DETAILS")) {
            // Album details compare against ORDER_ALBUM instead of ALBUM and MANUAL, so
            // albumChecked and manualChecked are not assigned in this branch.
            SongSort sorting;
            sorting = PlayerPreferences.getAlbumDetailSortBy(context);

            nameChecked = sorting == SongSort.NAME;
            artistChecked = sorting == SongSort.ARTIST;
            durationChecked = sorting == SongSort.DURATION;
            dateModifiedChecked = sorting == SongSort.DATE_MODIFIED;
            orderAlbumChecked = sorting == SongSort.ORDER_ALBUM;
        } else if (sortScreen.equals("ARTIST_DETAILS")) {
            // Artist details compare against ALBUM but not against ARTIST, ORDER_ALBUM or MANUAL,
            // so those flags are not assigned here.
            SongSort sorting;
            sorting = PlayerPreferences.getArtistDetailSortBy(context);

            nameChecked = sorting == SongSort.NAME;
            albumChecked = sorting == SongSort.ALBUM;
            durationChecked = sorting == SongSort.DURATION;
            dateModifiedChecked = sorting == SongSort.DATE_MODIFIED;
        } else if (sortScreen.equals("ALBUM")) {
            // Album list choices are NAME or NO_OF_TRACKS; any other stored AlbumSort leaves both
            // flags false.
            AlbumSort sorting;
            sorting = PlayerPreferences.getAlbumSortBy(context);

            albumNameChecked = sorting == AlbumSort.NAME;
            albumTracksChecked = sorting == AlbumSort.NO_OF_TRACKS;
        } else if (sortScreen.equals("ARTIST")) {
            // Artist list choices are NAME, NO_OF_ALBUMS or NO_OF_TRACKS, each tied to one flag.
            ArtistSort sorting;
            sorting = PlayerPreferences.getArtistSortBy(context);

            artistNameChecked = sorting == ArtistSort.NAME;
            artistAlbumsChecked = sorting == ArtistSort.NO_OF_ALBUMS;
            artistTracksChecked = sorting == ArtistSort.NO_OF_TRACKS;
        } else if (sortScreen.equals("PLAYLIST")) {
            // Playlist list choices are NAME, DATE_ADDED or DATE_MODIFIED, each tied to one flag.
            PlaylistSort sorting;
            sorting = PlayerPreferences.getPlaylistSortBy(context);

            playlistNameChecked = sorting == PlaylistSort.NAME;
            playlistDateAddedChecked = sorting == PlaylistSort.DATE_ADDED;
            playlistDateModifiedChecked = sorting == PlaylistSort.DATE_MODIFIED;
        }
    }

    /**
     * Displays the PopupWindow anchored near the clicked view based on available screen space.
     *
     * @param button    The anchor view the popup should be attached to.
     * @param popupView The root view of the popup layout.
     */
    private void showPopupAt(View button, View popupView) {
        // The last argument makes the popup focusable so it takes input. Together with outside
        // touches and a set background, a tap outside the popup dismisses it.
        popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        ImageView arrowUp = popupView.findViewById(R.id.bestplayer_pw_song_arrow_up);
        ImageView arrowDown = popupView.findViewById(R.id.bestplayer_pw_song_arrow_down);

        // Builds the anchor's on-screen bounds. For a button at (900, 150) sized 96 by 48, the
        // rect is left 900, top 150, right 996 and bottom 198.
        int[] loc = new int[2];
        button.getLocationOnScreen(loc);
        Rect buttonRect = new Rect();
        buttonRect.left = loc[0];
        buttonRect.top = loc[1];
        buttonRect.right = buttonRect.left + button.getWidth();
        buttonRect.bottom = buttonRect.top + button.getHeight();
        // Screen height in pixels from the Activity's default display. It is used to turn the
        // button's top into a distance from the bottom edge.
        DisplayMetrics metrics = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Both dimensions are truncated to whole pixels. The threshold is four times the one-item
        // dimension, so 50 px gives 200.
        int threshold = (int) context.getResources().getDimension(R.dimen.dp_popup_threshold_one_item) * 4;
        // With the example rect (top 150, height 48), a threshold of 200 and an arrow of 10: 150 <
        // 248, so the popup goes below at y = 198 - 10 = 188 from the top. With top 1000 on a 1920
        // px screen it goes above, with its bottom 1920 - 1000 - 10 = 910 px from the screen
        // bottom.
        int arrow = (int) context.getResources().getDimension(R.dimen.dp_popup_arrow);
        int gravity;
        // In right-to-left layouts the popup aligns to the left edge instead of the right. The x
        // offset of half the button width is measured from that edge.
        if (AppUtils.isRtl(context)) {
            gravity = Gravity.LEFT;
        } else {
            gravity = Gravity.RIGHT;
        }
        // Show the popup below the button when there is too little room above it; otherwise show it above
        if (buttonRect.top < threshold + button.getHeight()) {
            // Not enough room above: display the popup just below the button.
            popupWindow.showAtLocation(button, Gravity.TOP | gravity, button.getWidth() / 2, buttonRect.bottom - arrow);
        } else {
            // Otherwise, display the popup above the button.
            popupWindow.showAtLocation(button, Gravity.BOTTOM | gravity, button.getWidth() / 2, metrics.heightPixels - buttonRect.top - arrow);
        }
    }

    /**
     * Displays the sorting menu popup for the selected button.
     * The popup adapts to the relevant sorting options based on the clicked section.
     *
     * @param button    The button that triggered the sorting menu.
     * @param sortScreen The identifier for the current sorting context.
     */
    public void showSortMenu(View button, String sortScreen) {
        // Dismisses the previous popup so a repeated tap does not leave two menus open.
        // showPopupAt overwrites the field right after.
        if (popupWindow != null) {
            popupWindow.dismiss();
        }

        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflated with no parent, so the popup window becomes its container.
        View popupView = inflater.inflate(R.layout.ctx_menu_sort, null);

        // The popup is already on screen at this point. The lookups and listeners below act on
        // that same view tree.
        showPopupAt(button, popupView);

        // These lookups refresh every view field for this popup; the helpers called below depend
        // on them.
        songMenuLayout = popupView.findViewById(R.id.bestplayer_ll_layout_menu_song);
        albumMenuLayout = popupView.findViewById(R.id.bestplayer_ll_layout_menu_album);
        artistMenuLayout = popupView.findViewById(R.id.bestplayer_ll_layout_menu_artists);
        playlistMenuLayout = popupView.findViewById(R.id.bestplayer_ll_layout_menu_playlist);
        manualSortLayout = popupView.findViewById(R.id.bestplayer_ll_sort_song_manual);
        // Initialize all RadioButtons for the entire menu popup UI
        titleSortButton = popupView.findViewById(R.id.bestplayer_rb_sort_title);
        albumSortButton = popupView.findViewById(R.id.bestplayer_rb_sort_album);
        artistSortButton = popupView.findViewById(R.id.bestplayer_rb_sort_artists);
        durationSortButton = popupView.findViewById(R.id.bestplayer_rb_sort_duration);


        manualSortButton = popupView.findViewById(R.id.bestplayer_rb_sort_song_manual);
        dateModifiedSortButton = popupView.findViewById(R.id.bestplayer_rb_sort_song_date_modified);
        albumOrderButton = popupView.findViewById(R.id.bestplayer_rb_sort_order_album);
        albumNameButton = popupView.findViewById(R.id.bestplayer_rb_sort_album_albums);
        albumTrackCountButton = popupView.findViewById(R.id.bestplayer_rb_sort_no_tracks_albums);
        artistNameButton = popupView.findViewById(R.id.bestplayer_rb_sort_artist_artists);
        artistAlbumCountButton = popupView.findViewById(R.id.bestplayer_rb_no_of_album_artist);
        artistTrackCountButton = popupView.findViewById(R.id.bestplayer_rb_no_of_tracks_artist);
        playlistNameButton = popupView.findViewById(R.id.bestplayer_rb_sort_playlist);
        playlistDateAddedButton = popupView.findViewById(R.id.bestplayer_rb_sort_date_added);
        playlistDateModifiedButton = popupView.findViewById(R.id.bestplayer_rb_sort_date_modified);

        // Views for the home screen's extra row and its two entries that open other activities.
        extendLayout = popupView.findViewById(R.id.ll_sort_extend);
        hideFoldersView = popupView.findViewById(R.id.tv_sort_hide_folders);
        hideShortSongsView = popupView.findViewById(R.id.tv_sort_hide_short_songs);

        albumOrderLayout = popupView.findViewById(R.id.ll_item_order_album);


        songAlbumLayout = popupView.findViewById(R.id.ll_sort_song_album);
        songArtistLayout = popupView.findViewById(R.id.ll_sort_song_artist);

        dateText = popupView.findViewById(R.id.tv_sort_date);

        // MENU ASCENDING
        CheckBox checkAscending = popupView.findViewById(R.id.bestplayer_chk_ascending);

        // Order matters here. Visibility is set first, then the flags and the order are loaded
        // from preferences, then pushed onto the views. syncCheckedStates has to follow
        // loadSortChecks, or the buttons would show the previous flags.
        updateMenuVisibility(sortScreen);

        loadSortChecks(sortScreen);

        loadAscending(sortScreen);

        // The checkbox starts from the stored order, so the toggle listener's flip matches what
        // the user sees.
        checkAscending.setChecked(ascending);

        syncCheckedStates();

        // Handles the click event for the "Title" sorting option.
        // Clears all other sort selections and applies the title-based sort preference
        titleSortButton.setOnClickListener(new View.OnClickListener() {
            // Sets the checked state of all seven song-group buttons directly, which also clears
            // albumOrderButton and manualSortButton.
            @Override
            public void onClick(View view) {
                titleSortButton.setChecked(true);
                albumSortButton.setChecked(false);
                artistSortButton.setChecked(false);
                durationSortButton.setChecked(false);
                dateModifiedSortButton.setChecked(false);
                manualSortButton.setChecked(false);
                albumOrderButton.setChecked(false);

                // Each song screen has its own key and its own tracker call. The final else covers
                // SONG, SONG_HOME and any other screen, and writes the main song key.
                if (sortScreen.equals("ADD_SONG_TO_PLAYLIST")) {
                    PlayerPreferences.setAddSongSortBy(context, SongSort.NAME);
                    sortTracker.onAddSongsShown();
                } else if (sortScreen.equals("USER_PLAYLIST_SONG")) {
                    PlayerPreferences.setUserPlaylistSongSortBy(context, SongSort.NAME);
                    sortTracker.onSongsChanged();
                } else if (sortScreen.equals("ALBUM_DETAILS")) {
                    PlayerPreferences.setAlbumDetailSortBy(context, SongSort.NAME);
                    sortTracker.onAlbumDetailShown();
                } else if (sortScreen.equals("ARTIST_DETAILS")) {
                    PlayerPreferences.setArtistDetailSortBy(context, SongSort.NAME);
                    sortTracker.onArtistDetailShown();
                } else {
                    PlayerPreferences.setSongSortBy(context, SongSort.NAME);
                    sortTracker.onSongsChanged();
                }

                // Closing the popup ends the interaction. The next showSortMenu rebuilds it and
                // reloads the flags from preferences.
                popupWindow.dismiss();
            }
        });

        // Handles the click event for the "Artist" sorting option.
        // Clears all other sort selections and applies the artist-based sort preference
        artistSortButton.setOnClickListener(new View.OnClickListener() {
            // Follows the title option's pattern with ARTIST. ADD_SONG_TO_PLAYLIST,
            // USER_PLAYLIST_SONG and ALBUM_DETAILS get their own keys, and every other screen
            // writes the main song key. The artist row is hidden on ARTIST_DETAILS.
            @Override
            public void onClick(View view) {
                titleSortButton.setChecked(false);
                artistSortButton.setChecked(true);
                albumSortButton.setChecked(false);
                durationSortButton.setChecked(false);
                dateModifiedSortButton.setChecked(false);
                manualSortButton.setChecked(false);
                albumOrderButton.setChecked(false);

                if (sortScreen.equals("ADD_SONG_TO_PLAYLIST")) {
                    PlayerPreferences.setAddSongSortBy(context, SongSort.ARTIST);
                    sortTracker.onAddSongsShown();
                } else if (sortScreen.equals("USER_PLAYLIST_SONG")) {
                    PlayerPreferences.setUserPlaylistSongSortBy(context, SongSort.ARTIST);
                    // USER_PLAYLIST_SONG and the fallback branch both report through
                    // onSongsSelected.
                    sortTracker.onSongsSelected();
                } else if (sortScreen.equals("ALBUM_DETAILS")) {
                    PlayerPreferences.setAlbumDetailSortBy(context, SongSort.ARTIST);
                    sortTracker.onAlbumDetailShown();
                } else {
                    PlayerPreferences.setSongSortBy(context, SongSort.ARTIST);
                    sortTracker.onSongsSelected();
                }

                popupWindow.dismiss();
            }
        });

        // Handles the click event for the "Album" sorting option.
        // Clears all other sort selections and applies the album-based sort preference
        albumSortButton.setOnClickListener(new View.OnClickListener() {
            // Mirrors the artist option with ALBUM. ARTIST_DETAILS gets its own key here, while
            // ALBUM_DETAILS, whose album row is hidden, would fall to the main song key with the
            // rest.
            @Override
            public void onClick(View view) {
                titleSortButton.setChecked(false);
                albumSortButton.setChecked(true);
                artistSortButton.setChecked(false);
                durationSortButton.setChecked(false);
                dateModifiedSortButton.setChecked(false);
                manualSortButton.setChecked(false);
                albumOrderButton.setChecked(false);

                if (sortScreen.equals("ADD_SONG_TO_PLAYLIST")) {
                    PlayerPreferences.setAddSongSortBy(context, SongSort.ALBUM);
                    sortTracker.onAddSongsShown();
                } else if (sortScreen.equals("USER_PLAYLIST_SONG")) {
                    PlayerPreferences.setUserPlaylistSongSortBy(context, SongSort.ALBUM);
                    // USER_PLAYLIST_SONG and the fallback branch both report through
                    // onSongsRefreshed.
                    sortTracker.onSongsRefreshed();
                } else if (sortScreen.equals("ARTIST_DETAILS")) {
                    PlayerPreferences.setArtistDetailSortBy(context, SongSort.ALBUM);
                    sortTracker.onArtistDetailShown();
                } else {
                    PlayerPreferences.setSongSortBy(context, SongSort.ALBUM);
                    sortTracker.onSongsRefreshed();
                }

                popupWindow.dismiss();
            }
        });

        // Handles the click event for the "Duration" sorting option.
        // Clears all other sort selections and applies the duration-based sort preference
        durationSortButton.setOnClickListener(new View.OnClickListener() {
            // Routes all four special screens to their own keys, like the title option.
            // USER_PLAYLIST_SONG and the fallback branch share onSongsResumed.
            @Override
            public void onClick(View view) {
                titleSortButton.setChecked(false);
                albumSortButton.setChecked(false);
                artistSortButton.setChecked(false);
                durationSortButton.setChecked(true);
                dateModifiedSortButton.setChecked(false);
                manualSortButton.setChecked(false);
                albumOrderButton.setChecked(false);

                if (sortScreen.equals("ADD_SONG_TO_PLAYLIST")) {
                    PlayerPreferences.setAddSongSortBy(context, SongSort.DURATION);
                    sortTracker.onAddSongsShown();
                } else if (sortScreen.equals("USER_PLAYLIST_SONG")) {
                    PlayerPreferences.setUserPlaylistSongSortBy(context, SongSort.DURATION);
                    sortTracker.onSongsResumed();
                } else if (sortScreen.equals("ALBUM_DETAILS")) {
                    PlayerPreferences.setAlbumDetailSortBy(context, SongSort.DURATION);
                    sortTracker.onAlbumDetailShown();
                } else if (sortScreen.equals("ARTIST_DETAILS")) {
                    PlayerPreferences.setArtistDetailSortBy(context, SongSort.DURATION);
                    sortTracker.onArtistDetailShown();
                } else {
                    PlayerPreferences.setSongSortBy(context, SongSort.DURATION);
                    sortTracker.onSongsResumed();
                }

                popupWindow.dismiss();
            }
        });

        // Handles the click event for the "Date Modified" sorting option.
        // Clears all other sort selections and applies the date-modified sort preference
        dateModifiedSortButton.setOnClickListener(new View.OnClickListener() {
            // Same routing as duration, with DATE_MODIFIED stored and onSongsShown for the
            // playlist and fallback cases.
            @Override
            public void onClick(View view) {
                titleSortButton.setChecked(false);
                albumSortButton.setChecked(false);
                artistSortButton.setChecked(false);
                durationSortButton.setChecked(false);
                dateModifiedSortButton.setChecked(true);
                manualSortButton.setChecked(false);
                albumOrderButton.setChecked(false);

                if (sortScreen.equals("ADD_SONG_TO_PLAYLIST")) {
                    PlayerPreferences.setAddSongSortBy(context, SongSort.DATE_MODIFIED);
                    sortTracker.onAddSongsShown();
                } else if (sortScreen.equals("USER_PLAYLIST_SONG")) {
                    PlayerPreferences.setUserPlaylistSongSortBy(context, SongSort.DATE_MODIFIED);
                    // On USER_PLAYLIST_SONG this entry is the one relabelled as date modified by
                    // updateMenuVisibility.
                    sortTracker.onSongsShown();
                } else if (sortScreen.equals("ALBUM_DETAILS")) {
                    PlayerPreferences.setAlbumDetailSortBy(context, SongSort.DATE_MODIFIED);
                    sortTracker.onAlbumDetailShown();
                } else if (sortScreen.equals("ARTIST_DETAILS")) {
                    PlayerPreferences.setArtistDetailSortBy(context, SongSort.DATE_MODIFIED);
                    sortTracker.onArtistDetailShown();
                } else {
                    PlayerPreferences.setSongSortBy(context, SongSort.DATE_MODIFIED);
                    sortTracker.onSongsShown();
                }

                popupWindow.dismiss();
            }
        });

        // Handles the click event for the "Manual" sorting option.
        // Clears the other song sort selections and applies the manual sort preference
        manualSortButton.setOnClickListener(new View.OnClickListener() {
            // Has no screen check. Manual order is made visible only by the USER_PLAYLIST_SONG
            // branch, and this listener always writes that screen's key. albumOrderButton is not
            // touched here.
            @Override
            public void onClick(View v) {
                titleSortButton.setChecked(false);
                albumSortButton.setChecked(false);
                artistSortButton.setChecked(false);
                durationSortButton.setChecked(false);
                dateModifiedSortButton.setChecked(false);
                manualSortButton.setChecked(true);

                PlayerPreferences.setUserPlaylistSongSortBy(context, SongSort.MANUAL);
                sortTracker.onSongsShown();

                popupWindow.dismiss();
            }
        });

        // Handles the click event for the "Album order" sorting option.
        // Clears the other song sort selections and applies the album-order sort preference
        albumOrderButton.setOnClickListener(new View.OnClickListener() {
            // Also has no screen check. The album-order row is made visible only for
            // ALBUM_DETAILS, and this listener writes ORDER_ALBUM to the album-detail key. The
            // album and manual buttons are left as they are.
            @Override
            public void onClick(View v) {
                titleSortButton.setChecked(false);
                artistSortButton.setChecked(false);
                durationSortButton.setChecked(false);
                dateModifiedSortButton.setChecked(false);
                albumOrderButton.setChecked(true);

                PlayerPreferences.setAlbumDetailSortBy(context, SongSort.ORDER_ALBUM);
                sortTracker.onAlbumDetailShown();

                popupWindow.dismiss();
            }
        });


        // Both entries go through the helpers above, which dismiss the menu before starting their
        // activity.
        hideShortSongsView.setOnClickListener(
                view -> onScanShortSongsClick(view)
        );

        hideFoldersView.setOnClickListener(
                view -> onBlacklistClick(view)
        );

        // Handles the click event for the "Album name" sorting option.
        // Clears the other album sort selection and applies the name-based sort preference
        albumNameButton.setOnClickListener(new View.OnClickListener() {
            // The collection options write their own key without checking the screen, because each
            // group is made visible only on its own screen.
            @Override
            public void onClick(View view) {
                albumNameButton.setChecked(true);
                albumTrackCountButton.setChecked(false);

                PlayerPreferences.setAlbumSortBy(context, AlbumSort.NAME);
                sortTracker.onAlbumsShown();

                popupWindow.dismiss();
            }
        });

        // Handles the click event for the "Album track count" sorting option.
        // Clears the other album sort selection and applies the track-count sort preference
        albumTrackCountButton.setOnClickListener(new View.OnClickListener() {
            // Stored as NO_OF_TRACKS, which loadSortChecks maps back to albumTracksChecked the
            // next time the menu opens.
            @Override
            public void onClick(View view) {
                albumNameButton.setChecked(false);
                albumTrackCountButton.setChecked(true);

                PlayerPreferences.setAlbumSortBy(context, AlbumSort.NO_OF_TRACKS);
                sortTracker.onAlbumsChanged();

                popupWindow.dismiss();
            }
        });

        // Handles the click event for the "Artist name" sorting option.
        // Clears the other artist sort selections and applies the name-based sort preference
        artistNameButton.setOnClickListener(new View.OnClickListener() {
            // Three-way group: each artist option checks itself, clears the other two, then stores
            // its ArtistSort value.
            @Override
            public void onClick(View view) {
                artistNameButton.setChecked(true);
                artistAlbumCountButton.setChecked(false);
                artistTrackCountButton.setChecked(false);

                PlayerPreferences.setArtistSortBy(context, ArtistSort.NAME);
                sortTracker.onArtistsResumed();

                popupWindow.dismiss();
            }
        });

        // Handles the click event for the "Artist album count" sorting option.
        // Clears the other artist sort selections and applies the album-count sort preference
        artistAlbumCountButton.setOnClickListener(new View.OnClickListener() {
            // Stored as NO_OF_ALBUMS and reported through onArtistsShown.
            @Override
            public void onClick(View view) {
                artistNameButton.setChecked(false);
                artistAlbumCountButton.setChecked(true);
                artistTrackCountButton.setChecked(false);

                PlayerPreferences.setArtistSortBy(context, ArtistSort.NO_OF_ALBUMS);
                sortTracker.onArtistsShown();

                popupWindow.dismiss();
            }
        });

        // Handles the click event for the "Artist track count" sorting option.
        // Clears the other artist sort selections and applies the track-count sort preference
        artistTrackCountButton.setOnClickListener(new View.OnClickListener() {
            // Stored as NO_OF_TRACKS and reported through onArtistsReloaded.
            @Override
            public void onClick(View view) {
                artistNameButton.setChecked(false);
                artistAlbumCountButton.setChecked(false);
                artistTrackCountButton.setChecked(true);

                PlayerPreferences.setArtistSortBy(context, ArtistSort.NO_OF_TRACKS);
                sortTracker.onArtistsReloaded();

                popupWindow.dismiss();
            }
        });

        // Handles the click event for the "Playlist name" sorting option.
        // Clears the other playlist sort selections and applies the name-based sort preference
        playlistNameButton.setOnClickListener(new View.OnClickListener() {
            // Playlist options report through postSortForScreen with the screen string instead of
            // a fixed tracker method.
            @Override
            public void onClick(View view) {
                playlistNameButton.setChecked(true);
                playlistDateAddedButton.setChecked(false);
                playlistDateModifiedButton.setChecked(false);

                PlayerPreferences.setPlaylistSortBy(context, PlaylistSort.NAME);
                sortTracker.postSortForScreen(sortScreen);

                popupWindow.dismiss();
            }
        });

        // Handles the click event for the "Playlist date added" sorting option.
        // Clears the other playlist sort selections and applies the date-added sort preference
        playlistDateAddedButton.setOnClickListener(new View.OnClickListener() {
            // Stored as DATE_ADDED, which loadSortChecks maps back to playlistDateAddedChecked.
            @Override
            public void onClick(View view) {
                playlistNameButton.setChecked(false);
                playlistDateAddedButton.setChecked(true);
                playlistDateModifiedButton.setChecked(false);

                PlayerPreferences.setPlaylistSortBy(context, PlaylistSort.DATE_ADDED);
                sortTracker.postSortForScreen(sortScreen);

                popupWindow.dismiss();
            }
        });

        // Handles the click event for the "Playlist date modified" sorting option.
        // Clears the other playlist sort selections and applies the date-modified sort preference
        playlistDateModifiedButton.setOnClickListener(new View.OnClickListener() {
            // Stored as DATE_MODIFIED, which loadSortChecks maps back to
            // playlistDateModifiedChecked.
            @Override
            public void onClick(View v) {
                playlistNameButton.setChecked(false);
                playlistDateAddedButton.setChecked(false);
                playlistDateModifiedButton.setChecked(true);

                PlayerPreferences.setPlaylistSortBy(context, PlaylistSort.DATE_MODIFIED);
                sortTracker.postSortForScreen(sortScreen);

                popupWindow.dismiss();
            }
        });

        // Handles the click event on the ascending/descending checkbox.
        // Toggles the ascending state.
        // Updates the preference for the currently selected sort field
        checkAscending.setOnClickListener(new View.OnClickListener() {
            // A CheckBox toggles itself on click, and setChecked then forces it to the flipped
            // field, so the box and the field stay equal. For example, a stored descending value
            // (false) becomes true, applyAscending saves it under the screen's key, and the
            // tracker is told through postSortForScreen.
            @Override
            public void onClick(View view) {
                ascending = !ascending;
                checkAscending.setChecked(ascending);

                applyAscending(sortScreen, ascending);

                sortTracker.postSortForScreen(sortScreen);
                popupWindow.dismiss();
            }
        });
    }
}
