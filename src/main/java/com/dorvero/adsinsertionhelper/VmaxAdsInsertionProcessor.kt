/*
 * Runs ad insertion for a stream played by an ExoPlayer: it puts bumper and regular ad spaces into
 * one indexed list, preloads them, and uses SCTE-35 cue events to start and end ad breaks.
 * process() wires everything up and sends one batched request for every ad space that is not yet
 * ready. Per-index event listeners count the replies and pick the first ready ad space, which a
 * cue-out then shows in the ad container in place of the content view. During a break each
 * impression moves readyIndex on to the next ready space; once that batch is used up, REPEAT
 * recurrence requests regular spaces one at a time in rotation. Cue-in, the maximum-duration timer
 * or an abort-listed error end the break through showContent(), which resets the per-break state
 * and starts preloading again.
 */
package com.dorvero.adsinsertionhelper

import android.view.View
import android.view.ViewGroup
import androidx.media3.exoplayer.ExoPlayer
import com.dorvero.ng.core.VmaxAdSpace
import com.dorvero.ng.core.VmaxAdSpace.VmaxAdSpaceState
import com.dorvero.ng.core.VmaxManager
import com.dorvero.ng.core.VmaxReward
import com.dorvero.ng.enums.AdsRecurrence
import com.dorvero.ng.enums.CacheMode
import com.dorvero.ng.error.VmaxError
import com.dorvero.ng.interfaces.IVmaxAdsInsertionProcessor
import com.dorvero.ng.interfaces.VmaxAdEventListener
import com.dorvero.ng.interfaces.VmaxAdsInsertionListener
import com.dorvero.ng.interfaces.VmaxLowMemoryListener
import com.dorvero.ng.internal.memory.VmaxMemoryMonitor
import com.dorvero.ng.model.VmaxAdsInsertionModel
import com.dorvero.ng.utilities.VmaxLogger

/**
 * Implements the processor interface and also listens for low-memory events, which stop all
 * processing. Its state is plain mutable fields changed from player, timer and ad callbacks, so
 * the order in which those callbacks arrive decides the outcome.
 */
internal class VmaxAdsInsertionProcessor :
    IVmaxAdsInsertionProcessor,
    VmaxLowMemoryListener {
    /**
     * The view that holds the content player; showAd() and showContent() toggle its visibility
     * against adContainer.
     */
    private var contentPlayerView: ViewGroup? = null
    /**
     * Source of SCTE-35 cues; attachScteListener() wraps it in a VmaxLibrary.
     */
    private var exoPlayer: ExoPlayer? = null
    /**
     * Ads are rendered here; showAd() clears it before each render.
     */
    private var adContainer: ViewGroup? = null
    private var customLayoutId: Int = -1

    private var vmaxAdsInsertionListener: VmaxAdsInsertionListener? = null

    /**
     * Bumper spaces come first in processingAdSpaceList, so their count becomes newStartIndex.
     */
    private var bumperAdSpaceList: ArrayList<VmaxAdSpace>? = null
    private var regularAdSpaceList: ArrayList<VmaxAdSpace>? = null

    /**
     * Bumpers followed by regulars. Each ad space's listener captures its position in this list,
     * so the list must not be reordered after process() has attached listeners.
     */
    internal var processingAdSpaceList: ArrayList<VmaxAdSpace> = arrayListOf()

    /**
     * Number of ad spaces included in the last batched request. Replies are counted against it in
     * adSpaceResponseCount to tell when the batch is finished.
     */
    internal var spcCallSize: Int = 0

    /**
     * Indices of regular spaces that failed during the one-by-one REPEAT phase.
     * cacheSingleAdSpace() skips these, and a later onAdReady for that index clears the entry.
     */
    internal var noFillAdspaceIndexSet: HashSet<Int> = HashSet()

    private var vmaxLibrary: VmaxLibrary? = null
    private var scteListener: VmaxSCTE35Listener? = null
    private var vmaxMaximumBreakDurationTimer: VmaxBreakUtilTimer? = null

    /**
     * True from the moment a cue-out shows the first ad until showContent(). While it is set,
     * pauseProcessing() leaves the VmaxLibrary running.
     */
    internal var isBreakInProgress: Boolean = false
    /**
     * Sticky abort flag, set by stopProcessing() or an abort-listed error code. Once set, new
     * breaks are refused and showContent() no longer re-caches.
     */
    internal var isAbortAllBreak: Boolean = false
    /**
     * Set when a cue-out arrives before any ad is ready. onAllAdSpaceCacheProcessed() then replays
     * the cue-out using currentBreakDuration.
     */
    private var startBreakWhenReady: Boolean = false

    private var currentBreakDuration: Long = -1
    internal var adSpaceResponseCount: Int = 0

    /**
     * Becomes true once readyIndex can no longer move forward through the batched results. From
     * then on, REPEAT recurrence switches to caching single spaces.
     */
    internal var isSpcAdIterationCompleted: Boolean = false
    private var autoloadAfterTimer: VmaxBreakUtilTimer? = null
    /**
     * Delay in seconds before the first batched request; 0 or less sends the request at once.
     */
    private var autoloadAfterDuration = 0

    internal var recurrence: AdsRecurrence = AdsRecurrence.REPEAT
    private var minBreakDuration: Int = 0
    /**
     * Break cap in seconds; -1 means no cap. process() rejects 0 and any other negative value.
     */
    private var maxBreakDuration: Int = -1
    /**
     * Regular space currently targeted by single-space caching; -1 means rotation starts at
     * newStartIndex.
     */
    internal var cacheIndex: Int = -1
    /**
     * Index of the ad space that last reported an impression; -1 between breaks.
     */
    internal var showIndex: Int = -1
    /**
     * First regular index, equal to the number of bumpers. Single-space caching never goes below
     * it, so bumpers are only requested in the batch.
     */
    private var newStartIndex: Int = -1
    /**
     * Ad space to show next. It is set to the first ready space after a batch and moved forward on
     * impressions and errors.
     */
    internal var readyIndex: Int = -1

    internal var performLookupInSpcAds = true
    internal var isAllMediaPreparationAttempted = false
    internal var processingState = ProcessingState.IN_PROGRESS
    private var disableAdsOnBreakContinuation = false

    private var maxDeficitRetries = 0
    /**
     * Maps a regular index to how many single-space requests it has had. cacheSingleAdSpace()
     * compares the count with maxDeficitRetries to retry the same space before moving on.
     */
    internal val deficitAttemptMap = HashMap<Int, Int>()

    /**
     * An onAdError whose code appears in this list sets isAbortAllBreak for good.
     */
    internal val exoPlayerErrorCodes = arrayListOf(
        3001, 3002,
        3003, 3004,
        4001, 4002,
        4003, 4004,
        4005, 5001,
        5002
    )

    /**
     * Takes all configuration from the model, then validates it. The processing list is built
     * before the checks, so it is filled even when a check returns early. Only a valid setup
     * registers for memory events, attaches the cue listener and starts caching.
     */
    override fun process(vmaxAdsInsertionModel: VmaxAdsInsertionModel) {
        VmaxLogger.showDebugLog("process_called_")
        this.contentPlayerView = vmaxAdsInsertionModel.contentPlayerView
        this.exoPlayer = vmaxAdsInsertionModel.exoPlayer as ExoPlayer
        this.adContainer = vmaxAdsInsertionModel.adContainer
        this.customLayoutId = vmaxAdsInsertionModel.customLayoutId

        this.bumperAdSpaceList = vmaxAdsInsertionModel.bumperAdSpaceList as ArrayList<VmaxAdSpace>
        this.regularAdSpaceList = vmaxAdsInsertionModel.adspaceList as ArrayList<VmaxAdSpace>
        this.recurrence = vmaxAdsInsertionModel.recurrence
        this.minBreakDuration = vmaxAdsInsertionModel.minBreakDuration
        this.maxBreakDuration = vmaxAdsInsertionModel.maxBreakDuration
        this.autoloadAfterDuration = vmaxAdsInsertionModel.autoloadAfterDuration
        this.disableAdsOnBreakContinuation = vmaxAdsInsertionModel.disableAdsOnBreakContinuation

        this.maxDeficitRetries = vmaxAdsInsertionModel.maxDeficitRetries

        this.vmaxAdsInsertionListener = vmaxAdsInsertionModel.vmaxAdsInsertionListener

        createProcessingList()

        if (this.regularAdSpaceList!!.isEmpty()) {
            VmaxLogger.showErrorLog("Ads Insertion Process not started. No Regular VmaxAdSpace object is passed. Please pass at least one VmaxAdSpace object using addAdSpace() method.")
            return
        }

        if (minBreakDuration < 0) {
            VmaxLogger.showErrorLog("Ads Insertion Process not started. Minimum break duration should be greater than 0.")
            return
        }

        // -1 is the only non-positive value accepted, meaning no maximum break length. For
        // example, 0 or -5 stop the process here.
        if (maxBreakDuration <= 0 && maxBreakDuration != -1) {
            VmaxLogger.showErrorLog("Ads Insertion Process not started. Maximum allowed break duration should be greater than 0.")
            return
        }

        VmaxLogger.showDebugLog("Ads Insertion Process started.")
        VmaxMemoryMonitor.getInstance()!!.registerForLowMemoryEvent(this)
        attachScteListener()
        // For example, 2 bumpers make regular spaces start at index 2 of processingAdSpaceList.
        this.newStartIndex = if (this.bumperAdSpaceList != null && !this.bumperAdSpaceList!!.isEmpty()) {
            (vmaxAdsInsertionModel.bumperAdSpaceList as ArrayList<VmaxAdSpace>).size
        } else {
            0
        }

        var index = 0
        // Post-increment gives listeners indices 0, 1, 2… in list order, so the index a listener
        // reports matches the ad space's position.
        processingAdSpaceList.forEach { vmaxAdSpace ->
            vmaxAdSpace.disableDampening()
            vmaxAdSpace.addAdEventListener(createAdEventListeners(index++))
        }
        cacheAllAdSpaces()
    }

    private fun isNoFillForBreak() = true

    /**
     * Pausing first stops the timers and the current ad. Cleanup then closes every ad space and
     * drops the cue listener. Exceptions during teardown are swallowed.
     */
    override fun stopProcessing() {
        isAbortAllBreak = true
        if (processingState != ProcessingState.PAUSED) {
            pauseProcessing()
        }
        try {
            if (scteListener != null) {
                vmaxLibrary?.removeSCTE35Listener(scteListener!!)
            }
            doCleanup()
            VmaxLogger.showDebugLog(
                "Ads Insertion Process Stopped."
            )
        } catch (e: Exception) {
            // ignore
        }
    }

    override fun onLowMemory(memoryLevel: Int?) {
        VmaxLogger.showErrorLog(
            "VmaxAdsInsertionProcessor :: onLowMemory() - level = " + memoryLevel
        )
        stopProcessing()
    }

    /**
     * Reverses pauseProcessing(): it resumes the running timers, the ad at showIndex when a break
     * is active, and the VmaxLibrary.
     */
    override fun resumeProcessing() {
        processingState = ProcessingState.IN_PROGRESS
        try {
            vmaxMaximumBreakDurationTimer?.let {
                it.resume()
                VmaxLogger.showErrorLog("Max Break Duration Timer: Resumed")
            }
            autoloadAfterTimer?.resume()
            if (showIndex > -1 && showIndex < processingAdSpaceList.size && isBreakInProgress) {
                processingAdSpaceList[showIndex].resumeAd()
            }
            vmaxLibrary?.resume()
        } catch (ignored: Exception) {
            // ignored exception
        }
    }

    /**
     * The VmaxLibrary is paused only outside a break, so during a break only the ad and the timers
     * are paused.
     */
    override fun pauseProcessing() {
        processingState = ProcessingState.PAUSED
        try {
            vmaxMaximumBreakDurationTimer?.let {
                it.pause()
                VmaxLogger.showErrorLog("Max Break Duration Timer: Paused")
            }
            autoloadAfterTimer?.pause()
            if (showIndex > -1 && showIndex < processingAdSpaceList.size && isBreakInProgress) {
                processingAdSpaceList[showIndex].pauseAd()
            }
            if (!this.isBreakInProgress) {
                vmaxLibrary?.pause()
            }
        } catch (ignored: Exception) {
            // ignored exception
        }
    }

    /**
     * Builds one request holding every ad space that is not ready, in markup-caching mode.
     * spcCallSize is reset and counted here so that listeners can tell when every included space
     * has answered. When all spaces are already ready, no request is sent.
     */
    private fun makeSpcCall() {
        VmaxLogger.showDebugLog("Starting_SPC_call_for_adspaces")
        val vmaxRequestBuilder = VmaxManager.getInstance()!!.createAdspotRequestBuilder()
        spcCallSize = 0
        processingAdSpaceList.forEach { vmaxAdSpace ->
            vmaxAdSpace.cacheMode = CacheMode.MARKUP_CACHING
            vmaxAdSpace.mediaLoadTimeout = VIDEO_AD_PREPARATION_TIMEOUT
            if (!vmaxAdSpace.isAdReady) {
                spcCallSize++
                vmaxRequestBuilder.addAdSpace(vmaxAdSpace)
            }
        }

        if (spcCallSize > 0) {
            VmaxManager.getInstance()!!.process(vmaxRequestBuilder.build()!!)
        }
    }

    /**
     * Ends the current break and returns the screen to content. If an ad was shown or the abort
     * flag is set, it fires onEnd and clears all per-break indices and counters. Unless aborting,
     * it also starts a fresh caching cycle, which honors autoloadAfterDuration again.
     */
    private fun showContent() {
        isBreakInProgress = false
        startBreakWhenReady = false
        cancelMaxDurationTimerIfStarted()
        if (showIndex > -1 || isAbortAllBreak) {
            vmaxAdsInsertionListener?.onEnd()
            if (isAbortAllBreak) {
                // Dropping the listener after an abort stops any further publisher callbacks.
                vmaxAdsInsertionListener = null
            }
            showIndex = -1
            noFillAdspaceIndexSet.clear()
            deficitAttemptMap.clear()
            cacheIndex = -1
            performLookupInSpcAds = true
            isSpcAdIterationCompleted = false
            isAllMediaPreparationAttempted = false
            adSpaceResponseCount = 0
            if (!isAbortAllBreak) {
                cacheAllAdSpaces()
            }
        }
        VmaxLogger.showDebugLog("Showing Content")
        adContainer!!.visibility = View.INVISIBLE
        contentPlayerView!!.visibility = View.VISIBLE
    }

    /**
     * Creates the VmaxLibrary around the player and registers one listener for cue events;
     * stopProcessing() later removes that same listener instance.
     */
    private fun attachScteListener() {
        this.vmaxLibrary = VmaxLibrary(this.exoPlayer!!)
        this.scteListener =
            object : VmaxSCTE35Listener {
                override fun onCueOut(
                    elapsedMillis: Long,
                    durationMillis: Long
                ) {
                    VmaxLogger.showDebugLog(
                        "lib event>> onCueOut durationMillis : " + durationMillis + " and elapsedMillis : " + elapsedMillis
                    )
                    startBreakWhenReady = false
                    onCueOutCallback(elapsedMillis, durationMillis)
                }

                override fun onCueIn() {
                    VmaxLogger.showDebugLog("lib event>> onCueIn")
                    startBreakWhenReady = false
                    onCueInCallback()
                }

                // A continuation cue goes through the same path as a cue-out. onCueOutCallback()
                // ignores it while a break is running, so it can only start a break when none is
                // active.
                override fun onCueCont(
                    elapsedMillis: Long,
                    durationMillis: Long,
                    payLoad: Map<String, String>
                ) {
                    VmaxLogger.showDebugLog("lib event>>>>>>>>>onCueCont>>>>>>" + elapsedMillis + ":payLoad:" + payLoad)
                    if (!disableAdsOnBreakContinuation) {
                        onCueOutCallback(elapsedMillis, durationMillis)
                    }
                }

                override fun willCueIn(timeMillis: Long) {
                }

                override fun willCueOut(timeMillis: Long) {
                }

                override fun onDateRange(payLoad: Map<String, String>) {
                    VmaxLogger.showDebugLog("lib event>> onDateRange $payLoad")
                }

                override fun onError(error: VmaxLibrary.VmaxSCTE35Error) {
                    VmaxLogger.showDebugLog("lib event>>>>>>>>>onError>>>$error")
                }
            }
        VmaxLogger.showDebugLog("VmaxLibrary version: 1.0.21")
        vmaxLibrary!!.addSCTE35Listener(scteListener as VmaxSCTE35Listener)
    }

    /**
     * Example: autoloadAfterDuration 5 starts a 5000 timer, after which the batch request goes
     * out. Clearing the timer field in the callback matters, because onCueOutCallback() treats a
     * non-null timer as "initial load not done yet".
     */
    private fun cacheAllAdSpaces() {
        if (autoloadAfterDuration > 0) {
            autoloadAfterTimer =
                VmaxBreakUtilTimer(
                    (autoloadAfterDuration * 1000).toLong()
                ) {
                    this.autoloadAfterTimer = null
                    makeSpcCall()
                }
            autoloadAfterTimer!!.start()
        } else {
            makeSpcCall()
        }
    }

    /**
     * Chooses the next regular space for a full-caching request. The same index is retried while
     * its attempt count is below maxDeficitRetries; otherwise the index rotates through the
     * regular range and skips no-fill indices. Example with maxDeficitRetries 2: the first request
     * records 1, the error retries it and records 2, and the next error moves on. With 0 or 1
     * there is a single attempt per index.
     */
    internal fun cacheSingleAdSpace() {
        VmaxLogger.showDebugLog("Caching_new_ad_space: $cacheIndex | maxDeficitRetries: $maxDeficitRetries")
        VmaxLogger.showDebugLog("skipIndexList: $noFillAdspaceIndexSet")
        VmaxLogger.showDebugLog("deficitAttemptMap: $deficitAttemptMap")

        var useSame = true

        if (deficitAttemptMap.containsKey(cacheIndex)) {
            val triedCount: Int = deficitAttemptMap[cacheIndex]!!

            if (triedCount < maxDeficitRetries) {
                deficitAttemptMap[cacheIndex] = triedCount + 1
                useSame = false
            }
        }

        var allowSingleCall = true
        if (useSame) {
            // Only allowed when an ad space outside the no-fill set is found
            allowSingleCall = false
            var count = 0
            // Example with 2 bumpers and 3 regulars: cacheIndex goes from -1 to 2, then 2 to 3, 3
            // to 4, and 4 wraps to 2. After 3 candidates that are all in the no-fill set, the loop
            // stops with no request.
            do {
                if (cacheIndex != -1) {
                    if (cacheIndex in newStartIndex until processingAdSpaceList.size - 1) {
                        cacheIndex++
                    } else if (cacheIndex == processingAdSpaceList.size - 1) {
                        cacheIndex = newStartIndex
                    }
                } else {
                    cacheIndex = newStartIndex
                }
                if (!noFillAdspaceIndexSet.contains(cacheIndex)) {
                    allowSingleCall = true
                    break
                }
                count++
                VmaxLogger.showDebugLog("count: $count")
            } while (count != regularAdSpaceList!!.size)
        }
        VmaxLogger.showDebugLog("allowSingleCall: $allowSingleCall")

        if (allowSingleCall && cacheIndex != -1 && cacheIndex < processingAdSpaceList.size) {
            VmaxLogger.showErrorLog("in_condition")
            // The attempt count is recorded only on the first request for this index; retries are
            // counted in the branch above.
            if(!deficitAttemptMap.containsKey(cacheIndex))
                deficitAttemptMap.put(cacheIndex, 1)
            processingAdSpaceList[cacheIndex].cacheMode = CacheMode.FULL_CACHING
            val vmaxRequest =
                VmaxManager
                    .getInstance()!!
                    .createAdspotRequestBuilder()
                    .addAdSpace(processingAdSpaceList[cacheIndex])
                    .build()
            VmaxManager.getInstance()!!.process(vmaxRequest!!)
        }
    }

    /**
     * Shared by the cue-in event and the maximum-duration timer. Outside a break it does nothing,
     * so a second cue-in or a late timer is harmless.
     */
    private fun onCueInCallback() {
        if (isBreakInProgress) {
            isBreakInProgress = false
            if (showIndex != -1 && showIndex < processingAdSpaceList.size) {
                VmaxLogger.showDebugLog("Closing the Ad: $showIndex")
                processingAdSpaceList[showIndex].closeAd()
            }
            showContent()
        }
    }

    /**
     * Decides whether a cue-out starts a break. The checks run in order: paused, already in a
     * break, too short, aborted, initial load still waiting, all media failed, an ad ready, and
     * otherwise waiting for readiness.
     */
    private fun onCueOutCallback(
        elapsedMillis: Long,
        durationMillis: Long
    ) {
        var skipThisAdBreakForMinDurationRule = false
        if (processingState == ProcessingState.PAUSED) {
            VmaxLogger.showErrorLog("Can't show the ad. App is kept in the background.")
        } else if (isBreakInProgress) {
            VmaxLogger.showErrorLog("Break already in progress (Multiple cue-out in single break)")
        } else {
            // Example: minBreakDuration 30 skips breaks of 1 to 29999 milliseconds. A duration of
            // 0 or below is treated as unknown and does not skip.
            if (minBreakDuration > 0 && durationMillis in 1..(minBreakDuration * 1000 - 1)) {
                skipThisAdBreakForMinDurationRule = true
            }

            if (skipThisAdBreakForMinDurationRule) {
                VmaxLogger.showErrorLog(
                    "Skipping this ad break(ad duration is less than minimum ad duration)"
                )
            } else {
                if (isAbortAllBreak) {
                    VmaxLogger.showErrorLog("Skipping this break - Exoplayer Error")
                } else if (autoloadAfterTimer != null) {
                    autoloadAfterTimer!!.stop()
                    autoloadAfterTimer = null
                    // START A Call
                    this.currentBreakDuration = durationMillis
                    startBreakWhenReady = true
                    makeSpcCall()
                } else if (isAllMediaPreparationAttempted) {
                    VmaxLogger.showErrorLog("Skipping this break - All Media Preparation Failed")
                } else if (readyIndex >= 0 && readyIndex < processingAdSpaceList.size) {
                    this.isBreakInProgress = true
                    VmaxLogger.showDebugLog("publisher_callback: onStart()")
                    vmaxAdsInsertionListener?.onStart(elapsedMillis, durationMillis)

                    // Without this timer, only a cue-in ends the break.
                    if (maxBreakDuration != -1) startBreakDurationTimer()
                    showAd(processingAdSpaceList[readyIndex])
                } else {
                    VmaxLogger.showErrorLog("No ad is in ready state, break will start once ads are ready")
                    this.currentBreakDuration = durationMillis
                    startBreakWhenReady = true
                }
            }
        }
    }

    /**
     * Runs once every space in the batch has answered. It picks the first ready ad space as
     * readyIndex and preloads its media, then replays a cue-out that was held back with elapsed
     * time -1. If the media call throws, the search continues with the next space.
     */
    private fun onAllAdSpaceCacheProcessed() {
        var index = 0
        readyIndex = -1
        for (adSpace in processingAdSpaceList) {
            if (adSpace.isAdReady) {
                try {
                    readyIndex = index
                    VmaxLogger.showErrorLog("cachingMediaIfNotCached: $readyIndex")

                    adSpace.vmaxAd?.cacheMediaIfNotCached()
                    break
                } catch (ignored: Exception) {
                }
            }
            index++
        }
        if (startBreakWhenReady) {
            onCueOutCallback(-1, currentBreakDuration)
        }
    }

    /**
     * Each listener is bound to one list index. Close, ready, error and impression events from
     * that ad space move the shared break state forward.
     */
    private fun createAdEventListeners(index: Int): VmaxAdEventListener =
        object : VmaxAdEventListener {
            override fun onAdClick(vmaxAdSpace: VmaxAdSpace?) {
                VmaxLogger.showErrorLog("Developer callback $index ::  onAdClick()")
            }

            // When an ad finishes during a live break, the ad at readyIndex plays next; after the
            // batch is used up under REPEAT, the singly cached space at cacheIndex plays if it is
            // ready. Any other case returns to content.
            override fun onAdClose(vmaxAdSpace: VmaxAdSpace?) {
                VmaxLogger.showErrorLog("Developer callback $index ::  onAdClose()")
                VmaxLogger.showDebugLog("isBreakInProgress: $isBreakInProgress | isAbortAllBreak: $isAbortAllBreak | isSpcAdIterationCompleted: $isSpcAdIterationCompleted | readyIndex: $readyIndex | recurrence: $recurrence | cacheIndex: $cacheIndex")

                if (isBreakInProgress && !isAbortAllBreak) {
                    if (!isSpcAdIterationCompleted && readyIndex >= 0 && readyIndex < processingAdSpaceList.size) {
                        showAd(processingAdSpaceList[readyIndex])
                        return
                    } else if (recurrence == AdsRecurrence.REPEAT && cacheIndex >= 0 && cacheIndex < processingAdSpaceList.size) {
                        if (processingAdSpaceList[cacheIndex].isAdReady) {
                            showAd(processingAdSpaceList[cacheIndex])
                            return
                        }
                    }
                }
                showContent()
            }

            // This clears the deficit entry for cacheIndex, the space being singly cached, not
            // necessarily this listener's own index. Replies are counted only during the batch
            // phase.
            override fun onAdReady(vmaxAdSpace: VmaxAdSpace?) {
                VmaxLogger.showErrorLog(
                    "Developer callback $index ::  onAdReady() adName:${vmaxAdSpace?.vmaxAd?.vmaxAdInfo?.adName}"
                )
                noFillAdspaceIndexSet.remove(index)
                deficitAttemptMap.remove(cacheIndex)
                if (!isSpcAdIterationCompleted) {
                    adSpaceResponseCount++
                    if (adSpaceResponseCount == spcCallSize) {
                        onAllAdSpaceCacheProcessed()
                    }
                }
            }

            // Branches in order: an abort during a break closes everything. In the REPEAT phase it
            // moves to the next single cache. After an impression it searches forward for a
            // replacement. Before any impression, a rendering failure once all replies are in
            // triggers a replacement search, and any other failure counts as a batch reply.
            override fun onAdError(vmaxAdSpace: VmaxAdSpace?, e: VmaxError?) {
                VmaxLogger.showErrorLog("Developer callback $index ::  onAdError() :: ${e?.errorDescription} - ${e?.errorCode}")
                VmaxLogger.showDebugLog("VmaxAdSpaceState: ${vmaxAdSpace?.state}  ||  adSpaceResponseCount: $adSpaceResponseCount  ||  spcCallSize: $spcCallSize || isSpcAdIterationCompleted: $isSpcAdIterationCompleted | showIndex: $showIndex")
                if (isSpcAdIterationCompleted) {
                    // This adspace has failed, remember its index
                    noFillAdspaceIndexSet.add(index)
                }
                // Once set by an error whose code is in the list, the abort stays set. The error
                // must not be null here.
                isAbortAllBreak = exoPlayerErrorCodes.contains(e!!.errorCode) || isAbortAllBreak
                // An abort-listed error during a break closes the shown ad at once instead of
                // waiting for cue-in.
                if (isBreakInProgress && isAbortAllBreak) {
                    if (showIndex != -1 && showIndex < processingAdSpaceList.size) {
                        VmaxLogger.showDebugLog("Closing the Ad: $showIndex")
                        processingAdSpaceList[showIndex].closeAd()
                    }
                    showContent()
                } else {
                    if (isSpcAdIterationCompleted && recurrence == AdsRecurrence.REPEAT) {
                        cacheSingleAdSpace()
                    } else if (showIndex > -1) {
                        var isNewAdReady = false
                        for (i in readyIndex + 1 until processingAdSpaceList.size) {
                            try {
                                if (processingAdSpaceList[i].isAdReady) {
                                    isNewAdReady = true
                                    readyIndex = i
                                    VmaxLogger.showErrorLog("cachingMediaIfNotCached: $readyIndex")

                                    processingAdSpaceList[i].vmaxAd?.cacheMediaIfNotCached()
                                    if (vmaxAdSpace?.state == VmaxAdSpaceState.AD_RENDERING_FAILED && showIndex < processingAdSpaceList.size && processingAdSpaceList[showIndex].state == VmaxAdSpaceState.INITIALIZED) {
                                        showAd(processingAdSpaceList[i])
                                    }
                                    break
                                }
                            } catch (ignored: Exception) {
                            }
                        }
                        // No later space is ready, so the batch is used up; REPEAT will then fall
                        // back to single-space caching.
                        if (!isNewAdReady) {
                            isSpcAdIterationCompleted = true
                            performLookupInSpcAds = false
                        }
                    } else {
                        // No impression yet: a rendering failure after the batch has fully
                        // answered means the chosen ad could not play, so the next ready space is
                        // tried.
                        if (vmaxAdSpace?.state == VmaxAdSpaceState.AD_RENDERING_FAILED && adSpaceResponseCount == spcCallSize) {
                            var isNewAdReady = false
                            for (i in readyIndex + 1 until processingAdSpaceList.size) {
                                try {
                                    if (processingAdSpaceList[i].isAdReady) {
                                        isNewAdReady = true
                                        readyIndex = i
                                        VmaxLogger.showErrorLog("cachingMediaIfNotCached: $readyIndex")

                                        processingAdSpaceList[i].vmaxAd?.cacheMediaIfNotCached()
                                        if (isBreakInProgress) {
                                            showAd(processingAdSpaceList[i])
                                        }
                                        break
                                    }
                                } catch (ignored: Exception) {
                                }
                            }
                            // With nothing left to try: outside a break, later cue-outs are
                            // refused; inside a break, the ad at readyIndex is closed and content
                            // returns.
                            if (!isNewAdReady) {
                                if (!isBreakInProgress) {
                                    isAllMediaPreparationAttempted = true
                                } else if (readyIndex != -1 && readyIndex < processingAdSpaceList.size) {
                                    VmaxLogger.showDebugLog("Closing the Ad: $readyIndex")
                                    processingAdSpaceList[readyIndex].closeAd()
                                }

                                if (isBreakInProgress) {
                                    showContent()
                                }
                            }
                        } else {
                            // A failure other than rendering still counts as a batch reply, so the
                            // batch can finish even when some spaces fail.
                            if (vmaxAdSpace?.state != VmaxAdSpaceState.AD_RENDERING_FAILED) {
                                adSpaceResponseCount++
                                if (adSpaceResponseCount == spcCallSize) {
                                    onAllAdSpaceCacheProcessed()
                                    return
                                }
                            } else {
                                showContent()
                            }
                        }
                    }
                }
            }

            override fun onAdRefresh(vmaxAdSpace: VmaxAdSpace?) {
            }

            override fun onAdRender(vmaxAdSpace: VmaxAdSpace?) {
                VmaxLogger.showErrorLog(
                    "Developer callback $index ::  onAdRender() ${vmaxAdSpace?.vmaxAd?.vmaxAdInfo?.adName}"
                )
            }

            // Impressions set showIndex. If processing was paused meanwhile, pausing again also
            // pauses this newly shown ad. Inside a live break the next ready space is looked up
            // ahead of time; otherwise the ad is closed at once.
            override fun onAdImpression(vmaxAdSpace: VmaxAdSpace?) {
                VmaxLogger.showErrorLog(
                    "Developer callback $index ::  onAdImpression() ${vmaxAdSpace?.vmaxAd?.vmaxAdInfo?.adName}"
                )
                showIndex = index
                if (processingState == ProcessingState.PAUSED) {
                    // The impression arrived while processing is paused
                    pauseProcessing()
                }
                if (isBreakInProgress && !isAbortAllBreak) {
                    if (performLookupInSpcAds) {
                        VmaxLogger.showDebugLog("readyIndex: $readyIndex ")

                        // Example: readyIndex 0 in a list of 4 with space 2 ready gives readyIndex
                        // 2, and space 1 is skipped.
                        var newIndex = readyIndex + 1
                        val size = processingAdSpaceList.size
                        // Look for the next ready ad after readyIndex
                        while (newIndex < size) {
                            val adSpace = processingAdSpaceList[newIndex]
                            VmaxLogger.showDebugLog("newIndex: $newIndex  status: ${adSpace.isAdReady}")
                            if (adSpace.isAdReady) {
                                readyIndex = newIndex
                                VmaxLogger.showErrorLog("cachingMediaIfNotCached: $readyIndex")

                                adSpace.vmaxAd?.cacheMediaIfNotCached()
                                break
                            }
                            newIndex++
                        }
                        // The scan reached the end without finding another ready space, so lookups
                        // stop until showContent() resets them.
                        if (newIndex >= size) {
                            performLookupInSpcAds = false
                            isSpcAdIterationCompleted = true
                        }
                    }
                    // Caches the following regular space while the current one plays, so that
                    // onAdClose() can find it ready.
                    if (isSpcAdIterationCompleted && recurrence == AdsRecurrence.REPEAT) {
                        cacheSingleAdSpace()
                    }
                } else {
                    VmaxLogger.showDebugLog("Closing the Ad: $showIndex")
                    if(showIndex < processingAdSpaceList.size)
                        processingAdSpaceList[showIndex].closeAd()
                    showContent()
                }
            }

            override fun onAdRewarded(
                vmaxAdSpace: VmaxAdSpace?,
                vmaxReward: VmaxReward<*>
            ) {
            }
        }

    /**
     * maxBreakDuration is in seconds; for example, 60 gives 60000. When the timer expires it ends
     * the break the same way a cue-in does.
     */
    private fun startBreakDurationTimer() {
        VmaxLogger.showErrorLog("Max Break Duration Timer: Started for $maxBreakDuration seconds")
        vmaxMaximumBreakDurationTimer =
            VmaxBreakUtilTimer((maxBreakDuration * 1000).toLong()) {
                VmaxLogger.showErrorLog("Max Break Duration Timer: Finished")
                vmaxMaximumBreakDurationTimer = null
                onCueInCallback()
            }
        vmaxMaximumBreakDurationTimer!!.start()
    }

    private fun cancelMaxDurationTimerIfStarted() {
        vmaxMaximumBreakDurationTimer?.let {
            it.stop()
            vmaxMaximumBreakDurationTimer = null
            VmaxLogger.showErrorLog("Max Break Duration Timer: Cancelled")
        }
    }

    /**
     * Closes every ad space and empties all three lists, then cancels the break timer and stops
     * listening for low memory. The autoload timer is not touched here.
     */
    private fun doCleanup() {
        processingAdSpaceList.forEach { vmaxAdSpace -> vmaxAdSpace.closeAd() }
        processingAdSpaceList.clear()
        bumperAdSpaceList?.clear()
        regularAdSpaceList?.clear()
        scteListener = null
        cancelMaxDurationTimerIfStarted()
        VmaxMemoryMonitor.getInstance()!!.unregisterLowMemoryEvent(this)
    }

    /**
     * The container is emptied before each render so that only one ad view is shown at a time.
     */
    internal fun showAd(vmaxAdSpace: VmaxAdSpace) {
        adContainer!!.removeAllViews()
        adContainer!!.visibility = View.VISIBLE
        contentPlayerView!!.visibility = View.INVISIBLE
        vmaxAdSpace.showAd(adContainer)
    }

    /**
     * Bumpers go first, so indices below newStartIndex are bumpers and the rest are regulars.
     */
    private fun createProcessingList() {
        if (bumperAdSpaceList != null && !bumperAdSpaceList!!.isEmpty()) {
            processingAdSpaceList.addAll(bumperAdSpaceList!!)
        }
        if (regularAdSpaceList != null && !regularAdSpaceList!!.isEmpty()) {
            processingAdSpaceList.addAll(regularAdSpaceList!!)
        }
    }

    internal enum class ProcessingState {
        PAUSED,
        IN_PROGRESS
    }

    companion object {
        /**
         * Assigned to every ad space's mediaLoadTimeout in makeSpcCall().
         */
        const val VIDEO_AD_PREPARATION_TIMEOUT: Int = 8
    }
}
