/*
 * Keeps a header and every row scroll view of a PlayerStatsAdapter at the same horizontal offset,
 * and remembers the last x for later reads.
 */
package com.dalvatec.utils.viewutils

import android.widget.HorizontalScrollView
import com.dalvatec.feature.playerstats.ui.PlayerStatsAdapter

class HorizontalScroller {
  private var scrollX = 0

  fun getScrollX() = scrollX

  fun syncScrollPositions(
    headerHorizontalScrollView: HorizontalScrollView,
    groupAdapter: PlayerStatsAdapter,
    l: Int,
    t: Int
  ) {
    this.scrollX = l
    // A position with no scroll view returns null and is skipped.
    for (i in 0 until groupAdapter.itemCount) {
      groupAdapter.getScrollView(i)?.scrollTo(l, t)
    }
    headerHorizontalScrollView.scrollTo(l, t)
  }

}
