/*
 * Hands a ChannelError to a callback as a failure result and then logs the failed proxy creation;
 * p builds that error from its code, message and details.
 */
package androidx.camera.core.impl

import android.util.Log
import pigeon.ChannelError
import util.ResultUtils

/** Reports failed proxy instance calls to their callbacks. */
object e_2 {
    fun r(error: ChannelError, typeName: String, callback: (Any?) -> Unit) {
        // The callback runs before the log line, so a callback that throws skips the log.
        callback(ResultUtils.createFailure(error))
        Log.e("PigeonProxyApiRegistrar", "Failed to create new Dart proxy instance of $typeName: ${error.errorMessage}")
    }

    fun p(code: String, message: String, details: Any?, typeName: String, callback: (Any?) -> Unit) =
        r(ChannelError(code, message, details), typeName, callback)
}
