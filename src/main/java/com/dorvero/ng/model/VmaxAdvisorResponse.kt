/*
 * Pairs whether a request is allowed with an optional core error.
 */
package com.dorvero.ng.model

import com.dorvero.ng.error.VmaxCoreError

data class VmaxAdvisorResponse(
    val isRequestAllowed: Boolean,
    val vmaxCoreError: VmaxCoreError?,
)
