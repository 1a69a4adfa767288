/*
 * Data class holding one ad spot's integer status.
 */
package com.dorvero.ng.internal.sourceconfig.models

data class AdSpot(val status:Int)
