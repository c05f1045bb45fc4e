/*
 * Runs invokeSuspend whenever it is resumed and passes the outcome to completion unless the step
 * suspended.
 */
package lambdas

import continuations.Resumable
import markers.SuspendMarker
import util.ResultUtils

/** Base of a suspend lambda: runs [invokeSuspend] on resume and hands its outcome to [completion]. */
abstract class SuspendingLambda(val arity: Int, val completion: Resumable?) : Resumable {
    abstract fun create(value: Any?, completion: Resumable): Resumable

    abstract fun invokeSuspend(result: Any?): Any?

    override fun resume(result: Any?) {
        val outcome = try {
            invokeSuspend(result)
        } catch (exception: Throwable) {
            // A thrown error reaches completion as a failure result rather than reaching the
            // resumer.
            ResultUtils.createFailure(exception)
        }
        // On the marker, completion is resumed later; a null completion drops the outcome.
        if (outcome != SuspendMarker.COROUTINE_SUSPENDED) {
            completion?.resume(outcome)
        }
    }
}
