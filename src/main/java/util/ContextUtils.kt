/*
 * Stores the application context derived from any attached context; only attach can set it.
 */
package util

import android.content.Context

/** Keeps the application context. */
object ContextUtils {
    var context: Context? = null
        private set

    fun attach(context: Context) {
        this.context = context.applicationContext
    }
}
