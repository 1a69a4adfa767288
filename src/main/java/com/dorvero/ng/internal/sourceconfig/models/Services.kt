/*
 * Groups three optional ServiceDomain entries; dgs and ups default to null when absent.
 */
package com.dorvero.ng.internal.sourceconfig.models

import com.google.gson.annotations.SerializedName

data class Services (

        @SerializedName("as")
        val as_: ServiceDomain?,
        var dgs: ServiceDomain? = null,
        var ups: ServiceDomain? = null)
