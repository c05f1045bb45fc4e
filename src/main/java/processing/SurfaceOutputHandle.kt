/*
 * Holds a mutable slot for a close future's completer, null at first.
 */
package processing

import concurrent.FutureCompleter

/** Keeps the completer of a surface output's close future. */
class SurfaceOutputHandle {
    var closeCompleter: FutureCompleter? = null
}
