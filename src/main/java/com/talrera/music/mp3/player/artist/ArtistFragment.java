/*
 * Shows a list of artists with a search box, a sort menu, a count in the title and an empty state
 * with an optional banner, and opens an artist's songs in a child fragment. The ArtistPresenter is
 * created in onCreate. It is asked to load in onViewCreated and on pull-to-refresh, and asked to
 * search on every text change or keyboard action. It answers through showArtists, which fills both
 * artists and adapterItems and switches between the list and the empty state. The ArtistAdapter
 * reports taps back through openArtist and showArtistMenu. The static StartActivity.bannerAdCount
 * is bumped on each showArtists call and gates both the first empty result and the empty-state
 * banner.
 */
package com.talrera.music.mp3.player.artist;

import android.content.Context;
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
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnTextChanged;
import butterknife.Unbinder;

import com.talrera.music.mp3.R;
import com.talrera.music.mp3.object.playeritem.Artist;
import com.talrera.music.mp3.player.atom.BaseFragment;
import com.talrera.music.mp3.player.start.StartActivity;
import com.utility.UtilsLib;

import presenter.ArtistPresenter;
import presenter.ArtistView;

import java.util.ArrayList;
import java.util.List;

import app.contextmenu.ContextMenu;
import app.contextmenu.MusicScanner;
import app.contextmenu.SortMenuPopup;

import app.util.AdManager;
import app.util.AdViewHolder;
import app.util.AppUtils;
import app.util.FragmentUtils;

public class ArtistFragment extends BaseFragment implements ArtistView {
    @BindView(R.id.bestplayer_rl_song_search)
    RelativeLayout rlArtistSearch;
    @BindView(R.id.bestplayer_actv_song_search_track)
    AutoCompleteTextView actvArtistSearch;
    @BindView(R.id.bestplayer_btn_sort_list)
    View btnSortList;
    @BindView(R.id.bestplayer_txt_search_title)
    TextView tvArtistSearchTitle;
    @BindView(R.id.bestplayer_ib_song_search)
    ImageView ibArtistSearch;
    @BindView(R.id.bestplayer_tv_no_data)
    TextView tvArtistNoArtist;
    @BindView(R.id.bestplayer_iv_no_data)
    ImageView ivArtistNoArtist;
    @BindView(R.id.bestplayer_swipe_refresh_artists)
    SwipeRefreshLayout swipeRefreshArtists;
    @BindView(R.id.bestplayer_rv_artists)
    RecyclerView rvArtists;
    @BindView(R.id.bestplayer_ll_ads_container_empty)
    LinearLayout llAdsContainerEmptyArtist;

    private ArtistPresenter presenter;
    private Unbinder unbinder;
    private Context context;
    private ArtistAdapter adapter;
    private ContextMenu artistMenu;
    private SortMenuPopup sortMenu;
    /**
     * Artists only, while adapterItems may also hold an ad row; the emptiness checks use this
     * list.
     */
    private List<Artist> artists = new ArrayList<>();
    /**
     * The latest text typed in the search box; while it is empty the title and hint show the total
     * count.
     */
    private String searchQuery = "";
    @BindView(R.id.bestplayer_box_search)
    View boxArtistSearch;
    /**
     * Set when an artist is opened; handleBackPress clears it, and onUserVisible forwards to it
     * while it is still added.
     */
    private ArtistDetailsFragment detailsFragment;


    /**
     * Called only from showArtists when artists is not empty, so in practice it hides the empty
     * state.
     */
    private void updateEmptyState() {
        if (!artists.isEmpty()) {
            setEmptyViewVisible(false);
        } else {
            setEmptyViewVisible(true);
        }
    }
    private void setupViews() {
        tvArtistSearchTitle.setText(R.string.bestplayer_title_search_artists);
        actvArtistSearch.setHint(R.string.bestplayer_title_search_artists);
        adapter = new ArtistAdapter(context, adapterItems, this);
        rvArtists.setLayoutManager(new LinearLayoutManager(context, RecyclerView.VERTICAL, false));
        rvArtists.setAdapter(adapter);
        // Pull-to-refresh goes through loadArtists, which skips the load until the scan has
        // finished.
        swipeRefreshArtists.setOnRefreshListener(this::loadArtists);
        setupSearch();
    }

    private void setupSearch() {
        AppUtils.toggleKeyboard(getActivity(), false);
        actvArtistSearch.getBackground().setColorFilter(ContextCompat.getColor(getActivity(), R.color.white), PorterDuff.Mode.SRC_IN);
        actvArtistSearch.setOnEditorActionListener(this::onSearchAction);
    }

    private void loadArtists() {
        // Before MusicScanner reports the scan complete, the spinner stops at once and no load is
        // made, so the list keeps its current contents.
        if (!MusicScanner.scanCompleted) {
            swipeRefreshArtists.setRefreshing(false);
            return;
        }
        presenter.load(false);
    }
    private void requestSearchFocus() {
        if (actvArtistSearch != null) {
            actvArtistSearch.requestFocus();
        }
    }
    private boolean onSearchAction(TextView v, int actionId, KeyEvent event) {
        // Any of these five editor actions runs a search with the current text; other actions do
        // nothing.
        if (actionId == EditorInfo.IME_ACTION_DONE
                || actionId == EditorInfo.IME_ACTION_SEARCH
                || actionId == EditorInfo.IME_ACTION_GO
                || actionId == EditorInfo.IME_ACTION_NEXT
                || actionId == EditorInfo.IME_ACTION_SEND) {
            performSearch(actvArtistSearch.getText().toString());
            UtilsLib.showOrHideKeyboard(getParentActivity(), false);
            // Focus returns to the search box 200 ms later, after the keyboard has been hidden.
            new Handler().postDelayed(this::requestSearchFocus, 200);
        }
        // Returning false leaves the text view free to apply its default handling of the action.
        return false;
    }

    public static ArtistFragment newInstance() {
        Bundle args = new Bundle();
        ArtistFragment fragment = new ArtistFragment();
        fragment.setArguments(args);
        return fragment;
    }
    private void setEmptyViewVisible(boolean visible) {
        if (visible) {
            btnSortList.setVisibility(View.INVISIBLE);
            tvArtistNoArtist.setVisibility(View.VISIBLE);
            tvArtistNoArtist.setText(R.string.bestplayer_tab_artist_no_artist);
            ivArtistNoArtist.setVisibility(View.VISIBLE);
            llAdsContainerEmptyArtist.setVisibility(View.VISIBLE);
            // Showing the empty state also runs onUserVisible, which may place a banner in the
            // empty-state container.
            onUserVisible();
        } else {
            btnSortList.setVisibility(View.VISIBLE);
            tvArtistNoArtist.setVisibility(View.GONE);
            ivArtistNoArtist.setVisibility(View.GONE);
            llAdsContainerEmptyArtist.setVisibility(View.GONE);
        }
    }

    @Override
    public void showArtistMenu(View view, Artist artist, int position) {
        // The artist menu is built on the first tap and reused afterwards.
        if (artistMenu == null) {
            artistMenu = new ContextMenu(context);
        }
        artistMenu.showAbove(view, artist);
    }

    @OnClick(R.id.bestplayer_btn_sort_list)
    void sortListArtist() {
        sortMenu.showSortMenu(btnSortList, "ARTIST");
    }

    @Override
    public void showArtists(List<Artist> data, boolean cache) {
        // An empty result on the very first load is ignored
        if (++StartActivity.bannerAdCount == 1) {
            if (data == null || data.isEmpty()) {
                return;
            }
        }
        // While refreshing, the spinner is stopped and the result is treated as not cached.
        if (swipeRefreshArtists.isRefreshing()) {
            swipeRefreshArtists.setRefreshing(false);
            cache = false;
        }

        // When shouldLoadAds agrees, insertAdAtStart runs after the artists are added, so
        // adapterItems may hold one more item than artists.
        boolean usePrepend = shouldLoadAds(cache);
        artists.clear();
        adapterItems.clear();
        if (data != null) {
            artists.addAll(data);
            adapterItems.addAll(data);
            if (usePrepend){
                insertAdAtStart();
            }
        }

        adapter.notifyDataSetChanged();

        if (artists.isEmpty()) {
            // While a search query is active, the title and hint keep their current text; only
            // with no query are they reset.
            if (TextUtils.isEmpty(searchQuery)) {
                tvArtistSearchTitle.setText(R.string.bestplayer_title_search_artists);
                actvArtistSearch.setHint(R.string.bestplayer_title_search_artists);
            }
            setEmptyViewVisible(true);
        } else {
            if (TextUtils.isEmpty(searchQuery)) {
                // Example: with 12 artists and no query, the title reads the search-artists string
                // followed by " (12)".
                tvArtistSearchTitle.setText(context.getString(R.string.bestplayer_title_search_artists) + " (" + artists.size() + ")");
                actvArtistSearch.setHint(context.getString(R.string.bestplayer_title_search_artists) + " (" + artists.size() + ")");
            }
            updateEmptyState();
        }
    }

    @Override
    public void refreshArtistItem(String artistName) {
        // Finds the first Artist whose name equals artistName, skipping other items such as ad
        // rows, and redraws only that row; with no match nothing is redrawn, and a null artistName
        // throws.
        int id = -1;
        for (int i=0; i< adapterItems.size(); i++) {
            Object object = adapterItems.get(i);
            if (object instanceof Artist) {
                Artist artist = (Artist) object;
                if (artistName.equals(artist.getArtistName())) {
                    id = i;
                    break;
                }
            }
        }
        if (id >= 0) {
            adapter.notifyItemChanged(id);
        }
    }

    @OnClick({R.id.bestplayer_ib_song_search, R.id.bestplayer_iv_search_icon})
    void onArtistsSearch() {
        // Opening the search bar hides the title, shows the keyboard and makes the search button
        // unclickable; closing it shows the title again and hides the keyboard.
        if (rlArtistSearch.getVisibility() == View.GONE) {
            rlArtistSearch.setVisibility(View.VISIBLE);
            actvArtistSearch.requestFocus();
            AppUtils.toggleKeyboard(getActivity(), true);
            tvArtistSearchTitle.setVisibility(View.GONE);
            ibArtistSearch.setClickable(false);
        } else {
            rlArtistSearch.setVisibility(View.GONE);
            tvArtistSearchTitle.setVisibility(View.VISIBLE);
            AppUtils.toggleKeyboard(getActivity(), false);
        }
    }

    @OnClick(R.id.bestplayer_iv_search_clear)
    void onClearArtistSearch() {
        // A tap on clear with text present empties the box, which also fires onArtistsTextChanged;
        // a tap on an empty box closes the search bar and makes the search button clickable again.
        if (actvArtistSearch.getText() != null && !actvArtistSearch.getText().toString().isEmpty()) {
            actvArtistSearch.setText(null);
        } else {
            AppUtils.hideKeyboard(actvArtistSearch);
            tvArtistSearchTitle.setVisibility(View.VISIBLE);
            rlArtistSearch.setVisibility(View.GONE);
            ibArtistSearch.setClickable(true);
            AppUtils.toggleKeyboard(getActivity(), false);
        }
    }

    private void performSearch(String query) {
        presenter.search(query);
    }

    @OnTextChanged(R.id.bestplayer_actv_song_search_track)
    void onArtistsTextChanged(CharSequence s, int start, int before, int count) {
        // Every keystroke records the query and starts a search, so searchQuery matches the text
        // used by the latest search.
        searchQuery = s.toString();
        performSearch(s.toString());
    }

    @Override
    protected void onBeforeRefresh() {
        // adapter is created only in setupViews, so it can still be null if this runs before the
        // view exists.
        if (adapter != null) {
            adapter.onBeforeRefresh();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getContext();
        presenter = new ArtistPresenter(context);
        presenter.attachView(this);
        sortMenu = new SortMenuPopup(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_artist_list, container, false);
        unbinder = ButterKnife.bind(this, view);
        // Until showArtists first shows data or the empty state, the no-data text reads as a
        // loading message, the image is hidden and sorting is unavailable.
        ivArtistNoArtist.setImageResource(R.drawable.ic_no_artist);
        ivArtistNoArtist.setVisibility(View.GONE);
        tvArtistNoArtist.setText(R.string.bestplayer_progress_dialog_loading);
        tvArtistNoArtist.setVisibility(View.VISIBLE);
        btnSortList.setVisibility(View.INVISIBLE);
        return view;
    }

    @Override
    public void onDestroyView() {
        unbinder.unbind();
        presenter.detachView();
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupViews();
        // The first load starts right after the views are set up, and its answer arrives in
        // showArtists.
        presenter.load(false);
    }

    @Override
    public void openArtist(Artist artist) {
        boolean backstack = true;
        detailsFragment = ArtistDetailsFragment.newInstance(artist);
        // The details fragment is placed in the details container through the child fragment
        // manager, on the back stack under "ARTIST_DETAILS".
        FragmentUtils.replaceFragment(detailsFragment, backstack, "ARTIST_DETAILS", getChildFragmentManager(), R.id.bestplayer_fr_artist_details);
    }

    @Override
    public void onUserVisible() {
        super.onUserVisible();
        try {
            // Banners are considered only when ads are allowed and this fragment is visible to the
            // user; any exception from this code is printed and ignored.
            if (AdManager.canShowAds(getContext()) && getUserVisibleHint()) {
                // While an artist's details are showing, the visibility event goes to them
                // instead.
                if (detailsFragment != null && detailsFragment.isAdded()) {
                    detailsFragment.onUserVisible();
                } else {
                    // The empty-state banner is attached only once the counter is above 1, meaning
                    // after the first showArtists call; the placeholder image is hidden while the
                    // banner is visible.
                    if (artists.isEmpty() && StartActivity.bannerAdCount > 1) {
                        AdManager.attachBanner(getContext(), llAdsContainerEmptyArtist, AdViewHolder.dialogBanner);
                        if (AdViewHolder.dialogBanner != null && AdViewHolder.dialogBanner.getVisibility() == View.VISIBLE) {
                            ivArtistNoArtist.setVisibility(View.GONE);
                        } else {
                            ivArtistNoArtist.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public synchronized boolean handleBackPress() {
        // The details fragment is forgotten before the base class handles back, so onUserVisible
        // stops forwarding to it.
        detailsFragment = null;
        return super.handleBackPress();
    }

    @Override
    protected void onAdsChanged() {
        adapter.notifyDataSetChanged();
    }

    @Override
    protected boolean canShowAds() {
        // Ads are allowed while the search box is not yet bound or holds no text.
        return actvArtistSearch == null || actvArtistSearch.getText().toString().isEmpty();
    }
}
