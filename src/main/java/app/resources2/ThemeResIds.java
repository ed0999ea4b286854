/*
 * Holds three fixed integer constants as public static fields.
 */
package app.resources2;

public final class ThemeResIds {
    public static final int primaryResId = 2130968626;
    public static final int secondaryResId = 2130969279;
    public static final int tertiaryResId = 2130969592;
}
