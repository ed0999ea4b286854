package app.flow;

import f6.p_2;

// Carries an exception and delegates all context operations to the wrapped context.
public final class ExceptionContext implements y5.g_2 {

    /**
     * Only stored and exposed as a field; every delegated method ignores it, so lookups and
     * combining behave exactly like the wrapped context.
     */
    public final Throwable cause;
    private final y5.g_2 context;

    public ExceptionContext(Throwable cause, y5.g_2 context) {
        this.cause = cause;
        this.context = context;
    }

    @Override
    public <E extends y5.g_2.b_2> E i(y5.g_2.c_2<E> key) {
        return this.context.i(key);
    }

    @Override
    public <R> R m0(R initial, p_2<? super R, ? super y5.g_2.b_2, ? extends R> operation) {
        return this.context.m0(initial, operation);
    }

    @Override
    public y5.g_2 q(y5.g_2 context) {
        return this.context.q(context);
    }

    @Override
    public y5.g_2 y(y5.g_2.c_2<?> key) {
        return this.context.y(key);
    }
}
