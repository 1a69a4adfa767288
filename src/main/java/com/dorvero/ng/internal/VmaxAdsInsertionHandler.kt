package com.dorvero.ng.internal

import com.dorvero.ng.interfaces.IVmaxAdsInsertionProcessor

/** What the app holds of a running ads-insertion process: it can pause, resume or end it. */
class VmaxAdsInsertionHandler(private val processor: IVmaxAdsInsertionProcessor) {
    fun pause() = processor.pauseProcessing()

    fun resume() = processor.resumeProcessing()

    fun destroy() = processor.stopProcessing()
}
