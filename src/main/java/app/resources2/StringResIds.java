/*
 * Holds one fixed integer constant as a public static field.
 */
package app.resources2;

public final class StringResIds {
    public static final int stringResId = 2131886705;
}
