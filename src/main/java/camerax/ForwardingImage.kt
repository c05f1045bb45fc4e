/*
 * Delegates close to the wrapped image; the class is open, so subclasses may override it.
 */
package camerax

/** An image that forwards to the image it wraps. */
open class ForwardingImage(private val image: BaseImage) : BaseImage {
    override fun close() = image.close()
}
