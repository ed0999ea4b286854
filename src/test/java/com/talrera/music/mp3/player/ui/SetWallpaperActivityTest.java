/*
 * Robolectric tests that open the wallpaper screen from the player's popup menu and check that the
 * chosen picture is then drawn behind the player. Setup builds the player over one song, opens the
 * menu, and builds the wallpaper screen from the intent the player started, then stops the player
 * so each test can bring it back with restart().resume() after approving. The custom-picture test
 * walks pick, crop and effect: approveAndReturn feeds each screen's result back into the wallpaper
 * screen, which then starts the next screen for a result. centreOf samples the player's background
 * drawable, and isNear and isDimmedRed compare that colour within a tolerance.
 */
package com.talrera.music.mp3.player.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.widget.ImageView;
import android.widget.SeekBar;

import androidx.recyclerview.widget.RecyclerView;

import com.talrera.music.mp3.R;
import com.talrera.music.mp3.TestHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;

/** Wallpaper job: from the player's menu pick a preset, or a picture through crop and effect; it shows behind the player's lists. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SetWallpaperActivityTest {
    private Application app;
    /**
     * Kept as a controller so the tests can restart and resume the player after approving a
     * wallpaper.
     */
    private ActivityController<PlayerDetailActivity> player;
    private SetWallpaperActivity wallpapers;

    @Before
    public void openWallpapersFromPlayer() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // One 3 s song, so the player has something to open on.
        TestHost.makeSong(new File(TestHost.musicFolder(), "a.mp3"), "A", "B", "C", 3);
        TestHost.install(app, TestHost.musicFolder());
        // Granted before any screen is built, so the wallpaper screen finds image access already
        // allowed.
        Shadows.shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        player = Robolectric.buildActivity(PlayerDetailActivity.class).setup();
        // Lets the player finish its pending work before its menu button is clicked.
        TestHost.settle(2);
        player.get().findViewById(R.id.bestplayer_ib_player_more).performClick();
        // The menu item lives in a popup window, outside the activity's view tree, so it is
        // reached through the latest popup.
        Shadows.shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.bestplayer_mi_set_wallpaper).performClick();
        // Building from the started intent gives the wallpaper screen whatever extras the menu put
        // on it.
        wallpapers = Robolectric.buildActivity(SetWallpaperActivity.class,
                Shadows.shadowOf(player.get()).getNextStartedActivity()).setup().get();
        // Stopping the player here means the later restart().resume() returns it to the
        // foreground, as coming back from the wallpaper screen would.
        player.pause().stop();
        TestHost.settle(1);
    }

    @Test
    public void customPictureRotatedAndDimmedShowsBehindPlayer() throws Exception {
        File picture = new File(app.getExternalFilesDir(null), "red.png");
        // Portrait 300 x 400, so a quarter-turn rotation shows up as a width of 400.
        Bitmap red = Bitmap.createBitmap(300, 400, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.rgb(200, 40, 40));
        try (FileOutputStream out = new FileOutputStream(picture)) {
            // PNG is lossless, so the file keeps the exact colour (200, 40, 40) that isDimmedRed
            // starts from.
            red.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        RecyclerView custom = wallpapers.findViewById(R.id.bestplayer_rv_custom_wallpaper);
        // The add icon sits in the first row of the custom list.
        custom.getChildAt(0).findViewById(R.id.bestplayer_iv_addIcon).performClick();
        ShadowActivity.IntentForResult pick = Shadows.shadowOf(wallpapers).getNextStartedActivityForResult();
        // The picker's answer is a file Uri to the PNG just written.
        Shadows.shadowOf(wallpapers).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));

        // After the pick, the wallpaper screen starts the crop screen for a result.
        ShadowActivity.IntentForResult request = Shadows.shadowOf(wallpapers).getNextStartedActivityForResult();
        Activity crop = Robolectric.buildActivity(CropWallpaperActivity.class, request.intent).setup().get();
        TestHost.settle(2);
        // Rotating turns the 300 x 400 picture into 400 x 300, which the width check below relies
        // on.
        crop.findViewById(R.id.bestplayer_bt_rotate).performClick();
        TestHost.settle(2);
        approveAndReturn(crop, request);
        // After the crop result comes back, the wallpaper screen starts the effect screen for a
        // result.
        request = Shadows.shadowOf(wallpapers).getNextStartedActivityForResult();
        Activity effect = Robolectric.buildActivity(WallpaperEffectActivity.class, request.intent).setup().get();
        TestHost.settle(2);
        ((SeekBar) effect.findViewById(R.id.bestplayer_sb_dim)).setProgress(100);
        approveAndReturn(effect, request);

        // The test adds only one picture, so it is the first saved wallpaper.
        String saved = CustomWallpaperAdapter.loadSavedWallpapers(app).get(0);
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        // Reads only the size, without decoding the pixels.
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(saved, bounds);
        // A width of 400 (not 300) shows the rotation was saved into the file.
        assertEquals(400, bounds.outWidth);
        custom.getChildAt(0).performClick();
        wallpapers.findViewById(R.id.bestplayer_bt_approve).performClick();
        player.restart().resume();
        // Polls for up to 5 s while the player loads its background.
        assertTrue(TestHost.settleUntil(() -> isDimmedRed(centreOf(player.get())), 5));

        // A freshly built player shows the same picture, so the choice outlives the screen that
        // made it.
        PlayerDetailActivity reopened = Robolectric.buildActivity(PlayerDetailActivity.class).setup().get();
        assertTrue(TestHost.settleUntil(() -> isDimmedRed(centreOf(reopened)), 5));
    }

    @Test
    public void presetShowsBehindPlayer() throws Exception {
        RecyclerView presets = wallpapers.findViewById(R.id.bestplayer_rv_preset_wallpaper);
        // The fourth preset, index 3; the expected colour below is taken from bg3.
        presets.getChildAt(3).performClick();
        wallpapers.findViewById(R.id.bestplayer_bt_approve).performClick();
        player.restart().resume();

        Bitmap bg3 = BitmapFactory.decodeResource(app.getResources(), R.drawable.bg3);
        // The resource's own centre pixel, compared loosely because drawing it at a different size
        // can shift the colour.
        int expected = bg3.getPixel(bg3.getWidth() / 2, bg3.getHeight() / 2);
        assertTrue(TestHost.settleUntil(() -> isNear(expected, centreOf(player.get())), 5));
    }

    /** Accepts the screen opened for a result and hands its result back to the wallpaper screen. */
    private void approveAndReturn(Activity screen, ShadowActivity.IntentForResult request) throws Exception {
        screen.findViewById(R.id.bestplayer_bt_approve).performClick();
        TestHost.settle(2);
        // The screen's own result code and intent are passed through unchanged.
        Shadows.shadowOf(wallpapers).receiveResult(request.intent, Shadows.shadowOf(screen).getResultCode(),
                Shadows.shadowOf(screen).getResultIntent());
    }

    /** The colour at the centre of the player's background picture; 0 while it shows none. */
    private static int centreOf(PlayerDetailActivity activity) {
        ImageView background = activity.findViewById(R.id.bestplayer_iv_player_background);
        Drawable shown = background.getDrawable();
        if (shown == null) {
            // 0 is transparent black: isDimmedRed fails on it (red 0 is far from 121).
            return 0;
        }
        // The drawable is scaled into a 40 x 40 bitmap whatever its size, and pixel (20, 20) is
        // its centre.
        Bitmap bitmap = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        shown.setBounds(0, 0, 40, 40);
        shown.draw(new Canvas(bitmap));
        return bitmap.getPixel(20, 20);
    }

    /** Whether the pixel's red and blue are within 12 of the expected colour's. */
    private static boolean isNear(int expected, int pixel) {
        // Green is not compared.
        return Math.abs(Color.red(expected) - Color.red(pixel)) <= 12
                && Math.abs(Color.blue(expected) - Color.blue(pixel)) <= 12;
    }

    /** The picture's red (200, 40, 40) dimmed by 100 of 255. */
    private static boolean isDimmedRed(int pixel) {
        // 200 * 155 / 255 is 121 in integer division, so red must be 113 to 129; the original
        // green of 40 must come out darker.
        return Math.abs(Color.red(pixel) - 200 * 155 / 255) <= 8 && Color.green(pixel) < 40;
    }
}
