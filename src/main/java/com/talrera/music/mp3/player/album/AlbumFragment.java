/*
 * Shows the device's albums in a swipe-to-refresh list or grid, with a search box, a sort menu, a
 * per-album context menu and an empty-state panel that can hold a banner. onCreate creates and
 * attaches the presenter, onCreateView binds the views, and onViewCreated builds the adapter and
 * asks the presenter for albums. Results come back through onAlbumsLoaded, which rebuilds both the
 * albums list and the adapter's item list and then toggles the empty state. Typing in the search
 * box and pressing editor action keys both go to presenter.searchAlbums. Tapping an album opens a
 * details fragment in a child container, which is held in detailsFragment until back is pressed.
 */
package com.talrera.music.mp3.player.album;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.preferences.PlayerPreferences;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnTextChanged;
import butterknife.Unbinder;

import presenter.AlbumPresenter;
import presenter.AlbumView;

import com.talrera.music.mp3.R;
import com.talrera.music.mp3.object.playeritem.Album;
import com.talrera.music.mp3.player.atom.BaseFragment;
import com.talrera.music.mp3.player.start.StartActivity;
import com.utility.UtilsLib;

import java.util.ArrayList;
import java.util.List;

import app.contextmenu.ContextMenu;
import app.contextmenu.MusicScanner;
import app.contextmenu.SortMenuPopup;

import app.util.AdManager;
import app.util.AdViewHolder;
import app.util.AppUtils;
import app.util.FragmentUtils;

public class AlbumFragment extends BaseFragment implements AlbumView {

    @BindView(R.id.bestplayer_swipe_refresh_albums)
    SwipeRefreshLayout swipeRefreshAlbums;
    @BindView(R.id.bestplayer_iv_no_data)
    ImageView ivAlbumNoAlbum;
    @BindView(R.id.bestplayer_ib_song_search)
    ImageView ibAlbumSearch;
    @BindView(R.id.bestplayer_rv_albums)
    RecyclerView rvAlbums;
    @BindView(R.id.bestplayer_txt_search_title)
    TextView tvAlbumSearchTitle;
    @BindView(R.id.bestplayer_tv_no_data)
    TextView tvAlbumNoAlbum;
    @BindView(R.id.bestplayer_actv_song_search_track)
    AutoCompleteTextView actvAlbumSearch;
    @BindView(R.id.bestplayer_rl_song_search)
    RelativeLayout rlAlbumSearch;
    @BindView(R.id.bestplayer_box_search)
    View boxAlbumSearch;
    @BindView(R.id.bestplayer_btn_sort_list)
    View btnSortList;
    @BindView(R.id.bestplayer_ll_ads_container_empty)
    LinearLayout llAdsContainerEmptyAlbum;
    /**
     * Albums from the last load, with no ad entries. It gives the count shown in the title and
     * decides the empty state, while adapterItems holds what the adapter actually shows.
     */
    private List<Album> albums = new ArrayList<Album>();
    private AlbumAdapter adapter;
    private Context context;
    private ContextMenu popupMenu;
    private SortMenuPopup sortMenu;
    private Unbinder unbinder;
    /**
     * Latest search box text. While it is non-empty, onAlbumsLoaded leaves the title and hint
     * alone, so the album count is shown only for the unfiltered list.
     */
    private String searchText = "";
    private AlbumPresenter presenter;
    /**
     * Set when an album is opened and cleared on back press. While it is set, onUserVisible
     * forwards to it instead of attaching the empty-state banner.
     */
    private AlbumDetailsFragment detailsFragment;

    private void updateListVisibility() {
        if (albums.isEmpty()) {
            setEmptyVisible(true);
        } else {
            setEmptyVisible(false);
        }
    }

    private void setupViews() {
        tvAlbumSearchTitle.setText(R.string.bestplayer_title_search_album);
        actvAlbumSearch.setHint(R.string.bestplayer_title_search_album);

        // The grid or list choice is read from preferences once here; switching later goes through
        // setGridMode, which rebuilds the layout manager.
        boolean isGrid = PlayerPreferences.isGridAlbum(context);
        // The adapter gets adapterItems, not albums, so ad entries inserted at the start appear in
        // the list.
        adapter = new AlbumAdapter(context, adapterItems, this);

        rvAlbums.setLayoutManager(isGrid
                ? new GridLayoutManager(context, getResources().getInteger(R.integer.album_grid_col))
                : new LinearLayoutManager(context));

        rvAlbums.setAdapter(adapter);
        adapter.setGridMode(isGrid);

        swipeRefreshAlbums.setOnRefreshListener(this::onRefresh);
        setupSearch();
    }

    private void setupSearch() {
        AppUtils.toggleKeyboard(getActivity(), false);
        actvAlbumSearch.getBackground().setColorFilter(ContextCompat.getColor(getActivity(), R.color.white), PorterDuff.Mode.SRC_IN);
        actvAlbumSearch.setOnEditorActionListener(this::onEditorAction);
    }

    /**
     * Pull-to-refresh reloads only after the media scan has finished; otherwise the spinner is
     * stopped at once so it doesn't spin with nothing pending. A reload's result reaches
     * onAlbumsLoaded, which also stops the spinner.
     */
    private void onRefresh() {
        if (MusicScanner.scanCompleted) {
            presenter.loadAlbums(false);
        } else {
            swipeRefreshAlbums.setRefreshing(false);
        }
    }

    private void focusSearch() {
        if (actvAlbumSearch != null) {
            actvAlbumSearch.requestFocus();
        }
    }

    /**
     * Any of the five IME actions submits the current text as a search and hides the keyboard.
     * Returning false lets the editor still run its default handling.
     */
    private boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_SEND || actionId == EditorInfo.IME_ACTION_NEXT || actionId == EditorInfo.IME_ACTION_GO) {
            applySearch(actvAlbumSearch.getText().toString());
            UtilsLib.showOrHideKeyboard(getParentActivity(), false);
            // Focus is requested again 200 ms later, after the keyboard hide. focusSearch checks
            // for null because the views may have been unbound by then.
            new Handler().postDelayed(this::focusSearch, 200);
        }
        return false;
    }

    public static AlbumFragment newInstance() {
        Bundle args = new Bundle();
        AlbumFragment fragment = new AlbumFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Runs on configuration change. In grid mode it detaches the adapter and layout manager, then
     * reattaches them with a new GridLayoutManager so the column count is read again from
     * resources. List mode is left as it is.
     */
    private void refreshGridLayout() {
        if (rvAlbums != null && adapter != null) {
            if (PlayerPreferences.isGridAlbum(context)) {
                rvAlbums.setAdapter(null);
                rvAlbums.setLayoutManager(null);
                rvAlbums.setLayoutManager(new GridLayoutManager(context, getResources().getInteger(R.integer.album_grid_col)));
                rvAlbums.setAdapter(adapter);
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * In the empty state the sort button is INVISIBLE rather than GONE, so it keeps its space.
     * Showing the empty panel also calls onUserVisible so a banner can be attached to the ad
     * container.
     */
    private void setEmptyVisible(boolean visible) {
        if (visible) {
            btnSortList.setVisibility(View.INVISIBLE);
            tvAlbumNoAlbum.setVisibility(View.VISIBLE);
            tvAlbumNoAlbum.setText(R.string.bestplayer_tab_album_no_artist);
            ivAlbumNoAlbum.setVisibility(View.VISIBLE);
            llAdsContainerEmptyAlbum.setVisibility(View.VISIBLE);
            onUserVisible();
        } else {
            btnSortList.setVisibility(View.VISIBLE);
            tvAlbumNoAlbum.setVisibility(View.GONE);
            ivAlbumNoAlbum.setVisibility(View.GONE);
            llAdsContainerEmptyAlbum.setVisibility(View.GONE);
        }
    }

    @Override
    protected boolean canShowAds() {
        // Ads are allowed only in list mode, and only while the search box is empty or not bound.
        return !PlayerPreferences.isGridAlbum(context) && (actvAlbumSearch == null || actvAlbumSearch.getText().toString().isEmpty());
    }

    @Override
    public void setGridMode(boolean isGrid) {
        // The leading ad entry is removed before switching to grid and put back for list, in line
        // with canShowAds.
        if (isGrid) removeAdAtStart();
        else insertAdAtStart();

        // A new layout manager is set and the adapter reassigned, because the RecyclerView
        // switches between grid and linear only by replacing its layout manager.
        rvAlbums.setLayoutManager(isGrid ? new GridLayoutManager(getContext(), getResources().getInteger(R.integer.album_grid_col)) : new LinearLayoutManager(getContext()));
        rvAlbums.setItemAnimator(new DefaultItemAnimator());
        rvAlbums.setAdapter(adapter);
        adapter.setGridMode(isGrid);
    }

    @Override
    public void onAlbumsLoaded(List<Album> list, boolean shouldScroll) {

        // nativeAdCount is a static counter raised on every load. On the very first load a null or
        // empty result is dropped without touching the UI, so the loading text from onCreateView
        // stays. For example, count 0→1 with an empty list returns here, while a later empty
        // result (count 2) shows the empty state.
        StartActivity.nativeAdCount++;
        if (StartActivity.nativeAdCount == 1
                && (list == null || list.isEmpty())) {
            return;
        }
        // A load started by pull-to-refresh ends the spinner and turns off scrolling.
        if (swipeRefreshAlbums.isRefreshing()) {
            swipeRefreshAlbums.setRefreshing(false);
            shouldScroll = false;
        }
        boolean shouldLoadAds = shouldLoadAds(shouldScroll);
        // albums and adapterItems are rebuilt together so they hold the same albums; only
        // adapterItems can get the ad entry. A null list leaves both empty.
        albums.clear();
        adapterItems.clear();
        if (list != null) {

            albums.addAll(list);
            adapterItems.addAll(list);

            if (shouldLoadAds) {
                insertAdAtStart();
            }
        }

        adapter.notifyDataSetChanged();
        if (albums.isEmpty()) {
            if (TextUtils.isEmpty(searchText)) {
                tvAlbumSearchTitle.setText(R.string.bestplayer_title_search_album);
                actvAlbumSearch.setHint(R.string.bestplayer_title_search_album);
            }
            setEmptyVisible(true);
        } else {
            // With no active search, the title and hint show the count, e.g. "(12)" appended for
            // twelve albums.
            if (TextUtils.isEmpty(searchText)) {
                tvAlbumSearchTitle.setText(context.getString(R.string.bestplayer_title_search_album) + " (" + albums.size() + ")");
                actvAlbumSearch.setHint(context.getString(R.string.bestplayer_title_search_album) + " (" + albums.size() + ")");
            }
            updateListVisibility();
        }
    }

    @Override
    public void updateAlbum(String albumId) {
        // Matches by album name, scanning adapterItems so that the position includes ad entries.
        // Only the first match is refreshed, and an unknown name does nothing.
        int index = -1;
        for (int i = 0; i < adapterItems.size(); i++) {
            Object obj = adapterItems.get(i);
            if (obj instanceof Album && albumId.equals(((Album) obj).getAlbumName())) {
                index = i;
                break;
            }
        }
        if (index >= 0) adapter.notifyItemChanged(index);
    }

    @Override
    protected void onBeforeRefresh() {
        if (adapter != null) adapter.onBeforeRefresh();
    }

    @Override
    public void onUserVisible() {
        super.onUserVisible();
        // Any exception while forwarding or attaching the banner is swallowed.
        try {
            if (AdManager.canShowAds(getContext()) && getUserVisibleHint()) {
                // The empty-state banner is attached only after the first load (nativeAdCount > 1)
                // and only when there are no albums. The placeholder image is hidden while the
                // banner is visible, so the two don't overlap.
                if (detailsFragment != null) {
                    detailsFragment.onUserVisible();
                } else if (albums.isEmpty() && StartActivity.nativeAdCount > 1) {

                    AdManager.attachBanner(getContext(), llAdsContainerEmptyAlbum, AdViewHolder.dialogBanner);

                    if (AdViewHolder.dialogBanner != null && AdViewHolder.dialogBanner.getVisibility() == View.VISIBLE) {
                        ivAlbumNoAlbum.setVisibility(View.GONE);
                    } else {
                        ivAlbumNoAlbum.setVisibility(View.VISIBLE);
                    }
                }
            }
        } catch (Exception ignore) {
            // ignore
        }
    }

    @Override
    public synchronized boolean handleBackPress() {
        // Clearing the reference first sends onUserVisible back to the empty-state banner logic
        // once the details screen is popped.
        detailsFragment = null;
        return super.handleBackPress();
    }

    @Override
    public void onAlbumMoreClick(View sharedView, Album album, int position) {
        if (popupMenu == null) {
            popupMenu = new ContextMenu(context);
        }
        // In grid mode the menu opens below the tapped view, and in list mode above it.
        if (PlayerPreferences.isGridAlbum(context)) {
            popupMenu.showBelow(sharedView, album);
        } else {
            popupMenu.showAbove(sharedView, album);
        }
    }

    @OnClick({R.id.bestplayer_ib_song_search, R.id.bestplayer_txt_search_title})
    void onAlbumSearch() {
        // Toggles between the title and the search box. Opening the box disables the search icon,
        // and only onClearAlbumSearch makes it clickable again.
        if (rlAlbumSearch.getVisibility() == View.GONE) {
            rlAlbumSearch.setVisibility(View.VISIBLE);
            actvAlbumSearch.requestFocus();
            AppUtils.toggleKeyboard(getActivity(), true);
            tvAlbumSearchTitle.setVisibility(View.GONE);
            ibAlbumSearch.setClickable(false);
        } else {
            rlAlbumSearch.setVisibility(View.GONE);
            tvAlbumSearchTitle.setVisibility(View.VISIBLE);
            AppUtils.toggleKeyboard(getActivity(), false);
        }
    }

    @OnTextChanged(value = R.id.bestplayer_actv_song_search_track, callback = OnTextChanged.Callback.TEXT_CHANGED)
    void onAlbumTextChanged(CharSequence s, int start, int before, int count) {
        // Each keystroke stores the text and searches, so results update live. Emptying the box
        // searches with an empty string.
        searchText = s.toString();
        applySearch(s.toString());
    }

    @OnClick(R.id.bestplayer_btn_clear_search_text)
    void onClearAlbumSearch() {
        // The first tap clears non-empty text, which reruns the search with an empty string
        // through the text watcher. A tap on an already empty box closes the search box and
        // restores the title.
        if (actvAlbumSearch.getText() != null && !actvAlbumSearch.getText().toString().isEmpty()) {
            actvAlbumSearch.setText(null);
        } else {
            AppUtils.hideKeyboard(actvAlbumSearch);
            tvAlbumSearchTitle.setVisibility(View.VISIBLE);
            rlAlbumSearch.setVisibility(View.GONE);
            ibAlbumSearch.setClickable(true);
            AppUtils.toggleKeyboard(getActivity(), false);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        refreshGridLayout();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The context is captured once here and reused by setup, preferences and menus later on.
        context = getContext();
        presenter = new AlbumPresenter(context);
        presenter.attachView(this);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.frag_album_list, container, false);
        unbinder = ButterKnife.bind(this, view);

        // Until the first load ends, the empty area shows loading text with no image, and the sort
        // button stays hidden.
        ivAlbumNoAlbum.setImageResource(R.drawable.ic_no_album);
        ivAlbumNoAlbum.setVisibility(View.GONE);
        tvAlbumNoAlbum.setText(R.string.bestplayer_progress_dialog_loading);
        tvAlbumNoAlbum.setVisibility(View.VISIBLE);
        btnSortList.setVisibility(View.INVISIBLE);

        sortMenu = new SortMenuPopup(context);
        return view;
    }

    @Override
    public void onDestroyView() {
        // The presenter is detached before unbind nulls the bound views that its view callbacks
        // use.
        presenter.detachView();
        unbinder.unbind();
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Views are set up before the load, since onAlbumsLoaded needs the adapter and bound
        // views.
        setupViews();
        presenter.loadAlbums(false);
    }

    @Override
    public void onAlbumClick(Album album) {
        // The details fragment goes into a child container on the back stack, under the tag
        // ALBUM_DETAILS.
        detailsFragment = AlbumDetailsFragment.newInstance(album);
        FragmentUtils.replaceFragment(detailsFragment, true, "ALBUM_DETAILS", getChildFragmentManager(), R.id.bestplayer_fr_album_details);
    }

    private void applySearch(String text) {
        presenter.searchAlbums(text);
    }

    @Override
    protected void onAdsChanged() {
        adapter.notifyDataSetChanged();
    }

    @OnClick(R.id.bestplayer_btn_sort_list)
    void sortListAlbum() {
        sortMenu.showSortMenu(btnSortList, "ALBUM");
    }
}
