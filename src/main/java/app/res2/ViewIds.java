package app.res2;

/**
 * Holds a resource identifier value
 */
public final class ViewIds {

    /**
     * Compile-time constant, so referencing classes inline it; changing it requires recompiling
     * them.
     */
    public static final int ID = 2131297015;

}
