/*
 * Robolectric tests of the home-screen widget providers through ShadowAppWidgetManager, taken from
 * the service's context. Each test starts the app with TabsDriver.start and creates widgets. The
 * first two play "Morning Light" by tapping its row in the songs list, then check the widgets'
 * title text and that each button starts the service with its action string. The resize test
 * replays an options-changed broadcast and rebuilds the view from the last views sent. The
 * configure test opens the blur dialog, sets the overlay and rounded corners, and reads the
 * background's alpha through alphaAt.
 */
package com.talrera.music.mp3.service.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.talrera.music.mp3.R;
import com.talrera.music.mp3.TabsDriver;
import com.talrera.music.mp3.TestHost;
import com.talrera.music.mp3.player.song.SongsFragment;
import com.talrera.music.mp3.player.start.StartActivity;
import com.talrera.music.mp3.service.PlayerServiceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Home-screen widgets job: each of the seven widgets shows the playing song and its buttons send the service's actions. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class WidgetsTest {

    @Test
    public void eachWidgetShowsThePlayingSongAndItsButtonsSendTheActions() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StartActivity activity = TabsDriver.start();
        // Taken from the service's context, whose list receives the widget updates.
        ShadowAppWidgetManager widgets = Shadows.shadowOf(AppWidgetManager.getInstance(TestHost.service));
        BaseWidgetProvider[] providers = {WidgetUpdate4x1Card.getInstance(), WidgetUpdate4x1Classic.getInstance(),
                WidgetUpdate4x2.getInstance(), WidgetUpdate4x5.getInstance(), WidgetUpdate5x1.getInstance(),
                WidgetUpdate5x2.getInstance(), WidgetUpdate5x5.getInstance()};
        int[] ids = new int[providers.length];
        for (int i = 0; i < providers.length; i++) {
            // Each widget is created with its provider's own layout.
            ids[i] = widgets.createWidget(providers[i].getClass(), providers[i].getLayoutId(TestHost.service));
        }

        TabsDriver.clickText(TabsDriver.fragment(activity, SongsFragment.class).getView(), "Morning Light");
        TestHost.deliverServiceIntents(app);
        TestHost.settleUntil(() -> TestHost.service.isPlaying(), 5);
        // One more second for the widget updates to arrive.
        TestHost.settleUntil(() -> false, 1);

        for (int i = 0; i < providers.length; i++) {
            View widget = widgets.getViewFor(ids[i]);
            String name = providers[i].getWidgetName();
            assertEquals(name, "Morning Light", ((TextView) widget.findViewById(R.id.bestplayer_title)).getText().toString());
            List<String> sent = new ArrayList<>();
            // Previous, toggle and next, in that order.
            for (int button : new int[]{R.id.bestplayer_button_prev, R.id.bestplayer_button_toggle_play_pause, R.id.bestplayer_button_next}) {
                widget.findViewById(button).performClick();
                // Each click should start the service once; null is recorded when none was
                // started, so the list shows which button failed.
                Intent intent = Shadows.shadowOf(app).getNextStartedService();
                sent.add(intent == null ? null : intent.getAction());
            }
            // The widget's name is the assertion message, so a failure names the widget.
            assertEquals(name, Arrays.asList("com.talrera.music.mp3.rewind", "com.talrera.music.mp3.togglepause",
                    "com.talrera.music.mp3.skip"), sent);
        }

        // Next on the first widget only; Night Drive follows Morning Light.
        widgets.getViewFor(ids[0]).findViewById(R.id.bestplayer_button_next).performClick();
        TestHost.deliverServiceIntents(app);
        TestHost.settleUntil(() -> "Night Drive".equals(PlayerServiceManager.getCurrentSong().getTitle()), 3);
        TestHost.settleUntil(() -> false, 1);
        // Every widget updates, not only the one that was clicked.
        for (int id : ids) {
            assertEquals("Night Drive", ((TextView) widgets.getViewFor(id).findViewById(R.id.bestplayer_title)).getText().toString());
        }
    }

    @Test
    public void resizedWidgetStillShowsTheSong() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StartActivity activity = TabsDriver.start();
        ShadowAppWidgetManager widgets = Shadows.shadowOf(AppWidgetManager.getInstance(TestHost.service));
        int id = widgets.createWidget(WidgetUpdate4x1Card.class, R.layout.widget_type_card);
        TabsDriver.clickText(TabsDriver.fragment(activity, SongsFragment.class).getView(), "Morning Light");
        TestHost.deliverServiceIntents(app);
        TestHost.settleUntil(() -> TestHost.service.isPlaying(), 5);

        // The launcher's resize: options changed for this id, handed over with the service's context, whose list holds
        // the widget (Robolectric keeps one per context). The home screen then draws it anew from the views last sent.
        widgets.getAppWidgetProviderFor(id).onReceive(TestHost.service,
                new Intent(AppWidgetManager.ACTION_APPWIDGET_OPTIONS_CHANGED).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id));
        TestHost.settleUntil(() -> false, 1);
        // The view is rebuilt from the views last sent, as after a rotation.
        widgets.reconstructWidgetViewAsIfPhoneWasRotated(id);
        View widget = widgets.getViewFor(id);
        assertEquals("Morning Light", ((TextView) widget.findViewById(R.id.bestplayer_title)).getText().toString());
        widget.findViewById(R.id.bestplayer_button_next).performClick();
        assertEquals("com.talrera.music.mp3.skip", Shadows.shadowOf(app).getNextStartedService().getAction());
    }

    @Test
    public void configureScreenChoiceChangesThatWidget() throws Exception {
        TabsDriver.start();
        ShadowAppWidgetManager widgets = Shadows.shadowOf(AppWidgetManager.getInstance(TestHost.service));
        int id = widgets.createWidget(WidgetUpdate4x1Card.class, R.layout.widget_type_card);
        ImageView background = widgets.getViewFor(id).findViewById(R.id.bestplayer_iv_background);
        // Before configuring, the background is fully opaque at the centre and at the corner.
        assertEquals(0xFF, alphaAt(background, 0.5f));
        assertEquals(0xFF, alphaAt(background, 0f));

        // The dialog is told which widget it configures.
        ActivityController<DlgBlur4x1CardActivity> dialog = Robolectric.buildActivity(DlgBlur4x1CardActivity.class,
                new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id)).setup();
        // Robolectric gives each context its own widget list; the system's one list holds the widget for every context.
        Shadows.shadowOf(AppWidgetManager.getInstance(dialog.get())).bindAppWidgetId(id,
                new ComponentName(dialog.get(), WidgetUpdate4x1Card.class));
        // The preview leaves room for the controls: each is shown whole in the dialog on the phone's screen.
        View window = dialog.get().getWindow().getDecorView();
        for (int control : new int[]{R.id.bestplayer_sb_overlay, R.id.bestplayer_ckEnableRound, R.id.bestplayer_btn_ok}) {
            View view = dialog.get().findViewById(control);
            int[] at = new int[2];
            view.getLocationInWindow(at);
            // The control must have height and its bottom must lie within the window.
            assertTrue(view.getHeight() > 0 && at[1] + view.getHeight() <= window.getHeight());
        }
        ((SeekBar) dialog.get().findViewById(R.id.bestplayer_sb_overlay)).setProgress(30);
        TabsDriver.click(dialog.get().findViewById(R.id.bestplayer_ckEnableRound));
        TabsDriver.click(dialog.get().findViewById(R.id.bestplayer_btn_ok));

        assertTrue(dialog.get().isFinishing());
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(dialog.get()).getResultCode());
        // The result carries the same widget id back.
        assertEquals(id, Shadows.shadowOf(dialog.get()).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
        assertEquals(0.3f * 255, alphaAt(background, 0.5f), 1f);
        // With rounded corners on, the corner pixel becomes transparent.
        assertEquals("rounded corner", 0, alphaAt(background, 0f));
    }

    /** The alpha of the widget background's pixel at the given fraction of its width and height. */
    private static int alphaAt(ImageView view, float where) {
        // The background must be a BitmapDrawable, or the cast throws.
        Bitmap bitmap = ((BitmapDrawable) view.getDrawable()).getBitmap();
        // On a 300-pixel width, 0.5 gives x = (int) (0.5 * 299) = 149; 0 gives the top-left
        // corner.
        return Color.alpha(bitmap.getPixel((int) (where * (bitmap.getWidth() - 1)), (int) (where * (bitmap.getHeight() - 1))));
    }
}
