/*
 * Builds an ads-insertion request and hands it to an insertion processor. Callers add bumper ad
 * spaces and set the recurrence, break, autoload and retry options first.
 * processAdsInsertionRequest then loads the processor by reflection, wraps it in a handler given
 * to the process listener, and passes the player views and every setting in one model to the
 * processor. The model is built from the field values at that moment, so setters called afterwards
 * have no effect on that run. If the processor class cannot be loaded or any step throws, the
 * process listener gets an error instead.
 */
package com.dorvero.ng.request

import android.view.ViewGroup

import com.dorvero.adsinsertionhelper.VmaxAdsInsertionProcessor
import com.dorvero.ng.core.VmaxAdSpace
import com.dorvero.ng.enums.AdsRecurrence
import com.dorvero.ng.error.VmaxCoreError
import com.dorvero.ng.interfaces.IVmaxAdsInsertionProcessor
import com.dorvero.ng.interfaces.VmaxAdsInsertionListener
import com.dorvero.ng.interfaces.VmaxAdsInsertionProcessListener
import com.dorvero.ng.internal.VmaxAdsInsertionHandler
import com.dorvero.ng.model.VmaxAdsInsertionModel

/**
 * Extends VmaxRequest, so ad spaces added through addAdSpace become the main ad space list of the
 * insertion model.
 */
class VmaxAdsInsertionRequest : VmaxRequest() {
    //Private members
    private var bumperAdSpaceList: ArrayList<VmaxAdSpace>? = null
    private var adsRecurrence = AdsRecurrence.REPEAT
    private var minBreakDuration = 0
    private var maxBreakDuration = -1
    private var disableAdsOnBreakContinuation = false
    private var autoloadAfterDuration = 0
    private var maxDeficitRetries = 0
    private var vmaxAdsInsertionHandler: VmaxAdsInsertionHandler? = null
    private var adsInsertionProcessListener: VmaxAdsInsertionProcessListener? = null
    fun addBumperAdSpace(bumperAdSpace: VmaxAdSpace) {
        if (bumperAdSpaceList == null) {
            bumperAdSpaceList = ArrayList()
        }
        bumperAdSpaceList!!.add(bumperAdSpace)
    }

    /**
     * One-way switch, since no call here turns it back off.
     */
    fun disableAdsOnBreakContinuation() {
        disableAdsOnBreakContinuation = true
    }

    /**
     * Each call creates a new processor and replaces vmaxAdsInsertionHandler with a handler built
     * on it.
     */
    fun processAdsInsertionRequest(
        exoPlayerView: ViewGroup,
        exoPlayer: Any,
        adContainer: ViewGroup,
        position: Int,
        adsInsertionProcessListener: VmaxAdsInsertionProcessListener?,
        listener: VmaxAdsInsertionListener?
    ) {
        this.adsInsertionProcessListener = adsInsertionProcessListener
        try {
            // Reflection keeps the insertion helper module optional. If the class named by
            // CLASS_NAME is absent, Class.forName throws and the catch block reports error 1021.
            // newInstance needs a public no-argument constructor.
            val processor = Class.forName(CLASS_NAME).newInstance() as IVmaxAdsInsertionProcessor
            vmaxAdsInsertionHandler = VmaxAdsInsertionHandler(processor)
            // The listener gets the handler before processing starts, so if process later throws
            // it receives onSuccess and then onError.
            if (adsInsertionProcessListener != null) {
                adsInsertionProcessListener.onSuccess(vmaxAdsInsertionHandler!!)
            }


            // Null lists become empty, so the model never receives null for either list.
            bumperAdSpaceList = bumperAdSpaceList ?: ArrayList()
            var adSpaceList = vmaxAdSpaceList
            adSpaceList = adSpaceList ?: ArrayList()
            processor.process(
                VmaxAdsInsertionModel(
                    exoPlayerView,
                    exoPlayer,
                    adContainer,
                    position,
                    bumperAdSpaceList,
                    adSpaceList,
                    adsRecurrence,
                    minBreakDuration,
                    maxBreakDuration,
                    disableAdsOnBreakContinuation,
                    autoloadAfterDuration,
                    maxDeficitRetries,
                    listener
                )
            )
        } catch (e: Exception) {
            e.printStackTrace()
            val vmaxCoreError = VmaxCoreError(1021, "VmaxAdsInsertion module not present")
            if (adsInsertionProcessListener != null) {
                adsInsertionProcessListener.onError(vmaxCoreError)
            }
        }
    }

    fun setAdsRecurrence(adsRecurrence: AdsRecurrence) {
        this.adsRecurrence = adsRecurrence
    }

    fun setMinBreakDuration(minBreakDuration: Int) {
        this.minBreakDuration = minBreakDuration
    }

    fun setMaxBreakDuration(maxBreakDuration: Int) {
        this.maxBreakDuration = maxBreakDuration
    }

    fun setAutoloadAfter(autoloadAfterDuration: Int) {
        this.autoloadAfterDuration = autoloadAfterDuration
    }

    fun setMaxDeficitRetries(maxDeficitRetries: Int) {
        this.maxDeficitRetries = maxDeficitRetries
    }

    companion object {
        /**
         * Must equal the fully qualified name of the processor class; if that class is moved or
         * renamed, every call takes the error path.
         */
        const val CLASS_NAME =
            "com.dorvero.adsinsertionhelper.VmaxAdsInsertionProcessor"
    }
}
