/*
 * Checks under Robolectric that a language stored with LocaleHelper.setLanguage reaches built
 * activities, the context from getLocalizedContext and the rating activity, by reading the
 * platform's cancel string. The second test passes settings codes through localeFor and compares
 * the first locale of the localized configuration. Each setLanguage call replaces the stored
 * choice, so the assertions depend on their order. A choice also changes the JVM default locale,
 * so that default is put back after each test.
 */
package locale;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;
import android.content.res.Resources;

import com.talrera.commonlib.OldRatingActivity;
import com.talrera.music.mp3.player.theme.SelectThemeActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Locale;

/** Language job: the language chosen in the settings gives screens, services and the rating screen its strings. */
@RunWith(RobolectricTestRunner.class)
public class LocaleHelperTest {
    /**
     * JUnit creates a new instance for each test, so this holds the locale from before that test's
     * setLanguage calls.
     */
    private final Locale startLocale = Locale.getDefault();
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void restoreLocale() {
        Locale.setDefault(startLocale);
    }

    @Test
    public void chosenLanguageReachesScreensServicesAndTheRatingScreen() {
        LocaleHelper.setLanguage(app, "fr");

        // setup() takes the activity through create, start and resume, so this string comes from
        // the context it was given after French was stored.
        SelectThemeActivity screen = Robolectric.buildActivity(SelectThemeActivity.class).setup().get();
        assertEquals("Annuler", screen.getString(android.R.string.cancel));
        assertEquals("Annuler", LocaleHelper.getLocalizedContext(app).getString(android.R.string.cancel));
        // The rating screen reads the choice through LocaleContextWrapper, under the same key.
        OldRatingActivity rating = Robolectric.buildActivity(OldRatingActivity.class).setup().get();
        assertEquals("Annuler", rating.getString(android.R.string.cancel));
    }

    @Test
    public void languageCodesOfTheSettingsList() {
        assertEquals(new Locale("pt", "BR"), localeFor("pt-BR"));
        assertEquals(Locale.TRADITIONAL_CHINESE, localeFor("zh-rTW"));
        // This reads the choice stored by the zh-rTW call just above, so moving that call changes
        // which cancel string comes back.
        assertEquals("取消", LocaleHelper.getLocalizedContext(app).getString(android.R.string.cancel));
        // "auto" follows the system even though the last choice changed the default locale.
        assertEquals(Resources.getSystem().getConfiguration().getLocales().get(0), localeFor("auto"));
    }

    private Locale localeFor(String language) {
        LocaleHelper.setLanguage(app, language);
        Context localized = LocaleHelper.getLocalizedContext(app);
        return localized.getResources().getConfiguration().getLocales().get(0);
    }
}
