/*
 * Process-wide singleton holding SDK name strings and an optional storage repository; clearStorage
 * does nothing while no repository is set.
 */
package com.alneren.core

import com.alneren.core.respository.storage.BaseStorageRepository

class AlneRenCore private constructor() {

    private val sdkName:String = "FCAndroidSDK"
    val sdkTag:String= "FCAndroidSDK"
    val partnerAppVersion:String= "PartnerAppVersion"

    private var storageRepository: BaseStorageRepository? = null

    fun clearStorage() {
        storageRepository?.clear()
    }

    companion object {
        /**
         * Created eagerly when the companion object is first initialized.
         */
        private val instance = AlneRenCore()

        @JvmStatic
        fun getInstance(): AlneRenCore {
            return instance
        }
    }

}
