/*
 * Declares the single close call that releases an image's held resources.
 */
package camerax

/** An image that holds resources until it is closed. */
interface BaseImage {
    fun close()
}
