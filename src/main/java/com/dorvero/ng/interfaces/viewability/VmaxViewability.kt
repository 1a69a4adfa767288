/*
 * Viewability provider that is initialized with a context and returns a nullable per-type ad
 * viewability object and a version string.
 */
package com.dorvero.ng.interfaces.viewability

import android.content.Context

import com.dorvero.ng.enums.AdViewabilityType

interface VmaxViewability {
    fun initialize(context: Context)
    fun getAdViewability(adContainer: Context, type: AdViewabilityType): VmaxAdViewability?
    fun getVersion(): String
}
