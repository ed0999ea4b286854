package theme;

import android.content.Context;

import com.talrera.music.mp3.R;
import com.utility.SharedPreference;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The app's themes and the one the user chose. The choice is saved by id and read back once the
 * application context is known (MyApplication calls init); until then the default theme is used.
 */
public class ThemeManager {
    private static final String KEY_THEME = "com.talrera.music.mp3THEME_SELECTED";
    private static ThemeManager instance;

    private final List<ThemeConfig> themes = new ArrayList<>();
    private ThemeConfig currentTheme;
    private Context context;

    private ThemeManager() {
        themes.add(new ThemeConfig("navy", R.color.theme_navy_start, R.color.theme_navy_start,
                R.color.theme_navy_end, R.color.theme_navy_status, R.color.popup_background));
        themes.add(new ThemeConfig("purple", R.color.theme_purple_start, R.color.theme_purple_start,
                R.color.theme_purple_end, R.color.theme_purple_status, R.color.theme_purple_start));
        themes.add(new ThemeConfig("red", R.color.theme_red_start, R.color.theme_red_start,
                R.color.theme_red_end, R.color.theme_red_status, R.color.theme_red_start));
        themes.add(new ThemeConfig("green", R.color.theme_green_start, R.color.theme_green_start,
                R.color.theme_green_end, R.color.theme_green_status, R.color.theme_green_start));
        themes.add(new ThemeConfig("blue", R.color.theme_blue_start, R.color.theme_blue_start,
                R.color.theme_blue_end, R.color.theme_blue_status, R.color.theme_blue_start));
        themes.add(new ThemeConfig("black", R.color.theme_black_start, R.color.theme_black_start,
                R.color.theme_black_end, R.color.theme_black_status, R.color.theme_black_start));
        currentTheme = themes.get(0);
    }

    public static synchronized ThemeManager getInstance() {
        if (instance == null) {
            instance = new ThemeManager();
        }
        return instance;
    }

    /**
     * Reads the saved theme. An unknown or missing id keeps the default theme.
     */
    public void init(Context context) {
        this.context = context.getApplicationContext();
        String id = SharedPreference.getString(this.context, KEY_THEME, null);
        for (ThemeConfig theme : themes) {
            if (theme.id.equals(id)) {
                currentTheme = theme;
                break;
            }
        }
    }

    public List<ThemeConfig> getThemes() {
        return Collections.unmodifiableList(themes);
    }

    public ThemeConfig getCurrentTheme() {
        return currentTheme;
    }

    /**
     * Makes the theme current and saves its id.
     */
    public void setCurrentTheme(ThemeConfig theme) {
        currentTheme = theme;
        if (context != null) {
            SharedPreference.setString(context, KEY_THEME, theme.id);
        }
    }
}
