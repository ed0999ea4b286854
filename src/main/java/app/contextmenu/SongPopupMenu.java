/*
 * Builds a per-song popup menu anchored to a list row and runs the chosen action through the
 * player service, an activity or a dialog. showMoreMenu dismisses any earlier popup, inflates the
 * menu, places it with showPopup and gives each row a click handler that first dismisses the
 * popup. The anchor view's Long tag decides whether the playlist row adds or removes the song and
 * whether delete is offered. showPopup casts the context to Activity, so the context must be one.
 * confirmDelete, editSongTag and the static showSongProperties can also be called directly.
 */
package app.contextmenu;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.talrera.music.mp3.R;
import com.talrera.music.mp3.object.playeritem.Song;
import com.talrera.music.mp3.player.atom.ParentActivity;
import com.talrera.music.mp3.player.cutmusic.CutSongActivity;
import com.talrera.music.mp3.player.cutmusic.CutSupport;
import com.talrera.music.mp3.player.edittag.DialogEditTagSong;
import com.talrera.music.mp3.player.listsong.add2list.AddSong2PlaylistActivity;
import com.talrera.music.mp3.player.start.StartActivity;
import com.talrera.music.mp3.player.ui.EditCoverActivity;
import com.talrera.music.mp3.service.PlayerServiceManager;

import java.io.File;
import java.util.ArrayList;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import theme.ThemeConfig;
import theme.ThemeManager;

import app.util.AppUtils;

import app.storage.StorageFileUtils;

public class SongPopupMenu {
    private final Context context;
    /**
     * Kept so the next showMoreMenu call can dismiss an open popup and so each click handler can
     * close the popup it belongs to.
     */
    private PopupWindow popupWindow;
    private FragmentManager fragmentManager;
    /**
     * Built once in the constructor; the set-as-ringtone row hands the song to it.
     */
    private final WriteSettingsHelper writeSettingsHelper;
    private String text = "";

    public SongPopupMenu(Context context, FragmentManager fm) {
        this.context = context;
        this.writeSettingsHelper = new WriteSettingsHelper(context);
        fragmentManager = fm;
    }

    /**
     * Opens the popup beside the anchor, either below it with the up arrow or above it with the
     * down arrow, depending on how much screen space is above the anchor.
     */
    private void showPopup(View anchorView, View popupView) {

        popupWindow = new PopupWindow(popupView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // Outside touch, focus and a non-null background together let a tap outside the popup or
        // the back key dismiss it.
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        ImageView up = popupView.findViewById(R.id.bestplayer_pw_song_arrow_up);
        ImageView down = popupView.findViewById(R.id.bestplayer_pw_song_arrow_down);

        // Calculate the location of view
        int[] location = new int[2];
        anchorView.getLocationOnScreen(location);
        // The anchor's bounds in screen coordinates, so they can be compared with the display
        // height below.
        Rect anchorRect = new Rect(location[0], location[1], location[0]
                + anchorView.getWidth(), location[1]
                + anchorView.getHeight());

        // Check the location when view from top of the screen height, If the
        // height is grether than threshold height then popup view display at
        // top of anchor view otherwise bottom of anchor view

        DisplayMetrics displayMetrics = new DisplayMetrics();
        // The display metrics come from the activity's window manager; a context that is not an
        // Activity throws ClassCastException here.
        Activity activity = (Activity) context;
        activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // Estimated popup height: six times the per-item threshold dimension.
        int viewHeight = (int) context.getResources().getDimension(R.dimen.dp_popup_threshold_one_item) * 6;
        int sizeArror = (int) context.getResources().getDimension(R.dimen.dp_popup_arrow);
        int gravity;
        // The horizontal edge is mirrored for right-to-left layouts, and the x offset of half the
        // anchor width is measured from that edge.
        if (AppUtils.isRtl(context)) {
            gravity = Gravity.LEFT;
        } else {
            gravity = Gravity.RIGHT;
        }
        // Too little room above the anchor means the popup goes below it. Say the item dimension
        // is 48 px, so viewHeight is 288, and the anchor is 100 px tall: an anchor top of 300
        // gives 300 < 388, so the popup opens below.
        if (anchorRect.top < viewHeight + anchorView.getHeight()) {
            down.setVisibility(View.GONE);
            up.setVisibility(View.VISIBLE);
            // With TOP gravity, y is the anchor's bottom edge raised by the arrow size, so the
            // arrow overlaps the anchor.
            popupWindow.showAtLocation(anchorView, gravity | Gravity.TOP, anchorView.getWidth() / 2,
                    anchorRect.bottom - sizeArror);
        } else {
            down.setVisibility(View.VISIBLE);
            up.setVisibility(View.GONE);
            // With BOTTOM gravity, y is counted from the screen bottom. For a 1920 px screen, an
            // anchor top of 1000 and a 20 px arrow, the popup's bottom sits 900 px above the
            // screen bottom, just over the anchor.
            popupWindow.showAtLocation(anchorView, gravity | Gravity.BOTTOM, anchorView.getWidth() / 2,
                    displayMetrics.heightPixels - anchorRect.top - sizeArror);
        }

    }

    /**
     * Static, so it needs no menu instance. It fills a dialog from the song's fields plus file
     * size, type and modified time read from the path in song.data.
     */
    public static void showSongProperties(Context context, Song song) {
        View dialogView = LayoutInflater.from(context).inflate(R.layout.dlg_song_properties, null);
        TextView songName = dialogView.findViewById(R.id.bestplayer_tv_song_name);
        TextView album = dialogView.findViewById(R.id.bestplayer_tv_album_name);
        TextView artist = dialogView.findViewById(R.id.bestplayer_tv_artist_name);
        TextView location = dialogView.findViewById(R.id.bestplayer_tv_location);
        TextView size =dialogView.findViewById(R.id.bestplayer_tv_file_size);
        TextView mimeType =dialogView.findViewById(R.id.bestplayer_tv_file_type);
        TextView lastModified =dialogView.findViewById(R.id.bestplayer_tv_file_modified);
        songName.setText(song.title);
        album.setText(song.albumName);
        artist.setText(song.artistName);
        location.setText(song.data);
        // File.length returns 0 for a missing file, so a stale path shows a zero size rather than
        // failing.
        String fileSize = StorageFileUtils.formatFileSize(new File(song.data).length());
        size.setText(fileSize);
        mimeType.setText(StorageFileUtils.getMimeType(song.data));
        lastModified.setText(StorageFileUtils.formatModifiedTime(song.data,StorageFileUtils.getDateTimePattern(context)));
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(dialogView);
        // The dialog is created before the OK listener is set so the listener can capture and
        // dismiss it.
        AlertDialog dialog = builder.create();
        dialogView.findViewById(R.id.tv_bt_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * position indexes songs and is used only by the play row. The anchor's tag must hold a Long,
     * because it is unboxed below.
     */
    public void showMoreMenu(final View anchorView, final Song song, final int position,
                             final ArrayList<Song> songs) {
        // Only one popup is open at a time; the previous one is closed before the field is
        // replaced.
        if (popupWindow != null) {
            popupWindow.dismiss();
        }

        View popupView = LayoutInflater.from(context).inflate(R.layout.ctx_menu_more_song, null);
        showPopup(anchorView, popupView);

        ThemeConfig config = ThemeManager.getInstance().getCurrentTheme();
        popupView.findViewById(R.id.bestplayer_container).setBackgroundResource(config.containerBackground);

        // Play song
        LinearLayout songPlay = popupView.findViewById(R.id.bestplayer_pw_song_play);
        songPlay.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                // Replaces the queue with the whole list and starts at the tapped song.
                PlayerServiceManager.playQueue(songs, position, true);
            }
        });

        LinearLayout songPlayNext = popupView.findViewById(R.id.bestplayer_pw_song_play_next);
        songPlayNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                Song currentSong = PlayerServiceManager.getCurrentSong();
                // Songs are matched by cursorId; queuing the song that is already current is
                // refused with a toast.
                if (currentSong.cursorId != song.cursorId) {
                    PlayerServiceManager.addToQueue(song);
                } else {
                    AppUtils.showToastResource(context, R.string.bestplayer_msg_cannot_playnext_playing_song);
                }

            }
        });
        // Add song to queue
        LinearLayout songAddToQueue = popupView.findViewById(R.id.bestplayer_pw_add_song_to_queue);
        songAddToQueue.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                PlayerServiceManager.enqueueSong(song);
            }
        });
        // Create ringtone/Trim song
        LinearLayout createRingtone = popupView.findViewById(R.id.bestplayer_pw_make_ringtone);
        createRingtone.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                // Songs whose path fails the editability check only get a toast and no editor is
                // launched.
                if (CutSupport.isEditable(song.data)) {
                    Intent intent = new Intent(Intent.ACTION_EDIT, Uri.parse(song.data));
                    intent.setClassName(context.getPackageName(), CutSongActivity.class.getName());
                    // StartActivity launches the editor for a result with request code 1234 so it
                    // can react when editing ends; other contexts start it with no result.
                    if (context instanceof StartActivity) {
                        ((StartActivity) context).startActivityForResult(intent, 1234);
                    } else {

                        context.startActivity(intent);
                    }

                } else {
                    AppUtils.showToastResource(context, R.string.bestplayer_msg_not_support_edit_audio_file);
                }
            }
        });

        // Set as ringtone
        LinearLayout setAsRingtone = popupView.findViewById(R.id.bestplayer_pw_set_as_ringtone);
        setAsRingtone.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                writeSettingsHelper.requestWriteSettings(song);
            }
        });
        // Share song
        LinearLayout shareSong = popupView.findViewById(R.id.bestplayer_pw_share_song);
        shareSong.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                AppUtils.shareSong(context, song);
            }
        });
        // Add song to play list
        LinearLayout addToPlayList = popupView.findViewById(R.id.bestplayer_pw_song_add_playlist);
        // A positive tag is treated as a playlist id and turns this row into remove-from-playlist.
        // Zero or negative keeps add-to-playlist. Tag 5 removes from playlist 5; tag 0 or -1 opens
        // the add screen.
        long tag = (Long) anchorView.getTag();
        if (tag > 0) {
            TextView tvPlayList = popupView.findViewById(R.id.bestplayer_tv_song_add_playlist);
            ImageView imAdd = popupView.findViewById(R.id.bestplayer_ib_add_song_to_playlist);
            tvPlayList.setText(R.string.bestplayer_mi_remove_from_playlist);
            imAdd.setImageResource(R.drawable.ic_more_sub);
            addToPlayList.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    popupWindow.dismiss();
                    // The tag is read again at click time and passed as the playlist id.
                    PlayerServiceManager.removeSongFromPlaylist(song, (Long) anchorView.getTag());
                }
            });
        } else {
            addToPlayList.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    popupWindow.dismiss();
                    Intent intent = new Intent(context, AddSong2PlaylistActivity.class);
                    // The add screen receives only the song id, under the SONG_ID key.
                    intent.putExtra("SONG_ID", song.getId());
                    context.startActivity(intent);
                }
            });
        }

        // Add song to favorites
        LinearLayout addToFavorite = popupView.findViewById(R.id.bestplayer_pw_song_add_favorite);
        addToFavorite.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                PlayerServiceManager.addToFavorites(song);
            }
        });
        // Change cover
        LinearLayout changeCover = popupView.findViewById(R.id.bestplayer_pw_song_change_cover);
        changeCover.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                EditCoverActivity.startForSong(context, song);
            }
        });
        // Rename
        LinearLayout rename = popupView.findViewById(R.id.bestplayer_pw_song_rename);
        rename.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                // Rename is blocked only while this exact song is playing; the current song can be
                // renamed while paused.
                if (PlayerServiceManager.isPlaying()
                        && PlayerServiceManager.getCurrentSong().cursorId == song.cursorId) {
                    AppUtils.showToastResource(context, R.string.bestplayer_msg_song_playing_song_rename);
                } else {
                    PlayerServiceManager.showRenameDialog(context, song);
                }

            }
        });
        // Delete song
        LinearLayout delete = popupView.findViewById(R.id.bestplayer_pw_song_delete);
        View spDeleteSong = popupView.findViewById(R.id.bestplayer_spDeleteSong);
        // Only a negative tag hides delete and its separator. Tag 0 shows delete with
        // add-to-playlist, and a positive tag shows delete with remove-from-playlist.
        if (tag < 0) {
            delete.setVisibility(View.GONE);
            spDeleteSong.setVisibility(View.GONE);
        } else {
            delete.setVisibility(View.VISIBLE);
            spDeleteSong.setVisibility(View.VISIBLE);
            delete.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    popupWindow.dismiss();
                    confirmDelete(song);

                }
            });
        }
        LinearLayout editTag = popupView.findViewById(R.id.bestplayer_pw_edit_tag);
        View spEditTag = popupView.findViewById(R.id.bestplayer_spEditTag);
        // Files on the SD card get no edit-tag row or separator, so editSongTag is reached from
        // here only for other storage.
        if (StorageFileUtils.isOnSdCard(context, song.getData())) {
            editTag.setVisibility(View.GONE);
            spEditTag.setVisibility(View.GONE);
        } else {
            editTag.setVisibility(View.VISIBLE);
            spEditTag.setVisibility(View.VISIBLE);
            editTag.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    popupWindow.dismiss();
                    editSongTag(song);
                }
            });
        }
        LinearLayout showProperties = popupView.findViewById(R.id.bestplayer_pw_song_properties);
        showProperties.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                showSongProperties(context, song);
            }
        });
    }

    /**
     * Asks for confirmation, then deletes only when the positive button is pressed; cancel does
     * nothing.
     */
    public void confirmDelete(Song song) {
        new MaterialDialog.Builder(context).title(song.getTitle()).content(R.string.bestplayer_confirm_delete_song)
                .negativeText(R.string.bestplayer_msg_cancel).positiveText(R.string.bestplayer_mi_delete)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        // On API 30 (R) and above, or when the song has no SD card files, the
                        // service deletes the file directly. Otherwise the delete is stored as a
                        // pending action on the activity and an overlay is added. When the context
                        // is not a ParentActivity, nothing happens.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R || !StorageFileUtils.hasSdCardFiles(context, song)) {

                            PlayerServiceManager.deleteSong(context, song);
                        } else {

                            if (context instanceof ParentActivity) {
                                ((ParentActivity) context)
                                        .setFileOpCallback(new PendingAction(PendingAction.ActionType.DELETE, song));
                                StorageFileUtils.addTransparentOverlay(context);
                            }
                        }
                    }
                })
                .build().show();
    }

    /**
     * Does nothing for a null song or an empty path. It shows the tag editor dialog with the
     * FragmentManager given to the constructor, so that manager must be non-null.
     */
    public void editSongTag(Song song) {
        if (song != null) {
            String path = song.data;
            if (path == null || path.isEmpty())
                return;
            DialogEditTagSong.newInstance(song).show(fragmentManager, "EditSongTag");
        }
    }
}
