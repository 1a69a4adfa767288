/*
 * Video ad contract that takes a media event listener, an optional load timeout and an outstream
 * layout, plus a nested refresh-enabling callback.
 */
package com.dorvero.ng.interfaces

interface VmaxVideoAd {
    fun setMediaAdEventListener(vmaxVideoAdListener: VmaxMediaAdEventListener?)

    // Optional; the default implementation ignores the timeout
    fun setMediaLoadTimeout(mediaLoadTimeout: Int?) {}

    fun setOutStreamVideoAdElementCustomLayout(adElementCustomLayout: Int)

    interface VmaxVideoRefreshListener {
        fun enableRefresh()
    }
}
