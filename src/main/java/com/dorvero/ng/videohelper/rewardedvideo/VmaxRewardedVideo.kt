/*
 * Keeps one shared, lazily created holder for the rewarded-video ad helper, a layout value and a
 * back-press listener.
 */
package com.dorvero.ng.videohelper.rewardedvideo

import com.dorvero.ng.interfaces.VmaxAdHelper
import com.dorvero.ng.videohelper.VmaxAdRewardedVideo

class VmaxRewardedVideo private constructor() {
    var vmaxVideoAdHelper: VmaxAdHelper? = null
    var outstreamVideoLayout: Int? = -1
    var activityBackPressedListener: VmaxAdRewardedVideo.ActivityBackPressedListener? = null

    /**
     * Restores helper and layout to their starting values, but leaves the back-press listener as
     * it was.
     */
    fun reset() {
        vmaxVideoAdHelper = null
        outstreamVideoLayout = -1
    }

    companion object {
        const val REWARDED_AD_BROADCAST_FILTER: String = "com.dorvero.REWARDED_AD_BROADCAST"

        /* Singleton Instance variable */
        private var singletonInstance: VmaxRewardedVideo? = null

        /**
         * The synchronized getter lets concurrent first calls create only one instance, and it
         * never returns null despite the nullable type.
         */
        @get:Synchronized
        internal val instance: VmaxRewardedVideo?
            get() {
                if (singletonInstance == null) singletonInstance = VmaxRewardedVideo()
                return singletonInstance
            }
    }
}
