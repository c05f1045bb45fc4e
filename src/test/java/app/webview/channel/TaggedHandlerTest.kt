/*
 * Pins down, one test per behavior, how TaggedHandler picks its work from its kind value and from
 * the type of the object it wraps. Fakes record what reaches them: Future completes only when a
 * test says so, Completer lists every completion in order, Image notes whether it was closed, and
 * reader builds an M_2 from a lambda. Robolectric supplies the Android context and ShadowLog,
 * whose captured lines several tests read back by tag.
 */
package app.webview.channel

import android.content.ContextWrapper
import androidx.camera.core.impl.M_2
import camerax.BaseImage
import camerax.CameraRuntime
import camerax.ForwardingImage
import camerax.RotationInfo
import channels.MessageReply
import concurrent.FutureCompleter
import embedding.ErrorSink
import embedding.KeyEventResponder
import embedding.ResultSink
import embedding.ValueSink
import extensions.CameraHolder
import interop.ImageBuffer
import interop.SessionController
import interop.ZslController
import java.util.concurrent.CompletableFuture
import java.util.concurrent.Executor
import listenable.ListenableResult
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLog
import pigeon.ChannelBinding
import pigeon.ChannelError
import pigeon.HandlerCallback
import pigeon.IdentifierHandler
import pigeon.PendingCall
import pigeon.ReferenceRequest
import pigeon.Registrar
import processing.OutputConfig
import processing.RotationTarget
import processing.SettableTarget
import processing.SurfaceOutputHandle
import resources.ClosableResource
import tasks.TaskHandle
import util.ContextUtils
import util.ResultUtils

@RunWith(RobolectricTestRunner::class)
class TaggedHandlerTest {
    /**
     * Not completed on construction, so listeners added through addListener wait until a test
     * calls complete, and whenComplete then runs them on the given executor; toString is the fixed
     * text that describeFuture's result is checked against.
     */
    private class Future : CompletableFuture<Any?>(), ListenableResult {
        override fun addListener(listener: Runnable, executor: Executor) {
            whenComplete { _, _ -> executor.execute(listener) }
        }

        override fun toString() = "camera future"
    }

    /**
     * Keeps values, throwables and the word cancelled in one list, so assertions can check both
     * what finished the future and in which order.
     */
    private class Completer : FutureCompleter {
        val events = mutableListOf<Any?>()
        override fun set(value: Any?) { events += value }
        override fun setException(t: Throwable) { events += t }
        override fun setCancelled() { events += "cancelled" }
        override fun addCancellationListener(listener: Runnable, executor: Executor) {}
    }

    private class Image : BaseImage {
        var closed = false
        override fun close() { closed = true }
    }

    /**
     * Runs the lambda on every acquireLatestImage call, so a test can return null or throw from
     * the reader.
     */
    private fun reader(acquire: () -> BaseImage?) = object : M_2 {
        override fun acquireLatestImage() = acquire()
    }

    /**
     * Reads back the messages Robolectric captured from android.util.Log under one tag.
     */
    private fun logs(tag: String) = ShadowLog.getLogsForTag(tag).map { it.msg }

    @Test
    fun applyRotationGivesEveryTargetFoldedDegrees() {
        val seen = mutableListOf<Pair<Int, Int>>()
        val target = object : RotationTarget {
            override fun update(rotationDegrees: Int, targetRotation: Int) { seen += rotationDegrees to targetRotation }
        }
        // linkedMapOf keeps insertion order, so the single target receives the 90-degree output
        // before the mirrored 180-degree one.
        TaggedHandler(0, linkedMapOf(OutputConfig(90, false) to target, OutputConfig(180, true) to target))
            .applyRotation(RotationInfo(0))
        // With rotation 0, the 90 output is expected to report 270 and the 180 output to keep 180;
        // both get -1 as the target rotation, mirrored or not.
        assertEquals(listOf(270 to -1, 180 to -1), seen)
    }

    @Test
    fun transformHoldsTheLatestRuntimeAndAttachesTheApplicationContext() {
        val application = RuntimeEnvironment.getApplication()
        // Wrapping the application shows that what ends up stored is the application itself,
        // because ContextUtils.attach keeps context.applicationContext rather than the wrapper.
        val handler = TaggedHandler(0, ContextWrapper(application))
        val first = CameraRuntime(Future())
        val holder = handler.transform(first) as CameraHolder
        assertSame(first, holder.camera)
        assertSame(application, ContextUtils.context)
        val second = CameraRuntime(Future())
        // A second transform is expected to return the same holder, with the newer runtime
        // replacing the first.
        assertSame(holder, handler.transform(second))
        assertSame(second, holder.camera)
    }

    @Test
    fun imageAvailableEnqueuesTheLatestImageAndTheBufferClosesTheOldest() {
        val (old, new) = Image() to Image()
        val handler = TaggedHandler(0, ZslController(ImageBuffer(1)))
        handler.b(reader { old })
        // A null acquisition enqueues nothing, so the capacity-1 buffer still holds old without
        // closing it.
        handler.b(reader { null })
        assertFalse(old.closed)
        // Enqueuing new brings the size to 2, above capacity 1, so ImageBuffer closes old from the
        // front and keeps new.
        handler.b(reader { new })
        assertTrue(old.closed)
        assertFalse(new.closed)
    }

    @Test
    fun imageReaderFailureIsLoggedAndSwallowed() {
        TaggedHandler(0, ZslController(ImageBuffer(1))).b(reader { throw IllegalStateException("reader closed") })
        // The exception is not rethrown; the single ZslControlImpl line joins its simple class
        // name and its message with " = ".
        assertEquals(listOf("Failed to acquire latest image IllegalStateException = reader closed"), logs("ZslControlImpl"))
    }

    @Test
    fun dispatchResultGoesToAResultSinkForKind7AndToAValueSinkOtherwise() {
        val got = mutableListOf<String>()
        // Kind 7 goes to the ResultSink's accept, and any other kind, here 3, to the ValueSink's
        // deliver.
        TaggedHandler(7, object : ResultSink { override fun accept(value: Any?) { got += "accepted $value" } }).dispatchResult(1)
        TaggedHandler(3, object : ValueSink { override fun deliver(value: Any?) { got += "delivered $value" } }).dispatchResult(2)
        assertEquals(listOf("accepted 1", "delivered 2"), got)
    }

    @Test
    fun onFailureSendsTheMessageOrElseTheExceptionText() {
        val got = mutableListOf<String>()
        val handler = TaggedHandler(0, object : ErrorSink { override fun error(message: String) { got += message } })
        handler.onFailure(Exception("boom"))
        handler.onFailure(IllegalStateException())
        // IllegalStateException() has a null message, so its toString, the full class name, is
        // sent instead.
        assertEquals(listOf("boom", "java.lang.IllegalStateException"), got)
    }

    @Test
    fun closeResourceClosesAResourceForKind6AndAForwardedImageOtherwise() {
        var resourceClosed = false
        val image = Image()
        val task = object : TaskHandle {}
        // Kind 6 closes the object as a ClosableResource; kind 0 closes a ForwardingImage, which
        // passes close on to the wrapped image.
        TaggedHandler(6, object : ClosableResource { override fun close() { resourceClosed = true } }).closeResource(task)
        TaggedHandler(0, ForwardingImage(image)).closeResource(task)
        assertTrue(resourceClosed)
        assertTrue(image.closed)
    }

    /**
     * Sends the argument list [5] through a kind 0 handler on a channel bound to api and returns
     * the captured reply; the cast fails if that reply was not a list.
     */
    private fun methodCall(handle: (Long) -> Unit): List<*> {
        var sent: Any? = null
        val api = object : IdentifierHandler {
            override fun handle(identifier: Long, callback: HandlerCallback) = handle(identifier)
        }
        TaggedHandler(0, ChannelBinding(Registrar(api)))
            .onMethodCall(listOf(5L), object : MessageReply { override fun reply(reply: Any?) { sent = reply } })
        return sent as List<*>
    }

    @Test
    fun methodCallHandsTheIdentifierAndRepliesNull() {
        var identifier: Long? = null
        // A handler that returns normally yields a one-element reply holding null.
        assertEquals(listOf(null), methodCall { identifier = it })
        assertEquals(5L, identifier)
    }

    @Test
    fun methodCallRepliesWithTheErrorOfAFailedHandler() {
        // A ChannelError is replied as its code, message and details; any other exception is
        // replied as its simple class name, its toString, and a text that starts with its cause
        // and stack trace.
        assertEquals(listOf("E1", "bad id", "details"), methodCall { throw ChannelError("E1", "bad id", "details") })
        val other = methodCall { throw IllegalArgumentException("no") }
        assertEquals(listOf("IllegalArgumentException", "java.lang.IllegalArgumentException: no"), other.take(2))
        assertTrue((other[2] as String).startsWith("Cause: null, Stacktrace: java.lang.IllegalArgumentException: no"))
    }

    @Test
    fun describeFuturePropagatesTheValueOrFailureOfKind0() {
        val future = Future()
        val completer = Completer()
        // Kind 0 describes the future and leaves the completer untouched until the future itself
        // is done.
        assertEquals("nonCancellationPropagating[camera future]", TaggedHandler(0, future).describeFuture(completer))
        assertTrue(completer.events.isEmpty())
        // Completing the future fires the waiting listener, so the completer receives "ready".
        future.complete("ready")
        // CompletableFuture.get wraps this failure in an ExecutionException, yet the completer is
        // expected to receive the bare IllegalStateException, so the wrapper is stripped.
        val failed = Future().apply { completeExceptionally(IllegalStateException("broken")) }
        TaggedHandler(0, failed).describeFuture(completer)
        assertEquals("ready", completer.events[0])
        assertEquals("broken", (completer.events[1] as IllegalStateException).message)
    }

    @Test
    fun describeFutureStoresTheCompleterOrUpdatesTheSessionByKind() {
        val completer = Completer()
        val settable = SettableTarget()
        // Kind 1 stores the completer in the SettableTarget and describes the future by the
        // target's hashCode; kind 2 stores it as the output's closeCompleter.
        assertEquals("SettableFuture hashCode: ${settable.hashCode()}", TaggedHandler(1, settable).describeFuture(completer))
        val output = SurfaceOutputHandle()
        TaggedHandler(2, output).describeFuture(completer)
        assertSame(completer, settable.completer)
        assertSame(completer, output.closeCompleter)
        val queued = mutableListOf<Runnable>()
        var updates = 0
        val session = object : SessionController {
            // Queuing the task instead of running it shows that kind 5 defers the session update
            // to the session's own executor.
            override val executor = Executor { queued += it }
            override fun updateSessionConfig() { updates++ }
        }
        assertEquals("updateSessionConfigAsync", TaggedHandler(5, session).describeFuture(completer))
        assertEquals(0, updates)
        // Running the one queued task updates the config once and then sets the completer to null;
        // kinds 1 and 2 only stored the completer, so null is its only event.
        queued.single().run()
        assertEquals(1, updates)
        assertEquals(listOf<Any?>(null), completer.events)
    }

    @Test
    fun keyEventReplyTellsTheResponderWhetherItWasHandled() {
        val got = mutableListOf<Boolean>()
        val responder = object : KeyEventResponder { override fun onHandled(handled: Boolean) { got += handled } }
        val handler = TaggedHandler(12, TaggedHandler(0, responder))
        // The reply's handled field is passed on; a null reply and a non-boolean value both count
        // as false, and only one of those two cases is logged under KeyEventChannel.
        handler.handleMessage(JSONObject().put("handled", true))
        handler.handleMessage(null)
        handler.handleMessage(JSONObject().put("handled", "maybe"))
        assertEquals(listOf(true, false, false), got)
        assertEquals(1, logs("KeyEventChannel").size)
    }

    @Test
    fun failedStrongReferenceRemovalIsLogged() {
        // Kind 18 treats an error triple and a non-list reply as failures and logs each one for
        // identifier 42, while a one-element list holding null logs nothing.
        val handler = TaggedHandler(18, ReferenceRequest(42))
        handler.handleMessage(listOf("E", "gone", null))
        handler.handleMessage("no list")
        handler.handleMessage(listOf(null))
        assertEquals(List(2) { "Failed to remove Dart strong reference with identifier: 42" }, logs("PigeonProxyApiRegistrar"))
    }

    @Test
    fun proxyReplyHandsAFailureToThePendingCallback() {
        val got = mutableListOf<Any?>()
        val call = PendingCall { got += it }
        // Kind 19 turns an error triple into a ChannelError failure for the callback, and kind 25
        // turns a non-list reply into a channel-error failure.
        TaggedHandler(19, call).handleMessage(listOf("E", "refused", null))
        TaggedHandler(25, call).handleMessage("no list")
        // The assertions allow exactly two callbacks, so a one-element reply to kind 19 is
        // expected to call nothing back.
        TaggedHandler(19, call).handleMessage(listOf("short"))
        // throwOnFailure rethrows each wrapped failure, which lets runCatching pull the
        // ChannelError out.
        val errors = got.map { runCatching { ResultUtils.throwOnFailure(it) }.exceptionOrNull() as ChannelError }
        assertEquals(listOf("E", "channel-error"), errors.map { it.errorCode })
        val logged = logs("PigeonProxyApiRegistrar")
        assertTrue(logged[0].contains("AndroidMessage") && logged[1].contains("HttpAuthHandler"))
    }

    @Test
    fun applyReturnsTheRuntimesReadyFuture() {
        val ready = Future()
        // apply ignores its null argument and is expected to return the runtime's own future
        // object, the same instance.
        assertSame(ready, TaggedHandler(0, CameraRuntime(ready)).apply(null))
    }
}
