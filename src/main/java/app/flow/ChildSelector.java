package app.flow;

import w5.s_2;

public abstract class ChildSelector<F> {

    public abstract y5.d_2<s_2>[] selectChildren(F f);

    /**
     * Abstract: subclasses decide both the returned array and the match result.
     */
    public abstract boolean matches(F f);
}
