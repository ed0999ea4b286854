/*
 * Builds and shows the shared more-options popup for a playlist, folder, album, artist or any
 * other item. It inflates one menu layout and changes which rows appear based on the item's type.
 * Each public show call first dismisses the popup it last opened, then inflates a fresh view. It
 * places that view either beside the anchor with an arrow or as a plain drop-down, applies the
 * current theme background, then wires the rows. Clicking a row dismisses the popup held in the
 * shared field, then either hands a MenuAction to the ItemActionHandler, toggles folder exclusion,
 * or opens the cover editor.
 */
package app.contextmenu;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.talrera.music.mp3.R;
import com.talrera.music.mp3.object.playeritem.Album;
import com.talrera.music.mp3.object.playeritem.Artist;
import com.talrera.music.mp3.object.playeritem.Folder;
import com.talrera.music.mp3.object.playeritem.Playlist;
import com.talrera.music.mp3.player.ui.EditCoverActivity;

import locale.LocaleHelper;

import app.data.AppLocator;
import theme.ThemeConfig;
import theme.ThemeManager;

import app.util.AppUtils;

public class ContextMenu {

    private final Context context;
    /**
     * Holds the popup most recently opened. Row listeners read this field at click time, so they
     * dismiss whichever popup is current, and every show call replaces it.
     */
    private PopupWindow popupWindow;
    /**
     * Receives the item and a MenuAction from most rows; it is created once per menu with the same
     * context.
     */
    private final ItemActionHandler actionDispatcher;

    public ContextMenu(Context context) {
        this.context = context;
        this.actionDispatcher = new ItemActionHandler(context);
    }

    /**
     * Shows the popup next to the anchor with an arrow pointing at it, choosing below or above
     * from the anchor's vertical screen position. The context must be an Activity, because the
     * screen height comes from its window manager. The popup is focusable and closes on an outside
     * touch.
     */
    private void showAnchoredPopup(View anchor, View contentView) {
        popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        ImageView arrowUp = contentView.findViewById(R.id.bestplayer_pw_arrow_up);
        ImageView arrowDown = contentView.findViewById(R.id.bestplayer_pw_arrow_down);

        int[] location = new int[2];
        anchor.getLocationOnScreen(location);
        // Anchor bounds in screen coordinates, so top and bottom can be compared with the full
        // display height.
        Rect anchorRect = new Rect(location[0], location[1], location[0] + anchor.getWidth(), location[1] + anchor.getHeight());

        DisplayMetrics metrics = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(metrics);

        // Room required above the anchor before the menu may open upward: nine times the one-row
        // dimension plus the anchor's own height. With a 48 px row and a 60 px anchor the
        // threshold is 492, so an anchor whose top sits at 300 opens downward and one at 1500
        // opens upward.
        int popupHeightThreshold = (int) context.getResources().getDimension(R.dimen.dp_popup_threshold_one_item) * 9 + (anchor.getHeight());
        int arrowHeight = (int) context.getResources().getDimension(R.dimen.dp_popup_arrow);
        // The x offset of half the anchor width counts from the right screen edge, or from the
        // left edge in right-to-left layouts.
        int gravity = AppUtils.isRtl(context) ? Gravity.LEFT : Gravity.RIGHT;

        if (anchorRect.top < popupHeightThreshold) { // Show below
            arrowDown.setVisibility(View.GONE);
            arrowUp.setVisibility(View.VISIBLE);
            // With TOP gravity the y offset is the anchor's bottom raised by the arrow height, so
            // the up arrow overlaps the anchor's lower edge.
            popupWindow.showAtLocation(anchor, gravity | Gravity.TOP, anchor.getWidth() / 2, anchorRect.bottom - arrowHeight);
        } else { // Show above
            arrowDown.setVisibility(View.VISIBLE);
            arrowUp.setVisibility(View.GONE);
            // With BOTTOM gravity the y offset counts up from the screen bottom. On a 1920 px
            // display with the anchor top at 1500 and a 24 px arrow, the offset is 396, which puts
            // the popup's bottom 24 px below the anchor's top.
            popupWindow.showAtLocation(anchor, gravity | Gravity.BOTTOM, anchor.getWidth() / 2, metrics.heightPixels - anchorRect.top - arrowHeight);
        }
    }

    /**
     * Plain drop-down under the anchor with both arrows hidden; unlike the anchored variant it
     * sets no outside-touch flag and does not need an Activity.
     */
    private void showDropDownPopup(View anchor, View contentView) {
        popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        ImageView arrowUp = contentView.findViewById(R.id.bestplayer_pw_arrow_up);
        ImageView arrowDown = contentView.findViewById(R.id.bestplayer_pw_arrow_down);
        arrowUp.setVisibility(View.GONE);
        arrowDown.setVisibility(View.GONE);

        popupWindow.showAsDropDown(anchor);
    }

    /**
     * Sets each row's visibility and click handler from instanceof checks on the item. Any item
     * that is neither a Playlist nor a Folder gets every row except the folder hide/show row.
     */
    private void bindMenuItems(View contentView, ThemeConfig theme, final Object item) {
        LinearLayout btnPlay = contentView.findViewById(R.id.bestplayer_pw_play);
        btnPlay.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // Each row handler dismisses the current popup first, then passes the item and its
                // action to the dispatcher.
                popupWindow.dismiss();
                actionDispatcher.handleAction(item, MenuAction.PLAY);
            }
        });

        LinearLayout btnShuffleAll = contentView.findViewById(R.id.bestplayer_pw_shuffle_all);
        btnShuffleAll.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                popupWindow.dismiss();
                actionDispatcher.handleAction(item, MenuAction.SHUFFLE_ALL);
            }
        });

        LinearLayout btnPlayNext = contentView.findViewById(R.id.bestplayer_pw_play_next);
        btnPlayNext.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                popupWindow.dismiss();
                actionDispatcher.handleAction(item, MenuAction.PLAY_NEXT);
            }
        });

        LinearLayout btnAddToQueue = contentView.findViewById(R.id.bestplayer_pw_add_to_queue);
        btnAddToQueue.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                popupWindow.dismiss();
                actionDispatcher.handleAction(item, MenuAction.ADD_TO_QUEUE);
            }
        });

        LinearLayout btnShare = contentView.findViewById(R.id.bestplayer_pw_share);
        btnShare.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                popupWindow.dismiss();
                actionDispatcher.handleAction(item, MenuAction.SHARE);
            }
        });

        LinearLayout btnAddToPlaylist = contentView.findViewById(R.id.bestplayer_pw_add_playlist);
        btnAddToPlaylist.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                popupWindow.dismiss();
                actionDispatcher.handleAction(item, MenuAction.ADD_TO_PLAY_LIST);
            }
        });

        LinearLayout btnAddToFavorite = contentView.findViewById(R.id.bestplayer_pw_add_favorite);
        View spAddToFavorite = contentView.findViewById(R.id.bestplayer_spAddPlaylist);
        boolean isItemPlaylistFavorite = false;
        // Only a Playlist whose favorite flag is set hides the add-to-favorites row and its
        // separator; every other item, including non-playlists, keeps it.
        if (item instanceof Playlist && ((Playlist) item).getFavorite()){
            isItemPlaylistFavorite = true;
        }

        if(isItemPlaylistFavorite){
            btnAddToFavorite.setVisibility(View.GONE);
            spAddToFavorite.setVisibility(View.GONE);
        } else {
            btnAddToFavorite.setVisibility(View.VISIBLE);
            spAddToFavorite.setVisibility(View.VISIBLE);
            btnAddToFavorite.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    popupWindow.dismiss();
                    actionDispatcher.handleAction(item, MenuAction.ADD_TO_FAVORITES);
                }
            });
        }

        LinearLayout btnBlackList = contentView.findViewById(R.id.bestplayer_pw_add_blacklist);
        View spBlackList = contentView.findViewById(R.id.bestplayer_sp_blacklist);
        TextView tvBlackList = contentView.findViewById(R.id.bestplayer_tv_blacklist);
        ImageView imgIcBlacklist = contentView.findViewById(R.id.bestplayer_ib_blacklist);

        // The hide/show row appears only for folders. Its icon, label and action flip on whether
        // the database already marks the folder's id as excluded.
        if (item instanceof Folder) {
            if (AppLocator.getInstance().getGreenDAOHelper().isExcludeFolder(((Folder) item).getId())) {
                imgIcBlacklist.setImageResource(R.drawable.ic_remove_blacklist);
                tvBlackList.setText(R.string.folder_action_show);
                btnBlackList.setOnClickListener(new View.OnClickListener() {
                    @Override public void onClick(View v) {
                        popupWindow.dismiss();
                        Folder folder = (Folder) item;
                        // Exclusion lives in two places, the path-based FolderExclusions list and
                        // the database flag, and both are updated together so they stay in step.
                        FolderExclusions.removeExcludedFolder(context, folder.getPath());
                        AppLocator.getInstance().getGreenDAOHelper().excludeFolder(folder, false);
                        // The toast reads as the quoted folder name followed by the localized
                        // success text.
                        AppUtils.showToast(context,  "'" + folder.getName() + "' " + LocaleHelper.getLocalizedContext(context).getString(R.string.msg_show_folder_success));
                    }
                });
            } else {
                imgIcBlacklist.setImageResource(R.drawable.ic_blacklist);
                tvBlackList.setText(R.string.folder_action_hide);
                btnBlackList.setOnClickListener(new View.OnClickListener() {
                    @Override public void onClick(View v) {
                        popupWindow.dismiss();
                        Folder folder = (Folder) item;
                        // Mirrors the show branch: adds the path and sets the database flag to
                        // true before the toast.
                        FolderExclusions.addExcludedFolder(context, folder.getPath());
                        AppLocator.getInstance().getGreenDAOHelper().excludeFolder(folder, true);
                        AppUtils.showToast(context,  "'" + folder.getName() + "' " + LocaleHelper.getLocalizedContext(context).getString(R.string.msg_hide_folder_success));
                    }
                });
            }
            btnBlackList.setVisibility(View.VISIBLE);
            spBlackList.setVisibility(View.VISIBLE);
        } else {
            btnBlackList.setVisibility(View.GONE);
            spBlackList.setVisibility(View.GONE);
        }

        LinearLayout btnChangeCover = contentView.findViewById(R.id.bestplayer_pw_change_cover);
        View viewLineChangeCover = contentView.findViewById(R.id.v_line_change_cover);
        // Change cover is hidden for folders and for playlists with a negative id. For other items
        // the click opens the editor matching Album, Artist or Playlist, and does nothing beyond
        // dismissing for any other type.
        if((item instanceof Playlist && ((Playlist)item).getId() < 0) || item instanceof Folder) {
            btnChangeCover.setVisibility(View.GONE);
            viewLineChangeCover.setVisibility(View.GONE);
        } else {
            btnChangeCover.setVisibility(View.VISIBLE);
            viewLineChangeCover.setVisibility(View.VISIBLE);
            btnChangeCover.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    popupWindow.dismiss();
                    if (item instanceof Album) {
                        EditCoverActivity.startForAlbum(context, (Album) item);
                    } else if (item instanceof Artist) {
                        EditCoverActivity.startForArtist(context, (Artist) item);
                    } else if (item instanceof Playlist) {
                        EditCoverActivity.startForPlaylist(context, (Playlist) item);
                    }
                }
            });
        }

        LinearLayout btnRename = contentView.findViewById(R.id.bestplayer_pw_rename);
        View spRename = contentView.findViewById(R.id.bestplayer_sp_rename);
        boolean canRename = true;
        // Rename is refused for favorite playlists and for negative-id playlists; the negative-id
        // playlists also lose change cover and delete.
        if (item instanceof Playlist && (((Playlist) item).getFavorite() || ((Playlist) item).getId() < 0)) {
            canRename = false;
        }
        // Hide rename for folders on Android 11+
        if (item instanceof Folder && Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            canRename = false;
        }

        if (canRename) {
            btnRename.setVisibility(View.VISIBLE);
            spRename.setVisibility(View.VISIBLE);
            btnRename.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    popupWindow.dismiss();
                    actionDispatcher.handleAction(item, MenuAction.RENAME);
                }
            });
        } else {
            btnRename.setVisibility(View.GONE);
            spRename.setVisibility(View.GONE);
        }

        LinearLayout btnDelete = contentView.findViewById(R.id.bestplayer_pw_delete);
        // Only negative-id playlists hide delete; the listener below is attached either way.
        if((item instanceof Playlist && ((Playlist)item).getId() < 0)) {
            btnDelete.setVisibility(View.GONE);
        } else {
            btnDelete.setVisibility(View.VISIBLE);
        }
        btnDelete.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                popupWindow.dismiss();
                actionDispatcher.handleAction(item, MenuAction.DELETE);
            }
        });
    }


    /**
     * Dismisses any previous popup, then shows a fresh menu beside the anchor with an arrow, which
     * requires the context to be an Activity. Binding runs after showing, on the same view objects
     * now inside the popup.
     */
    public void showAbove(View anchor, final Object item) {
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
        View view = LayoutInflater.from(context).inflate(R.layout.ctx_menu_more, null);
        showAnchoredPopup(anchor, view);

        ThemeConfig theme = ThemeManager.getInstance().getCurrentTheme();
        // The theme is read from the singleton manager on each show, so a theme change applies to
        // the next menu opened.
        view.findViewById(R.id.bestplayer_container).setBackgroundResource(theme.containerBackground);

        bindMenuItems(view, theme, item);
    }

    /**
     * Same sequence as showAbove, but the popup drops down from the anchor without arrows.
     */
    public void showBelow(View anchor, final Object item) {
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
        View view = LayoutInflater.from(context).inflate(R.layout.ctx_menu_more, null);
        showDropDownPopup(anchor, view);

        ThemeConfig theme = ThemeManager.getInstance().getCurrentTheme();
        view.findViewById(R.id.bestplayer_container).setBackgroundResource(theme.containerBackground);

        bindMenuItems(view, theme, item);
    }
}
