package com.garmeza.analytics

/**
 * The batching queue behind the tracker: events go in as JSON strings and leave in batches.
 */
interface IBatchHelper {
    fun enqueue(item: String)
    fun trackEvent(name: String, params: Map<String, Any?>)
    fun flush()
    fun saveQueue()
    fun restorePending()
}
