/*
 * Declares the single update call that receives each collected value.
 */
package control

/** Receives each collected value. */
interface Controller {
    fun update(value: Any?)
}
