package com.dorvero.ng.videohelper

/** The rewarded video ad; its activity tells it when the user leaves with back. */
class VmaxAdRewardedVideo {
    interface ActivityBackPressedListener {
        fun onActivityBackPressed()
    }
}
