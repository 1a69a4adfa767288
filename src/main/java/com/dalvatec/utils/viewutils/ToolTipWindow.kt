/*
 * Shows a tooltip popup centred horizontally on an anchor view, with its top at the anchor's
 * vertical midpoint.
 */
package com.dalvatec.utils.viewutils

import android.graphics.Rect
import android.graphics.drawable.BitmapDrawable
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow

// PopupWindow to make ToolTip like UI
class ToolTipWindow(toolTipView: View) {

  private val popupWindow = PopupWindow(
    toolTipView,
    ViewGroup.LayoutParams.WRAP_CONTENT,
    ViewGroup.LayoutParams.WRAP_CONTENT
  )

  private val contentView = toolTipView

  fun showAtAnchor(anchor: View) {
    popupWindow.isOutsideTouchable = true
    popupWindow.isTouchable = true
    popupWindow.isFocusable = true
    // The background drawable is set along with the touch flags so that taps outside the popup
    // dismiss it.
    popupWindow.setBackgroundDrawable(BitmapDrawable())

    var location = IntArray(2)
    anchor.getLocationOnScreen(location)

    var anchorRect = Rect(
      location[0], location[1], location[0] + anchor.width,
      location[1] + anchor.height
    )

    // The view is measured with UNSPECIFIED to get its natural width before the popup is shown.
    contentView.measure(
      View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
      View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
    )
    val popupWidth: Int = contentView.measuredWidth

    // For an anchor at x 100 with width 200, centerX is 200, so an 80-wide popup starts at x 160.
    val x = anchorRect.centerX() - popupWidth / 2
    // For an anchor at top 300 with height 40, y is 340 - 20 = 320, so the popup overlaps the
    // anchor's lower half.
    val y = anchorRect.bottom - anchorRect.height() / 2

    popupWindow.showAtLocation(
      anchor,
      Gravity.NO_GRAVITY,
      x,
      y
    )
  }
}
