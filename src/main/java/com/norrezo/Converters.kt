/*
 * Turns React Native prop maps into view prop objects and provides helpers that scale dp values by
 * screen density and reorder hex colors into Android's alpha-first form. Only keys present in the
 * map are copied, so absent keys keep the object's defaults. Array props are converted with
 * toArrayList and cast, so element types are not checked when parsing.
 */
package com.norrezo

import android.content.Context
import android.util.DisplayMetrics
import com.facebook.react.bridge.ReadableMap

object Converters {
    /**
     * Builds a SportyUIProp from the map, reading each known key only when it is present; map keys
     * land on differently named fields, such as backgroundColor to innerColor, border to
     * strokeWidth and borderBgColor to mainColor.
     */
    fun parseSportyUIProp(map: ReadableMap): SportyUIProp {
        val prop = SportyUIProp()
        if (map.hasKey("backgroundColor")) prop.innerColor =
            map.getString("backgroundColor")
        if (map.hasKey("backgroundGradient")) prop.innerColors =
            map.getArray("backgroundGradient")!!.toArrayList() as ArrayList<String>
        if (map.hasKey("backgroundGradientAngle")) prop.innerAngle =
            map.getDouble("backgroundGradientAngle")
        if (map.hasKey("border")) prop.strokeWidth = map.getDouble("border")
        if (map.hasKey("cornerRadius")) prop.cornerRadius = map.getDouble("cornerRadius")
        if (map.hasKey("borderBgColor")) prop.mainColor = map.getString("borderBgColor")
        if (map.hasKey("borderBgGradient")) prop.mainColors =
            map.getArray("borderBgGradient")!!.toArrayList() as ArrayList<String>
        if (map.hasKey("borderBgGradientAngle")) prop.mainAngle =
            map.getDouble("borderBgGradientAngle")
        // When cutRadius is missing, cornerRadii is explicitly set to four zeros rather than left
        // at its default.
        if (map.hasKey("cutRadius")) {
            prop.cornerRadii = map.getArray("cutRadius")!!.toArrayList() as ArrayList<Number>
        }else {
            prop.cornerRadii = arrayListOf(0.0, 0.0, 0.0, 0.0)
        }
        return prop
    }

    /**
     * Keys missing from the map keep the CutViewProps defaults: null colors, empty lists, four zero
     * cuts and zero numbers.
     */
    fun parseCutViewProps(map: ReadableMap): CutViewProps {
        val prop = CutViewProps()

        if (map.hasKey("backgroundColor")) {
            prop.backgroundColor = map.getString("backgroundColor")
        }
        if (map.hasKey("backgroundGradient")) {
            prop.backgroundGradient = map.getArray("backgroundGradient")!!.toArrayList() as ArrayList<Any>
        }
        if (map.hasKey("backgroundGradientAngle")) {
            prop.backgroundGradientAngle = map.getDouble("backgroundGradientAngle")
        }
        if (map.hasKey("border")) {
            prop.border = map.getDouble("border")
        }
        if (map.hasKey("cut")) {
            prop.cut = map.getArray("cut")!!.toArrayList() as ArrayList<Any>
        }
        if (map.hasKey("borderBgColor")) {
            prop.borderBgColor = map.getString("borderBgColor")
        }
        if (map.hasKey("borderBgGradient")) {
            prop.borderBgGradient = map.getArray("borderBgGradient")!!.toArrayList() as ArrayList<Any>
        }
        if (map.hasKey("borderBgGradientAngle")) {
            prop.borderBgGradientAngle = map.getDouble("borderBgGradientAngle")
        }

      return prop
    }

    /**
     * Scales dp by densityDpi over the 160 dpi baseline; for example, 2 dp on a 480 dpi screen
     * gives 2 * (480 / 160) = 6 px.
     */
    fun dpToPx(dp: Float, context: Context): Float {
        val densityDpi = context.resources.displayMetrics.densityDpi.toFloat()
        return dp * (densityDpi / DisplayMetrics.DENSITY_DEFAULT)
    }

    /**
     * Hex Color Converter
     * Input:  #RRGGBBAA
     * Android: #AARRGGBB
     */
    fun toHexColors(codes: List<String>): List<String> {
        val androidColors = mutableListOf<String>()

        for (color in codes) {
            if (color.length == 9 && color.startsWith("#")) {
                val red = color.substring(1, 3)
                val green = color.substring(3, 5)
                val blue = color.substring(5, 7)
                val alpha = color.substring(7, 9)

                val convertedColor = "#$alpha$red$green$blue"
                androidColors.add(convertedColor)

            } else if (color.length == 7 && color.startsWith("#")) {

                androidColors.add(color)

            } else {

                androidColors.add("#00000000")

            }
        }

        return androidColors
    }
}
