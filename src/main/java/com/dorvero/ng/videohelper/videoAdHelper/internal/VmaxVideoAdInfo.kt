/*
 * Carries a skip offset, defaulting to -1, and an isCTAAvailable flag defaulting to false.
 */
package com.dorvero.ng.videohelper.videoAdHelper.internal

data class VmaxVideoAdInfo(val skipOffset: Long = -1,
                           val isCTAAvailable: Boolean = false)
