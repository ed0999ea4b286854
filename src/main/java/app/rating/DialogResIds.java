/*
 * Holds one fixed integer constant as a public static field.
 */
package app.rating;

public final class DialogResIds {
    public static final int dialogLayoutResId = 2131492901;
}
