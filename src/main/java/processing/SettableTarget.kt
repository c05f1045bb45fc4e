/*
 * Holds a mutable completer slot that stays null until a future's completer is stored.
 */
package processing

import concurrent.FutureCompleter

/** Keeps the completer of a settable future. */
class SettableTarget {
    var completer: FutureCompleter? = null
}
