/*
 * Shared log tag constants, exposed to Java through the EventsMediatorKt class.
 */
@file:JvmName("EventsMediatorKt")

package com.dream.sports.events

const val LOG_TAG = "EventsMediator"

const val TAG = "EventsQueue"
