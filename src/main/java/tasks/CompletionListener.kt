/*
 * Declares closeResource, which is called with the TaskHandle of a completed task.
 */
package tasks

/** Told when a task is complete. */
interface CompletionListener {
    fun closeResource(p0: TaskHandle)
}
