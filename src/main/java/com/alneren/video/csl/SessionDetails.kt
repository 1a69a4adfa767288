/*
 * Parcelable holder of a session's base URL, session id and TTL.
 */
package com.alneren.video.csl

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class SessionDetails(val baseUrl: String, val sessionId: String, val ttl: Int) : Parcelable
