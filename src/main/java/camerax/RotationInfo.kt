package camerax

/** The rotation of an output, in degrees. */
class RotationInfo(val rotationDegrees: Int)
