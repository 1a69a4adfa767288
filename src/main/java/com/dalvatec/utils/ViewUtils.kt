/*
 * Converts dp to pixels. For example, 10 dp at 420 dpi is 10*420/160 = 26.25, which rounds to 26.
 */
package com.dalvatec.utils

import android.content.Context
import android.util.DisplayMetrics
import kotlin.math.roundToInt

fun dpToPx(dp: Int, context: Context) = (dp * (context.resources.displayMetrics.densityDpi.toFloat() / DisplayMetrics.DENSITY_DEFAULT)).roundToInt()
