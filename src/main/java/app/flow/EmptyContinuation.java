package app.flow;

final class EmptyContinuation implements y5.d_2<Object> {

    /**
     * The single instance; the constructor is private and resumeWith discards every value.
     */
    public static final EmptyContinuation INSTANCE = new EmptyContinuation();

    private static final y5.g_2 emptyContext = y5.h_2.c;

    @Override
    public void resumeWith(Object obj) {
    }

    private EmptyContinuation() {
    }

    @Override
    public y5.g_2 getContext() {
        return emptyContext;
    }
}
