/*
 * Gathers a video ad's playback flags and callback listeners into one settings object made through
 * a nested builder. The builder starts with every flag false and every listener null. Each of its
 * methods changes one field and returns the same builder, so calls can be chained. build() then
 * hands the current values to the private constructor.
 */
package com.dorvero.ng.videohelper.videoAdHelper.internal

import android.view.View
import com.dorvero.ng.interfaces.VmaxCarouselAd
import com.dorvero.ng.interfaces.VmaxEndCard
import com.dorvero.ng.interfaces.VmaxMediaAdEventListener
import com.dorvero.ng.interfaces.VmaxRewardListener
import com.dorvero.ng.interfaces.VmaxVideoAd
import com.dorvero.ng.videohelper.VideoResizeListener

/**
 * The private constructor means instances come only from Builder.build(). muteWhenStart and
 * vmaxRewardListener are var, so they can still be changed after building, while the other fields
 * stay fixed.
 */
class VmaxVideoAdSettings private constructor(
    val enableReplay: Boolean?,
    var muteWhenStart: Boolean?,
    val isInterstitialAd: Boolean,
    val disableImmediateVideoStart: Boolean,

    val disableViewability: Boolean?,
    var vmaxRewardListener: VmaxRewardListener?,
    val listener: VmaxMediaAdEventListener?,
    val adCompletionListener: VmaxCarouselAd.AdCompletionListener?,

    val videoResizeListener: VideoResizeListener?,
    val endCardListener: VmaxEndCard.VmaxEndCardListener?,
    val vmaxVideoRefreshListener: VmaxVideoAd.VmaxVideoRefreshListener?,
    val developerObstructionViewList: List<View>?

) {
    /**
     * Because this is a data class with var properties, equals and hashCode follow its current
     * values. copy() can make a variant of a builder that is already set up.
     */
    data class Builder(var enableReplay: Boolean? = false, var muteWhenStart: Boolean? = false,
                       var isInterstitialAd: Boolean = false, var disableImmediateVideoStart: Boolean = false,

                       var disableViewability: Boolean? = false, var vmaxRewardListener: VmaxRewardListener? = null,
                       var listener: VmaxMediaAdEventListener? = null, var adCompletionListener: VmaxCarouselAd.AdCompletionListener? = null,
                       var videoResizeListener: VideoResizeListener? = null,
                       var endCardListener: VmaxEndCard.VmaxEndCardListener? = null,
                       var vmaxVideoRefreshListener : VmaxVideoAd.VmaxVideoRefreshListener?=null,
                       var developerObstructionViewList: List<View>?=null

                       ) {
        /**
         * The flag methods only switch a flag on, so calling one twice is the same as calling it
         * once. To clear a flag, assign the property directly.
         */
        fun muteWhenStart() = apply {
            muteWhenStart = true
        }

        fun disableViewability() = apply { disableViewability = true }

        fun enableReplay() = apply {
            enableReplay = true
        }

        fun disableImmediateVideoStart() = apply {
            disableImmediateVideoStart = true
        }

        fun isInterstitialAd() = apply {
            isInterstitialAd = true
        }

        fun setEndCardListener(endCardListener: VmaxEndCard.VmaxEndCardListener?) = apply {
            this.endCardListener = endCardListener
        }

        fun setVmaxVideoRefreshListener(vmaxVideoRefreshListener: VmaxVideoAd.VmaxVideoRefreshListener?) = apply {
            this.vmaxVideoRefreshListener = vmaxVideoRefreshListener
        }

        /**
         * Unlike most setters here, this one and enableIncentivization take a non-null listener,
         * so they cannot clear it. Assigning the property directly still can.
         */
        fun setVideoResizeListener(videoResizeListener: VideoResizeListener) = apply {
            this.videoResizeListener = videoResizeListener
        }


        fun enableIncentivization(vmaxRewardListener: VmaxRewardListener) = apply {
            this.vmaxRewardListener = vmaxRewardListener
        }

        fun setObstructionViewList(developerObstructionViewList: List<View>?) = apply {
            this.developerObstructionViewList = developerObstructionViewList
        }


        fun setVideoCompletionListener(adCompletionListener: VmaxCarouselAd.AdCompletionListener?) = apply {
            this.adCompletionListener = adCompletionListener
        }


        fun setmediaEventListener(listener: VmaxMediaAdEventListener?) = apply {
            this.listener = listener
        }

        /**
         * Arguments are passed by position, so they must follow the constructor's parameter order.
         * Swapping two Boolean arguments would still compile. The builder can be reused, and each
         * call takes the field values it holds at that moment.
         */
        fun build() = VmaxVideoAdSettings(
            enableReplay, muteWhenStart, isInterstitialAd,
            disableImmediateVideoStart, disableViewability, vmaxRewardListener,
             listener, adCompletionListener, videoResizeListener, endCardListener, vmaxVideoRefreshListener
            ,developerObstructionViewList )
    }
}
