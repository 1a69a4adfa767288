/*
 * Holds parsed cut-view styling, with each field starting at the value used when its key is
 * absent; cut starts as four zero offsets.
 */
package com.norrezo

class CutViewProps {
    var backgroundColor: String? = null
    var backgroundGradient: ArrayList<Any> = arrayListOf()
    var backgroundGradientAngle: Double = 0.0
    var border: Number = 0.0
    var cut: ArrayList<Any> = arrayListOf(0.0, 0.0, 0.0, 0.0)

    var borderBgColor: String? = null
    var borderBgGradient: ArrayList<Any> = arrayListOf()
    var borderBgGradientAngle: Number = 0.0
}
