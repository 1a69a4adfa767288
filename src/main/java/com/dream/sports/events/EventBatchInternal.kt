/*
 * List-based counterpart of the batch wrapper, serialized under the same "batch" key.
 */
package com.dream.sports.events

import com.google.gson.annotations.SerializedName

data class EventBatchInternal(
    @SerializedName("batch")
    val events: List<EventBody> = emptyList()
)
