/*
 * Holds three fixed integer constants as public static fields.
 */
package app.rating;

public final class ListResIds {
    public static final int listItemResId = 2131296849;
    public static final int listHeaderResId = 2131296850;
    public static final int listFooterResId = 2131296851;
}
