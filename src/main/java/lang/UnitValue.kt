/*
 * Exposes Kotlin's Unit as the value a finished lambda returns.
 */
package lang

/** Holds the value a finished lambda returns. */
object UnitValue {
    val VALUE = Unit
}
