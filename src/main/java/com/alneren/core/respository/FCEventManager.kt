package com.alneren.core.respository

open class FCEventManager {

    companion object {
        /**
         * One instance, created eagerly and private to the companion.
         */
        private val instance = FCEventManager()

    }

    private val appName = "app_name"
    private val partnerPackage = "com.alneren.partner"
}
