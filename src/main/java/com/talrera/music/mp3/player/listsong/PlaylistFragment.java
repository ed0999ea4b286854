/*
 * Shows the user's playlists as a list split into a system section and a user section. The screen
 * also has a search box, a sort menu, pull-to-refresh, a dialog to add a playlist and a dialog to
 * save playlists the presenter found. Actions call PlaylistPresenter (reloadPlaylists,
 * submitSearch, createPlaylist, savePlaylists), and the presenter answers through the PlaylistView
 * callbacks, chiefly showPlaylists, which rebuilds adapterItems with headers and switches the
 * empty state. Views are bound in onCreateView, and initViews must run before the first reload so
 * the adapter exists when results arrive. Tapping a playlist opens PlaylistDetailsFragment in a
 * child container and hides the floating action menu taken from StartActivity.
 */
package com.talrera.music.mp3.player.listsong;

import android.content.Context;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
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
import com.talrera.music.mp3.object.playeritem.Playlist;
import com.talrera.music.mp3.player.atom.BaseFragment;
import com.talrera.music.mp3.player.start.StartActivity;
import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.utility.UtilsLib;

import app.preferences.PlayerPreferences;
import app.playlist.PlaylistHeader;
import app.playlist.PlaylistPresenter;
import app.playlist.PlaylistView;
import app.util.AdManager;
import app.util.AdViewHolder;
import app.util.AppUtils;
import app.util.FragmentUtils;
import app.contextmenu.ContextMenu;
import app.contextmenu.SortMenuPopup;
import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import java.util.ArrayList;
import java.util.List;

public class PlaylistFragment extends BaseFragment implements PlaylistView {

    @BindView(R.id.bestplayer_rv_playlist)
    RecyclerView rvPlaylist;
    @BindView(R.id.bestplayer_swipe_refresh_playlist)
    SwipeRefreshLayout swipeRefreshPlaylist;
    @BindView(R.id.bestplayer_iv_no_data)
    ImageView ivPlaylistNoPlaylist;
    @BindView(R.id.bestplayer_tv_no_data)
    TextView tvPlaylistNoPlaylist;
    @BindView(R.id.bestplayer_ll_ads_container_empty)
    LinearLayout llAdsContainerEmptyPlaylist;
    @BindView(R.id.bestplayer_ib_song_search)
    ImageView ibPlayListSearch;
    @BindView(R.id.bestplayer_txt_search_title)
    TextView tvPlayListSearchTitle;
    @BindView(R.id.bestplayer_actv_song_search_track)
    AutoCompleteTextView actvPlayListSearch;
    @BindView(R.id.bestplayer_rl_song_search)
    RelativeLayout rlPlayListSearch;
    @BindView(R.id.bestplayer_box_search)
    View boxPlayListSearch;
    @BindView(R.id.bestplayer_btn_sort_list)
    View btnSortList;
    @BindView(R.id.rl_read_shared_playlists)
    RelativeLayout rl_read_shared_playlists;

    /**
     * Created on the first more-button tap and reused for every later one.
     */
    private ContextMenu popupMenu;

    private Context context;

    /**
     * Set by a playlist tap and cleared in handleBackPress; while set, onUserVisible forwards to
     * it instead of handling this fragment's ads.
     */
    private PlaylistDetailsFragment detailsFragment;

    /**
     * Plain playlists from the last showPlaylists call, without headers or ads; its emptiness
     * drives the empty state and the banner logic in onUserVisible, and its size feeds the count
     * in the search title.
     */
    private List<Playlist> playlists = new ArrayList<>();

    private PlaylistAdapter adapter;
    private PlaylistPresenter presenter;
    /**
     * Holds whichever dialog was shown last, the add-playlist one or the found-playlists one, so
     * the isShowing guard in showAddPlaylistDialog covers both.
     */
    private MaterialDialog dialog;
    /**
     * Taken from StartActivity in onCreateView and stays null when the parent is another activity;
     * setUserVisibleHint checks for null.
     */
    private FloatingActionMenu fabMenu;

    private View rootView;

    private Unbinder unbinder;

    private SortMenuPopup sortHelper;
    /**
     * Last text typed in the search field; when non-empty, showPlaylists leaves the search title
     * and hint without a count.
     */
    private String searchQuery = "";

    private void initViews() {
        tvPlayListSearchTitle.setText(R.string.bestplayer_title_search_playlist);
        actvPlayListSearch.setHint(R.string.bestplayer_title_search_playlist);

        // The adapter is built over adapterItems, so later changes to that list only appear after
        // a notify call.
        adapter = new PlaylistAdapter(context, adapterItems, this);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        rvPlaylist.setLayoutManager(layoutManager);
        rvPlaylist.setAdapter(adapter);
        // Pull to refresh reloads the list, and showPlaylists stops the spinner.
        swipeRefreshPlaylist.setOnRefreshListener(this::reloadPlaylists);
        setupSearchBox();
    }

    private void setupSearchBox() {
        AppUtils.toggleKeyboard(getActivity(), false);
        // Tints the search field's background white.
        actvPlayListSearch.getBackground().setColorFilter(ContextCompat.getColor(getActivity(), R.color.white), PorterDuff.Mode.SRC_IN);
        actvPlayListSearch.setOnEditorActionListener(this::onSearchEditorAction);

    }

    /**
     * Positive action of the found-playlists dialog. The imported flag lets the save happen at
     * most once: after the first save, or after openReadSharedPlaylistAct found nothing, a later
     * confirm only hides the hint row and closes. The dialog uses autoDismiss(false), so this
     * handler must dismiss it.
     */
    private void onSharedPlaylistsConfirm(List<Playlist> playlistList, MaterialDialog _dialog, DialogAction wh) {
        if (!PlayerPreferences.isImportedGooglePlaylist(context)) {
            presenter.savePlaylists(playlistList, true);
            PlayerPreferences.setImportedGooglePlaylist(context, true);
        }
        rl_read_shared_playlists.setVisibility(View.GONE);
        _dialog.dismiss();
    }

    /**
     * Negative-button handler; with autoDismiss(false) the dialog closes only through this call.
     */
    private static void dismissCancelDialog(MaterialDialog _dialog, DialogAction wh) {
        _dialog.dismiss();
    }

    /**
     * Negative-button handler for the variant with a Save button; it only dismisses.
     */
    private static void dismissSaveDialog(MaterialDialog _dialog, DialogAction wh) {
        _dialog.dismiss();
    }

    private void focusSearchField() {
        if (actvPlayListSearch != null) actvPlayListSearch.requestFocus();
    }

    /**
     * Any of the listed IME actions runs the typed query, hides the keyboard and gives focus back
     * to the field 200 ms later. Returns false so the action is not reported as consumed and the
     * editor's default handling still runs.
     */
    private boolean onSearchEditorAction(TextView view, int actionId, KeyEvent event) {
        if ((actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE
                || actionId == EditorInfo.IME_ACTION_GO || actionId == EditorInfo.IME_ACTION_NEXT
                || actionId == EditorInfo.IME_ACTION_SEND)) {
            search(actvPlayListSearch.getText().toString());
            UtilsLib.showOrHideKeyboard(getParentActivity(), false);
            new Handler().postDelayed(this::focusSearchField, 200);
        }
        return false;
    }

    /**
     * Hides the keyboard of the dialog's input before dismissing, since autoDismiss is off.
     */
    private void onAddPlaylistCancel(MaterialDialog _dialog, DialogAction wh) {
        UtilsLib.hideKeyboard(context, _dialog.getInputEditText());
        _dialog.dismiss();
    }

    /**
     * Trims the name, then rejects empty text or a name the presenter already has, each with a
     * toast while the dialog stays open; e.g. "  Rock " becomes "Rock" and is refused if "Rock"
     * exists. Only a new, non-empty name creates the playlist and closes the dialog.
     */
    private void onAddPlaylistConfirm(MaterialDialog _dialog, DialogAction wh) {
        String text = _dialog.getInputEditText().getText().toString().trim();

        if (text.isEmpty()) {
            AppUtils.showToastResource(context, R.string.bestplayer_msg_name_empty);
        } else {
            if (presenter.playlistExists(text)) {
                AppUtils.showToastResource(context, R.string.bestplayer_msg_name_exist);
            } else {
                presenter.createPlaylist(text);
                _dialog.dismiss();
            }
        }
    }

    private void onAddPlaylistFabClick(View view) {
        showAddPlaylistDialog();
        fabMenu.close(true);
    }

    /**
     * Flips the smart-playlist preference and swaps the button icon to match (hide icon while
     * shown, show icon while hidden), then asks the presenter to reload under the new setting and
     * closes the menu.
     */
    private void onSmartPlaylistFabClick(View view) {
        if (PlayerPreferences.isSmartPlaylistShow(context)) {
            PlayerPreferences.disableSmartPlaylistShow(context);
            ((FloatingActionButton) fabMenu.findViewById(R.id.bestplayer_fab_smart_playlist)).setImageResource(R.drawable.ic_show_playlist);
        } else {
            PlayerPreferences.enableSmartPlaylistShow(context);
            ((FloatingActionButton) fabMenu.findViewById(R.id.bestplayer_fab_smart_playlist)).setImageResource(R.drawable.ic_hide_playlist);
        }
        presenter.reloadPlaylists();
        fabMenu.close(true);
    }

    public static PlaylistFragment newInstance() {

        Bundle bundle = new Bundle();

        PlaylistFragment fragment = new PlaylistFragment();
        fragment.setArguments(bundle);

        return fragment;
    }

    /**
     * true shows the no-playlist text, image and ad container and hides the sort button, then
     * calls onUserVisible so a banner can be attached to that container; false hides those three
     * and shows the sort button.
     */
    private void showEmptyState(boolean show) {
        if (show) {
            btnSortList.setVisibility(View.INVISIBLE);
            tvPlaylistNoPlaylist.setVisibility(View.VISIBLE);
            tvPlaylistNoPlaylist.setText(R.string.bestplayer_tab_playlist_no_playlist);
            ivPlaylistNoPlaylist.setVisibility(View.VISIBLE);
            llAdsContainerEmptyPlaylist.setVisibility(View.VISIBLE);
            onUserVisible();
        } else {
            btnSortList.setVisibility(View.VISIBLE);
            tvPlaylistNoPlaylist.setVisibility(View.GONE);
            ivPlaylistNoPlaylist.setVisibility(View.GONE);
            llAdsContainerEmptyPlaylist.setVisibility(View.GONE);
        }
    }

    /**
     * Ads are allowed only when the search field is empty and the shared-playlists hint row is
     * gone; a view that is not bound (null) does not block ads.
     */
    @Override
    protected boolean canShowAds() {
        return (actvPlayListSearch == null || actvPlayListSearch.getText().toString().isEmpty())
                && (rl_read_shared_playlists == null || rl_read_shared_playlists.getVisibility() == View.GONE);
    }

    /**
     * Expects adapterItems to be empty, as showPlaylists clears it first, so positions in
     * playlists match positions in adapterItems. Empty input adds nothing, not even headers.
     */
    private void addPlaylistsWithHeaders(List<Playlist> playlists) {
        if (playlists.isEmpty()) {
            return;
        }

        adapterItems.addAll(playlists);

        // first user playlist marks where the system playlists end
        int pos = playlists.size();

        for (int i = 0; i < playlists.size(); i++) {
            if (!playlists.get(i).getFavorite() && playlists.get(i).getId() >= 0) {
                pos = i;
                break;
            }
        }

        PlaylistHeader systemHeader = new PlaylistHeader(R.string.bestplayer_s_system_playlists, pos);
        PlaylistHeader userHeader = new PlaylistHeader(R.string.bestplayer_s_user_playlists, playlists.size() - pos);

        // The user header goes in first, while pos still matches, then the system header at 0.
        // Example: [A,B,C] with C the first user playlist gives pos 2, then [A,B,U,C], then
        // [S,A,B,U,C], with counts 2 and 1.
        adapterItems.add(pos, userHeader);
        adapterItems.add(0, systemHeader);
        // The ad insert runs only after both headers are in place.
        insertAdAtStart();
    }

    private void reloadPlaylists() {
        presenter.reloadPlaylists();
    }

    /**
     * playlists is the already-built text shown as content. With a non-empty list the dialog
     * offers Cancel and Save; otherwise only Close. Both variants use autoDismiss(false) and
     * cancelable(false), so only the button handlers close them.
     */
    private void showFoundPlaylistsDialog(String playlists, List<Playlist> playlistArrayList) {
        MaterialDialog.Builder builder;
        if (playlistArrayList != null && playlistArrayList.size() > 0) {
            builder = new MaterialDialog.Builder(context)
                    .title(R.string.found_pl_tx)
                    .cancelable(false)
                    .content(playlists)
                    .negativeText(R.string.bestplayer_msg_cancel)
                    .onNegative(PlaylistFragment::dismissSaveDialog)
                    .positiveText(R.string.cp_save)
                    .autoDismiss(false)
                    .onPositive((_dialog, which) -> onSharedPlaylistsConfirm(playlistArrayList, _dialog, which));
        } else {
            builder = new MaterialDialog.Builder(context)
                    .title(R.string.found_pl_tx)
                    .cancelable(false)
                    .content(playlists)
                    .negativeText(R.string.bestplayer_text_close)
                    .onNegative(PlaylistFragment::dismissCancelDialog)
                    .autoDismiss(false);
        }
        dialog = builder.build();
        dialog.show();
    }

    /**
     * Does nothing while the dialog field already shows any dialog, so a repeated FAB tap does not
     * stack a second one.
     */
    void showAddPlaylistDialog() {
        if (dialog != null && dialog.isShowing()) {
            return;
        }

        dialog = new MaterialDialog.Builder(context)
                .title(R.string.bestplayer_add_new_playlist_title)
                .cancelable(false)
                .inputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES)
                .input(context.getString(R.string.bestplayer_add_new_playlist_hint), "", PlaylistFragment::ignoreInput)
                .negativeText(R.string.bestplayer_msg_cancel)
                .onNegative(this::onAddPlaylistCancel)
                .positiveText(R.string.bestplayer_msg_add)
                .autoDismiss(false)
                .onPositive(this::onAddPlaylistConfirm)
                .build();
        // IME_FLAG_NO_EXTRACT_UI keeps the keyboard from replacing the dialog with its full-screen
        // edit box, e.g. in landscape.
        dialog.getInputEditText().setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
        dialog.show();
    }

    /**
     * Required input callback; the name is read from the field when Add is pressed instead.
     */
    private static void ignoreInput(MaterialDialog _dialog, CharSequence input) {
        //do nothing
    }

    private void search(String query) {
        presenter.submitSearch(query);
    }

    /**
     * Presenter callback with a new result. Stops the refresh spinner, replaces both playlists and
     * adapterItems (null counts as empty) and redraws the whole list. An empty result resets the
     * title and hint without a count and shows the empty state. Otherwise the title becomes e.g.
     * "<title> (5)" for five playlists, but only when no search text is set; during a search the
     * title keeps its earlier text.
     */
    @Override
    public void showPlaylists(List<Playlist> playlists) {
        if (swipeRefreshPlaylist.isRefreshing()) {
            swipeRefreshPlaylist.setRefreshing(false);
        }

        this.playlists.clear();
        adapterItems.clear();
        if (playlists != null) {
            this.playlists.addAll(playlists);
            addPlaylistsWithHeaders(playlists);
        }
        adapter.notifyDataSetChanged();
        if (this.playlists.isEmpty()) {
            tvPlayListSearchTitle.setText(R.string.bestplayer_title_search_playlist);
            actvPlayListSearch.setHint(R.string.bestplayer_title_search_playlist);
            showEmptyState(true);
        } else {
            showEmptyState(false);
            if (TextUtils.isEmpty(searchQuery)) {
                tvPlayListSearchTitle.setText(context.getString(R.string.bestplayer_title_search_playlist) + " (" + this.playlists.size() + ")");
                actvPlayListSearch.setHint(context.getString(R.string.bestplayer_title_search_playlist) + " (" + this.playlists.size() + ")");
            }
        }
    }

    /**
     * Ad state changed, so the whole list is redrawn.
     */
    @Override
    protected void onAdsChanged() {
        adapter.notifyDataSetChanged();
    }

    @Override
    public void updateCover(long id) {
        int pos = -1;
        for (int i = 0; i < adapterItems.size(); i++) {
            Object item = adapterItems.get(i);
            if (item instanceof Playlist) {
                Playlist playlist = (Playlist) item;
                if (playlist.getId() != null && playlist.getId() == id) {
                    pos = i;
                    break;
                }
            }
        }

        if (pos >= 0) {
            adapter.notifyItemChanged(pos);
        }
    }

    @Override
    protected void onBeforeRefresh() {
        if (adapter != null)
            adapter.onBeforeRefresh();
    }

    @Override
    public void onUserVisible() {
        super.onUserVisible();

        try {
            if(AdManager.canShowAds(getContext()) && getUserVisibleHint()) {
                if (detailsFragment != null && detailsFragment.isAdded()) detailsFragment.onUserVisible();
                else {
                    if (playlists.isEmpty()) {
                        if (llAdsContainerEmptyPlaylist != null) {
                            AdManager.attachBanner(getContext(), llAdsContainerEmptyPlaylist, AdViewHolder.dialogBanner);

                            try {
                                if (AdViewHolder.dialogBanner != null && AdViewHolder.dialogBanner.getVisibility() == View.VISIBLE) {
                                    ivPlaylistNoPlaylist.setVisibility(View.GONE);
                                } else {
                                    ivPlaylistNoPlaylist.setVisibility(View.VISIBLE);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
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
        if (detailsFragment != null) {
            detailsFragment = null;
            fabMenu.setVisibility(View.VISIBLE);
        }
        return super.handleBackPress();
    }

    @Override
    public void onPlaylistMoreClick(View sender, Playlist playlist, int position) {
        if (popupMenu == null) {
            popupMenu = new ContextMenu(context);
        }
        popupMenu.showAbove(sender, playlist);
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        context = getContext();
        presenter = new PlaylistPresenter(context);
        presenter.attachView(this);
        sortHelper = new SortMenuPopup(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.frag_playlist, container, false);
        unbinder = ButterKnife.bind(this, rootView);
        // Starts in a loading state: loading text shown, image and sort button hidden, until
        // showPlaylists replaces it.
        ivPlaylistNoPlaylist.setImageResource(R.drawable.ic_no_playlist);
        ivPlaylistNoPlaylist.setVisibility(View.GONE);
        tvPlaylistNoPlaylist.setText(R.string.bestplayer_progress_dialog_loading);
        tvPlaylistNoPlaylist.setVisibility(View.VISIBLE);
        btnSortList.setVisibility(View.INVISIBLE);
        if (isAdded()) {
            // The FAB menu belongs to StartActivity; this fragment wires its add and
            // smart-playlist buttons and sets the smart icon from the stored preference.
            if (getParentActivity() instanceof StartActivity) {
                fabMenu = ((StartActivity) getParentActivity()).fabCreatePlaylist;
                fabMenu.findViewById(R.id.bestplayer_fab_add_playlist).setOnClickListener(this::onAddPlaylistFabClick);
                if (PlayerPreferences.isSmartPlaylistShow(context)) {
                    ((FloatingActionButton)fabMenu.findViewById(R.id.bestplayer_fab_smart_playlist)).setImageResource(R.drawable.ic_hide_playlist);
                } else {
                    ((FloatingActionButton)fabMenu.findViewById(R.id.bestplayer_fab_smart_playlist)).setImageResource(R.drawable.ic_show_playlist);
                }
                fabMenu.findViewById(R.id.bestplayer_fab_smart_playlist).setOnClickListener(this::onSmartPlaylistFabClick);
            }
        }
        // The shared-playlists hint row starts hidden, which canShowAds treats as not blocking
        // ads.
        rl_read_shared_playlists.setVisibility(View.GONE);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Unbinding nulls the bound views, and the presenter is detached so it stops calling back
        // into this view.
        unbinder.unbind();
        presenter.detachView();
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initViews must run before reloadPlaylists so the adapter and the refresh listener exist
        // when showPlaylists is called.
        initViews();
        reloadPlaylists();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Hides the FAB whenever this page is not visible, and shows it again only when no
        // fragment sits in the details container.
        super.setUserVisibleHint(isVisibleToUser);
        if (fabMenu != null) {
            if (!isVisibleToUser) {
                fabMenu.setVisibility(View.GONE);
            } else if (getChildFragmentManager().findFragmentById(R.id.bestplayer_fr_playlist_details) == null) {
                fabMenu.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onPlaylistClick(Playlist playlist) {
        detailsFragment = PlaylistDetailsFragment.newInstance(playlist.getId());
        fabMenu.setVisibility(View.GONE);
        FragmentUtils.replaceFragment(detailsFragment, true, "PLAYLIST_DETAILS", getChildFragmentManager(), R.id.bestplayer_fr_playlist_details);
    }

    /**
     * Runs on every change, including the clear done by setText(null). searchQuery is stored
     * before the search so showPlaylists sees it.
     */
    @OnTextChanged(R.id.bestplayer_actv_song_search_track)
    void onPlayListTextChanged(CharSequence s, int start, int before, int count) {
        searchQuery = s.toString();
        search(s.toString());
    }

    @OnClick({R.id.bestplayer_ib_song_search, R.id.bestplayer_txt_search_title})
    void onPlayListSearch() {
        if (rlPlayListSearch.getVisibility() == View.GONE) {
            rlPlayListSearch.setVisibility(View.VISIBLE);
            actvPlayListSearch.requestFocus();
            AppUtils.toggleKeyboard(getActivity(), true);
            tvPlayListSearchTitle.setVisibility(View.GONE);
            ibPlayListSearch.setClickable(false);
        } else {
            rlPlayListSearch.setVisibility(View.GONE);
            tvPlayListSearchTitle.setVisibility(View.VISIBLE);
            AppUtils.toggleKeyboard(getActivity(), false);
        }
    }

    @OnClick(R.id.bestplayer_btn_clear_search_text)
    void onCleaPlayListSearch() {
        if (actvPlayListSearch.getText() == null || actvPlayListSearch.getText().toString().isEmpty()) {
            AppUtils.hideKeyboard(actvPlayListSearch);
            tvPlayListSearchTitle.setVisibility(View.VISIBLE);
            rlPlayListSearch.setVisibility(View.GONE);
            ibPlayListSearch.setClickable(true);
            AppUtils.toggleKeyboard(getActivity(), false);
        } else {
            actvPlayListSearch.setText(null);
        }
    }

    @OnClick(R.id.iv_close_import)
    void onCloseImportSharePlaylistHint() {
        rl_read_shared_playlists.setVisibility(View.GONE);
        int hintCount = PlayerPreferences.getCloseImportPlaylistHint(context);
        hintCount++;
        PlayerPreferences.setCloseImportPlaylistHint(context, hintCount);
    }

    @OnClick(R.id.bestplayer_btn_sort_list)
    void sortListPlayList() {
        sortHelper.showSortMenu(btnSortList, "PLAYLIST");
    }

    @OnClick(R.id.ll_read_shared_playlist)
    void openReadSharedPlaylistAct() {
        List<Playlist> playlistArrayList = presenter.getPlaylists();
        StringBuilder sb = new StringBuilder("");
        if (playlistArrayList == null || playlistArrayList.size() == 0) {
            sb.append(getString(R.string.not_found_gg_playlist));
            PlayerPreferences.setImportedGooglePlaylist(context, true);
            rl_read_shared_playlists.setVisibility(View.GONE);
        } else {
            for (Playlist playlist : playlistArrayList) {
                sb.append(playlist.getPlaylistName()).append("(").append(playlist.getNoOfTracks()).append("), ");
            }
        }
        showFoundPlaylistsDialog(sb.toString(), playlistArrayList);
    }
}
