/*
 * Runs block in a ScopeCoroutine bound to the caller's continuation and starts it undispatched. A
 * suspension-marker result is reported to DebugProbes and then returned unchanged.
 */
package unnamed;

public abstract class SuspendingViewHelper {

    public static final Object await(SuspendBlock block, Continuation continuation) {
        ScopeCoroutine scope = new ScopeCoroutine(continuation.getContext(), continuation);

        Object result = UndispatchedStarter.startUndispatchedOrReturn(scope, scope, block);

        if (result == CoroutineIntrinsics.suspendedMarker()) {
            DebugProbes.probeCoroutineSuspended(continuation);
        }

        return result;
    }
}
