/*
 * Holds one fixed integer constant as a public static field.
 */
package app.resources2;

public final class MenuResIds {
    public static final int menuItemResId = 2131361863;
}
