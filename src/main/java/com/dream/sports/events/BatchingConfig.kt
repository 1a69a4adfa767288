/*
 * Pairs a batch size with a batch interval as immutable values.
 */
package com.dream.sports.events

data class BatchingConfig(
    val batchSize: Int,
    val batchInterval: Long
)
