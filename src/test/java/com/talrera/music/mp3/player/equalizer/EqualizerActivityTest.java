/*
 * Drives the equalizer screen against the player service's real audio session and checks both the
 * views and the effects the screen leaves on that session. Each test starts the service playing,
 * opens the activity, turns the switch on and then works the controls. Preset rows, band bars and
 * knobs are touched the way a finger would. The live Equalizer, BassBoost and Virtualizer on the
 * session are then read back. The service is the one piece shared across a test, so reopening the
 * activity must find the earlier choices still in force.
 */
package com.talrera.music.mp3.player.equalizer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.DialogInterface;
import android.media.audiofx.AudioEffect;
import android.media.audiofx.BassBoost;
import android.media.audiofx.Equalizer;
import android.media.audiofx.Virtualizer;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.talrera.music.mp3.R;
import com.talrera.music.mp3.service.PlayerServiceManager;
import com.talrera.music.mp3.service.ServiceHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** The equalizer screen driving the effects on the session the service plays. */
@RunWith(RobolectricTestRunner.class)
public class EqualizerActivityTest {
    /**
     * Rebuilt by open(), so after a reopen it points at the new activity.
     */
    private ActivityController<EqualizerActivity> controller;
    /**
     * Decor view of the current activity; every lookup by id starts here.
     */
    private View screen;

    /**
     * Starts the service and plays from position 0 before the screen opens, so a session id exists
     * for the effects to attach to.
     */
    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ServiceHost.playAt(ServiceHost.start(app), 0);
        open();
    }

    /**
     * Destroys the service so no session or effect carries into the next test.
     */
    @After
    public void tearDown() {
        PlayerServiceManager.service.onDestroy();
    }

    private void open() {
        controller = Robolectric.buildActivity(EqualizerActivity.class).setup();
        screen = controller.get().getWindow().getDecorView();
    }

    /**
     * Idles the main looper after the click so work the click posts has run before the caller
     * asserts.
     */
    private void click(int id) {
        screen.findViewById(id).performClick();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    private String text(int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** The live effect of the given type on the audio session the service plays on, or null. */
    private static <T extends AudioEffect> T onSession(Class<T> type) {
        return DeviceEffects.onSession(type, ServiceHost.playing().getAudioSessionId());
    }

    /**
     * Reads bands 0..4 only, so it assumes the effect has at least five bands.
     */
    private static short[] levels(Equalizer equalizer) {
        short[] levels = new short[5];
        for (short band = 0; band < 5; band++) {
            levels[band] = equalizer.getBandLevel(band);
        }
        return levels;
    }

    /**
     * Opens the preset popup and clicks every row whose title equals the name. A RecyclerView has
     * no child rows until it is measured and laid out, so the fixed 400 by 1000 layout is needed
     * for the loop to find anything.
     */
    private void choosePreset(String name) {
        click(R.id.rlPreset);
        RecyclerView list = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.rvPresetList);
        list.measure(0, 0);
        list.layout(0, 0, 400, 1000);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (name.equals(((TextView) row.findViewById(R.id.tvTitle)).getText().toString())) {
                row.performClick();
            }
        }
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    /** A finger put down and lifted at one point of the view. */
    private static void tap(View view, float x, float y) {
        // DOWN, MOVE and UP all land on one point, with UP 50 ms after the press.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** Turns the knob to a step of 0..19 as a finger would, at that step's point of the arc from the lower left. */
    private static void turn(View knob, int step) {
        // Degrees run clockwise from the positive x axis because screen y grows downward. Step 0
        // sits at 135°, the lower left, and step 19 at 405°, the lower right. Step 3 gives 135 +
        // 270·3/19 ≈ 177.6°, just below the left edge.
        double angle = Math.toRadians(135 + 270.0 * step / 19);
        // The radius comes from the width and is used for y as well, so the knob is taken to be
        // square; points land on its rim.
        float radius = knob.getWidth() / 2f;
        tap(knob, radius + (float) (radius * Math.cos(angle)), radius + (float) (radius * Math.sin(angle)));
    }

    @Test
    public void switchTurnsTheSessionEffectsOnAndOff() {
        // Before the switch is touched, the effect area is hidden and no Equalizer exists on the
        // session.
        assertEquals(View.GONE, screen.findViewById(R.id.fl_effect_area).getVisibility());
        assertNull(onSession(Equalizer.class));

        click(R.id.sw_onoff_eq);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.fl_effect_area).getVisibility());
        assertEquals("15dB", text(R.id.tv_max_db));
        // With the switch on, the band container holds nine children.
        assertEquals(9, ((ViewGroup) screen.findViewById(R.id.ll_band_container)).getChildCount());
        assertTrue(onSession(Equalizer.class).getEnabled());

        click(R.id.sw_onoff_eq);
        assertEquals(View.GONE, screen.findViewById(R.id.fl_effect_area).getVisibility());
        // Switching off releases the effect rather than only disabling it, so the lookup returns
        // null.
        assertNull(onSession(Equalizer.class));
    }

    @Test
    public void choosingAPresetSetsTheBands() {
        click(R.id.sw_onoff_eq);
        choosePreset("Rock");
        assertEquals("Rock", text(R.id.tvPresetName));
        // Rock is index 1 among the effect's presets.
        assertEquals(1, onSession(Equalizer.class).getCurrentPreset());
        View firstBand = ((ViewGroup) screen.findViewById(R.id.ll_band_container)).getChildAt(0);
        assertEquals("5", ((TextView) firstBand.findViewById(R.id.tv_cur_band_level)).getText().toString());
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.ivSave).getVisibility());
    }

    @Test
    public void movingABandOfAPresetMakesItCustom() {
        click(R.id.sw_onoff_eq);
        choosePreset("Rock");
        // Child 4 of the nine is the bar the assertion below ties to equalizer band 2.
        View band = ((ViewGroup) screen.findViewById(R.id.ll_band_container)).getChildAt(4);
        View bar = band.findViewById(R.id.eq_seekbar);
        // Tapping one pixel above the bottom of the bar gives the lowest level. Levels are in
        // millibels, so -1500 on the effect shows as "-15" on the bar, the negative of the 15 dB
        // top.
        tap(bar, bar.getWidth() / 2f, bar.getHeight() - 1f);
        assertEquals(-1500, onSession(Equalizer.class).getBandLevel((short) 2));
        assertEquals("-15", ((TextView) band.findViewById(R.id.tv_cur_band_level)).getText().toString());
        assertEquals("Custom", text(R.id.tvPresetName));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.ivSave).getVisibility());
    }

    /**
     * With the switch freshly on, the preset reads Custom, so the save button is offered.
     */
    @Test
    public void savesAndDeletesAUserPreset() {
        click(R.id.sw_onoff_eq);
        assertEquals("Custom", text(R.id.tvPresetName));
        click(R.id.ivSave);
        View dialog = ShadowDialog.getLatestDialog().findViewById(R.id.ed_new_name).getRootView();
        ((EditText) dialog.findViewById(R.id.ed_new_name)).setText("rock");
        dialog.findViewById(R.id.tv_bt_ok).performClick();
        assertEquals(controller.get().getString(R.string.dlg_save_eq_err_name_duplicate),
                ((TextView) dialog.findViewById(R.id.tv_msg_error)).getText().toString());

        ((EditText) dialog.findViewById(R.id.ed_new_name)).setText("Mine");
        dialog.findViewById(R.id.tv_bt_ok).performClick();
        assertEquals("Mine", text(R.id.tvPresetName));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.ivDelete).getVisibility());
        // The new preset lands at index 3, after the three presets that were already in the list.
        assertEquals("Mine", PlayerServiceManager.getAudioEffects().getPresets().get(3).getName());

        click(R.id.ivDelete);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        // After the delete is confirmed, the screen shows Rock and the list is back to three
        // entries.
        assertEquals("Rock", text(R.id.tvPresetName));
        assertEquals(3, PlayerServiceManager.getAudioEffects().getPresets().size());
    }

    @Test
    public void knobsSetBassBoostAndVirtualizerStrength() {
        click(R.id.sw_onoff_eq);
        View bass = screen.findViewById(R.id.controllerBass);
        // The lower-right corner lies past the end of the arc, and the test expects full strength,
        // 1000.
        tap(bass, bass.getWidth(), bass.getHeight());
        assertEquals(1000, onSession(BassBoost.class).getRoundedStrength());
        View virtualizer = screen.findViewById(R.id.controllerVirtualizer);
        // Top centre is -90°, which is 270°, halfway along the 135°..405° arc between steps 9 and
        // 10; the test expects 526.
        tap(virtualizer, virtualizer.getWidth() / 2f, 0);
        assertEquals(526, onSession(Virtualizer.class).getRoundedStrength());
    }

    @Test
    public void stateSurvivesReopeningAndReachesNewEffects() {
        click(R.id.sw_onoff_eq);
        choosePreset("Rock");
        turn(screen.findViewById(R.id.controllerBass), 3);
        assertEquals(157, onSession(BassBoost.class).getRoundedStrength());
        // Tearing the activity down while the service keeps running checks that the choices live
        // outside the activity.
        controller.pause().stop().destroy();

        open();
        assertTrue(((CompoundButton) screen.findViewById(R.id.sw_onoff_eq)).isChecked());
        assertEquals("Rock", text(R.id.tvPresetName));
        // The knob's step is read through reflection on its field named "progress".
        assertEquals(3, (int) ReflectionHelpers.getField(screen.findViewById(R.id.controllerBass), "progress"));

        // Turning the switch off and on again makes new effects on the session. These must get
        // Rock's band levels and the earlier bass strength.
        click(R.id.sw_onoff_eq);
        click(R.id.sw_onoff_eq);
        assertArrayEquals(DeviceEffects.PRESET_LEVELS[1], levels(onSession(Equalizer.class)));
        assertEquals(157, onSession(BassBoost.class).getRoundedStrength());
    }
}
