/*
 * Declares one close call that releases a resource.
 */
package resources

/** A resource that can be closed. */
interface ClosableResource {
    fun close()
}
