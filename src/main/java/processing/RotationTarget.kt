/*
 * Declares one update call that takes rotation degrees and a target rotation.
 */
package processing

/** Receives rotation updates. */
interface RotationTarget {
    fun update(rotationDegrees: Int, targetRotation: Int)
}
