/*
 * A HorizontalScrollView that forwards each scroll change to one optional listener, which a caller
 * can use to keep other views in step.
 */
package com.dalvatec.utils.viewutils

import android.content.Context
import android.util.AttributeSet
import android.widget.HorizontalScrollView

class CustomHorizontalScrollView(context: Context, attributeSet: AttributeSet) :
  HorizontalScrollView(context, attributeSet) {

  interface OnScrollChangedListener {
    fun onScrollChanged(l: Int, t: Int, oldl: Int, oldt: Int)
  }

  private var listener: OnScrollChangedListener? = null

  override fun onScrollChanged(l: Int, t: Int, oldl: Int, oldt: Int) {
    // The listener is called before the base class handles the change.
    listener?.onScrollChanged(l, t, oldl, oldt)
    super.onScrollChanged(l, t, oldl, oldt)
  }

  fun setListener(onScrollChangedListener: OnScrollChangedListener) {
    listener = onScrollChangedListener
  }
}
