/*
 * Holds one shared zero-length Continuation array for empty results.
 */
package app.flow;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

public final class EmptyChildren {

    public static final Continuation<Unit>[] EMPTY = new Continuation[0];
}
