/*
 * Holds one int constant, assigned in a static initialiser and named as a theme style id.
 */
package app.res;

public final class ResIds {

    public static final int THEME_STYLE;

    static {
        THEME_STYLE = 2131952783;
    }
}
