/*
 * Forwards each collected value to the Controller held in delegate, ignores the second argument
 * and returns UnitValue.
 */
package app.coroutine

import control.Controller
import functions.BinaryFunction
import lang.UnitValue

/** Collector that hands each value of a flow to the [Controller] in [delegate]. */
class TaggedCollector(val kind: Int, val delegate: Any?) : BinaryFunction {
    override fun invoke(p1: Any?, p2: Any?): Any? {
        (delegate as Controller).update(p1)
        return UnitValue.VALUE
    }
}
