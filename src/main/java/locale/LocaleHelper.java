package locale;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import com.utility.SharedPreference;

import app.rating.LocaleContextWrapper;

/**
 * The language the user chose in the settings ("auto" follows the system), and contexts whose
 * resources use it. Stored under the key that LocaleContextWrapper reads.
 */
public class LocaleHelper {
    private static final String KEY_LANGUAGE = "com.talrera.music.mp3LANGUAGE_SELECTED";

    public static String getLanguage(Context context) {
        return LocaleContextWrapper.getSavedLanguage(context);
    }

    public static void setLanguage(Context context, String language) {
        SharedPreference.setString(context, KEY_LANGUAGE, language);
    }

    /**
     * A context whose resources use the saved language. A null context gives null.
     */
    public static Context getLocalizedContext(Context context) {
        if (context == null) {
            return null;
        }
        return LocaleContextWrapper.wrapWithSavedLocale(context);
    }

    /**
     * Like getLocalizedContext, and also switches the given context's own resources to the saved
     * language.
     */
    @SuppressWarnings("deprecation")
    public static Context applyLocale(Context context) {
        if (context == null) {
            return null;
        }
        Context localized = getLocalizedContext(context);
        Resources resources = context.getResources();
        Configuration config = new Configuration(resources.getConfiguration());
        config.setLocale(localized.getResources().getConfiguration().locale);
        resources.updateConfiguration(config, resources.getDisplayMetrics());
        return localized;
    }
}
