/*
 * Every destination an event can be routed to; short codes map to these constants in
 * EventDestinationsKt.
 */
package com.dream.sports.events.filters

enum class EventDestinations(name: String) {
    IN_HOUSE("IN_HOUSE"),
    CLEVERTAP("CLEVERTAP"),
    APPTIMIZE("APPTIMIZE"),
    APPSFLYER("APPSFLYER"),
    FIREBASE_CRASHLYTICS("FIREBASE_CRASHLYTICS"),
    FIREBASE("FIREBASE"),
    APXOR("APXOR"),
    DATADOG("DATADOG"),
    SEGMENT("SEGMENT")

}
