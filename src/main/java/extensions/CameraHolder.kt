/*
 * Keeps one shared, mutable slot for the camera runtime, null until it is assigned.
 */
package extensions

import camerax.CameraRuntime

/** Holds the camera runtime in use. */
class CameraHolder {
    var camera: CameraRuntime? = null

    companion object {
        val INSTANCE = CameraHolder()
    }
}
