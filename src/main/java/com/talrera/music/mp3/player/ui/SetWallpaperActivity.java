/*
 * Lets the user choose a player background from preset or custom wallpapers and previews it behind
 * a mock player. The mock player shows the current song's title, artist, duration and cover. On
 * approve, the choice and the avatar flag are saved to PlayerPreferences, a WallpaperChangedEvent
 * is posted and the screen closes. onCreate binds the views, then init builds both horizontal
 * lists, fills the mock player and shows whichever wallpaper the adapters report as selected.
 * Adding a custom image runs a chain of results (permission 3366, pick 1001, crop 1002, effect
 * 1003), and the final image path fills the custom adapter's selected slot.
 */
package com.talrera.music.mp3.player.ui;

import android.Manifest;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.talrera.music.mp3.R;
import com.talrera.music.mp3.object.playeritem.Song;
import com.talrera.music.mp3.player.atom.ParentActivity;
import com.talrera.music.mp3.service.PlayerServiceManager;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import app.artwork.BlurFileLoader;
import app.artwork.BlurUriLoader;
import app.artwork.CustomCoverStore;
import app.events.SettingEventType;
import app.events.WallpaperChangedEvent;
import app.preferences.PlayerPreferences;
import app.util.AppUtils;

import org.greenrobot.eventbus.EventBus;

public class SetWallpaperActivity extends ParentActivity {

    @BindView(R.id.bestplayer_toolbar)
    Toolbar toolbar;
    @BindView(R.id.bestplayer_ll_banner_bottom)
    LinearLayout llBannerBottom;

    @BindView(R.id.bestplayer_container)
    View container;

    @BindView(R.id.bestplayer_rv_preset_wallpaper)
    RecyclerView rvPresetWallpapers;
    @BindView(R.id.bestplayer_rv_custom_wallpaper)
    RecyclerView rvCustomWallpapers;

    @BindView(R.id.bestplayer_preview_toolbar)
    View previewToolbar;

    @BindView(R.id.bestplayer_bg_preview)
    ImageView bgPreview;

    @BindView(R.id.bestplayer_chk_show_avatar)
    CheckBox chkShowAvatar;

    @BindView(R.id.bestplayer_iv_avatar_preview)
    ImageView ivAvatar;

    private Context context;

    private PresetWallpaperAdapter presetAdapter;
    private CustomWallpaperAdapter customAdapter;

    private Song playingSong;



    /**
     * INVISIBLE rather than GONE keeps the avatar's space in the layout, so hiding it does not
     * shift the rest of the preview.
     */
    @OnClick(R.id.bestplayer_chk_show_avatar)
    void showHideAvatar() {
        if (chkShowAvatar.isChecked()) {
            ivAvatar.setVisibility(View.VISIBLE);
        } else {
            ivAvatar.setVisibility(View.INVISIBLE);
        }
    }

    @OnClick(R.id.bestplayer_bt_approve)
    void applyNewBackground() {
        // The same preference ends up holding either a preset's drawable resource id or a custom
        // slot index; only the preset branch also stores the resource name.
        int bgRs = -1;
        if (presetAdapter.hasSelection()) {
            bgRs = presetAdapter.getSelectedId();
            PlayerPreferences.setDefaultBackgroundPlayerRsName(context, presetAdapter.getSelectedName());
        } else {
            bgRs = customAdapter.getSelectedIndex();
        }
        PlayerPreferences.setDefaultBackgroundPlayer(context, bgRs);
        PlayerPreferences.setShowAvatarPlayingScreen(context, chkShowAvatar.isChecked());
        // Posted only after both preferences are written, so a subscriber that rereads them sees
        // the new values.
        EventBus.getDefault().post(new WallpaperChangedEvent(SettingEventType.BACKGROUND_CHANGED, bgRs));
        finish();
    }

    @OnClick(R.id.bestplayer_bt_cancel)
    void cancelSelectBg() {
        finish();
    }

    /**
     * Order matters: both adapters and playingSong must be set before updateSelectedWallpaper,
     * which queries both adapters and may need the song for the default preset's blurred cover.
     */
    private void init() {
        setupToolbar(toolbar, R.string.bestplayer_set_bg);
        refreshThemeIfChanged(container);
        customAdapter = new CustomWallpaperAdapter(context);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        rvCustomWallpapers.setLayoutManager(layoutManager);
        rvCustomWallpapers.setAdapter(customAdapter);

        presetAdapter = new PresetWallpaperAdapter(context);
        layoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        rvPresetWallpapers.setLayoutManager(layoutManager);
        rvPresetWallpapers.setAdapter(presetAdapter);

        boolean isShowAvatar = PlayerPreferences.isShowAvatarPlayingScreen(context);
        if (isShowAvatar) {
            chkShowAvatar.setChecked(true);
            ivAvatar.setVisibility(View.VISIBLE);
        } else {
            chkShowAvatar.setChecked(false);
            ivAvatar.setVisibility(View.INVISIBLE);
        }

        // This is null when nothing is loaded; the mock player then gets placeholder title and
        // artist built from string resources plus " 1", and the duration and avatar are left as
        // laid out.
        playingSong = PlayerServiceManager.getCurrentSong();
        if (playingSong != null) {
            TextView tvDuration = findViewById(R.id.bestplayer_tv_duration);
            tvDuration.setText(AppUtils.formatTime(playingSong.duration));

            TextView tvTitle = findViewById(R.id.bestplayer_tv_song_title);
            tvTitle.setText(playingSong.title);
            tvTitle.setSelected(true);

            TextView tvArtist = findViewById(R.id.bestplayer_tv_song_artist);
            tvArtist.setText(playingSong.artistName);

            // A user-assigned cover path takes precedence over the cover embedded in the song file
            // at playingSong.data.
            String songCoverPath = CustomCoverStore.getSongCoverPath(getActivity(), playingSong);
            if (songCoverPath != null) {
                AppUtils.loadPathImage(getActivity(), songCoverPath, R.drawable.ic_img_song_default_big, ivAvatar);
            } else {
                AppUtils.loadSongCoverWithFile(this, playingSong.data, R.drawable.ic_img_song_default_big, ivAvatar);
            }
        } else {
            TextView tvTitle = findViewById(R.id.bestplayer_tv_song_title);
            tvTitle.setText(getString(R.string.bestplayer_song) + " 1");

            TextView tvArtist = findViewById(R.id.bestplayer_tv_song_artist);
            tvArtist.setText(getString(R.string.bestplayer_artist) + " 1");
        }

        updateSelectedWallpaper();

        SeekBar sbProgress = findViewById(R.id.bestplayer_sb_progress);
        // SRC_IN recolours only the thumb's opaque pixels, so its shape stays and only its colour
        // changes.
        sbProgress.getThumb().setColorFilter(ContextCompat.getColor(context, R.color.colorPrimary2), PorterDuff.Mode.SRC_IN);

    }

    /**
     * When the preset adapter reports a selection, it wins over any custom selection.
     */
    private void updateSelectedWallpaper() {
        if (presetAdapter.hasSelection()) {
            showPresetWallpaper(presetAdapter.getSelectedId());
        } else {
            showCustomWallpaper(customAdapter.getSelectedWallpaper());
        }
    }

    public void loadSongCover(ImageView imageView) {
        String songCoverPath = CustomCoverStore.getSongCoverPath(this, playingSong);
        if (songCoverPath != null) {
            BlurFileLoader blurLoader = new BlurFileLoader(this, imageView);
            blurLoader.execute(songCoverPath);
        } else {
            BlurUriLoader blurLoader = new BlurUriLoader(this, imageView);
            blurLoader.execute(playingSong != null ? ContentUris.withAppendedId(Uri.parse("content://media/external/audio/albumart"), playingSong.albumId) : null);
        }
    }

    public void showCustomWallpaper(String wallpaperPath) {
        AppUtils.loadSongCoverSigned(context, wallpaperPath, bgPreview);
        presetAdapter.clearSelection(wallpaperPath);
    }

    public void showPresetWallpaper(int wallpaperRsId) {
        // The bg_default preset is previewed as the blurred song cover rather than as its
        // drawable.
        if (wallpaperRsId == R.drawable.bg_default) {
            loadSongCover(bgPreview);
        } else {
            AppUtils.loadResourceImage(SetWallpaperActivity.this, wallpaperRsId, bgPreview);
        }
        customAdapter.setSelectedIndex(wallpaperRsId);
    }


    @Override
    public boolean onSupportNavigateUp() {
        // The toolbar up arrow goes through the same back handling as the system back button, so
        // nothing is saved.
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_wallpaper);
        ButterKnife.bind(this);
        context = this;
        init();
        onPostCreate();
    }

    /**
     * Empty hook that runs at the end of onCreate, after init, for subclasses to override.
     */
    protected void onPostCreate() {}

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    // 1001: image picked, 1002: image cropped, 1003: effect applied
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1001) {
            try {
                // A cancelled pick can deliver null data; the resulting exception is caught and
                // logged, so no crop starts.
                Uri imageUri = data.getData();
                if (imageUri == null) {
                    return;
                }
                // The crop screen opens with guidelines on, and its result returns here under
                // 1002.
                startActivityForResult(CropImage.activity(imageUri).setGuidelines(CropImageView.Guidelines.ON)
                        .getIntent(SetWallpaperActivity.this, CropWallpaperActivity.class), 1002);
            } catch (Exception ex) {
                Log.d("music player", "process result select image err: " + ex.getMessage(), ex);
            }
        } else if (requestCode == 1002) {
            try {
                String cropImagePath = data.getStringExtra("imagePath");
                if (cropImagePath == null) {
                    return;
                }
                Intent intent = new Intent(this, WallpaperEffectActivity.class);
                intent.putExtra("imagePath", cropImagePath);

                // Forwards the same song fields this preview uses; custom cover path and song file
                // path are mutually exclusive, with the custom cover taking precedence.
                if (playingSong != null) {
                    intent.putExtra("CUR_SONG_TITLE", playingSong.title);
                    intent.putExtra("CUR_SONG_ARTIST", playingSong.artistName);
                    intent.putExtra("CUR_SONG_DURATION", playingSong.duration);
                    String songCoverPath = CustomCoverStore.getSongCoverPath(SetWallpaperActivity.this, playingSong);
                    if (songCoverPath != null) {
                        intent.putExtra("CUR_CUSTOM_COVER_PATH", songCoverPath);
                    } else {
                        intent.putExtra("CUR_SONG_PATH", playingSong.data);
                    }
                }
                startActivityForResult(intent, 1003);
            } catch (Exception ex) {
                Log.d("music player", "process crop image err: " + ex.getMessage(), ex);
            }
        } else if (requestCode == 1003) {
            try {
                String effectImagePath = data.getStringExtra("imagePath");
                if (effectImagePath == null) {
                    return;
                }
                // The final processed image goes into whichever custom slot is currently selected.
                customAdapter.fillSelectedSlot(data.getStringExtra("imagePath"));
            } catch (Exception ex) {
                Log.d("music player", "process crop image err: " + ex.getMessage(), ex);
            }
        }
    }

    public void requestImagePermissionAndPick() {
        // READ_MEDIA_IMAGES is requested at runtime only on Android 13 and later; on older
        // versions the picker opens with no permission check here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (!AppUtils.hasImagesPermission(this)) {
                requestPermissions(new String[] {Manifest.permission.READ_MEDIA_IMAGES}, 3366);
                // The pick resumes in onRequestPermissionsResult under request code 3366.
                return;
            }
        }
        AppUtils.pickImage(this, 1001);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        if (requestCode == 3366) {
            // Empty grantResults, as when the request is interrupted, is treated as a denial and
            // shows the toast.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                AppUtils.pickImage(this, 1001);
            } else {
                AppUtils.showToastResource(this, R.string.bestplayer_message_permission_denied);
            }
        } else {
            // Other request codes are left to the parent's handling.
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

}
