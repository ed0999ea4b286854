/*
 * Abstract test on a value of type F, with a way to get continuations for it.
 */
package app.flow;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

public abstract class ChildSelector<F> {

    public abstract Continuation<Unit>[] selectChildren(F f);

    public abstract boolean matches(F f);
}
