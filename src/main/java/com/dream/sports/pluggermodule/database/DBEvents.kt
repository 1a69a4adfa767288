package com.dream.sports.pluggermodule.database

/**
 * One stored event: its JSON payload, when it was stored, its queue status, its id and its type.
 */
data class DBEvents(
    val payload: String,
    val timestamp: Long,
    val status: String,
    val id: String,
    val type: Int
)
