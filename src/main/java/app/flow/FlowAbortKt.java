package app.flow;

import kotlinx.coroutines.flow.FlowCollector;

public final class FlowAbortKt {

    // Rethrows the exception unless it was raised for the given owner.
    public static final void checkOwnership(AbortFlowException abortFlowException, FlowCollector<?> owner) {
        // Reference comparison, not equals, so only the identical owner instance keeps the
        // exception.
        if (abortFlowException.continuation != owner) {
            throw abortFlowException;
        }
    }
}
