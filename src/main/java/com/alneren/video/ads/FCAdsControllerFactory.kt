/*
 * Hands out ads controllers and sets up the VMAX ad SDK. create returns a new FCAdsController.
 * validateAccount and initializeVmax store the credentials in the shared companion accountInfo and
 * pass them, with the host Application held by FCVideoPlayerManager, to VMaxAdManager.
 * prefetchPreRollAds hands the VAST tag ids straight to VMaxAdManager.
 */
package com.alneren.video.ads

import android.util.Log
import com.alneren.video.FCVideoPlayerManager
import com.alneren.video.ads.vmax.VMaxAdManager
import com.alneren.video.ads.vmax.VmaxAccountInfo
import com.alneren.video.base.BaseFCAdsController
import com.alneren.video.base.BaseFCAdsControllerFactory
import com.dorvero.ng.core.VmaxManager
import com.dorvero.ng.error.VmaxError

class FCAdsControllerFactory : BaseFCAdsControllerFactory() {
    companion object {
        /**
         * Holds the credentials from the latest initializeVmax call, even when the SDK was not
         * initialised; it is null until the first call.
         */
        var accountInfo: VmaxAccountInfo? = null
            private set
    }

    override fun create(): BaseFCAdsController = FCAdsController()

    override fun validateAccount(accountId: String, appId: String, secretKey: String, keyId: String) {
        // Always uses the player layout and no application ID.
        initializeVmax(accountId, appId, secretKey, keyId, R.layout.videoPlayerLayout, null)
    }

    override fun prefetchPreRollAds(vastTagIds: List<String>) {
        VMaxAdManager.prefetchPreRollAds(vastTagIds)
    }

    override fun reset() {
        VMaxAdManager.doNothing()
    }

    fun initializeVmax(
        accountId: String,
        appId: String,
        secretKey: String,
        keyId: String,
        customLayoutId: Int,
        applicationID: String?,
    ) {
        val isHostApplicationAvailable = FCVideoPlayerManager.applicationRef?.get() != null
        // The secret key appears only as *** in the log text, while the other values are logged as
        // given.
        logMessage(
            Log.VERBOSE,
            "initializeVMAXSDK",
            "$accountId $appId *** $keyId $customLayoutId $applicationID isHostApplicationAvailable " + isHostApplicationAvailable,
        )
        accountInfo = VmaxAccountInfo(accountId, appId, secretKey, keyId, customLayoutId, applicationID)
        // When FCVideoPlayerManager.applicationRef holds no object, VMaxAdManager.initialise is not called and
        // nothing retries it.
        if (isHostApplicationAvailable) {
            VMaxAdManager.initialise(
                accountInfo!!,
                FCVideoPlayerManager.applicationRef!!.get()!!,
                FCVideoPlayerManager.getInstance().isLoggingEnabled,
                vmaxListener,
            )
        }
    }

    /**
     * Passed to VMaxAdManager.initialise; both callbacks are empty, so nothing here acts on the
     * initialisation result.
     */
    private val vmaxListener = object : VmaxManager.InitializationStatusListener {
        override fun onSuccess() {}
        override fun onFailure(error: VmaxError?) {}
    }

    /**
     * Tags every line with this class name and joins methodName and extraString with a space.
     */
    fun logMessage(logMessage: Int, methodName: String, extraString: String) {
        FCVideoPlayerManager.getInstance().logger.log(logMessage, "FCAdsControllerFactory", "$methodName $extraString")
    }
}
