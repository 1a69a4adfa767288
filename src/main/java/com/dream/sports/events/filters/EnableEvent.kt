/*
 * Pairs an event with whether a destination should receive it.
 */
package com.dream.sports.events.filters

import com.dream.sports.events.Event

data class EnableEvent(
    val isEnabled: Boolean,
    val event: Event
)
