package com.alneren.video.base

/**
 * Default factory builds the no-ad controller; account validation does nothing.
 */
open class BaseFCAdsControllerFactory {

    open fun create(): BaseFCAdsController {
        return BaseFCAdsController()
    }

    open fun reset() {
    }

    /**
     * Fetches pre-roll ads ahead of playback; without an ads SDK there is nothing to fetch.
     */
    open fun prefetchPreRollAds(vastTagIds: List<String>) {
    }

    open fun validateAccount(
        accountId: String,
        appId: String,
        secretKey: String,
        keyId: String
    ) {
    }
}
