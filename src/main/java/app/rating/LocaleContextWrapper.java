/*
 * Builds a Context whose resources use the language saved in default preferences, or the device
 * locale when none is saved. The saved tag can be "auto", "zh" or "zh-rCN", "zh-rTW", or "lang" or
 * "lang-COUNTRY". Any other tag is split on hyphens, so "pt-BR" becomes Locale("pt", "BR").
 * Besides configuring the new context, it also changes the process-wide default Locale.
 */
package app.rating;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import java.util.Locale;

public class LocaleContextWrapper extends ContextWrapper {
    /**
     * The default tag comes from the current default locale: language "en" with country "US" gives
     * "en-US", and an empty country gives just "en".
     */
    public static String getSavedLanguage(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(
                "com.talrera.music.mp3LANGUAGE_SELECTED",
                Locale.getDefault().getLanguage() +
                        (TextUtils.isEmpty(Locale.getDefault().getCountry()) ? "" : "-" + Locale.getDefault().getCountry())
        );
    }

    private static ContextWrapper createLocalizedContext(Context context, String language) {
        Locale locale;
        if (language.equals("auto")) {
            // "auto" reads the system resources' locale rather than the app's, which ignores any
            // default set on an earlier call.
            locale = Resources.getSystem().getConfiguration().locale;
        } else if (language.equals("zh-rCN") || language.equals("zh")) {
            locale = Locale.SIMPLIFIED_CHINESE;
        } else if (language.equals("zh-rTW")) {
            locale = Locale.TRADITIONAL_CHINESE;
        } else {
            String[] parts = language.split("-");
            locale = parts.length > 1 ? new Locale(parts[0], parts[1]) : new Locale(parts[0]);
        }
        // Changing the process-wide default also changes what getSavedLanguage falls back to on
        // later calls.
        Locale.setDefault(locale);

        Resources resources = context.getResources();
        Configuration config = resources.getConfiguration();
        config.setLocale(locale);

        Context configContext = context.createConfigurationContext(config);
        return new LocaleContextWrapper(configContext);
    }

    public LocaleContextWrapper(Context base) {
        super(base);
    }

    public static Context wrapWithSavedLocale(Context context) {
        return createLocalizedContext(context, getSavedLanguage(context));
    }
}
