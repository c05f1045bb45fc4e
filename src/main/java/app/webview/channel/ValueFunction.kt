/*
 * Declares a one-method contract that ignores its Void input and yields a ListenableResult.
 */
package app.webview.channel

import listenable.ListenableResult

/** A function that ignores its input and returns a future. */
interface ValueFunction {
    fun apply(p0: Void?): ListenableResult
}
