package theme;

/**
 * One selectable look of the app: the colours of its background gradient, its status bar and its
 * popups. Themes are equal when their ids are.
 */
public class ThemeConfig {
    /** Key of the theme, saved as the user's choice. */
    public String id;
    /** Colour resource where the background gradient starts. */
    public int startColor;
    /** Colour resource where the background gradient ends. */
    public int endColor;
    /** Colour resource of the status bar. */
    public int statusBarColor;
    /** Background resource of the popup menus. */
    public int containerBackground;
    /** Colour resource of the theme's card in the list; negative for a theme without its own colour. */
    public int colorRes;
    /** Colour resource where the preview gradient ends. */
    public int secondColorRes;

    public ThemeConfig(String id, int colorRes, int startColor, int endColor, int statusBarColor,
                       int containerBackground) {
        this.id = id;
        this.colorRes = colorRes;
        this.secondColorRes = endColor;
        this.startColor = startColor;
        this.endColor = endColor;
        this.statusBarColor = statusBarColor;
        this.containerBackground = containerBackground;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof ThemeConfig)) {
            return false;
        }
        return id != null ? id.equals(((ThemeConfig) o).id) : ((ThemeConfig) o).id == null;
    }

    @Override
    public int hashCode() {
        return id != null ? id.hashCode() : 0;
    }
}
