/*
 * Checks that CollectSuspendLambda passes every flow value to its Controller and hands the flow's
 * outcome to the completion, either straight from invoke or later once a suspended flow is
 * resumed. The fake flow stores the completion it received in suspendedAt, so a test can resume it
 * by hand. Meanwhile values and results record what the controller and the completion saw.
 */
package app.coroutine

import continuations.Resumable
import control.Controller
import flow.FlowSource
import functions.BinaryFunction
import lang.UnitValue
import markers.SuspendMarker
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import scope.TaskScope
import util.ResultUtils

class CollectSuspendLambdaTest {
    /**
     * Records each value the controller is updated with, in order.
     */
    private val values = mutableListOf<Any?>()
    /**
     * Records each outcome the completion is resumed with.
     */
    private val results = mutableListOf<Any?>()
    private val controller = object : Controller {
        override fun update(value: Any?) { values += value }
    }
    private val completion = object : Resumable {
        override fun resume(result: Any?) { results += result }
    }
    private val scope = object : TaskScope {}
    /**
     * Set by a suspending flow to the continuation it received, so the test can resume it.
     */
    private var suspendedAt: Resumable? = null

    /** A flow of [items] that, when [suspend] is set, keeps its completion to finish later. */
    private fun flowOf(vararg items: Any?, suspend: Boolean = false) = object : FlowSource {
        override fun collect(collector: BinaryFunction, completion: Resumable): Any? {
            // Every item reaches the collector before any suspension, so values fill even when the
            // flow then suspends.
            items.forEach { collector.invoke(it, completion) }
            if (!suspend) return UnitValue.VALUE
            suspendedAt = completion
            return SuspendMarker.COROUTINE_SUSPENDED
        }
    }

    @Test
    fun collectsEveryValueIntoTheController() {
        val result = CollectSuspendLambda(flowOf(1, 2), controller, null).invoke(scope, completion)
        assertEquals(listOf(1, 2), values)
        // A flow that never suspends makes invoke return its UnitValue directly.
        assertSame(UnitValue.VALUE, result)
    }

    @Test
    fun suspendedCollectionFinishesWhenResumed() {
        val lambda = CollectSuspendLambda(flowOf("a", suspend = true), controller, null)
        assertSame(SuspendMarker.COROUTINE_SUSPENDED, lambda.invoke(scope, completion))
        assertEquals(listOf("a"), values)
        // While the flow is suspended, nothing reaches the completion.
        assertTrue(results.isEmpty())
        // Resuming the kept continuation finishes the lambda and hands UnitValue on to the
        // completion.
        suspendedAt!!.resume(UnitValue.VALUE)
        assertEquals(listOf<Any?>(UnitValue.VALUE), results)
    }

    @Test
    fun failureResumedIntoTheLambdaReachesTheCompletion() {
        CollectSuspendLambda(flowOf(suspend = true), controller, null).invoke(scope, completion)
        // The failure is wrapped with createFailure, so throwOnFailure below rethrows the same
        // exception and its message.
        suspendedAt!!.resume(ResultUtils.createFailure(IllegalArgumentException("lost")))
        val error = assertThrows(IllegalArgumentException::class.java) { ResultUtils.throwOnFailure(results.single()) }
        assertEquals("lost", error.message)
    }

    @Test
    fun invokeSuspendOnAnUnknownLabelThrows() {
        // Label 2 is not a state the lambda handles, so invokeSuspend is expected to throw
        // IllegalStateException.
        val lambda = CollectSuspendLambda(flowOf(), controller, completion).apply { label = 2 }
        assertThrows(IllegalStateException::class.java) { lambda.invokeSuspend(UnitValue.VALUE) }
    }
}
