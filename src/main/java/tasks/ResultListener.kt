/*
 * Declares dispatchResult, which receives a task's result, possibly null.
 */
package tasks

/** Told the result of a task. */
interface ResultListener {
    fun dispatchResult(p0: Any?)
}
