package app.flow;

import w5.s_2;

public final class EmptyChildren {

    /**
     * One shared zero-length array, so code returning no children allocates nothing.
     */
    public static final y5.d_2<s_2>[] EMPTY = new y5.d_2[0];
}
