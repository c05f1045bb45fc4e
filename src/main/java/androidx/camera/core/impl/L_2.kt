/*
 * Declares b, a single call that receives an M_2 reader.
 */
package androidx.camera.core.impl

/** Told when an image is available on a reader. */
interface L_2 {
    fun b(p0: M_2)
}
