/*
 * Holds one Fibonacci back-off schedule for a set of ad request attributes: dampenAdRequest starts
 * a halt of currentDampeningValue minutes on the main looper. When the halt ends, the value steps
 * to the next Fibonacci number and the listener is told to retry. A call made during a halt is
 * ignored, so at most one delay is pending per object.
 */
package com.dorvero.ng.request.advisor

import android.os.Handler
import android.os.Looper
import com.dorvero.ng.utilities.VmaxLogger

class DampeningRequest(private val maxDampenSleepValue: Int = 13) {
    private var isRequestHalted = false
    private lateinit var reqAttributes: DampeningRequestAttribute
    val requestAttributes: DampeningRequestAttribute
        get() = reqAttributes
    private var requestListener: DampeningRequestListener? = null
    private var fibonacciNumbersInGivenRange: List<Int> = emptyList()
    var tagId: String = ""
    private var currentDampeningValue = 1

    init {
        fibonacciNumbersInGivenRange = generateFibonacciNumbers()
    }

    /**
     * With the default limit of 13 this yields [1, 2, 3, 5, 8, 13]. The value 1 appears once
     * because the loop adds first + second, starting from 0 and 1.
     */
    private fun generateFibonacciNumbers(): List<Int> {
        val tempdampeningNumbers: MutableList<Int> = mutableListOf()
        var first = 0
        var second = 1

        while (true) {
            val current = first + second

            if (current > maxDampenSleepValue)
                break

            tempdampeningNumbers.add(current)

            // Update values
            first = second
            second = current
        }
        VmaxLogger.showErrorLog("Fibonacci Numbers $tempdampeningNumbers")
        return tempdampeningNumbers
    }

    /**
     * It will return immediate higher value from given currentDampeningValue
     */
    private fun getNextFibonacciValue(): Int {
        return when {
            // At the top value the schedule stays there, so 13 repeats. Otherwise the first larger
            // value is taken; for example, 3 gives 5.
            currentDampeningValue == fibonacciNumbersInGivenRange[fibonacciNumbersInGivenRange.size - 1] -> currentDampeningValue
            else -> {
                for (value in fibonacciNumbersInGivenRange) {
                    if (currentDampeningValue < value) {
                        return value
                    }
                }
                return -1
            }
        }
    }

    private fun haltAdRequest() {

        // The delay is read before the value steps, so successive halts last 1, 2, 3, 5, 8, 13 and
        // then 13 minutes.
        Handler(Looper.getMainLooper()).postDelayed({
            isRequestHalted = false
            currentDampeningValue = getNextFibonacciValue()
            requestListener?.attemptAdRequest(this@DampeningRequest)
        }, currentDampeningValue * 60 * 1000L)
    }

    fun dampenAdRequest() {
        if (isRequestHalted) return

        isRequestHalted = true
        VmaxLogger.showErrorLog("Dampening adRequest for $currentDampeningValue minutes.")
        haltAdRequest()
    }

    fun releaseObject() {
        // The posted callback still runs and advances the value, but it no longer notifies anyone.
        requestListener = null
    }

    fun resetDampen() {
        currentDampeningValue = 1
    }

    fun setDampeningRequestListener(listener: DampeningRequestListener) {
        requestListener = listener
    }

    fun setRequestAttribute(reqAttributes: DampeningRequestAttribute) {
        this.reqAttributes = reqAttributes
    }
}
