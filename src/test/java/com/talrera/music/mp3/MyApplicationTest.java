package com.talrera.music.mp3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;

import com.talrera.music.mp3.object.data.db.GreenDAOHelper;
import com.talrera.music.mp3.service.PlaySongService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.lang.reflect.Field;
import java.util.List;

import app.data.AppLocator;
import theme.ThemeConfig;
import theme.ThemeManager;

/** App start: MyApplication keeps the context, opens the one database and loads the theme saved earlier. */
@RunWith(RobolectricTestRunner.class)
public class MyApplicationTest {

    @Test
    public void startOpensTheDatabaseOnceAndLoadsTheSavedTheme() throws Exception {
        MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
        List<ThemeConfig> themes = ThemeManager.getInstance().getThemes();
        ThemeConfig saved = themes.get(themes.size() - 1);
        assertNotEquals(themes.get(0), saved);
        ThemeManager.getInstance().setCurrentTheme(saved);

        // The next run of the app: a new process has none of the singletons yet.
        clearInstance(AppLocator.class);
        clearInstance(ThemeManager.class);
        MyApplication.instance = null;
        app.onCreate();

        assertEquals(saved, ThemeManager.getInstance().getCurrentTheme());
        GreenDAOHelper database = AppLocator.getInstance().getGreenDAOHelper();
        assertNotNull(database);
        // The service opens the locator with itself too; the database opened at start stays the one.
        ServiceController<PlaySongService> service = Robolectric.buildService(PlaySongService.class).create();
        assertSame(database, AppLocator.getInstance().getGreenDAOHelper());
        service.destroy();
        ThemeManager.getInstance().setCurrentTheme(themes.get(0));
    }

    private static void clearInstance(Class<?> type) throws ReflectiveOperationException {
        Field field = type.getDeclaredField("instance");
        field.setAccessible(true);
        field.set(null, null);
    }
}
