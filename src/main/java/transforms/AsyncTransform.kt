/*
 * Declares transform, which maps any input, even null, to a non-null value.
 */
package transforms

/** Transforms one value into another. */
interface AsyncTransform {
    fun transform(p0: Any?): Any
}
