/*
 * Drives TaggedHandler and CollectSuspendLambda through numbered steps and prints every callback
 * and return value instead of asserting. Small fakes implement the collaborator interfaces: Ready
 * is an already completed future, Completer prints each completion under its name, and Image
 * prints when it is closed. Steps share state through the runtime built for step 3 and reused in
 * step 11, through the global ContextUtils, and through Robolectric's captured log, so their order
 * matters.
 */
package app

import androidx.camera.core.impl.M_2
import app.coroutine.CollectSuspendLambda
import app.webview.channel.TaggedHandler
import camerax.BaseImage
import camerax.CameraRuntime
import camerax.ForwardingImage
import camerax.RotationInfo
import channels.MessageReply
import concurrent.FutureCompleter
import continuations.Resumable
import control.Controller
import embedding.ErrorSink
import embedding.KeyEventResponder
import embedding.ResultSink
import embedding.ValueSink
import extensions.CameraHolder
import flow.FlowSource
import functions.BinaryFunction
import interop.ImageBuffer
import interop.SessionController
import interop.ZslController
import java.util.concurrent.CompletableFuture
import java.util.concurrent.Executor
import lang.UnitValue
import listenable.ListenableResult
import org.json.JSONObject
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLog
import pigeon.ChannelBinding
import pigeon.HandlerCallback
import pigeon.IdentifierHandler
import pigeon.PendingCall
import pigeon.Registrar
import processing.OutputConfig
import processing.RotationTarget
import resources.ClosableResource
import scope.TaskScope
import tasks.TaskHandle
import util.ContextUtils

/** Plays the Android program that calls the library, and prints what each job hands back. */
@RunWith(RobolectricTestRunner::class)
class Example {
    /**
     * Completed in its constructor, so get() never blocks and a listener added later runs right
     * away through whenComplete on the given executor; toString prints the held value, for example
     * "future of camera".
     */
    class Ready(value: Any?) : CompletableFuture<Any?>(), ListenableResult {
        init { complete(value) }
        override fun addListener(listener: Runnable, executor: Executor) { whenComplete { _, _ -> executor.execute(listener) } }
        override fun toString() = "future of ${get()}"
    }

    class Completer(val name: String) : FutureCompleter {
        override fun set(value: Any?) = println("   $name completer set to $value")
        override fun setException(t: Throwable) = println("   $name completer failed: $t")
        override fun setCancelled() = println("   $name completer cancelled")
        /**
         * Cancellation listeners are dropped, so cancelling this completer never reaches the
         * future it was wired to.
         */
        override fun addCancellationListener(listener: Runnable, executor: Executor) {}
    }

    /**
     * Prints when closed, which makes buffer evictions and forwarded closes visible in the output.
     */
    class Image(val name: String) : BaseImage {
        override fun close() = println("   image $name closed")
    }

    @Test
    fun run() {
        println("1. collect: flow of 3 and 4")
        val flow = object : FlowSource {
            override fun collect(collector: BinaryFunction, completion: Resumable): Any? {
                // Both values reach the collector synchronously, with the completion passed as its
                // second argument.
                listOf(3, 4).forEach { collector.invoke(it, completion) }
                // Returning UnitValue rather than the suspension marker means collection finishes
                // inside invoke.
                return UnitValue.VALUE
            }
        }
        val controller = object : Controller { override fun update(value: Any?) = println("   controller got $value") }
        // Ignores what it is resumed with; since the flow never suspends, the value printed is the
        // one invoke returns.
        val done = object : Resumable { override fun resume(result: Any?) {} }
        println("   returned " + CollectSuspendLambda(flow, controller, null).invoke(object : TaskScope {}, done))

        println("2. applyRotation(30) over outputs at 90 and at 90 mirrored")
        val target = object : RotationTarget {
            override fun update(rotationDegrees: Int, targetRotation: Int) = println("   target got $rotationDegrees, $targetRotation")
        }
        // Both outputs share one target and differ only in mirroring; linkedMapOf keeps their
        // order, so the unmirrored update prints first.
        TaggedHandler(0, linkedMapOf(OutputConfig(90, false) to target, OutputConfig(90, true) to target)).applyRotation(RotationInfo(30))

        // Reused in step 11, so apply can be seen returning this runtime's Ready future.
        val runtime = CameraRuntime(Ready("camera"))
        // The cast throws ClassCastException if transform returns anything but a CameraHolder; the
        // Robolectric application is the context handed over.
        val holder = TaggedHandler(0, RuntimeEnvironment.getApplication()).transform(runtime) as CameraHolder
        // The !! throws if transform left the camera slot empty.
        println("3. transform: holder keeps ${holder.camera!!.readyFuture}, context ${ContextUtils.context}")

        println("4. image available twice, buffer of one")
        // If each image is enqueued, capacity 1 means B brings the size to 2, so ImageBuffer
        // closes A and keeps B.
        val zsl = TaggedHandler(0, ZslController(ImageBuffer(1)))
        listOf(Image("A"), Image("B")).forEach { image -> zsl.b(object : M_2 { override fun acquireLatestImage() = image }) }

        // TaggedHandlerTest expects kind 7 to route the result to the ResultSink, so this sink
        // should print photo.jpg.
        TaggedHandler(7, object : ResultSink { override fun accept(value: Any?) = println("5. dispatchResult: result sink accepted $value") }).dispatchResult("photo.jpg")
        // The exception carries a message, so "disk full" is the text the error sink is expected
        // to receive.
        TaggedHandler(0, object : ErrorSink { override fun error(message: String) = println("6. onFailure: error sink got '$message'") }).onFailure(RuntimeException("disk full"))

        println("7. closeResource, kinds 6 and 0")
        val task = object : TaskHandle {}
        // Kind 6 closes the object as a ClosableResource; kind 0 closes the ForwardingImage, which
        // passes close on to image C.
        TaggedHandler(6, object : ClosableResource { override fun close() = println("   resource closed") }).closeResource(task)
        TaggedHandler(0, ForwardingImage(Image("C"))).closeResource(task)

        val api = object : IdentifierHandler {
            override fun handle(identifier: Long, callback: HandlerCallback) = println("8. onMethodCall: handler got $identifier")
        }
        // The argument list carries identifier 77 first; the reply printed afterwards is a list,
        // [null] when handle returns normally.
        TaggedHandler(0, ChannelBinding(Registrar(api))).onMethodCall(listOf(77L), object : MessageReply {
            override fun reply(reply: Any?) = println("   reply $reply")
        })

        // The string is built only after describeFuture returns, so any completer line printed
        // during the call appears before the "9." line.
        println("9. describeFuture: " + TaggedHandler(0, Ready("frame")).describeFuture(Completer("kind 0")))
        val session = object : SessionController {
            // Runs each task at once on the calling thread, so anything handed to this executor
            // finishes before describeFuture returns.
            override val executor = Executor { it.run() }
            override fun updateSessionConfig() = println("   session config updated")
        }
        println("   then " + TaggedHandler(3, session).describeFuture(Completer("session")))

        println("10. handleMessage")
        val responder = object : KeyEventResponder { override fun onHandled(handled: Boolean) = println("   key event handled: $handled") }
        // The outer kind 12 handler wraps a kind 0 handler around the responder, and the reply's
        // handled field is true.
        TaggedHandler(12, TaggedHandler(0, responder)).handleMessage(JSONObject().put("handled", true))
        // The reply list holds an error code, a message and null details.
        TaggedHandler(20, PendingCall { println("   callback got $it") }).handleMessage(listOf("E42", "certificate refused", null))
        // ShadowLog captured every Log call made under this tag, the one e_2.r writes to, during
        // the steps above.
        ShadowLog.getLogsForTag("PigeonProxyApiRegistrar").forEach { println("   log: ${it.msg}") }

        // TaggedHandlerTest expects apply to return the runtime's ready future, which prints
        // through Ready.toString.
        println("11. apply: " + TaggedHandler(0, runtime).apply(null))
    }
}
