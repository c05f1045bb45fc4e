/*
 * Forwards error lines to Android's Log.e under the given tag.
 */
package util

import android.util.Log

/** Writes log lines. */
object LogUtils {
    fun error(tag: String, message: String) {
        Log.e(tag, message)
    }
}
