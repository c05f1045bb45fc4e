package pigeon

/** A request about the reference with an identifier. */
class ReferenceRequest(val identifier: Long)
