/*
 * Parcelable client-side ad insertion settings: enabled flag, provider name and whether the ad UI
 * is shown. The companion exposes the IMA and VMAX provider names through read-only getters.
 */
package com.alneren.video.base

import android.annotation.SuppressLint
import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@SuppressLint("ParcelCreator")
@Parcelize
open class CSAI(
    open var enabled: Boolean = false,
    open val provider: String = "",
    open var adUiEnabled: Boolean = true
) : Parcelable {

    companion object {
        private val IMA_PROVIDER = "IMA"
        private val VMAX_PROVIDER = "VMAX"

        val imaProvider : String
            get() = IMA_PROVIDER

        val vmaxProvider: String
            get() = VMAX_PROVIDER

    }

}
