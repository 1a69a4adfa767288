/*
 * Pairs a VmaxAdSpace with a tag id; the ad space can be replaced while the tag id stays fixed.
 */
package com.alneren.video.players.alneren.vmax

import com.dorvero.ng.core.VmaxAdSpace

data class VMaxAdState(var vMaxAdSpace: VmaxAdSpace, val tagId: String)
