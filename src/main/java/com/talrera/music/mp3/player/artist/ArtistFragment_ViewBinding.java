/*
 * Binds the artist screen's views onto an ArtistFragment and wires their events to its methods,
 * after the base binding has filled in the shared ad views. The constructor looks up each view by
 * id and stores it in the fragment's field. It also keeps its own reference to each view that gets
 * a listener, so unbind can detach that listener later. The search icon and the search title both
 * call onArtistsSearch, typing calls onArtistsTextChanged, and the sort and clear buttons call
 * their own handlers. unbind may run once; after it the fragment's bound fields are null.
 */
package com.talrera.music.mp3.player.artist;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.talrera.music.mp3.R;
import com.talrera.music.mp3.player.atom.BaseFragment_ViewBinding;

public class ArtistFragment_ViewBinding extends BaseFragment_ViewBinding {
    /**
     * Cleared in unbind; a null value means the bindings are already released, so a second unbind
     * throws.
     */
    private ArtistFragment target;
    private View searchButton;
    private View searchTitleView;
    private View searchEditText;
    private TextWatcher searchTextWatcher;
    private View sortButton;
    private View clearSearchButton;

    public ArtistFragment_ViewBinding(final ArtistFragment target, View source) {
        // super binds llAdsRoot, llAdsMsg and flAdsArea as optional views before the required
        // artist views below are looked up.
        super(target, source);
        this.target = target;
        // Each required lookup puts its description string into the exception if the id is missing
        // from the layout or the view has the wrong type.
        target.rvArtists = Utils.findRequiredViewAsType(source, R.id.bestplayer_rv_artists, "field 'rvArtists'", RecyclerView.class);
        target.swipeRefreshArtists = Utils.findRequiredViewAsType(source, R.id.bestplayer_swipe_refresh_artists, "field 'swipeRefreshArtists'", SwipeRefreshLayout.class);
        target.ivArtistNoArtist = Utils.findRequiredViewAsType(source, R.id.bestplayer_iv_no_data, "field 'ivArtistNoArtist'", ImageView.class);
        target.tvArtistNoArtist = Utils.findRequiredViewAsType(source, R.id.bestplayer_tv_no_data, "field 'tvArtistNoArtist'", TextView.class);
        target.llAdsContainerEmptyArtist = Utils.findRequiredViewAsType(source, R.id.bestplayer_ll_ads_container_empty, "field 'llAdsContainerEmptyArtist'", LinearLayout.class);
        // Looked up as a plain View so it can be cast into the field and also kept in searchButton
        // for listener removal.
        View view2 = Utils.findRequiredView(source, R.id.bestplayer_ib_song_search, "field 'ibArtistSearch' and method 'onArtistsSearch'");
        target.ibArtistSearch = Utils.castView(view2, R.id.bestplayer_ib_song_search, "field 'ibArtistSearch'", ImageView.class);
        searchButton = view2;
        // The debouncing listener ignores a repeat click that arrives before the previous one is
        // handled, so one tap runs onArtistsSearch once.
        view2.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View p0) {
                target.onArtistsSearch();
            }
        });
        View view3 = Utils.findRequiredView(source, R.id.bestplayer_txt_search_title, "field 'tvArtistSearchTitle' and method 'onArtistsSearch'");
        target.tvArtistSearchTitle = Utils.castView(view3, R.id.bestplayer_txt_search_title, "field 'tvArtistSearchTitle'", TextView.class);
        searchTitleView = view3;
        // The title text shares the search icon's handler, so tapping either one starts the
        // search.
        view3.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View p0) {
                target.onArtistsSearch();
            }
        });
        View view4 = Utils.findRequiredView(source, R.id.bestplayer_actv_song_search_track, "field 'actvArtistSearch' and method 'onArtistsTextChanged'");
        target.actvArtistSearch = Utils.castView(view4, R.id.bestplayer_actv_song_search_track, "field 'actvArtistSearch'", AutoCompleteTextView.class);
        searchEditText = view4;
        // Only onTextChanged reaches the fragment, with the text and its start, before and count
        // values passed unchanged; the other two callbacks do nothing.
        searchTextWatcher = new TextWatcher() {
            public void beforeTextChanged(CharSequence p0, int p1, int p2, int p3) {

            }

            public void onTextChanged(CharSequence p0, int p1, int p2, int p3) {
                target.onArtistsTextChanged(p0, p1, p2, p3);
            }

            public void afterTextChanged(Editable p0) {

            }
        };
        ((TextView) view4).addTextChangedListener(searchTextWatcher);
        target.rlArtistSearch = Utils.findRequiredViewAsType(source, R.id.bestplayer_rl_song_search, "field 'rlArtistSearch'", RelativeLayout.class);
        // Bound as a plain View with no cast, so any view type is accepted for this id.
        target.boxArtistSearch = Utils.findRequiredView(source, R.id.bestplayer_box_search, "field 'boxArtistSearch'");
        View view5 = Utils.findRequiredView(source, R.id.bestplayer_btn_sort_list, "field 'btnSortList' and method 'sortListArtist'");
        target.btnSortList = view5;
        sortButton = view5;
        view5.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View p0) {
                target.sortListArtist();
            }
        });
        // Bound only for its click handler; no fragment field receives this view.
        View view6 = Utils.findRequiredView(source, R.id.bestplayer_btn_clear_search_text, "method 'onClearArtistSearch'");
        clearSearchButton = view6;
        view6.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View p0) {
                target.onClearArtistSearch();
            }
        });
    }

    @Override
    public void unbind() {
        ArtistFragment target = this.target;
        if (target != null) {
            this.target = null;
            // The fragment's fields are nulled so it holds no views after its view is gone.
            target.rvArtists = null;
            target.swipeRefreshArtists = null;
            target.ivArtistNoArtist = null;
            target.tvArtistNoArtist = null;
            target.llAdsContainerEmptyArtist = null;
            target.ibArtistSearch = null;
            target.tvArtistSearchTitle = null;
            target.actvArtistSearch = null;
            target.rlArtistSearch = null;
            target.boxArtistSearch = null;
            target.btnSortList = null;
            // Listeners are detached through the views kept by the constructor, because the
            // fragment's fields no longer reach them.
            searchButton.setOnClickListener((View.OnClickListener) null);
            searchButton = null;
            searchTitleView.setOnClickListener((View.OnClickListener) null);
            searchTitleView = null;
            ((TextView) searchEditText).removeTextChangedListener(searchTextWatcher);
            searchTextWatcher = null;
            // The watcher is removed before its reference is dropped, because removal needs the
            // same instance that was added.
            searchEditText = null;
            sortButton.setOnClickListener((View.OnClickListener) null);
            sortButton = null;
            clearSearchButton.setOnClickListener((View.OnClickListener) null);
            clearSearchButton = null;
            // Clears the base ad view fields last, through the base binding's own target
            // reference.
            super.unbind();
            return;
        }
        // Reached when unbind runs a second time on this binding.
        throw new IllegalStateException("Bindings already cleared.");
    }
}
