/*
 * Top-level shape of a payload's adm JSON: ad network class and parameters.
 */
package com.dorvero.mediationoptimizer.admparser.model

data class VmaxAdNetwork (
    var adnetwork_class : String? = null,
    var adnetwork_params : AdnetworkParams? = null
)
