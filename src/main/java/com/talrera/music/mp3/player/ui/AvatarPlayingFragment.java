/*
 * Shows the current song's cover art and lyrics on the player screen, and in portrait loads one
 * native ad that can take the cover's place. onViewCreated loads the cover and, in portrait, sets
 * up the ad close button and posts the ad request; the loaded ad is inflated into
 * parentAdsContainer, but its container is only made visible by showAdContainer, when a
 * PLAYER_CAN_SHOW_BANNER_AD event arrives and canShowNativeAd holds. The cover, the lyrics link,
 * the ad container and the lyrics panel share one area, so each handler hides the others, and
 * adShown, nativeAd and nativeAdView carry the ad's state between these paths. Lyrics are read on
 * a background task and written back only while the views are still bound.
 */
package com.talrera.music.mp3.player.ui;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.talrera.music.mp3.R;
import com.talrera.music.mp3.object.playeritem.Song;
import com.talrera.music.mp3.player.atom.BaseFragment;
import com.talrera.music.mp3.service.PlayerServiceManager;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.nativead.MediaView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;

import app.artwork.CustomCoverStore;
import app.events.BusEvent;
import app.events.EventType;
import app.events.MusicEvent;
import app.listener.PlayerPageListener;
import app.preferences.PlayerPreferences;
import app.resources3.AppConfig;
import app.util.AdManager;
import app.util.AppUtils;

import java.io.File;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;

/**
 * Implements PlayerPageListener so the host activity can push song refreshes, cover changes and
 * lyric requests into this fragment; several of these callbacks have empty bodies.
 */
public class AvatarPlayingFragment extends BaseFragment implements PlayerPageListener {

    @BindView(R.id.bestplayer_iv_song_avatar)
    ImageView ivSongAvatar;
    @BindView(R.id.bestplayer_ivClose)
    ImageView ivClose;
    @BindView(R.id.bestplayer_rlAdContainer)
    RelativeLayout rlAdContainer;
    @BindView(R.id.bestplayer_rlContainer)
    ViewGroup parentAdsContainer;
    /**
     * The inflated ad layout; it is set to null when the ad is clicked or closed, which makes
     * canShowNativeAd false for the rest of this load.
     */
    private NativeAdView nativeAdView;
    /**
     * Kept so onDestroyView can destroy the loaded ad.
     */
    private NativeAd nativeAd;
    private Context context;
    /**
     * Set by onDestroy and onDestroyView and cleared on create, so an ad that finishes loading
     * after teardown is destroyed instead of attached.
     */
    private boolean destroyed;
    @BindView(R.id.tv_lyrics)
    TextView tvLyrics;
    @BindView(R.id.tv_lyrics_detail)
    TextView tvLyricsDetail;
    private Unbinder unbinder;
    // lyrics
    @BindView(R.id.sv_lyrics)
    View svLyrics;
    @BindView(R.id.srv_lyric_parent)
    ScrollView srcLyricParent;
    AdView adView;
    /**
     * Path of the song whose lyrics were last requested; the empty string means none, so the next
     * non-null song always loads.
     */
    private String currentSongPath = "";

    public static AvatarPlayingFragment newInstance() {

        Bundle args = new Bundle();

        AvatarPlayingFragment fragment = new AvatarPlayingFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Returns without requesting anything unless AppUtils, PlayerPreferences and AdManager all
     * allow ads; otherwise requests one native ad whose callbacks fill and attach the ad view.
     */
    private void loadNativeAd(String unitId) {
        if (!AppUtils.shouldShowBanner(context) || !PlayerPreferences.shouldShowAds(getContext())) {
            return;
        }

        if (!AdManager.canShowAds(getContext())) {
            return;
        }

        String adUnitId = unitId;
        // With AppConfig.testAds set, the test unit id replaces the one passed in.
        if (AppConfig.testAds) {
            adUnitId = context.getString(R.string.bestplayer_native_video_test_id);
        }
        // A new load may be shown once more, so the shown flag starts over.
        adShown = false;
        AdLoader adLoader = new AdLoader.Builder(context, adUnitId)
                .forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
                    //Called when native ad for your ad unit has loaded.
                    @Override
                    public void onNativeAdLoaded(NativeAd ad) {
                        // The ad can arrive after the view is torn down; in that case it is
                        // destroyed rather than stored.
                        if (destroyed || ad == null) {
                            if (ad != null) {
                                ad.destroy();
                            }
                            return;
                        }
                        nativeAd = ad;

                        // A fresh ad view is inflated per ad, and removeAllViews below keeps only
                        // one ad in the container.
                        inflateNativeAdView();

                        parentAdsContainer.removeAllViews();
                        parentAdsContainer.addView(nativeAdView);

                        // Must follow inflateNativeAdView, since populateNativeAd returns early
                        // when nativeAdView is null.
                        populateNativeAd(ad);
                    }

                })
                .withAdListener(new AdListener() {
                    // Hides the ad, restores the cover and lyrics link and records the click time;
                    // clearing nativeAdView makes the null check stop any second run.
                    @Override
                    public void onAdClicked() {
                        if (nativeAdView != null) {
                            nativeAdView.setVisibility(View.GONE);
                            nativeAdView = null;
                            if (rlAdContainer != null) {
                                rlAdContainer.setVisibility(View.GONE);
                            }
                            showLyricsText();
                            PlayerPreferences.recordAdsClickTime(getContext());
                        }
                    }

                    // Opening the ad is handled exactly like a click, and the null check in
                    // onAdClicked keeps it to one run when both fire.
                    @Override
                    public void onAdOpened() {
                        this.onAdClicked();
                    }
                })
                .build();

        // Requests exactly one ad.
        adLoader.loadAds(new AdRequest.Builder().build(), 1);
    }

    /**
     * Fills the asset views registered in inflateNativeAdView; relies on that registration, so it
     * must run after it.
     */
    private void populateNativeAd(NativeAd nativeAd) {
        if (nativeAdView == null) {
            return;
        }

        ((TextView) nativeAdView.getHeadlineView()).setText(nativeAd.getHeadline());
        ((TextView) nativeAdView.getBodyView()).setText(nativeAd.getBody());
        ((TextView) nativeAdView.getCallToActionView()).setText(nativeAd.getCallToAction());

        // Tracks whether the rating/price line has any content; with neither, the line is hidden
        // and the body may take up to three lines.
        boolean ratingOrPrice = false;
        Double starRating = nativeAd.getStarRating();
        // A null or zero rating counts as absent; a rating of 4.5 is shown as the text "4.5".
        if (starRating != null && starRating.floatValue() > 0) {

            ((TextView) nativeAdView.getStarRatingView()).setText("" + starRating.floatValue());
            ratingOrPrice = true;
        } else {
            nativeAdView.getStarRatingView().setVisibility(View.GONE);
            nativeAdView.findViewById(R.id.iv_ic_star).setVisibility(View.GONE);
        }

        String price = nativeAd.getPrice();
        // A price made only of whitespace counts as absent.
        if (price != null && !price.trim().isEmpty()) {
            ((TextView) nativeAdView.getPriceView()).setText(price);
            ratingOrPrice = true;
        }

        if (!ratingOrPrice) {
            nativeAdView.findViewById(R.id.line_extends).setVisibility(View.GONE);
            ((TextView) nativeAdView.getBodyView()).setMaxLines(3);
        }

        //Ad Icon
        NativeAd.Image icon = nativeAd.getIcon();
        if (icon == null) {
            nativeAdView.getIconView().setVisibility(View.GONE);
        } else {
            ((ImageView) nativeAdView.getIconView()).setImageDrawable(icon.getDrawable());
        }
        nativeAdView.getMediaView().setMediaContent(nativeAd.getMediaContent());

        // Registers the ad with the view after all assets are set.
        nativeAdView.setNativeAd(nativeAd);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Cached here and later cast to PlayerDetailActivity in onPause and onResume, so the
        // fragment must be hosted by that activity.
        context = getContext();
        destroyed = false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.frag_player, container, false);
        unbinder = ButterKnife.bind(this, root);
        // Cleared again because a new view can be created for the same fragment after
        // onDestroyView set it.
        destroyed = false;

        // Adds the underline while keeping the text view's other paint flags.
        tvLyrics.setPaintFlags(tvLyrics.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

        return root;
    }

    @Override
    public void onDestroy() {
        destroyed = true;
        super.onDestroy();
    }

    /**
     * Releases the ad objects and clears the bindings; after unbind the view fields are null,
     * which the lyrics task checks before writing.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        destroyed = true;

        if (adView != null) {
            adView.destroy();
        }

        if (nativeAd != null) {
            nativeAd.destroy();
            nativeAd = null;
        }

        unbinder.unbind();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MusicEvent event) {
        throw null;
    }

    @Override
    public void onPause() {
        super.onPause();
        ((PlayerDetailActivity) context).onFragmentPaused(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        ((PlayerDetailActivity) context).onFragmentResumed(this);

        // The first resume after PlayerDetailActivity sets isStarted only clears the flag and
        // returns, without reloading cover or lyrics.
        if (PlayerDetailActivity.isStarted) {
            PlayerDetailActivity.isStarted = false;
            return;
        }
        // While the ad container is visible, resume returns without reloading; otherwise the
        // lyrics link is restored if the lyrics panel is closed, then cover and lyrics reload.
        if (rlAdContainer.getVisibility() != View.VISIBLE) {
            if (svLyrics.getVisibility() != View.VISIBLE) {
                showLyricsText();
            }
        } else {
            return;
        }

        loadSongAvatar(PlayerServiceManager.getCurrentSong());
        loadLyrics(PlayerServiceManager.getCurrentSong());
    }

    @Override
    public void refreshSong() {
        loadSongAvatar(PlayerServiceManager.getCurrentSong());
        loadLyrics(PlayerServiceManager.getCurrentSong());
    }

    public void resetLyricsView() {
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        loadSongAvatar(PlayerServiceManager.getCurrentSong());

        Configuration configuration = getResources().getConfiguration();
        int orientation = configuration.orientation;

        // In landscape neither the close button nor the ad request is set up.
        if (orientation != Configuration.ORIENTATION_LANDSCAPE) {
            setupCloseButton(view);
            // The load is posted to run after view creation finishes, and any exception it throws
            // is ignored.
            new Handler().post(() -> {
                try {
                    loadNativeAd(getString(R.string.bestplayer_banner_med_native_player));
                } catch (Exception ignored) {

                }
            });
        }
    }

    /**
     * True once showAdContainer has run for the current load; loadNativeAd resets it.
     */
    private boolean adShown = false;

    private void updateAvatarVisibility() {
        // A user preference decides whether the cover is shown at all.
        if (PlayerPreferences.isShowAvatarPlayingScreen(context)) {
            ivSongAvatar.setVisibility(View.VISIBLE);
        } else {
            ivSongAvatar.setVisibility(View.GONE);
        }
    }

    /**
     * The ad takes the place of both the cover and the lyrics link.
     */
    private void showAdContainer() {
        rlAdContainer.setVisibility(View.VISIBLE);
        tvLyrics.setVisibility(View.GONE);
        ivSongAvatar.setVisibility(View.GONE);

        adShown = true;
    }

    /**
     * Does nothing while the lyrics panel is open, so closing the panel must hide it first.
     */
    private void showLyricsText() {
        if (svLyrics.getVisibility() != View.VISIBLE) {
            updateAvatarVisibility();
            tvLyrics.setVisibility(View.VISIBLE);
        }
    }

    /**
     * All four must hold: the ad has not been shown for this load, an ad has loaded, its view was
     * not cleared by a click or close, and AdManager still allows ads.
     */
    private boolean canShowNativeAd() {
        return !adShown && nativeAd != null && nativeAdView != null
                && AdManager.canShowAds(getContext());
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Only the adView banner field is hidden on rotation to landscape; the native ad is not
        // touched here.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (adView != null) {
                adView.setVisibility(View.GONE);
            }
        }
    }

    public void setAdVisibility(boolean adVisibility) {

    }

    private void inflateNativeAdView() {
        // Inflated without a parent; the load callback adds it to parentAdsContainer. Registering
        // each asset view lets populateNativeAd reach them through the getters.
        nativeAdView = (NativeAdView) LayoutInflater.from(getContext()).inflate(R.layout.view_ads_native_player, null);

        nativeAdView.setHeadlineView(nativeAdView.findViewById(R.id.bestplayer_tv_ad_headline));
        nativeAdView.setBodyView(nativeAdView.findViewById(R.id.bestplayer_tv_ad_body));
        nativeAdView.setCallToActionView(nativeAdView.findViewById(R.id.bestplayer_bt_ad_call_to_action));
        nativeAdView.setIconView(nativeAdView.findViewById(R.id.bestplayer_iv_ad_icon));
        nativeAdView.setMediaView((MediaView) nativeAdView.findViewById(R.id.bestplayer_iv_ad_image));
        nativeAdView.setStarRatingView(nativeAdView.findViewById(R.id.rating_bar));
        nativeAdView.setPriceView(nativeAdView.findViewById(R.id.tv_ads_price));
    }

    private void setupCloseButton(View view) {
        updateAvatarVisibility();
        // The ad container starts hidden and only showAdContainer makes it visible.
        rlAdContainer.setVisibility(View.GONE);

        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rlAdContainer.setVisibility(View.GONE);
                // Clearing the ad view keeps canShowNativeAd false, so a later event cannot bring
                // this ad back.
                nativeAdView = null;
                showLyricsText();

                AppUtils.saveMedPlayerBannerShowTime(getContext(), System.currentTimeMillis());
            }
        });
    }

    @Override
    public void hideAds() {
        setAdVisibility(false);
    }

    @Override
    public void onPlayerPaused() {

    }

    @Override
    public void onPlayerResumed() {

    }

    @Override
    public void onSongEnded() {

    }

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(BusEvent event) {
        // A cover change reloads the cover; a banner-ad event shows the native ad only when
        // canShowNativeAd holds.
        if (event.getType() == EventType.COVER_IMAGE_CHANGED) {
            loadSongAvatar(PlayerServiceManager.getCurrentSong());
        } else if (event.getType() == EventType.PLAYER_CAN_SHOW_BANNER_AD
                && canShowNativeAd()) {
            showAdContainer();
        }
    }

    @Override
    public void onLyricsRequested() {
        resetLyricsView();
    }

    @Override
    public void onAdDismissed() {

    }

    @Override
    public void onCoverChanged() {
        loadSongAvatar(PlayerServiceManager.getCurrentSong());
    }

    @OnClick(R.id.tv_lyrics)
    void onlyrics() {
        // Opening the lyrics panel hides the cover, link and ad that share its space.
        ivSongAvatar.setVisibility(View.GONE);
        tvLyrics.setVisibility(View.GONE);
        rlAdContainer.setVisibility(View.GONE);
        svLyrics.setVisibility(View.VISIBLE);
    }

    @OnClick(R.id.close_lyrics)
    void onCloseLyrics() {
        svLyrics.setVisibility(View.GONE);
        // The ad takes priority if it has not been shown yet; once shown, adShown stays true and
        // closing the panel brings back the cover and link instead.
        if (canShowNativeAd()) {
            showAdContainer();
        } else {
            rlAdContainer.setVisibility(View.GONE);
            showLyricsText();
        }
    }

    /**
     * A custom cover path is tried first, then art from the audio file at song.data, each with the
     * default drawable as placeholder; a null song shows the default image.
     */
    public void loadSongAvatar(Song song) {
        if (song != null) {
            String coverPath = CustomCoverStore.getSongCoverPath(getContext(), song);
            if (coverPath != null) {

                AppUtils.loadPathImage(getContext(), coverPath, R.drawable.ic_img_song_default_big, ivSongAvatar);
            } else {
                String songLink = song.data;
                AppUtils.loadSongCoverWithFile(getContext(), songLink, R.drawable.ic_img_song_default_big, ivSongAvatar);
            }
        } else {
            ivSongAvatar.setImageResource(R.drawable.ic_img_song_default_big);
        }
    }

    public void loadLyrics(Song song) {
        if (song == null) {
            // Clearing the path means the next non-null song is always read.
            currentSongPath = "";
            tvLyricsDetail.setText(R.string.no_lyrics_included);
            return;
        }

        try {
            if (currentSongPath.equals(song.getData()))
                return;

            // Recorded before the task starts so onPostExecute can tell if another song replaced
            // it meanwhile.
            currentSongPath = song.getData();

            new AsyncTask<Void, Integer, String>() {
                @Override
                protected String doInBackground(Void... voids) {
                    String result = null;
                    // A null id is looked up in the custom lyric store as 0.
                    long songId = song.getId() == null ? 0 : song.getId();
                    if (AppUtils.hasCustomLyric(songId)) {
                        result = AppUtils.readCustomLyric(songId);
                    } else {
                        try {
                            AudioFile audioFile = AudioFileIO.read(new File(song.getData()));
                            Tag tag = audioFile.getTagOrCreateAndSetDefault();

                            result = tag.getFirst(FieldKey.LYRICS);
                            // Blank lyrics are treated as missing, so both absent and blank tags
                            // show the no-lyrics text.
                            if (result != null && result.trim().isEmpty()) {
                                result = null;
                            }
                        } catch (Exception e) {
                            // Any read or tag failure gives null, which shows the no-lyrics text.
                            return null;
                        }
                    }

                    return result;
                }

                @Override
                protected void onPostExecute(String s) {
                    // skip stale results when the song changed meanwhile
                    if (tvLyricsDetail != null && srcLyricParent != null
                            && currentSongPath == song.getData() && getContext() != null) {

                        if (s == null) {
                            tvLyricsDetail.setText(R.string.no_lyrics_included);
                        } else {
                            tvLyricsDetail.setText(s);
                        }

                        // New text starts at the top of the scroll view.
                        srcLyricParent.scrollTo(0, 0);
                    }
                }
            }.execute();
        } catch (Exception e) {
            // Failures before the task starts show the no-lyrics text.
            tvLyricsDetail.setText(R.string.no_lyrics_included);
        }
    }
}
