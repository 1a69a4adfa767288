/*
 * Holds one DASH event message along with its id, start and duration in milliseconds, and a delay
 * value.
 */
package com.dorvero.adsinsertionhelper.models

import androidx.annotation.OptIn
import androidx.media3.common.util.UnstableApi
import androidx.media3.extractor.metadata.emsg.EventMessage

@OptIn(markerClass = [UnstableApi::class])
data class DashAdEvent(
    val id : String,
    val event: EventMessage,
    val startMs: Long,
    val durationMs: Long,
    val delay : Long
)
