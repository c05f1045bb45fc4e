/*
 * Wraps a Throwable into a Result failure; throwOnFailure rethrows it and passes any other value
 * silently.
 */
package util

/** Wraps failures into result values and unwraps them again. */
object ResultUtils {
    fun createFailure(exception: Throwable): Any = Result.failure<Any?>(exception)

    fun throwOnFailure(result: Any?) {
        if (result is Result<*>) result.getOrThrow()
    }
}
