/*
 * View helpers. One widens the touch target of a view through its parent's TouchDelegate. The
 * other forces a view group and its direct children to be re-measured and laid out at their
 * current sizes.
 */
package com.dalvatec.utils

import android.content.res.Resources
import android.graphics.Rect
import android.util.TypedValue
import android.view.TouchDelegate
import android.view.View
import android.view.ViewGroup

fun View.expandTouchArea(touchDpIncrease: Float) {
    val additionalTouchPxEachSide = (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, touchDpIncrease, Resources.getSystem().displayMetrics)).toInt()
    var parentView = this.parent as View
    // Posting waits until after layout, so getHitRect sees real bounds. The parent must exist and
    // be a View, or the cast fails.
    parentView.post {
        applyTouchDelegate(this, additionalTouchPxEachSide, parentView)
    }
}

private fun applyTouchDelegate(childView: View, expandSize: Int, parentView: View) {
    val viewRect = Rect()
    childView.getHitRect(viewRect)
    viewRect.top -= expandSize
    viewRect.left -= expandSize
    viewRect.bottom += expandSize
    viewRect.right += expandSize
    // A parent keeps only one TouchDelegate, so expanding a second child of the same parent
    // replaces the first.
    parentView.touchDelegate = TouchDelegate(viewRect, childView)
}

fun ViewGroup.remeasureAndLayout(){
    this.measure(View.MeasureSpec.makeMeasureSpec(this.width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(this.height, View.MeasureSpec.EXACTLY))
    this.requestLayout()
    for (i in 0 until this.childCount) {
        val child = this.getChildAt(i)
        child.measure(View.MeasureSpec.makeMeasureSpec(child.measuredWidth, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(child.measuredHeight, View.MeasureSpec.EXACTLY))
        child.layout(child.left, child.top, child.left + child.measuredWidth, child.top + child.measuredHeight)
    }
}
