/*
 * Binds the album screen's views, click listeners and text listener to an AlbumFragment, with the
 * base class binding run first through super. The constructor looks up each required view in the
 * inflated layout and casts it into the fragment's field. It also keeps its own reference to each
 * view that gets a listener. unbind reverses this: it nulls the fragment's fields, removes each
 * listener it added, then calls the base unbind, and a second call throws.
 */
package com.talrera.music.mp3.player.album;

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

public class AlbumFragment_ViewBinding extends BaseFragment_ViewBinding {

    /**
     * target4 also serves as the bound flag: unbind clears it and throws if it is already null.
     */
    private AlbumFragment target4;
    /**
     * Views that got listeners are kept so that unbind can remove exactly those listeners.
     */
    private View searchIconView;
    private View searchTitleView;
    private View searchTextView;
    private TextWatcher searchTextWatcher;
    private View sortListView;
    private View clearSearchView;

    public AlbumFragment_ViewBinding(final AlbumFragment fragment, View source) {
        super(fragment, source);
        target4 = fragment;

        // findRequiredViewAsType throws if the id is missing from the layout or the view has
        // another type, so a mismatched layout fails at bind time.
        fragment.rvAlbums = Utils.findRequiredViewAsType(source, R.id.bestplayer_rv_albums, "field 'rvAlbums'", RecyclerView.class);
        fragment.swipeRefreshAlbums = Utils.findRequiredViewAsType(source, R.id.bestplayer_swipe_refresh_albums, "field 'swipeRefreshAlbums'", SwipeRefreshLayout.class);
        fragment.ivAlbumNoAlbum = Utils.findRequiredViewAsType(source, R.id.bestplayer_iv_no_data, "field 'ivAlbumNoAlbum'", ImageView.class);
        fragment.tvAlbumNoAlbum = Utils.findRequiredViewAsType(source, R.id.bestplayer_tv_no_data, "field 'tvAlbumNoAlbum'", TextView.class);
        fragment.llAdsContainerEmptyAlbum = Utils.findRequiredViewAsType(source, R.id.bestplayer_ll_ads_container_empty, "field 'llAdsContainerEmptyAlbum'", LinearLayout.class);

        // Views with listeners are first found as plain Views to attach the listener, then cast
        // into the typed field.
        View view = Utils.findRequiredView(source, R.id.bestplayer_ib_song_search, "field 'ibAlbumSearch' and method 'onAlbumSearch'");
        fragment.ibAlbumSearch = Utils.castView(view, R.id.bestplayer_ib_song_search, "field 'ibAlbumSearch'", ImageView.class);
        searchIconView = view;
        // DebouncingOnClickListener ignores rapid repeated clicks, so a double tap toggles the
        // search box once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                fragment.onAlbumSearch();
            }
        });

        // The search title runs the same toggle as the icon.
        view = Utils.findRequiredView(source, R.id.bestplayer_txt_search_title, "field 'tvAlbumSearchTitle' and method 'onAlbumSearch'");
        fragment.tvAlbumSearchTitle = Utils.castView(view, R.id.bestplayer_txt_search_title, "field 'tvAlbumSearchTitle'", TextView.class);
        searchTitleView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                fragment.onAlbumSearch();
            }
        });

        view = Utils.findRequiredView(source, R.id.bestplayer_actv_song_search_track, "field 'actvAlbumSearch' and method 'onAlbumTextChanged'");
        fragment.actvAlbumSearch = Utils.castView(view, R.id.bestplayer_actv_song_search_track, "field 'actvAlbumSearch'", AutoCompleteTextView.class);
        searchTextView = view;
        // Only onTextChanged forwards, which fits the TEXT_CHANGED callback declared on the
        // fragment's handler; the other two callbacks are empty.
        searchTextWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                fragment.onAlbumTextChanged(s, start, before, count);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        };
        ((TextView) view).addTextChangedListener(searchTextWatcher);

        fragment.rlAlbumSearch = Utils.findRequiredViewAsType(source, R.id.bestplayer_rl_song_search, "field 'rlAlbumSearch'", RelativeLayout.class);
        // boxAlbumSearch is bound as a plain View, so no type check is done.
        fragment.boxAlbumSearch = Utils.findRequiredView(source, R.id.bestplayer_box_search, "field 'boxAlbumSearch'");

        view = Utils.findRequiredView(source, R.id.bestplayer_btn_sort_list, "field 'btnSortList' and method 'sortListAlbum'");
        fragment.btnSortList = view;
        sortListView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                fragment.sortListAlbum();
            }
        });

        // The clear button has no field, only a click handler, so this binding reaches it only
        // through clearSearchView.
        view = Utils.findRequiredView(source, R.id.bestplayer_btn_clear_search_text, "method 'onClearAlbumSearch'");
        clearSearchView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                fragment.onClearAlbumSearch();
            }
        });
    }

    @Override
    public void unbind() {
        // target4 is copied to a local and nulled first, so a second unbind throws instead of
        // clearing again.
        AlbumFragment target = target4;
        if (target == null)
            throw new IllegalStateException("Bindings already cleared.");
        target4 = null;

        target.rvAlbums = null;
        target.swipeRefreshAlbums = null;
        target.ivAlbumNoAlbum = null;
        target.tvAlbumNoAlbum = null;
        target.llAdsContainerEmptyAlbum = null;

        target.ibAlbumSearch = null;
        target.tvAlbumSearchTitle = null;
        target.actvAlbumSearch = null;
        target.rlAlbumSearch = null;
        target.boxAlbumSearch = null;
        target.btnSortList = null;

        // The anonymous listeners capture the fragment, so removing them stops the views from
        // holding it. The text watcher is removed through the same instance that was added.
        searchIconView.setOnClickListener(null);
        searchIconView = null;
        searchTitleView.setOnClickListener(null);
        searchTitleView = null;
        ((TextView) searchTextView).removeTextChangedListener(searchTextWatcher);
        searchTextWatcher = null;
        searchTextView = null;
        sortListView.setOnClickListener(null);
        sortListView = null;
        clearSearchView.setOnClickListener(null);
        clearSearchView = null;

        // The base unbind runs last, after this class has cleared its own fields and listeners.
        super.unbind();
    }

}
