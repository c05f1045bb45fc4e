package processing

/** The rotation and mirroring of an output. */
class OutputConfig(val rotationDegrees: Int, val mirroring: Boolean)
