package com.alneren.core.respository

/**
 * The SDK's client uses the same TLS socket factory as the event tracker.
 */
typealias AlnerenTLSSocketFactory = com.garmeza.analytics.network.TLSSocketFactory
