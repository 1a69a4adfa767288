package com.dream.sports.events

/**
 * A data class that represents the config for persisting Events
 * @param persistentInterval Interval at which queued Events are persisted
 */
data class EventsPersistenceConfig ( val persistentInterval : Long )
