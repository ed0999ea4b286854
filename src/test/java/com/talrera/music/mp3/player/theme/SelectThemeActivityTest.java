/*
 * Opens StartActivity, taps its change-theme setting and builds the SelectThemeActivity from the
 * recorded intent. It then picks the theme after the current one in the picker list and accepts
 * it. The test checks that ThemeManager reports the picked theme and that the gradient behind
 * StartActivity's main screen uses the theme's start and end colours. At the end it destroys both
 * activities and makes theme 0 current again, so the ThemeManager instance does not carry the
 * picked theme into other tests.
 */
package com.talrera.music.mp3.player.theme;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.talrera.music.mp3.R;
import com.talrera.music.mp3.TestHost;
import com.talrera.music.mp3.player.start.StartActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

import theme.ThemeConfig;
import theme.ThemeManager;

/** Theme job: a theme picked from the settings re-skins the open app (CHANGE_THEME on the bus) and becomes current. */
@RunWith(RobolectricTestRunner.class)
public class SelectThemeActivityTest {

    @Test
    public void pickedThemeReskinsTheOpenAppAndBecomesCurrent() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Installs the test music folder before StartActivity is built, since the activity reads
        // the library while it starts.
        TestHost.install(app, TestHost.musicFolder());
        ActivityController<StartActivity> start = Robolectric.buildActivity(StartActivity.class).setup();
        TestHost.settle(1);
        start.get().findViewById(R.id.bestplayer_ll_settings_change_theme).performClick();
        // Robolectric records the started activity instead of launching it, so the picker is built
        // from that intent.
        Intent open = Shadows.shadowOf(app).getNextStartedActivity();
        ActivityController<SelectThemeActivity> picker = Robolectric.buildActivity(SelectThemeActivity.class, open).setup();
        TestHost.settle(1);

        List<ThemeConfig> themes = ThemeManager.getInstance().getThemes();
        // Takes the next theme, wrapping: with 5 themes and the current one at 4, (4 + 1) % 5 = 0.
        // With two or more themes the pick always differs from the current one; a current theme
        // missing from the list gives -1 + 1 = 0.
        int chosen = (themes.indexOf(ThemeManager.getInstance().getCurrentTheme()) + 1) % themes.size();
        RecyclerView list = picker.get().findViewById(R.id.bestplayer_rv_themes);
        // findViewHolderForAdapterPosition returns null for a row that is not laid out, so the
        // list is scrolled and settled first.
        list.scrollToPosition(chosen);
        TestHost.settle(1);
        list.findViewHolderForAdapterPosition(chosen).itemView.performClick();
        picker.get().findViewById(R.id.iv_bt_accept).performClick();
        TestHost.settle(1);

        ThemeConfig theme = themes.get(chosen);
        assertEquals(theme, ThemeManager.getInstance().getCurrentTheme());
        // The still-open StartActivity's background is read, showing the change reached a screen
        // already on display.
        GradientDrawable background = (GradientDrawable) start.get().findViewById(R.id.bestplayer_main_screen).getBackground();
        assertArrayEquals(new int[]{ContextCompat.getColor(app, theme.startColor), ContextCompat.getColor(app, theme.endColor)},
                background.getColors());
        picker.pause().stop().destroy();
        start.pause().stop().destroy();
        // Leaves the first theme current for later tests.
        ThemeManager.getInstance().setCurrentTheme(themes.get(0));
    }
}
