/*
 * Contract for fetching ads for a list of ad spaces, reporting through an optional listener and
 * passing optional signatures.
 */
package com.dorvero.ng.request

import com.dorvero.ng.core.VmaxAdSpace

interface VmaxRequestClient {
    fun processAdRequest(
        vmaxAdSpaceList: MutableList<VmaxAdSpace>,
        vmaxRequestListener: VmaxRequestListener?,
        signatureList: List<String>?
    )
}
