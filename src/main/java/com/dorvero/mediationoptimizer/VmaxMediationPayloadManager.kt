/*
 * Keeps a pool of pre-loaded ads for one mediation payload, each one built by reflection from a
 * supplied class and prepared from the payload markup on an IO coroutine. Call setParentConfigs
 * before prepare so that prepare can resolve the no-fill settings across payload, signature and
 * main configs. prepare then creates a DampeningRequest that calls back into this object and
 * starts allocatedCount cache attempts. Successful loads go into cachedAdList. Failures count down
 * noFillDampenCount and either retry after a random delay or trigger dampening, after which
 * attemptAdRequest refills the pool. getVmaxAd hands out the oldest cached ad and starts a
 * replacement, and destroy cancels pending jobs and drops the cache.
 */
package com.dorvero.mediationoptimizer

import android.os.Handler
import com.dorvero.mediationoptimizer.swagger.client.models.ExtConfig
import com.dorvero.mediationoptimizer.swagger.client.models.MainConfig
import com.dorvero.mediationoptimizer.swagger.client.models.MediationPayloadObj
import com.dorvero.ng.core.VmaxManager
import com.dorvero.ng.enums.CacheMode
import com.dorvero.ng.error.VmaxError
import com.dorvero.ng.interfaces.VmaxAd
import com.dorvero.ng.model.VmaxAdInfo
import com.dorvero.ng.request.advisor.DampeningRequest
import com.dorvero.ng.request.advisor.DampeningRequestListener
import com.dorvero.ng.utilities.VmaxLogger.Companion.showDebugLog
import com.dorvero.ng.utilities.VmaxLogger.Companion.showErrorLog
import java.lang.reflect.Constructor
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlin.random.Random
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class VmaxMediationPayloadManager : DampeningRequestListener {

    /**
     * Retry delay bounds in milliseconds, resolved by finalizeConfigParams; -1 in either bound
     * disables no-fill retries.
     */
    private var sleepMin: Int? = 0
    private var sleepMax: Int? = 0
    private val className: Class<*>
    private val signature: String
    internal val vmoId: String
    internal val mediationPayloadObj: MediationPayloadObj
    private var mainConfig: MainConfig? = null
    private var payloadConfigObj: ExtConfig? = null
    private var signatureConfig: ExtConfig? = null
    /**
     * noFillDampenAfter is the reset value, and noFillDampenCount is how many further no-fills are
     * allowed before dampening starts.
     */
    private var noFillDampenAfter : Int = 0
    internal var noFillDampenCount : Int = 0
    private var nofillDampenSleepMax : Int = 0
    /**
     * Set to null by destroy, so the safe calls on it stop later loads from adding ads.
     */
    internal var cachedAdList : CopyOnWriteArrayList<VmaxAd>? = CopyOnWriteArrayList()
    /**
     * Cache jobs still running, kept so destroy can cancel them; every access is inside
     * synchronized(coroutines).
     */
    private val coroutines = ArrayList<Job>()
    private var isAppActive = true
    /**
     * Uncaught exceptions from cache jobs, such as a failing reflective constructor, are printed
     * and logged here instead of being rethrown.
     */
    private val coroutineScope = CoroutineScope(
        Dispatchers.IO + object : AbstractCoroutineContextElement(CoroutineExceptionHandler),
            CoroutineExceptionHandler {
            override fun handleException(context: CoroutineContext, exception: Throwable) {
                exception.printStackTrace()
                showDebugLog("vmax_mcs_debug_logs","Coroutine exception occurred :: ${exception}")
            }
        }
    )
    internal var dampeningRequest : DampeningRequest? = null

    constructor(
        signature: String,
        vmoId: String,
        mediationPayloadObj: MediationPayloadObj,
        className: Class<*>
    ) {
        this.signature = signature
        this.vmoId = vmoId
        this.mediationPayloadObj = mediationPayloadObj
        this.className = className
    }

    /**
     * Does nothing once destroy has cleared isAppActive; otherwise starts one asynchronous load
     * that ends in the listener below.
     */
    internal fun cacheVmaxAd() {
        if(isAppActive) {
            val cacheJob = coroutineScope.launch(Dispatchers.IO) {
                val vmaxAd = createVmaxAdForSignature()
                showDebugLog("vmax_mcs_debug_logs", "preparing signature for vmaxAd :: ${vmaxAd}")
                val vmaxAdInfo = VmaxAdInfo(mediationPayloadObj.adm)
                vmaxAdInfo.cacheMode = CacheMode.MARKUP_CACHING
                vmaxAd.prepare(
                    VmaxManager.getInstance()!!.applicationContext,
                    vmaxAdInfo,
                    object : VmaxAd.VmaxAdListener {
                        override fun onClicked(vmaxAd: VmaxAd?) {
                        }

                        override fun onClose(vmaxAd: VmaxAd?) {
                        }

                        override fun onLoadFailure(vmaxAd: VmaxAd?, vmaxError: VmaxError?) {
                            showDebugLog(
                                "vmax_mcs_debug_logs",
                                "onLoadFailure() for VmaxAd :: ${vmaxAd} for vmoId: ${vmoId}"
                            )
                            // With the default noFillDampenAfter of 2, the first no-fill leaves 1
                            // and schedules a retry, and the second reaches 0 and dampens.
                            noFillDampenCount = noFillDampenCount - 1
                            if (noFillDampenCount <= 0) {
                                // Too many no-fills in a row: back off until the dampening request retries
                                dampeningRequest?.dampenAdRequest()
                            } else {
                                // Retries only when both bounds are configured and min < max. For
                                // example, 100 and 500 give a delay from 100 to 499 ms, since
                                // nextInt excludes its upper bound; equal bounds give no retry.
                                if (sleepMin!! != -1 && sleepMax!! != -1) {
                                    if (sleepMin!! < sleepMax!!) {
                                        var randomMillis: Int =
                                            Random.nextInt(sleepMin!!, sleepMax!!)
                                        showDebugLog(
                                            "vmax_mcs_debug_logs",
                                            "attempting cache for VmaxAd :: ${vmaxAd} after ${randomMillis} millis"
                                        );
                                        // The no-argument Handler binds to the calling thread's
                                        // Looper, so the retry runs on the thread that delivered
                                        // this callback.
                                        val handler = Handler();
                                        handler.postDelayed({ cacheVmaxAd() }, randomMillis.toLong())
                                    }
                                }
                            }
                        }

                        override fun onLoadSuccess(vmaxAd: VmaxAd?) {
                            showDebugLog(
                                "vmax_mcs_debug_logs",
                                "onLoadSuccess() for VmaxAd :: ${vmaxAd} for vmoId: ${vmoId}"
                            )
                            cachedAdList?.add(vmaxAd!!)
                            // Equality is used, so resetDampen fires only when the pool reaches
                            // exactly allocatedCount.
                            if (cachedAdList?.size == mediationPayloadObj.allocatedCount) {
                                dampeningRequest?.resetDampen();
                            }
                        }

                        override fun onRenderFailure(vmaxAd: VmaxAd?, vmaxError: VmaxError?) {
                        }

                        override fun onRenderSuccess(vmaxAd: VmaxAd?) {
                        }

                        override fun onAdResumed(vmaxAd: VmaxAd) {

                        }

                        override fun onAdPaused(vmaxAd: VmaxAd) {

                        }
                    })
            }
            // The job is kept until it finishes so that destroy can cancel it.
            synchronized(coroutines) { coroutines.add(cacheJob) }
            // Removes the job once it finishes or is cancelled, so the list holds only jobs still
            // pending.
            cacheJob.invokeOnCompletion { synchronized(coroutines) { coroutines.remove(cacheJob) } }
        }
    }

    private fun createDampeningRequest() {
        dampeningRequest = DampeningRequest(nofillDampenSleepMax);
        dampeningRequest!!.setDampeningRequestListener(this)
    }

    /**
     * The class needs a public no-argument constructor and must implement VmaxAd; otherwise the
     * exception surfaces in the coroutine handler.
     */
    private fun createVmaxAdForSignature(): VmaxAd {
        var classConstructor: Constructor<*> = className.getConstructor()
        return classConstructor.newInstance() as VmaxAd
    }

    /**
     * Each value takes the first non-null of payload, signature and main config, then a default.
     * For example, a null payload nofill_sleep_min and a signature value of 200 give 200.
     */
    private fun finalizeConfigParams() {
        sleepMin =
            payloadConfigObj?.nofill_sleep_min ?: signatureConfig?.nofill_sleep_min ?: mainConfig?.nofill_sleep_min ?: -1
        sleepMax =
            payloadConfigObj?.nofill_sleep_max ?: signatureConfig?.nofill_sleep_max ?: mainConfig?.nofill_sleep_max ?: -1
        noFillDampenAfter = payloadConfigObj?.nofill_dampen_after ?: signatureConfig?.nofill_dampen_after ?: mainConfig?.nofill_dampen_after ?: 2
        // Restarts the no-fill countdown from the resolved threshold.
        noFillDampenCount = noFillDampenAfter
        nofillDampenSleepMax = payloadConfigObj?.nofill_dampen_sleep_max ?: signatureConfig?.nofill_dampen_sleep_max ?: mainConfig?.nofill_dampen_sleep_max ?: 13
    }

    /**
     * Called back by the DampeningRequest when it allows loading again; it resets the countdown
     * and refills the whole allocation.
     */
    override fun attemptAdRequest(dampeningRequest: DampeningRequest) {
        showDebugLog("vmax_mcs_debug_logs","Re-Attempting Network Ad Request")
        noFillDampenCount = noFillDampenAfter
        // Runs allocatedCount times; a count of zero or less gives an empty range and no requests.
        for (x in 0..(mediationPayloadObj.allocatedCount- 1)) {
            cacheVmaxAd()
        }
    }

    //API Section
    fun getVmaxAd(): VmaxAd? {
        // Returns null when the cache is empty or destroyed.
        var vmaxAd:VmaxAd? = null
        if(cachedAdList != null && !cachedAdList.isNullOrEmpty()) {
            // The replacement load is asynchronous, so removeAt below still takes an ad that is
            // already cached, the oldest one.
            cacheVmaxAd()
            showDebugLog("vmax_mcs_debug_logs","Consuming VmaxAd from cache")
            vmaxAd = cachedAdList?.removeAt(0)
        }
        return vmaxAd
    }

    /**
     * Configs from setParentConfigs must already be set here, or only the payload config and
     * built-in defaults apply.
     */
    fun prepare() {
        showDebugLog("vmax_mcs_debug_logs","prepare called for payload with vmo_id :: ${vmoId}")
        payloadConfigObj = mediationPayloadObj.config
        finalizeConfigParams()
        createDampeningRequest()
        for (x in 0..(mediationPayloadObj.allocatedCount- 1)) {
            cacheVmaxAd()
        }
    }

    fun setParentConfigs(mainConfig: MainConfig?,signatureConfig: ExtConfig?) {
        this.mainConfig = mainConfig
        this.signatureConfig = signatureConfig
    }

    fun destroy() {
        // Cleared first so that cacheVmaxAd calls from retries or refills start no new jobs.
        isAppActive = false
        if(!coroutines.isNullOrEmpty()) {
            try {
                // Iterates over a snapshot taken under the lock, because completion handlers
                // remove jobs from the list while it is being cancelled.
                for (job in synchronized(coroutines) { ArrayList(coroutines) }) {
                    job.cancel()
                }
            } catch (exception: Exception) {
                showErrorLog("vmax_mcs_debug_logs","Exception while canceling coroutine jobs")
            }
        }
        cachedAdList?.clear()
        cachedAdList = null;
    }
}
