package interop

/** Keeps the images for zero-shutter-lag capture. */
class ZslController(val imageBuffer: ImageBuffer)
