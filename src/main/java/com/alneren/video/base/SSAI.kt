/*
 * Parcelable server-side ad insertion settings whose private enabled and autoPlay state is exposed
 * through open accessors that subclasses may override.
 */
package com.alneren.video.base

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
open class SSAI(
    private var enabled: Boolean = false,
    open var provider: String = "",
    private var autoPlay: Boolean = true,
) : Parcelable {

    open val isEnabled: Boolean
        get() = enabled

    open var isAutoPlay: Boolean
        get() = autoPlay
        set(value) {
            autoPlay = value
        }

    companion object {
        /**
         * Returns "DAI" on each read; it is not used as the constructor's provider default, which
         * stays empty.
         */
        val defaultProvider: String
            get() = "DAI"
    }

    open fun setEnabled(enabled: Boolean) {
        this.enabled = enabled
    }
}
