/*
 * Declares a two-argument call that returns any value; TaggedCollector implements it.
 */
package functions

/** A function of two arguments. */
interface BinaryFunction {
    fun invoke(p1: Any?, p2: Any?): Any?
}
