/*
 * Default batch size and intervals used by the events Builder, plus string constants for the
 * events package.
 */
package com.dream.sports.events

const val BATCH_SIZE = 5

const val BATCH_INTERVAL = 5 * 1000L

const val PERSISTENT_INTERVAL = 2 * 1000L

const val SENT = "SENT"
const val FILTERED = "FILTERED"
const val UNFILTERED = "UNFILTERED"
const val ERROR_IN_CLIENT_CONFIG = "ERROR_IN_CLIENT_CONFIG"
const val CLIENT_CONFIG_SP = "Plugger_Events_Client_Config"
