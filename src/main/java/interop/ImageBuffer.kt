/*
 * Keeps images oldest first and closes the front one once capacity is exceeded.
 */
package interop

import camerax.BaseImage

/** Keeps the newest [capacity] images and closes the ones it drops. */
class ImageBuffer(private val capacity: Int) {
    private val images = ArrayDeque<BaseImage>()

    fun enqueue(image: BaseImage) {
        images.addLast(image)
        // At most one eviction happens per enqueue, and a capacity of 0 closes each new image at
        // once.
        if (images.size > capacity) images.removeFirst().close()
    }
}
