/*
 * Ad network parameters parsed from a payload's adm JSON, including vmo_id.
 */
package com.dorvero.mediationoptimizer.admparser.model

data class AdnetworkParams (
    var vmo_id : String? = "",
    var campaignid : String? = null
)
