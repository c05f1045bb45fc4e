/*
 * Routes many callback interfaces through one class: kind picks the behaviour, and delegate holds
 * the object that behaviour acts on. Each override casts delegate to the type it needs, and
 * methods without a kind switch do so whatever the kind, so a mismatched pair fails with
 * ClassCastException only when the method runs. Channel replies come into handleMessage, where a
 * list of more than one item is read as an error and a non-list as a lost connection. Incoming
 * calls come into onMethodCall and are answered through the given MessageReply. transform also
 * writes shared state: the camera field of the CameraHolder singleton.
 */
package app.webview.channel

import android.content.Context
import android.util.Log
import androidx.camera.core.impl.L_2
import androidx.camera.core.impl.M_2
import androidx.camera.core.impl.e_2
import camerax.BaseImage
import camerax.CameraRuntime
import camerax.ForwardingImage
import camerax.RotationInfo
import channels.MessageReply
import concurrent.FutureCompleter
import concurrent.FutureResolver
import embedding.ErrorSink
import embedding.KeyEventResponder
import embedding.ResultSink
import embedding.ValueSink
import executors.InlineExecutors
import extensions.CameraHolder
import interop.SessionController
import interop.ZslController
import listenable.ListenableResult
import lists.ListFactory
import messaging.IncomingMessageHandler
import messaging.ReplyCallback
import org.json.JSONException
import org.json.JSONObject
import pigeon.ChannelBinding
import pigeon.ChannelError
import pigeon.HandlerCallback
import pigeon.IdentifierHandler
import pigeon.PendingCall
import pigeon.ReferenceRequest
import processing.OutputConfig
import processing.RotationTarget
import processing.SettableTarget
import processing.SurfaceOutputHandle
import processing.TaggedRunnable
import resources.ClosableResource
import tasks.CompletionListener
import tasks.FailureListener
import tasks.ResultListener
import tasks.TaskHandle
import transforms.AsyncTransform
import util.ContextUtils
import util.LogUtils
import util.ResultUtils
import util.SingleLists

/**
 * Only dispatchResult, closeResource, describeFuture and handleMessage read kind; the other
 * methods ignore it. delegate is untyped, and each method casts it to the type it expects.
 */
class TaggedHandler(val kind: Int, val delegate: Any?) :
    FutureResolver,
    AsyncTransform,
    ValueFunction,
    ResultListener,
    FailureListener,
    CompletionListener,
    IncomingMessageHandler,
    L_2,
    ReplyCallback {

    /**
     * Recomputes each target's rotation relative to its output: the difference of the two
     * rotations, negated for mirrored outputs, then wrapped into 0..359. Example: info 90 and key
     * 270 give -180, and (-180 % 360 + 360) % 360 = 180; a mirrored key at 0 gives -90, which
     * wraps to 270.
     */
    fun applyRotation(info: RotationInfo) {
        for ((key, r) in delegate as Map<OutputConfig, RotationTarget>) {
            var clockwise = info.rotationDegrees - key.rotationDegrees
            if (key.mirroring) clockwise = -clockwise
            // Kotlin's % keeps the sign of the left operand, so adding 360 before the second % is
            // what brings negative differences into range.
            clockwise = (clockwise % 360 + 360) % 360
            r.update(clockwise, -1)
        }
    }

    /**
     * The runtime replaces whatever camera the singleton held, the delegate Context is passed to
     * ContextUtils.attach, and the same shared holder instance is returned on every call.
     */
    override fun transform(p0: Any?): Any {
        val context = delegate as Context
        val runtime = p0 as CameraRuntime
        val holder = CameraHolder.INSTANCE
        holder.camera = runtime
        ContextUtils.attach(context)
        return holder
    }

    /**
     * Takes the newest image from p0 and queues it on the controller's image buffer. A null image
     * is skipped, and an IllegalStateException from acquiring or queuing is logged instead of
     * thrown.
     */
    override fun b(p0: M_2) {
        val zslController = delegate as ZslController
        try {
            val image = p0.acquireLatestImage()
            if (image != null) {
                zslController.imageBuffer.enqueue(image)
            }
        } catch (e: IllegalStateException) {
            LogUtils.error("ZslControlImpl", "Failed to acquire latest image IllegalStateException = " + e.message)
        }
    }

    /**
     * Kind 7 forwards the value to a ResultSink; every other kind forwards it to a ValueSink.
     */
    override fun dispatchResult(p0: Any?) {
        when (kind) {
            7 -> {
                val resultSink = delegate as ResultSink
                resultSink.accept(p0)
            }
            else -> {
                val valueSink = delegate as ValueSink
                valueSink.deliver(p0)
            }
        }
    }

    /**
     * Reports the localized message when there is one and falls back to the exception's toString,
     * so the sink always gets a non-null string.
     */
    override fun onFailure(p0: Exception) {
        val sink = delegate as ErrorSink
        val message = p0.localizedMessage
        if (message != null) {
            sink.error(message)
        } else {
            sink.error(p0.toString())
        }
    }

    /**
     * Kind 6 closes a ClosableResource; any other kind expects delegate to be a ForwardingImage,
     * which is closed through its BaseImage type. The TaskHandle argument is not read.
     */
    override fun closeResource(p0: TaskHandle) {
        when (kind) {
            6 -> {
                val resource = delegate as ClosableResource
                resource.close()
            }
            else -> {
                val image: BaseImage = delegate as ForwardingImage
                image.close()
            }
        }
    }

    /**
     * The first list element is the Long identifier. It goes to the registrar's IdentifierHandler
     * together with a HandlerCallback for this channel.
     */
    override fun onMethodCall(p0: Any?, p1: MessageReply) {
        val channel = delegate as ChannelBinding
        val argsList = p0 as List<Any?>
        val methodArgument = argsList[0] as Long
        var wrapped: List<*>
        try {
            val api = channel.registrar.api as IdentifierHandler
            api.handle(methodArgument, HandlerCallback(channel))
            // Success is replied as a one-element list holding null.
            wrapped = SingleLists.of(null)
        } catch (error: Throwable) {
            if (error is ChannelError) {
                // A ChannelError keeps its own code, message and details as the three reply items.
                wrapped = ListFactory.of(error.errorCode, error.errorMessage, error.errorDetails)
            } else {
                // Other errors become the class simple name, the toString text, and a
                // cause-plus-stack-trace string, keeping the same three-item shape.
                wrapped = ListFactory.of(
                    error.javaClass.simpleName,
                    error.toString(),
                    "Cause: " + error.cause + ", Stacktrace: " + Log.getStackTraceString(error)
                )
            }
        }
        p1.reply(wrapped)
    }

    /**
     * Hands the completer to the delegate chosen by kind and returns a text label for the future.
     * Kinds 0, 1 and 2 act directly, and any other kind defers to the session executor.
     */
    override fun describeFuture(p0: FutureCompleter): Any? {
        return when (kind) {
            0 -> {
                val future = delegate as ListenableResult
                // false and a direct executor are passed as they are; the returned label names the
                // wrapped future.
                FuturePropagation.propagate(false, future, p0, InlineExecutors.direct())
                "nonCancellationPropagating[$future]"
            }
            1 -> {
                val settable = delegate as SettableTarget
                // Stores the completer on the target; this method does not complete it.
                settable.completer = p0
                "SettableFuture hashCode: ${settable.hashCode()}"
            }
            2 -> {
                val surfaceOutput = delegate as SurfaceOutputHandle
                surfaceOutput.closeCompleter = p0
                "SurfaceOutputImpl close future complete"
            }
            else -> {
                val session = delegate as SessionController
                // The completer is handed to a TaggedRunnable of kind 17 queued on the session's
                // executor rather than used here.
                session.executor.execute(TaggedRunnable(17, session, p0))
                "updateSessionConfigAsync"
            }
        }
    }

    /**
     * Handles a channel reply by kind: 12 is a key-event acknowledgement, and every other kind is
     * a reply whose list form carries an error.
     */
    override fun handleMessage(p0: Any?) {
        when (kind) {
            12 -> {
                // Here delegate is another TaggedHandler, whose own delegate is the
                // KeyEventResponder to notify.
                val keyEventHandler = delegate as TaggedHandler
                // Stays false for a null message or for one whose handled field is missing or
                // unreadable, so onHandled is called exactly once on every path.
                var handled = false
                if (p0 != null) {
                    try {
                        handled = (p0 as JSONObject).getBoolean("handled")
                    } catch (e: JSONException) {
                        Log.e("KeyEventChannel", "Unable to unpack JSON message: $e")
                    }
                }
                (keyEventHandler.delegate as KeyEventResponder).onHandled(handled)
            }
            18 -> {
                val request = delegate as ReferenceRequest
                val identifier = request.identifier
                // A list longer than one item is read as code, message and details; a list of one
                // item or none means success, and nothing is done.
                if (p0 is List<*>) {
                    if (p0.size > 1) {
                        val errorCode1 = p0[0] as String
                        val errorMessage1 = p0[1] as String
                        val errorDetails1 = p0[2] as String?
                        ResultUtils.createFailure(ChannelError(errorCode1, errorMessage1, errorDetails1))
                        Log.e("PigeonProxyApiRegistrar", "Failed to remove Dart strong reference with identifier: $identifier")
                    }
                } else {
                    // Any reply that is not a list is treated as a failed connection on the
                    // remove-strong-reference channel; both failure paths log the identifier.
                    ResultUtils.createFailure(
                        ChannelError(
                            "channel-error",
                            "Unable to establish connection on channel: 'dev.flutter.pigeon.webview_flutter_android.PigeonInternalInstanceManager.removeStrongReference'.",
                            ""
                        )
                    )
                    Log.e("PigeonProxyApiRegistrar", "Failed to remove Dart strong reference with identifier: $identifier")
                }
            }
            19 -> {
                // Kinds 19 to 24, 26 to 28 and the default differ only in the type name and the
                // channel text they report.
                val callback = (delegate as PendingCall).callback
                // Every branch from here on follows the same reply rule. A list of more than one
                // item becomes a ChannelError, passed on with the type name and callback. A
                // non-list becomes a channel-error with an empty details string, and shorter lists
                // are ignored.
                if (p0 is List<*>) {
                    if (p0.size > 1) {
                        val errorCode2 = p0[0] as String
                        val errorMessage2 = p0[1] as String
                        val errorDetails2 = p0[2] as String?
                        e_2.r(ChannelError(errorCode2, errorMessage2, errorDetails2), "AndroidMessage", callback)
                    }
                } else {
                    e_2.p(
                        "channel-error",
                        "Unable to establish connection on channel: 'dev.flutter.pigeon.webview_flutter_android.AndroidMessage.pigeon_newInstance'.",
                        "",
                        "AndroidMessage",
                        callback
                    )
                }
            }
            20 -> {
                val callback = (delegate as PendingCall).callback
                if (p0 is List<*>) {
                    if (p0.size > 1) {
                        val errorCode3 = p0[0] as String
                        val errorMessage3 = p0[1] as String
                        val errorDetails3 = p0[2] as String?
                        e_2.r(ChannelError(errorCode3, errorMessage3, errorDetails3), "Certificate", callback)
                    }
                } else {
                    e_2.p(
                        "channel-error",
                        "Unable to establish connection on channel: 'dev.flutter.pigeon.webview_flutter_android.Certificate.pigeon_newInstance'.",
                        "",
                        "Certificate",
                        callback
                    )
                }
            }
            21 -> {
                val callback = (delegate as PendingCall).callback
                if (p0 is List<*>) {
                    if (p0.size > 1) {
                        val errorCode4 = p0[0] as String
                        val errorMessage4 = p0[1] as String
                        val errorDetails4 = p0[2] as String?
                        e_2.r(ChannelError(errorCode4, errorMessage4, errorDetails4), "ClientCertRequest", callback)
                    }
                } else {
                    e_2.p(
                        "channel-error",
                        "Unable to establish connection on channel: 'dev.flutter.pigeon.webview_flutter_android.ClientCertRequest.pigeon_newInstance'.",
                        "",
                        "ClientCertRequest",
                        callback
                    )
                }
            }
            22 -> {
                val callback = (delegate as PendingCall).callback
                if (p0 is List<*>) {
                    if (p0.size > 1) {
                        val errorCode5 = p0[0] as String
                        val errorMessage5 = p0[1] as String
                        val errorDetails5 = p0[2] as String?
                        e_2.r(ChannelError(errorCode5, errorMessage5, errorDetails5), "ConsoleMessage", callback)
                    }
                } else {
                    e_2.p(
                        "channel-error",
                        "Unable to establish connection on channel: 'dev.flutter.pigeon.webview_flutter_android.ConsoleMessage.pigeon_newInstance'.",
                        "",
                        "ConsoleMessage",
                        callback
                    )
                }
            }
            23 -> {
                val callback = (delegate as PendingCall).callback
                if (p0 is List<*>) {
                    if (p0.size > 1) {
                        val errorCode6 = p0[0] as String
                        val errorMessage6 = p0[1] as String
                        val errorDetails6 = p0[2] as String?
                        e_2.r(ChannelError(errorCode6, errorMessage6, errorDetails6), "CookieManager", callback)
                    }
                } else {
                    e_2.p(
                        "channel-error",
                        "Unable to establish connection on channel: 'dev.flutter.pigeon.webview_flutter_android.CookieManager.pigeon_newInstance'.",
                        "",
                        "CookieManager",
                        callback
                    )
                }
            }
            24 -> {
                val callback = (delegate as PendingCall).callback
                if (p0 is List<*>) {
                    if (p0.size > 1) {
                        val errorCode7 = p0[0] as String
                        val errorMessage7 = p0[1] as String
                        val errorDetails7 = p0[2] as String?
                        e_2.r(ChannelError(errorCode7, errorMessage7, errorDetails7), "CustomViewCallback", callback)
                    }
                } else {
                    e_2.p(
                        "channel-error",
                        "Unable to establish connection on channel: 'dev.flutter.pigeon.webview_flutter_android.CustomViewCallback.pigeon_newInstance'.",
                        "",
                        "CustomViewCallback",
                        callback
                    )
                }
            }
            26 -> {
                val callback = (delegate as PendingCall).callback
                if (p0 is List<*>) {
                    if (p0.size > 1) {
                        val errorCode8 = p0[0] as String
                        val errorMessage8 = p0[1] as String
                        val errorDetails8 = p0[2] as String?
                        e_2.r(ChannelError(errorCode8, errorMessage8, errorDetails8), "FileChooserParams", callback)
                    }
                } else {
                    e_2.p(
                        "channel-error",
                        "Unable to establish connection on channel: 'dev.flutter.pigeon.webview_flutter_android.FileChooserParams.pigeon_newInstance'.",
                        "",
                        "FileChooserParams",
                        callback
                    )
                }
            }
            27 -> {
                val callback = (delegate as PendingCall).callback
                if (p0 is List<*>) {
                    if (p0.size > 1) {
                        val errorCode9 = p0[0] as String
                        val errorMessage9 = p0[1] as String
                        val errorDetails9 = p0[2] as String?
                        e_2.r(ChannelError(errorCode9, errorMessage9, errorDetails9), "FlutterAssetManager", callback)
                    }
                } else {
                    e_2.p(
                        "channel-error",
                        "Unable to establish connection on channel: 'dev.flutter.pigeon.webview_flutter_android.FlutterAssetManager.pigeon_newInstance'.",
                        "",
                        "FlutterAssetManager",
                        callback
                    )
                }
            }
            28 -> {
                val callback = (delegate as PendingCall).callback
                if (p0 is List<*>) {
                    if (p0.size > 1) {
                        val errorCode10 = p0[0] as String
                        val errorMessage10 = p0[1] as String
                        val errorDetails10 = p0[2] as String?
                        e_2.r(ChannelError(errorCode10, errorMessage10, errorDetails10), "GeolocationPermissionsCallback", callback)
                    }
                } else {
                    e_2.p(
                        "channel-error",
                        "Unable to establish connection on channel: 'dev.flutter.pigeon.webview_flutter_android.GeolocationPermissionsCallback.pigeon_newInstance'.",
                        "",
                        "GeolocationPermissionsCallback",
                        callback
                    )
                }
            }
            else -> {
                // Every kind without its own branch, 25 included, ends here and reports as
                // HttpAuthHandler.
                val callback = (delegate as PendingCall).callback
                if (p0 is List<*>) {
                    if (p0.size > 1) {
                        val errorCode11 = p0[0] as String
                        val errorMessage11 = p0[1] as String
                        val errorDetails11 = p0[2] as String?
                        e_2.r(ChannelError(errorCode11, errorMessage11, errorDetails11), "HttpAuthHandler", callback)
                    }
                } else {
                    e_2.p(
                        "channel-error",
                        "Unable to establish connection on channel: 'dev.flutter.pigeon.webview_flutter_android.HttpAuthHandler.pigeon_newInstance'.",
                        "",
                        "HttpAuthHandler",
                        callback
                    )
                }
            }
        }
    }

    /**
     * The Void argument is ignored; the result is the CameraRuntime's readyFuture.
     */
    override fun apply(p0: Void?): ListenableResult {
        val runtime = delegate as CameraRuntime
        return runtime.readyFuture
    }
}
