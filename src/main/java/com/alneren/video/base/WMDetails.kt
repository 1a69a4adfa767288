/*
 * Parcelable settings carried in VideoSource.wmDetails: an enabled flag plus optional token, URL
 * and key.
 */
package com.alneren.video.base

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class WMDetails (
    val enabled : Boolean = false,
    val wmToken : String? = "",
    val wmUrl : String? = null,
    val wmKey : String? = null
) : Parcelable
