package app.res2;

/**
 * Holds a resource identifier value
 */
public final class LayoutIds {

    /**
     * Compile-time constant, so referencing classes inline it; changing it requires recompiling
     * them.
     */
    public static final int ID = 2130969672;

}
