/*
 * Pairs a VAST tag id with its type for the VMAX tag lists.
 */
package com.alneren.video.base

import kotlinx.parcelize.Parcelize
import android.os.Parcelable

@Parcelize
data class VMAXVastTag(
    val vastTagId: String,
    val vastTagType: String
) : Parcelable
