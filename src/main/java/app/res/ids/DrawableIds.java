/*
 * Holds a single drawable resource id as a compile-time int constant.
 */
package app.res.ids;

public final class DrawableIds {
    public static final int RESOURCE_ID = 2131231319;
}
