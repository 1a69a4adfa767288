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

    open fun validateAccount(
        accountId: String,
        appId: String,
        secretKey: String,
        keyId: String
    ) {
    }
}
