/*
 * Keeps one process-wide instance that holds, per master ad, the receivers and the companion
 * caches prepared for them. Receivers are read from the registry when the response arrives, so a
 * receiver registered later misses that ad. On render the kept caches are shown. On failure they
 * are dropped without telling the receivers, while on close each receiver is also asked to close
 * its selected slot.
 */
package com.dorvero.ng.videohelper.videoAdHelper.companions

import android.content.Context
import com.dorvero.ng.interfaces.VmaxAd
import com.dorvero.ng.interfaces.VmaxCompanionEventListener
import com.dorvero.ng.utilities.VmaxLogger
import com.dorvero.ng.vasthelper.model.Companion as VastCompanion

/**
 * Follows the master (video) ad: when its companions arrive, each registered receiver whose slot id
 * matches a companion gets that companion cached; when the master renders, the ready caches are
 * shown; when it fails or closes, they are dropped and closed.
 */
class VmaxCompanionHandler private constructor() : IVmaxCompanionCacheShowHandler {
    private val caches = HashMap<VmaxAd, MutableList<Pair<VmaxCompanionEventReceiver, VmaxCompanionCache>>>()

    override fun onMasterRequested() {
        VmaxLogger.showDebugLog("VmaxCompanionHandler :: onMasterRequested()")
    }

    override fun onMasterResponseReceived(context: Context?, vmaxAd: VmaxAd?, companions: List<VastCompanion>?) {
        if (context == null || vmaxAd == null || companions.isNullOrEmpty()) return
        val list = mutableListOf<Pair<VmaxCompanionEventReceiver, VmaxCompanionCache>>()
        for (receiver in VmaxCompanionRegistry.getInstance()?.getReceivers().orEmpty()) {
            // Each receiver takes the first companion, in response order, whose slot id is among
            // its own; a receiver matching none is skipped. Two receivers sharing a slot id each
            // get their own cache of the same companion.
            val companion = companions.firstOrNull { it.adSlotID != null && receiver.adSlotIds?.contains(it.adSlotID) == true } ?: continue
            val cache = VmaxCompanionCache(context)
            cache.companion = companion
            receiver.selectedCompanionSlotId = companion.adSlotID
            receiver.companionCache = cache
            try {
                cache.cache(object : VmaxCompanionEventListener {
                    override fun onPrepared() {}
                    override fun onPrepareFailed() {}
                })
                // Only receivers whose cache call did not throw are kept, so only they are shown
                // on render and closed on close.
                list.add(Pair(receiver, cache))
            } catch (e: Exception) {
                VmaxLogger.showErrorLog("VmaxCompanionHandler :: companion for ${companion.adSlotID} not cached: $e")
            }
        }
        // A second response for the same ad replaces its earlier list.
        caches[vmaxAd] = list
    }

    override fun onMasterFailure(vmaxAd: VmaxAd?) {
        caches.remove(vmaxAd)
    }

    override fun onMasterRendered(vmaxAd: VmaxAd?) {
        caches[vmaxAd]?.forEach { (receiver, cache) -> receiver.doShow(cache) }
    }

    override fun onMasterClosed(vmaxAd: VmaxAd?) {
        caches.remove(vmaxAd)?.forEach { (receiver, _) -> receiver.doClose(receiver.selectedCompanionSlotId) }
    }

    companion object {
        private val instance = VmaxCompanionHandler()

        @JvmStatic
        fun getInstance(): VmaxCompanionHandler? = instance
    }
}
