/*
 * Checks the app's resources in two passes under a themed context. The first pass inflates every
 * file in src/main/res/layout through its R.layout field, and also applies widget and notification
 * layouts through RemoteViews. The second pass, for each BINDINGS row, finds the generated
 * _ViewBinding class of the named class or its nearest ancestor and runs it against each listed
 * layout, so a bound view that is missing from a layout or has the wrong type shows up. All
 * failures go into one report that the final assertion requires to be empty.
 */
package com.talrera.music.mp3;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RemoteViews;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

/** Resources job: every layout inflates, and each ButterKnife binding finds its views, of their types, in its layout. */
@RunWith(RobolectricTestRunner.class)
public class LayoutsTest {

    /** Each bound class (under com.talrera.music.mp3; its own binding or its nearest parent's) with its layouts. */
    private static final String[] BINDINGS = {
            "player.album.AlbumAdapter$ViewHolder view_album_item_grid view_album_list_item",
            "player.album.AlbumDetailsFragment frag_album_details",
            "player.album.AlbumFragment frag_album_list",
            "player.artist.ArtistAdapter$ViewHolder view_artist_item",
            "player.artist.ArtistDetailsFragment frag_artist_details",
            "player.artist.ArtistFragment frag_artist_list",
            "player.blacklist.BlacklistSongActivity activity_blacklist_songs",
            "player.blacklist.ExcludeFoldersFragment frag_ex_in_song",
            "player.blacklist.FolderSelectAdapter$ViewHolder view_selected_folder_item",
            "player.blacklist.IncludeFoldersFragment frag_ex_in_song",
            "player.blacklist.SongsIncludeExclueFragment frag_option_detail_songs",
            "player.config.ConfigFragment frag_config",
            "player.config.RemoveAdsActivity activity_remove_ads",
            "player.config.ScanShortSongActivity activity_scan_short_song",
            "player.cutmusic.AfterSaveActionDialog dlg_after_save_action",
            "player.cutmusic.CutSongActivity activity_cut_song",
            "player.cutmusic.FileSaveDialog dlg_file_save",
            "player.edittag.DialogEditTagSong dlg_change_tag_song",
            "player.equalizer.EqualizerActivity activity_equalizer",
            "player.equalizer.PresetAdapter$ViewHolder view_item_equalizer_preset",
            "player.folder.AudioFragment frag_sound",
            "player.folder.FileMemoryAdapter$SongViewHolder view_song_item",
            "player.folder.FileMemoryAdapter$ViewHolder view_list_media_item",
            "player.folder.FolderAdapter$ViewHolder view_folder_item",
            "player.folder.FolderDetailsFragment frag_folder_details",
            "player.folder.FolderFragment frag_folder_list",
            "player.listsong.PlaylistAdapter$HViewHolder view_playlist_header",
            "player.listsong.PlaylistAdapter$ViewHolder view_playlist_item",
            "player.listsong.PlaylistDetailsFragment frag_playlist_details",
            "player.listsong.PlaylistFragment frag_playlist",
            "player.listsong.add2list.AddSong2PlaylistActivity activity_add_song2playlist",
            "player.listsong.add2list.AddSongFromPlaylistActivity activity_add_song2playlist",
            "player.listsong.add2list.SongSelectAdapter$ViewHolder view_selected_song",
            "player.listsong.add2list.SongToPlaylistAdapter$ViewHolder view_add_song_2_playlist_item",
            "player.onlock.PlayerOnLockScreenView view_lock_screen",
            "player.song.SongAdapter$ViewHolder view_song_item view_no_press_song",
            "player.song.SongsFragment frag_list_song",
            "player.start.DialogExitFragment dlg_confirm_quit_app",
            "player.start.PlayerBarView frag_home_player",
            "player.start.StartActivity activity_start",
            "player.theme.SelectThemeActivity activity_select_theme",
            "player.theme.ThemeAdapter2$ViewHolder view_theme_item2",
            "player.theme.ThemePreviewSongAdapter$ViewHolder view_theme_preview_song_item",
            "player.ui.AvatarPlayingFragment frag_player",
            "player.ui.CustomWallpaperAdapter$ViewHolder view_item_custom_wallpaper",
            "player.ui.EditCoverActivity activity_edit_cover",
            "player.ui.MiniPlayerActivity activity_mini_player",
            "player.ui.PlayerDetailActivity activity_player",
            "player.ui.PlayerUIView frag_player_controls",
            "player.ui.PresetWallpaperAdapter$ViewHolder view_item_preset_wallpaper",
            "player.ui.SetTimerDialogFragment dlg_confirm_stop_timer",
            "player.ui.SetWallpaperActivity activity_set_wallpaper",
            "player.wallpaper.WallpaperItem view_wallpaper_item",
            "service.widget.DlgBlur4x2Activity dlg_blur",
    };

    @Test
    public void everyLayoutInflatesWithItsBoundViews() throws Exception {
        // The app theme is applied so that ?attr references in layouts resolve during inflation.
        Context context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);
        LayoutInflater inflater = LayoutInflater.from(context);
        StringBuilder errors = new StringBuilder();
        // The app's own layouts (R.layout also holds the libraries').
        for (String file : new File("src/main/res/layout").list()) {
            // A file name minus .xml is the R.layout field name; a file with no such field throws
            // NoSuchFieldException, which is recorded below.
            String name = file.replace(".xml", "");
            try {
                int id = R.layout.class.getField(name).getInt(null);
                // Passing a parent with attachToRoot false lets the root's layout_ attributes be
                // read without attaching the root.
                inflater.inflate(id, new FrameLayout(context), false);
                // Layouts named widget_* or *notification are also applied through RemoteViews,
                // which rejects view classes it does not allow.
                if (name.startsWith("widget_") || name.endsWith("notification")) {
                    // Home screens and the notification shade take only the views RemoteViews allows.
                    new RemoteViews(context.getPackageName(), id).apply(context, new FrameLayout(context));
                }
            } catch (ReflectiveOperationException | RuntimeException e) {
                // The file's name and the exception go into the report, and the loop moves on to
                // the next file.
                errors.append(name).append(": ").append(e).append('\n');
            }
        }
        // sun.misc.Unsafe is reached by reflection for allocateInstance, which makes an object
        // without running any constructor, so targets that need arguments or a context can still
        // be handed to a binding.
        Class<?> unsafeType = Class.forName("sun.misc.Unsafe");
        Field unsafeField = unsafeType.getDeclaredField("theUnsafe");
        unsafeField.setAccessible(true);
        Object unsafe = unsafeField.get(null);
        Method allocate = unsafeType.getMethod("allocateInstance", Class.class);
        for (String row : BINDINGS) {
            // parts[0] is the class path under com.talrera.music.mp3 and every later part is a
            // layout; a row such as the SongAdapter one checks one binding against two layouts.
            String[] parts = row.split(" ");
            // Loading the class and finding its binding sit outside the try, so a missing class or
            // binding fails the test at once instead of joining the report.
            Class<?> target = Class.forName("com.talrera.music.mp3." + parts[0]);
            Constructor<?> binding = bindingConstructor(target);
            for (int i = 1; i < parts.length; i++) {
                try {
                    View root = inflater.inflate(R.layout.class.getField(parts[i]).getInt(null),
                            new FrameLayout(context), false);
                    // A bare target: the binding only stores the views it finds and their listeners.
                    binding.newInstance(allocate.invoke(unsafe, target), root);
                } catch (ReflectiveOperationException | RuntimeException e) {
                    // Exceptions thrown inside the binding constructor arrive wrapped in
                    // InvocationTargetException, so the cause carries the binding's own message
                    // about the view it could not find or cast.
                    Throwable cause = e.getCause() != null ? e.getCause() : e;
                    errors.append(parts[0]).append(" in ").append(parts[i]).append(": ").append(cause).append('\n');
                }
            }
        }
        // Comparing against the empty string makes a failure print the whole report in the
        // assertion message.
        assertEquals("", errors.toString());
    }

    /**
     * Walks up the class chain: when the target has no Name_ViewBinding class, the parent's
     * binding is tried, which matches the rows that name a class bound by its nearest parent.
     */
    private static Constructor<?> bindingConstructor(Class<?> target) throws ClassNotFoundException {
        Class<?> binding;
        try {
            // For nested classes getName uses $, so a view holder's binding is looked up as, for
            // example, AlbumAdapter$ViewHolder_ViewBinding.
            binding = Class.forName(target.getName() + "_ViewBinding");
        } catch (ClassNotFoundException e) {
            return bindingConstructor(target.getSuperclass());
        }
        for (Constructor<?> constructor : binding.getConstructors()) {
            // Only a constructor with exactly two parameters, the second being View, is used: the
            // form called with the bare target and the inflated root.
            if (constructor.getParameterCount() == 2 && constructor.getParameterTypes()[1] == View.class) {
                return constructor;
            }
        }
        throw new IllegalStateException("no (target, View) constructor in " + binding);
    }
}
