/*
 * Translates between short destination codes and EventDestinations constants, and supplies default
 * enablement maps in the form setDefaultDestinations takes, where 1 means enabled.
 */
@file:JvmName("EventDestinationsKt")

package com.dream.sports.events.filters

val DHDefaultDestination: HashMap<String, Int> =
    HashMap<String, Int>().apply {
        this["DH"] = 1
    }

/**
 * Unknown codes fall back to IN_HOUSE, so "XX" maps the same as "DH".
 */
fun getValue(name: String): EventDestinations {
    return when (name) {
        "DH" -> EventDestinations.IN_HOUSE
        "CT" -> EventDestinations.CLEVERTAP
        "AP" -> EventDestinations.APPTIMIZE
        "AF" -> EventDestinations.APPSFLYER
        "FCL" -> EventDestinations.FIREBASE_CRASHLYTICS
        "FB" -> EventDestinations.FIREBASE
        "AX" -> EventDestinations.APXOR
        "DD" -> EventDestinations.DATADOG
        "SM" -> EventDestinations.SEGMENT
        else -> EventDestinations.IN_HOUSE
    }
}

/**
 * This is the exhaustive inverse of getValue, so passing any constant through both functions
 * returns it unchanged.
 */
fun getReversedValue(eventDestination: EventDestinations): String {
    return when (eventDestination) {
        EventDestinations.IN_HOUSE -> "DH"
        EventDestinations.CLEVERTAP -> "CT"
        EventDestinations.APPTIMIZE -> "AP"
        EventDestinations.APPSFLYER -> "AF"
        EventDestinations.FIREBASE_CRASHLYTICS -> "FCL"
        EventDestinations.FIREBASE -> "FB"
        EventDestinations.APXOR -> "AX"
        EventDestinations.DATADOG -> "DD"
        EventDestinations.SEGMENT -> "SM"
    }
}

/**
 * Only DH is enabled here; the other codes are listed at 0, so they stay off unless reversed for
 * an event, and a caller's explicit list cannot turn them on.
 */
val defaultDestinations: HashMap<String, Int> =
    HashMap<String, Int>().apply {
        this["DH"] = 1
        this["CT"] = 0
        this["AP"] = 0
        this["AF"] = 0
        this["FB"] = 0
        this["FCL"] = 0
        this["AX"] = 0
        this["DD"] = 0
        this["SM"] = 0
    }
