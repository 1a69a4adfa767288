/*
 * Holds the style values SportyShapeView reads; angles are in degrees, and strokeWidth,
 * cornerRadius and cornerRadii are treated as dp.
 */
package com.norrezo

class SportyUIProp {
    private val defaultNumber: Number = 0.0
    var innerColor: String? = null
    var innerColors = ArrayList<String>()
    var innerAngle: Double = 0.0 // in degrees
    var mainColor: String? = null
    var mainColors: java.util.ArrayList<String> = ArrayList()
    var mainAngle: Number = 0.0 // in degrees
    var strokeWidth: Number = defaultNumber
    var cornerRadius: Number = defaultNumber
    var cornerRadii: ArrayList<Number> = ArrayList<Number>()
}
