/*
 * Sets custom covers through EditCoverActivity and checks where they show. setCover carries out
 * the picker and crop steps by hand. Robolectric records started activities and their results
 * instead of running them, so each one is built from its recorded intent and its result is passed
 * back with receiveResult. Covers load in the background, so assertShows polls until an image's
 * centre pixel matches BLUE. Native graphics mode makes drawing a drawable into a bitmap give real
 * pixels for that check. The third test calls CustomCoverStore directly to show that a second save
 * in quick succession replaces the first.
 */
package com.talrera.music.mp3.player.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import com.talrera.music.mp3.R;
import com.talrera.music.mp3.TabsDriver;
import com.talrera.music.mp3.TestHost;
import com.talrera.music.mp3.object.playeritem.Song;
import com.talrera.music.mp3.player.start.StartActivity;
import com.yalantis.ucrop.UCropActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.function.Supplier;

import app.artwork.CustomCoverStore;
import app.data.AppLocator;

/** Cover job: a picture picked and cropped in EditCoverActivity becomes the cover of an album, or of a song. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditCoverActivityTest {
    /**
     * Paints the picked picture and is also the colour the covers are expected to show.
     */
    private static final int BLUE = Color.rgb(40, 90, 200);

    @Test
    public void albumCoverShowsInAlbumsList() throws Exception {
        StartActivity start = TabsDriver.start();
        // The album's more menu, with its change-cover item, starts the EditCoverActivity that
        // setCover picks up.
        TabsDriver.showTab(start, TabsDriver.ALBUMS);
        View album = row(TabsDriver.withText(start.getWindow().getDecorView(), "Waters"));
        TabsDriver.click(album.findViewById(R.id.bestplayer_ib_item_album_more_list));
        TabsDriver.click(TabsDriver.popup().findViewById(R.id.bestplayer_pw_change_cover));

        setCover(start);
        // The supplier looks the row image up again on each poll; it is null while no row shows
        // the album.
        assertShows(BLUE, () -> rowImage(start.getWindow().getDecorView(), "Waters", R.id.bestplayer_iv_item_album_art));
    }

    @Test
    public void songCoverShowsOnPlayerBarPlayerScreenAndQueue() throws Exception {
        StartActivity start = TabsDriver.start();
        View song = row(TabsDriver.withText(start.getWindow().getDecorView(), "River Song"));
        // Tapping the row plays the song, so the player bar and player screen show it.
        TabsDriver.click(song);
        TabsDriver.click(song.findViewById(R.id.bestplayer_ib_item_song_more));
        TabsDriver.click(TabsDriver.popup().findViewById(R.id.bestplayer_pw_song_change_cover));

        setCover(start);
        assertShows(BLUE, () -> start.findViewById(R.id.bestplayer_iv_cover_playing_song));
        // Built with no intent; it shows the song already playing.
        PlayerDetailActivity player = Robolectric.buildActivity(PlayerDetailActivity.class).setup().get();
        assertShows(BLUE, () -> TabsDriver.fragment(player, AvatarPlayingFragment.class).getView().findViewById(R.id.bestplayer_iv_song_avatar));
        View queue = TabsDriver.fragment(player, PlayingListFragment.class).getView();
        assertShows(BLUE, () -> rowImage(queue, "River Song", R.id.bestplayer_iv_item_song_avatar));
    }

    @Test
    public void songCoverSetTwiceInOneSecondKeepsTheSecondPicture() throws Exception {
        StartActivity start = TabsDriver.start();
        // The song record is fetched by the path of river.mp3 in the test music folder.
        Song song = AppLocator.getInstance().getGreenDAOHelper()
                .getSongByPath(new File(TestHost.musicFolder(), "river.mp3").getPath());
        // Each picture holds just its name as text, so the stored file's content tells which save
        // won.
        for (String name : new String[]{"first", "second"}) {
            File picture = new File(start.getCacheDir(), name + ".png");
            Files.writeString(picture.toPath(), name);
            assertTrue(CustomCoverStore.saveSongCover(start, song, picture));
        }
        File cover = new File(CustomCoverStore.getSongCoverPath(start, song));
        assertTrue(cover.exists());
        // The second save replaced the first, though both happened within a second.
        assertEquals("second", Files.readString(cover.toPath()));
    }

    /** In the EditCoverActivity the caller opened: picks a blue picture, crops it, accepts. */
    private static void setCover(Activity caller) throws Exception {
        // Granted before the editor is built, so reading the picked image needs no permission
        // prompt.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        EditCoverActivity editor = Robolectric.buildActivity(EditCoverActivity.class,
                Shadows.shadowOf(caller).getNextStartedActivity()).setup().get();
        // This tap starts the image picker for a result, which is taken from the recorded intents
        // below.
        TabsDriver.click(editor.findViewById(R.id.tv_use_phone_photo));
        File picture = new File(editor.getExternalFilesDir(null), "blue.png");
        // A 300 by 200 picture filled with BLUE, written as a PNG where the picker result will
        // point.
        Bitmap blue = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        blue.eraseColor(BLUE);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            blue.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ShadowActivity.IntentForResult pick = Shadows.shadowOf(editor).getNextStartedActivityForResult();
        // Answers the picker with the file's Uri as the result data.
        Shadows.shadowOf(editor).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));

        // Once it has the picked image, the editor starts the cropper for a result.
        ShadowActivity.IntentForResult crop = Shadows.shadowOf(editor).getNextStartedActivityForResult();
        UCropActivity cropper = Robolectric.buildActivity(UCropActivity.class, crop.intent).setup().get();
        // The cropper's OK is found by its text, and its result code and intent are then passed
        // back to the editor.
        TabsDriver.clickText(cropper.getWindow().getDecorView(), cropper.getString(android.R.string.ok));
        Shadows.shadowOf(editor).receiveResult(crop.intent, Shadows.shadowOf(cropper).getResultCode(),
                Shadows.shadowOf(cropper).getResultIntent());
        // Accepting in the editor saves the cropped picture as the cover.
        TabsDriver.click(editor.findViewById(R.id.iv_bt_accept));
    }

    /**
     * Climbs from view to its ancestor that is a direct child of a RecyclerView, which is the list
     * row. view must lie inside a RecyclerView, or the climb runs off the top of the view tree.
     */
    private static View row(View view) {
        while (!(view.getParent() instanceof androidx.recyclerview.widget.RecyclerView)) {
            view = (View) view.getParent();
        }
        return view;
    }

    /** The image with the given id on the list row that shows the text under root, or null while none shows it. */
    private static ImageView rowImage(View root, String text, int id) {
        View shown = TabsDriver.withText(root, text);
        return shown == null ? null : row(shown).findViewById(id);
    }

    /** Waits (bounded) until the image shows the colour at its centre: the cover is loaded in the background. */
    private static void assertShows(int colour, Supplier<ImageView> view) throws InterruptedException {
        assertTrue(TestHost.settleUntil(() -> shows(colour, view.get()), 10));
    }

    /**
     * Renders the drawable into a 20 by 20 bitmap and samples its centre pixel (10, 10). Only red
     * and blue are compared, each within 10. For BLUE (40, 90, 200), a pixel of (45, 0, 195)
     * passes, and one of (40, 90, 180) fails on blue. A missing view or empty image counts as not
     * showing.
     */
    private static boolean shows(int colour, ImageView view) {
        Drawable shown = view == null ? null : view.getDrawable();
        if (shown == null) {
            return false;
        }
        if (shown instanceof TransitionDrawable) {
            // Glide cross-fades from the placeholder; what stays on screen is the last layer.
            shown = ((TransitionDrawable) shown).getDrawable(((TransitionDrawable) shown).getNumberOfLayers() - 1);
        }
        // Drawing into a bitmap of its own reads the pixels without relying on the ImageView's own
        // size or rendering.
        Bitmap bitmap = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
        shown.setBounds(0, 0, 20, 20);
        shown.draw(new Canvas(bitmap));
        int pixel = bitmap.getPixel(10, 10);
        return Math.abs(Color.red(colour) - Color.red(pixel)) <= 10
                && Math.abs(Color.blue(colour) - Color.blue(pixel)) <= 10;
    }
}
