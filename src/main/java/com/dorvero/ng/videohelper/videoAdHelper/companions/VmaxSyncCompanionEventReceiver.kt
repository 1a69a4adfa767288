/*
 * Shows a cached companion ad view inside a host container and fires the companion's creative-view
 * trackers once that view is visible enough. doShow swaps the cached view into the container,
 * sizing it from the companion's dp values, and attaches a one-shot global layout listener to the
 * view. doClose and any later doShow detach that listener before the view changes, so it does not
 * stay on an old view. The constructor's slot ids are added in init, and register() hands the
 * receiver to the companion registry.
 */
package com.dorvero.ng.videohelper.videoAdHelper.companions

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.RelativeLayout
import com.dorvero.ng.utilities.Utility
import com.dorvero.ng.utilities.VmaxLogger

class VmaxSyncCompanionEventReceiver(
        private val context: Context, private val adContainer: ViewGroup?,
        private val adSlotId: Array<String>
) : VmaxCompanionEventReceiver() {
    /**
     * adView is the view currently shown, and layoutListener is kept so it can be removed from
     * that same view's observer later.
     */
    private var adView: ViewGroup? = null
    private var layoutListener: ViewTreeObserver.OnGlobalLayoutListener? = null

    /**
     * This must run before adView is reassigned, because it removes the listener through the
     * current adView's observer. Clearing the field makes a second call do nothing.
     */
    private fun removeLayoutListener() {
        layoutListener?.let { adView?.viewTreeObserver?.removeOnGlobalLayoutListener(it) }
        layoutListener = null
    }


    override fun doShow(cache: VmaxCompanionCache?) {
        VmaxLogger.showDebugLog("VmaxSyncCompanionEventReceiver :: doShow() $companionCache")
        if (cache != null) {
            removeLayoutListener()
            adView = cache.getAdView()

            // A value of -1 (MATCH_PARENT in Android layout params) passes through unchanged. Any
            // other value is converted from dp to pixels.
            val width = if (companionCache!!.width == -1) -1 else Utility.convertDpToPixel(companionCache!!.width)
            val height = if (companionCache!!.height == -1) -1 else Utility.convertDpToPixel(companionCache!!.height)

            VmaxLogger.showDebugLog("VmaxSyncCompanionEventReceiver :: width $width")
            VmaxLogger.showErrorLog("VmaxSyncCompanionEventReceiver :: height $height")

            val layoutParams = RelativeLayout.LayoutParams(width, height)
            layoutParams.addRule(RelativeLayout.END_OF)
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT)

            // Clears whatever the container held before, so only this companion is shown.
            adContainer?.removeAllViews()

            adContainer?.visibility = View.VISIBLE

            // Fire the creative view trackers once the companion is at least half visible
            val listener = object : ViewTreeObserver.OnGlobalLayoutListener {
                // This runs on every layout pass until the view is VISIBLE and at least 50 percent
                // on screen. It then unregisters itself, so the trackers fire once per doShow.
                override fun onGlobalLayout() {
                    if (adView!!.visibility == View.VISIBLE && Utility.getVisiblePercent(adView) >= 50) {
                        adView!!.viewTreeObserver.removeOnGlobalLayoutListener(this)
                        VmaxLogger.showDebugLog("Vmax Companion rendered")
                        companionCache!!.notifyCreativeViewTrackers()
                    }
                }
            }
            layoutListener = listener
            adView!!.viewTreeObserver.addOnGlobalLayoutListener(listener)

            adContainer?.addView(adView, layoutParams)
        }
    }

    /**
     * Any exception from removing the listener or the view is swallowed, and the adSlotId argument
     * is not used.
     */
    override fun doClose(adSlotId: String?) {
        try {
            removeLayoutListener()
            adContainer?.removeView(adView)
        } catch (ignored: Exception) {}
    }

    override fun doPause() {}

    override fun doResume() {}

    override fun doUpdate(adSlotId: String?) {}

    fun register() {
        VmaxCompanionRegistry.getInstance()?.register(this)
    }

    /**
     * Registers the constructor's slot ids with the base receiver as soon as the object is built.
     */
    init {
        addSlotId(*adSlotId)
    }
}
