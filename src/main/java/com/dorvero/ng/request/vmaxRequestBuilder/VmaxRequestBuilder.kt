/*
 * Builds one VmaxRequest; the nullable result lets an implementation return none.
 */
package com.dorvero.ng.request.vmaxRequestBuilder

import com.dorvero.ng.request.VmaxRequest

interface VmaxRequestBuilder {
    fun build(): VmaxRequest?
}
