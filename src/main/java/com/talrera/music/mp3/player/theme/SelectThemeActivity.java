/*
 * Screen where the user picks an app theme from a horizontal strip of colour swatches and sees it
 * on a mock player preview before accepting. onCreate binds the views, then init builds the swatch
 * list (ThemeAdapter2) and a fixed five-song preview list (ThemePreviewSongAdapter), and finally
 * the preview card's top margin is recorded for orientation handling. Accepting looks the chosen
 * id up in ThemeManager, makes it current, asks the playback service to refresh widgets, posts
 * CHANGE_THEME on EventBus and closes the screen. onEvent restyles the screen whenever a
 * CHANGE_THEME event is delivered to it.
 */
package com.talrera.music.mp3.player.theme;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.talrera.music.mp3.R;
import com.talrera.music.mp3.object.playeritem.Song;
import com.talrera.music.mp3.player.atom.ParentActivity;
import com.talrera.music.mp3.service.PlaySongService;
import com.talrera.music.mp3.service.PlayerServiceManager;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import app.events.EventType;
import theme.ThemeConfig;
import theme.ThemeManager;

public class SelectThemeActivity extends ParentActivity {
    /**
     * The activity itself, stored in onCreate before init so the adapters can be given it.
     */
    private Context context;
    @BindView(R.id.bestplayer_toolbar) Toolbar toolbarChangeTheme;
    @BindView(R.id.bestplayer_ll_banner_bottom) LinearLayout llBannerBottom;
    @BindView(R.id.bestplayer_container) View container;
    @BindView(R.id.bestplayer_rv_themes) RecyclerView rvThemes;
    @BindView(R.id.bestplayer_iv_selected_theme) CardView previewHolder;
    @BindView(R.id.bestplayer_preview_container) LinearLayout previewContainer;
    @BindView(R.id.bestplayer_preview_rv_list_song) RecyclerView rvListSong;
    /**
     * Holds the user's current pick; acceptSelectTheme reads the chosen theme id from it.
     */
    private ThemeAdapter2 themeAdapter;
    /**
     * Top margin of the preview card as laid out from XML, captured before any landscape halving
     * so both orientations can be computed from it.
     */
    private int previewMargin;

    /**
     * Must run after ButterKnife.bind, because ThemeAdapter2's constructor immediately paints the
     * current theme into previewContainer.
     */
    private void init() {
        setupToolbar(toolbarChangeTheme, R.string.bestplayer_act_change_app_theme);
        refreshThemeIfChanged(container);

        themeAdapter = new ThemeAdapter2(context, ThemeManager.getInstance().getThemes(), previewContainer);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        rvThemes.setLayoutManager(layoutManager);
        rvThemes.setAdapter(themeAdapter);

        // sample songs shown in the theme preview
        List<Song> songs = new ArrayList<>(5);
        // Titles and artists are numbered 1 to 5 so the rows differ; the "1" strings are reused
        // below for the now-playing bar.
        songs.add(new Song(0, getString(R.string.bestplayer_song) + " 1", 0, 0, 300000, "", 0,
                2131230952L, "", 0, getString(R.string.bestplayer_artist)+" 1"));
        songs.add(new Song(0, getString(R.string.bestplayer_song) + " 2", 0, 0, 300000, "", 0,
                2131230953L, "", 0, getString(R.string.bestplayer_artist)+" 2"));
        songs.add(new Song(0, getString(R.string.bestplayer_song) + " 3", 0, 0, 300000, "", 0,
                2131230954L, "", 0, getString(R.string.bestplayer_artist)+" 3"));
        songs.add(new Song(0, getString(R.string.bestplayer_song) + " 4", 0, 0, 300000, "", 0,
                2131230955L, "", 0, getString(R.string.bestplayer_artist)+" 4"));
        songs.add(new Song(0, getString(R.string.bestplayer_song) + " 5", 0, 0, 300000, "", 0,
                2131230956L, "", 0, getString(R.string.bestplayer_artist)+" 5"));
        ThemePreviewSongAdapter previewSongAdapter = new ThemePreviewSongAdapter(context, songs);
        rvListSong.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        rvListSong.setAdapter(previewSongAdapter);

        // The now-playing bar repeats the first sample song, matching the row
        // ThemePreviewSongAdapter styles as playing.
        TextView tvTitle = findViewById(R.id.bestplayer_tv_playing_song_title);
        tvTitle.setText(getString(R.string.bestplayer_song) + " 1");

        TextView tvAuthor = findViewById(R.id.bestplayer_tv_playing_song_author);
        tvAuthor.setText(getString(R.string.bestplayer_artist)+" 1");
    }


    /**
     * Applies whichever swatch is selected, which is still the current theme if the user tapped
     * none, then leaves the screen.
     */
    @OnClick(R.id.iv_bt_accept)
    void acceptSelectTheme() {
        applyTheme(themeAdapter.getSelectedThemeId());
        onBackPressed();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams)previewHolder.getLayoutParams();
        ViewGroup adsContainer = findViewById(R.id.bestplayer_rl_ads_container);
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            layoutParams.topMargin = layoutParams.bottomMargin = previewMargin/2;
            adsContainer.setVisibility(View.GONE);
        } else {
            layoutParams.topMargin = layoutParams.bottomMargin = previewMargin;
            adsContainer.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_theme);
        ButterKnife.bind(this);
        this.context = this;
        init();

        // The starting orientation is checked here because onConfigurationChanged does not run at
        // launch; the layout params are edited in place as in that method.
        int orientation = getResources().getConfiguration().orientation;
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams)previewHolder.getLayoutParams();
        // Read before halving, so it holds the layout's original margin even when the screen opens
        // in landscape.
        previewMargin = layoutParams.topMargin;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            layoutParams.topMargin = layoutParams.bottomMargin = previewMargin/2;
            findViewById(R.id.bestplayer_rl_ads_container).setVisibility(View.GONE);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventType event) {
        if (event == EventType.CHANGE_THEME) {
            refreshThemeIfChanged(findViewById(R.id.bestplayer_container));
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    /**
     * Scans ThemeManager's list for a config whose id equals themeId and makes it current; the
     * widget broadcast is sent only when PlayerServiceManager.service is non-null.
     */
    public void applyTheme(String themeId) {
        for (ThemeConfig config : ThemeManager.getInstance().getThemes()) {
            if (config.id.equals(themeId)) {
                ThemeManager.getInstance().setCurrentTheme(config);

                PlaySongService playService = PlayerServiceManager.service;
                if (playService != null) {
                    playService.broadcastWidgets("com.talrera.music.mp3.themechanged");
                }
                // Stops at the first match, so a later config with the same id is never applied.
                break;
            }
        }

        // Posted whether or not a match was found; if none matched, the current theme is unchanged
        // and subscribers simply re-read it.
        EventBus.getDefault().post(EventType.CHANGE_THEME);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
