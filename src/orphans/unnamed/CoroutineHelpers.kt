/*
 * Starts a suspending lambda with a receiver as a raw continuation that is not yet dispatched, and
 * unwraps a continuation to its intercepted form. Compiled suspend lambdas build their own state
 * machine through create. Any other function object is wrapped in a two-step machine whose first
 * resume runs the block and whose second returns its result.
 */
package unnamed

import kotlin.coroutines.Continuation
import kotlin.coroutines.EmptyCoroutineContext

@Suppress("UNCHECKED_CAST")
fun <R, T> (suspend (R) -> T).createCoroutineUnintercepted(
    receiver: R,
    completion: Continuation<T>
): Continuation<Unit> {
    // Lets debug probes see the new coroutine; the probed completion is the one the new
    // continuation reports to.
    val probeCompletion = probeCoroutineCreated(completion)
    if (this is BaseContinuationImpl) {
        return create(receiver, probeCompletion)
    }
    val context = probeCompletion.context
    // With an empty context there is nothing to intercept, so the restricted base is used;
    // otherwise ContinuationImpl carries the context.
    if (context === EmptyCoroutineContext) {
        return object : RestrictedContinuationImpl(probeCompletion as Continuation<Any?>) {
            // 0: not started, 1: block started, 2: completed
            private var label = 0

            override fun invokeSuspend(result: Result<Any?>): Any? {
                if (label != 0) {
                    if (label != 1) {
                        throw IllegalStateException("This coroutine had already completed")
                    }
                    label = 2
                    return result.getOrThrow()
                }
                label = 1
                // Rethrows a failure passed to the first resume, so the block never runs.
                result.getOrThrow()
                // If the block suspends, it later resumes this continuation with label 1, which
                // moves to 2 and returns the result.
                return (this@createCoroutineUnintercepted as Function2<R, Continuation<T>, Any?>).invoke(receiver, this)
            }
        }
    }
    return object : ContinuationImpl(probeCompletion as Continuation<Any?>, context) {
        // 0: not started, 1: block started, 2: completed
        private var label = 0

        override fun invokeSuspend(result: Result<Any?>): Any? {
            if (label != 0) {
                if (label != 1) {
                    throw IllegalStateException("This coroutine had already completed")
                }
                label = 2
                return result.getOrThrow()
            }
            label = 1
            result.getOrThrow()
            return (this@createCoroutineUnintercepted as Function2<R, Continuation<T>, Any?>).invoke(receiver, this)
        }
    }
}

/**
 * Only a ContinuationImpl has an intercepted form; any other continuation is returned unchanged.
 */
@Suppress("UNCHECKED_CAST")
fun <T> Continuation<T>.intercepted(): Continuation<T> =
    ((this as? ContinuationImpl)?.intercepted() as Continuation<T>?) ?: this
