/*
 * Declares one call that receives the Exception a task failed with.
 */
package tasks

/** Told the failure of a task. */
interface FailureListener {
    fun onFailure(p0: Exception)
}
