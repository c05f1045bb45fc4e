/*
 * Declares acquireLatestImage, which returns a BaseImage or null.
 */
package androidx.camera.core.impl

import camerax.BaseImage

/** A reader of images. */
interface M_2 {
    fun acquireLatestImage(): BaseImage?
}
