package camerax

import listenable.ListenableResult

/** A camera runtime with a future that is done once it is ready. */
class CameraRuntime(val readyFuture: ListenableResult)
