/*
 * Lets the user replace or reset the cover image of one song, album, artist or playlist. onCreate
 * reads the target and its type from the launching intent, falling back to the currently playing
 * song, then init wires a web image-search link, a revert button and a phone-photo picker, and
 * shows the current cover. Those choices only change the preview and coverChoice; nothing is
 * stored until the accept button calls onSave, which deletes or saves the custom cover through
 * CustomCoverStore, posts a change event on the event bus when that succeeds, and closes the
 * screen. Picked photos pass through a square UCrop session before they can be accepted.
 */
package com.talrera.music.mp3.player.ui;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import app.artwork.CustomCoverStore;
import app.util.AppUtils;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.talrera.music.mp3.R;
import com.talrera.music.mp3.object.playeritem.Album;
import com.talrera.music.mp3.object.playeritem.Artist;
import com.talrera.music.mp3.object.playeritem.Playlist;
import com.talrera.music.mp3.object.playeritem.Song;
import com.talrera.music.mp3.player.atom.ParentActivity;
import com.talrera.music.mp3.service.PlayerServiceManager;
import com.yalantis.ucrop.UCrop;

import app.data.AppLocator;
import app.events.BusEvent;
import app.events.EventType;
import org.greenrobot.eventbus.EventBus;

import java.io.File;

public class EditCoverActivity extends ParentActivity {
    /**
     * Values of the INTENT_PARAM_TYPE extra; any other value, including the 0 used when the extra
     * is absent, is handled as the song case.
     */
    public static final int COVER_TYPE_SONG = 1;
    public static final int COVER_TYPE_ALBUM = 2;
    public static final int COVER_TYPE_ARTIST = 3;
    public static final int COVER_TYPE_PLAYLIST = 4;

    @BindView(R.id.bestplayer_toolbar)
    Toolbar toolbarEditLyrics;
    @BindView(R.id.bestplayer_container)
    View container;
    @BindView(R.id.tv_revert_default)
    TextView tv_revert_default;
    @BindView(R.id.tv_search_hint)
    TextView tv_search_hint;
    @BindView(R.id.tv_hint_download)
    TextView tv_hint_download;
    @BindView(R.id.tv_use_phone_photo)
    TextView tv_use_phone_photo;
    @BindView(R.id.iv_item_song_avatar)
    ImageView ivItemSongAvatar;
    /**
     * Decides which of song, album, artist or playlist is set; every switch in this class sends
     * values other than 2, 3 and 4 to the song branch, which reads song.
     */
    private int pickType;
    private Song song = null;
    private Album album;
    private Artist artist;
    private Playlist playlist;
    private Context activityContext;
    private int coverChoice = -1;          // -1 = no change, 0 = revert default, 1 = custom crop
    /**
     * Destination of the crop, set when a picked image is handed to UCrop and checked again when
     * the crop result comes back.
     */
    private File cropFile;

    /**
     * Request codes that route results back to onActivityResult and onRequestPermissionsResult.
     */
    private static final int REQ_CODE_PICK_IMAGE = 1001;
    private static final int REQUEST_PERMISSION_IMAGE = 3355;

    /**
     * Returns false when the object for the chosen type is missing, or, for songs, when the id is
     * null or negative; onCreate then finishes without showing anything. A null intent gives type
     * 0, which takes the default branch, so the intent is never dereferenced.
     */
    private boolean parseIntent() {

        Intent intent = getIntent();

        if (intent == null) {
            pickType = 0;

        } else {
            pickType = intent.getIntExtra("INTENT_PARAM_TYPE", 0);

        }

        switch (pickType) {
            case COVER_TYPE_ALBUM:
                album = intent.getParcelableExtra("INTENT_PARAM_OBJECT");
                if (album == null)
                    return false;
                break;
            case COVER_TYPE_ARTIST:
                artist = intent.getParcelableExtra("INTENT_PARAM_OBJECT");
                if (artist == null)
                    return false;
                break;
            case COVER_TYPE_PLAYLIST:
                playlist = intent.getParcelableExtra("INTENT_PARAM_OBJECT");
                if (playlist == null)
                    return false;
                break;
            case COVER_TYPE_SONG:
                song = intent.getParcelableExtra("INTENT_PARAM_OBJECT");
                if (song == null || song.getId() == null || song.getId() < 0)
                    return false;
                break;
            default:
                // No type given: edit the currently playing song
                song = PlayerServiceManager.getCurrentSong();
                if (song == null || song.getId() == null || song.getId() < 0)
                    return false;
                break;
        }

        return true;
    }

    /**
     * Builds the text for the web image search; an empty result makes init hide both search hints.
     * Blank names and the "<unknown>" marker count as missing, playlists never get a keyword, and
     * a song yields its title followed by the artist when known, e.g. "Title Artist".
     */
    private String getSearchKeyword() {
        switch (pickType) {
            case COVER_TYPE_ALBUM:
                String albumName = album.getAlbumName();
                if (albumName == null || albumName.trim().isEmpty() || albumName.equals("<unknown>"))
                    return "";

                return albumName;
            case COVER_TYPE_ARTIST:
                String artistName = artist.getArtistName();
                if (artistName == null || artistName.trim().isEmpty() || artistName.equals("<unknown>"))
                    return "";

                return artistName;

            case COVER_TYPE_PLAYLIST:
                return "";
            case COVER_TYPE_SONG:
            default:
                if (song.artistName == null || "<unknown>".equals(song.artistName)) {
                    return song.getTitle();
                }

                return song.getTitle() + " " + song.artistName;
        }
    }

    /**
     * Supplies the object name shown after the screen title in the toolbar.
     */
    private String getDisplayName() {
        switch (pickType) {
            case COVER_TYPE_ALBUM:
                return album.getAlbumName();
            case COVER_TYPE_ARTIST:
                return artist.getArtistName();
            case COVER_TYPE_PLAYLIST:
                return playlist.getShowedPlaylistName();
            case COVER_TYPE_SONG:
            default:
                return song.getTitle();
        }
    }

    /**
     * Shows the stored custom cover when CustomCoverStore returns a path for the object, otherwise
     * the object's own artwork, with a type-specific default drawable as placeholder.
     */
    private void loadCurrentCover() {
        switch (pickType) {
            case COVER_TYPE_ALBUM:
                String albumCustomPath = CustomCoverStore.getAlbumCoverPath(this, album);
                if (albumCustomPath != null) {
                    AppUtils.loadPathImage(activityContext, albumCustomPath, R.drawable.ic_img_album_default2_big, ivItemSongAvatar);
                } else {
                    AppUtils.loadObjectImage(activityContext, album.getAlbumArtUri(), R.drawable.ic_img_album_default2_big, ivItemSongAvatar);
                }
                break;
            case COVER_TYPE_ARTIST:
                String artistCustomPath = CustomCoverStore.getArtistCoverPath(this, artist);
                if (artistCustomPath != null) {
                    AppUtils.loadPathImage(activityContext, artistCustomPath, R.drawable.ic_img_artist_default2_big, ivItemSongAvatar);
                } else {
                    AppUtils.loadObjectImage(activityContext, artist.getAlbumArtUri(), R.drawable.ic_img_artist_default2_big, ivItemSongAvatar);
                }
                break;
            case COVER_TYPE_PLAYLIST:
                String playlistCustomPath = CustomCoverStore.getPlaylistCoverPath(this, playlist);
                if (playlistCustomPath != null) {
                    AppUtils.loadPathImage(activityContext, playlistCustomPath, R.drawable.ic_img_playlist_default2_big, ivItemSongAvatar);
                } else {
                    // A playlist without its own cover borrows the cover of one of its songs; that
                    // song is looked up through the greenDAO helper and set on the playlist
                    // object, so later calls skip the lookup.
                    if (playlist.getSongAvatar() == null)
                        playlist.setSongAvatar(AppLocator
                                .getInstance().getGreenDAOHelper().getASongListOfPlaylist(playlist.getId()));

                    if (playlist.getSongAvatar() != null) {
                        String customPath = CustomCoverStore.getSongCoverPath(activityContext, playlist.getSongAvatar());
                        if (customPath != null) {
                            AppUtils.loadPathImage(activityContext, customPath, R.drawable.ic_img_playlist_default2_big, ivItemSongAvatar);
                        } else {
                            AppUtils.loadSongCoverSized(activityContext
                                    , playlist.getSongAvatar().data
                                    , R.drawable.ic_img_playlist_default2_big
                                    , ivItemSongAvatar);
                        }
                    } else {
                        // With no song to borrow from, the default playlist drawable is shown
                        // directly.
                        ivItemSongAvatar.setImageResource(R.drawable.ic_img_playlist_default2_big);
                    }
                }
                break;
            case COVER_TYPE_SONG:
            default:
                String customPath = CustomCoverStore.getSongCoverPath(this, song);
                if (customPath != null) {
                    AppUtils.loadPathImage(activityContext, customPath, R.drawable.ic_img_song_default_big, ivItemSongAvatar);
                } else {
                    AppUtils.loadSongCoverWithFile(activityContext
                            , song.getData()
                            , R.drawable.ic_img_song_default_big
                            , ivItemSongAvatar);
                }
                break;
        }
    }

    /**
     * Album and artist events carry the name, playlist events carry the id (or -100 when the id is
     * null), and the song event carries only its type.
     */
    private void postCoverChangedEvent() {
        switch (pickType) {
            case COVER_TYPE_ALBUM:
                BusEvent busEvent = new BusEvent(EventType.COVER_ALBUM_CHANGED);
                busEvent.setAlbumName(album.getAlbumName());
                EventBus.getDefault().post(busEvent);
                break;
            case COVER_TYPE_ARTIST:
                busEvent = new BusEvent(EventType.COVER_ARTIST_CHANGED);
                busEvent.setArtistName(artist.getArtistName());
                EventBus.getDefault().post(busEvent);
                break;
            case COVER_TYPE_PLAYLIST:
                busEvent = new BusEvent(EventType.COVER_PLAYLIST_CHANGED);
                busEvent.setPlaylistId(playlist.getId() == null ? -100L : playlist.getId().longValue());
                EventBus.getDefault().post(busEvent);
                break;
            case COVER_TYPE_SONG:
            default:
                // Notify to update cover
                EventBus.getDefault().post(new BusEvent(EventType.COVER_IMAGE_CHANGED));
                break;
        }
    }

    /**
     * Previews the cover without a custom image: the same sources as loadCurrentCover except the
     * object's own stored path. Only the ImageView changes here; the stored cover is removed later
     * by applyOriginalCover from onSave.
     */
    private void loadDefaultCover() {
        switch (pickType) {
            case COVER_TYPE_ALBUM:
                AppUtils.loadObjectImage(activityContext, album.getAlbumArtUri(), R.drawable.ic_img_album_default2_big, ivItemSongAvatar);
                break;
            case COVER_TYPE_ARTIST:
                AppUtils.loadObjectImage(activityContext, artist.getAlbumArtUri(), R.drawable.ic_img_artist_default2_big, ivItemSongAvatar);
                break;
            case COVER_TYPE_PLAYLIST:
                if (playlist.getSongAvatar() == null)
                    playlist.setSongAvatar(AppLocator
                            .getInstance().getGreenDAOHelper().getASongListOfPlaylist(playlist.getId()));

                if (playlist.getSongAvatar() != null) {
                    String customPath = CustomCoverStore.getSongCoverPath(activityContext, playlist.getSongAvatar());
                    if (customPath != null) {
                        AppUtils.loadPathImage(activityContext, customPath, R.drawable.ic_img_playlist_default2_big, ivItemSongAvatar);
                    } else {
                        AppUtils.loadSongCoverSized(activityContext
                                , playlist.getSongAvatar().data
                                , R.drawable.ic_img_playlist_default2_big
                                , ivItemSongAvatar);
                    }
                } else {
                    ivItemSongAvatar.setImageResource(R.drawable.ic_img_playlist_default2_big);
                }
                break;
            case COVER_TYPE_SONG:
            default:
                AppUtils.loadSongCoverWithFile(activityContext
                        , song.getData()
                        , R.drawable.ic_img_song_default_big
                        , ivItemSongAvatar);
                break;
        }
    }

    /**
     * Hands cropFile to the store for the current object; the boolean result decides whether
     * onSave posts the change event.
     */
    private boolean applyCroppedCover() {
        switch (pickType) {
            case COVER_TYPE_ALBUM:
                return CustomCoverStore.saveAlbumCover(this, album, cropFile);
            case COVER_TYPE_ARTIST:
                return CustomCoverStore.saveArtistCover(this, artist, cropFile);
            case COVER_TYPE_PLAYLIST:
                return CustomCoverStore.savePlaylistCover(this, playlist, cropFile);
            case COVER_TYPE_SONG:
            default:
                if (song == null)
                    return false;

                return CustomCoverStore.saveSongCover(this, song, cropFile);
        }
    }

    /**
     * Each start helper sets the two extras that parseIntent reads, passing the object so it can
     * be read back with getParcelableExtra.
     */
    public static void startForAlbum(Context context, Album album) {
        Intent intent = new Intent(context, EditCoverActivity.class);
        intent.putExtra("INTENT_PARAM_TYPE", EditCoverActivity.COVER_TYPE_ALBUM);
        intent.putExtra("INTENT_PARAM_OBJECT", album);
        context.startActivity(intent);
    }

    public static void startForArtist(Context context, Artist artist) {
        Intent intent = new Intent(context, EditCoverActivity.class);
        intent.putExtra("INTENT_PARAM_TYPE", EditCoverActivity.COVER_TYPE_ARTIST);
        intent.putExtra("INTENT_PARAM_OBJECT", artist);
        context.startActivity(intent);
    }

    public static void startForPlaylist(Context context, Playlist playlist) {
        Intent intent = new Intent(context, EditCoverActivity.class);
        intent.putExtra("INTENT_PARAM_TYPE", EditCoverActivity.COVER_TYPE_PLAYLIST);
        intent.putExtra("INTENT_PARAM_OBJECT", playlist);
        context.startActivity(intent);
    }

    public static void startForSong(Context context, Song song) {
        Intent intent = new Intent(context, EditCoverActivity.class);
        intent.putExtra("INTENT_PARAM_TYPE", EditCoverActivity.COVER_TYPE_SONG);
        intent.putExtra("INTENT_PARAM_OBJECT", song);
        context.startActivity(intent);
    }

    /**
     * Has to run after ButterKnife.bind and a successful parseIntent, since it uses the bound
     * views and the parsed object.
     */
    private void init() {
        setupToolbar(toolbarEditLyrics, R.string.ch_cover_img);
        String objectName = getDisplayName();
        String title = getString(R.string.ch_cover_img) + ": " + objectName;
        getSupportActionBar().setTitle(title);

        refreshThemeIfChanged(container);

        String searchKeyword = getSearchKeyword();
        if (searchKeyword != null && !searchKeyword.isEmpty()) {
            tv_search_hint.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens an image search for the URI-encoded keyword, e.g. "a b" becomes
                    // q=a%20b.
                    String google = "https://www.google.com/search?tbm=isch&q=" + Uri.encode(searchKeyword);
                    openUrl(google);
                }
            });


        } else {
            this.tv_search_hint.setVisibility(View.GONE);
            this.tv_hint_download.setVisibility(View.GONE);
        }

        tv_revert_default.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reverting only previews the default and sets coverChoice to 0; the custom cover
                // is deleted only when accept is pressed.
                coverChoice = 0;
                loadDefaultCover();
            }
        });

        tv_use_phone_photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // From Android 13 reading images needs READ_MEDIA_IMAGES; without it the
                // permission is requested and onRequestPermissionsResult opens the picker once
                // granted. Older versions open the picker directly.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && !AppUtils.hasImagesPermission(EditCoverActivity.this)) {
                    requestPermissions(new String[]{Manifest.permission.READ_MEDIA_IMAGES}, REQUEST_PERMISSION_IMAGE);
                } else {
                    AppUtils.pickImage(EditCoverActivity.this, REQ_CODE_PICK_IMAGE);
                }
            }
        });
        loadCurrentCover();
    }

    /**
     * Deletes the stored custom cover for the current object; a true result lets onSave post the
     * change event.
     */
    private boolean applyOriginalCover() {
        switch (pickType) {
            case COVER_TYPE_ALBUM:
                return CustomCoverStore.deleteAlbumCover(this, album);
            case COVER_TYPE_ARTIST:
                return CustomCoverStore.deleteArtistCover(this, artist);
            case COVER_TYPE_PLAYLIST:
                return CustomCoverStore.deletePlaylistCover(this, playlist);
            case COVER_TYPE_SONG:
            default:
                return CustomCoverStore.deleteSongCover(this, song);
        }
    }

    /**
     * Starts a viewer only when some activity can handle the URL; otherwise the tap does nothing.
     */
    public void openUrl(String urlStr) {
        Uri uri = Uri.parse(urlStr);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        if (intent.resolveActivity(getPackageManager()) != null) {
            startActivity(intent);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Two-step flow: the picker result starts a square UCrop session writing to cropFile, and
        // the crop result sets the choice and refreshes the preview. Both branches return, so only
        // other request codes reach the superclass.
        if (requestCode == REQ_CODE_PICK_IMAGE) {
            if (resultCode == RESULT_OK) {
                try {
                    Uri originalUri = data.getData(); // Original image Uri
                    if (originalUri == null) return;

                    // The crop goes to a cache path from CustomCoverStore and is only passed to
                    // the store when onSave calls applyCroppedCover.
                    cropFile = new File(CustomCoverStore.getCachePath(this, song));

                    Uri destinationUri = Uri.fromFile(cropFile); // File cropped image


                    UCrop ucrop = UCrop.of(originalUri, destinationUri);

                    ucrop.withAspectRatio(1, 1);  // Locked square image
                    // With the 1:1 ratio this caps the result at a 512 by 512 pixel square.
                    ucrop.withMaxResultSize(512, 512);  // Final size

                    ucrop.start(this);


                } catch (Exception e) {
                    // Any exception while starting the crop, a missing result intent included, is
                    // logged and reported with the wallpaper failure message.
                    Log.d("music player", "process result select image err: " + e.getMessage(), e);
                    AppUtils.showToastResource(EditCoverActivity.this, R.string.bestplayer_set_wallpaper_fail);
                }
            }
            return;
        } else if (requestCode == UCrop.REQUEST_CROP) {
            if (resultCode == RESULT_OK && data != null) {
                Uri finalUri = UCrop.getOutput(data);
                // The crop counts only if UCrop's output names the same file as cropFile and that
                // file exists; any other outcome, including a cancelled crop, leaves coverChoice
                // and the preview as they were.
                if (finalUri != null && cropFile != null &&
                        cropFile.getName().equals(finalUri.getLastPathSegment()) && cropFile.exists()) {

                    coverChoice = 1;
                    AppUtils.loadSongCover(activityContext, cropFile.getAbsolutePath(), ivItemSongAvatar);

                }
            } else if (resultCode == UCrop.RESULT_ERROR) {
                AppUtils.showToastResource(this, R.string.bestplayer_set_wallpaper_fail);
            }
            return;
        }

        super.onActivityResult(requestCode, resultCode, data);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_cover);

        ButterKnife.bind(this);

        activityContext = this;

        // Without a valid target there is nothing to edit, so the screen closes before init can
        // touch a null object.
        if (!parseIntent()) {
            finish();
            return;
        }

        init();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantedResults) {
        if (requestCode == REQUEST_PERMISSION_IMAGE) {
            // Only the first result is checked, matching the single permission requested in init.
            if (grantedResults.length > 0 && grantedResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Permission granted now call pickImage
                AppUtils.pickImage(this, REQ_CODE_PICK_IMAGE);
            } else {
                AppUtils.showToastResource(this, R.string.bestplayer_message_permission_denied);
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantedResults);
        }
    }

    /**
     * Applies coverChoice: 0 deletes the custom cover, 1 stores the crop, and -1 changes nothing.
     * The event is posted only when the store call returns true, and the screen closes in every
     * case.
     */
    @OnClick(R.id.iv_bt_accept)
    void onSave() {
        boolean applied = false;
        switch (coverChoice) {
            case 0:
                applied = applyOriginalCover();
                if (applied) {
                    postCoverChangedEvent();
                }
                break;
            case 1:
                applied = applyCroppedCover();
                if (applied) {
                    postCoverChangedEvent();
                }
                break;

        }
        finish();


    }


    @Override
    public boolean onSupportNavigateUp() {
        // Navigating up acts like the back button before the superclass handles the event.
        onBackPressed();
        return super.onSupportNavigateUp();
    }


}
