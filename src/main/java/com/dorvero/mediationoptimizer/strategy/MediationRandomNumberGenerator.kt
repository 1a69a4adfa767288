/*
 * Picks results at random in proportion to their weights. add stacks each weight onto a running
 * total and stores the result under that cumulative key in a sorted map. next draws from 1 to
 * total and returns the entry with the smallest key not below the draw. With add(3, A) then add(2,
 * B), the keys are 3 and 5, so draws 1–3 give A and 4–5 give B.
 */
package com.dorvero.mediationoptimizer.strategy

import com.dorvero.ng.utilities.VmaxLogger
import java.util.TreeMap
import kotlin.random.Random

class MediationRandomNumberGenerator<E> {
    private val map = TreeMap<Int, E>()
    private var total = 0

    fun add(weight: Int, result: E): MediationRandomNumberGenerator<E> {
        // Non-positive weights are skipped, which keeps keys strictly increasing.
        if (weight <= 0) return this
        total += weight
        map[total] = result
        return this
    }

    fun isNotEmpty(): Boolean {
        return map.isNotEmpty()
    }

    fun next(): E? {
        return if (total > 1) {
            // Upper bound is exclusive, so total + 1 keeps the last entry's full weight
            val value = Random.nextInt(1, total + 1)
            VmaxLogger.showDebugLog("vmax_mcs_debug_logs", "Random number generated is :: $value")
            if (map.containsKey(value)) {
                map[value]
            } else {
                map.higherEntry(value)!!.value
            }
        } else {
            // A total of 1 means the only key is 1; an empty map gives null.
            map[1]
        }
    }

    fun printMap(){
        VmaxLogger.showDebugLog("vmax_mcs_debug_logs", "Lookup map is : $map")
    }

    fun reset() {
        map.clear()
        total = 0
    }
}
