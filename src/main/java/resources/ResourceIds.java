package resources;

/**
 * Holds a compiled resource id.
 */
public final class ResourceIds {

    public static final int LAYOUT_ID;
    static {
        // Assigned in a static block, so this is not a compile-time constant and is not inlined
        // into other classes.
        LAYOUT_ID = 2131297428;
    }

}
