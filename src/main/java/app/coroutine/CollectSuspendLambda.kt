/*
 * Runs one collection of flow as a resumable suspend lambda: invoke makes a fresh copy through
 * create, and invokeSuspend collects into a TaggedCollector bound to controller.
 */
package app.coroutine

import continuations.Resumable
import control.Controller
import flow.FlowSource
import functions.BinaryFunction
import lambdas.SuspendingLambda
import lang.UnitValue
import markers.SuspendMarker
import scope.TaskScope
import util.ResultUtils

/**
 * Suspend lambda that collects [flow] into a [TaggedCollector] bound to [controller].
 */
class CollectSuspendLambda(
    val flow: FlowSource,
    val controller: Controller,
    completion: Resumable?
) : SuspendingLambda(2, completion), BinaryFunction {
    // State of the hand-written state machine: 0 before collecting, 1 once collecting has started.
    var label = 0

    /**
     * Runs a fresh copy from create, so each call starts at label 0.
     */
    override fun invoke(p1: Any?, p2: Any?): Any? =
        (create(p1 as TaskScope, p2 as Resumable) as CollectSuspendLambda).invokeSuspend(UnitValue.VALUE)

    /**
     * value is ignored; the copy keeps flow and controller.
     */
    override fun create(value: Any?, completion: Resumable): Resumable =
        CollectSuspendLambda(flow, controller, completion)

    override fun invokeSuspend(result: Any?): Any? {
        val suspended = SuspendMarker.COROUTINE_SUSPENDED
        when (label) {
            0 -> {
                ResultUtils.throwOnFailure(result)
                val collector = TaggedCollector(0, controller)
                // Set before collect so that a resume after suspension enters branch 1 rather than
                // collecting again.
                label = 1
                if (flow.collect(collector, this) == suspended) {
                    return suspended
                }
            }
            // Resumed after collect suspended: a failure is rethrown, otherwise the lambda returns
            // Unit.
            1 -> ResultUtils.throwOnFailure(result)
            else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
        }
        return UnitValue.VALUE
    }
}
