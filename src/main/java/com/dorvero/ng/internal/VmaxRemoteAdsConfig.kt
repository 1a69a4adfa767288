/*
 * Holds a remote config type and integer options, defaulting to DEFAULT and 0.
 */
package com.dorvero.ng.internal

import com.dorvero.ng.enums.VmaxRemoteConfigType

data class VmaxRemoteAdsConfig(val type: VmaxRemoteConfigType = VmaxRemoteConfigType.DEFAULT, val options: Int = 0)
