package app.flow;

import java.util.concurrent.CancellationException;

import kotlinx.coroutines.flow.FlowCollector;

public final class AbortFlowException extends CancellationException {

    /**
     * Compared by reference in checkOwnership, so only the exact owner instance that raised the
     * abort swallows it; other owners rethrow.
     */
    public final transient FlowCollector<?> continuation;

    public AbortFlowException(FlowCollector<?> owner) {
        super("Flow was aborted, no more elements needed");
        this.continuation = owner;
    }

    // Used for control flow only, so no stack trace is recorded.
    @Override
    public Throwable fillInStackTrace() {
        setStackTrace(new StackTraceElement[0]);
        return this;
    }
}
