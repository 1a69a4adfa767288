/*
 * Immutable description of one HTTP call (URL, optional body and headers, method, timeout, retry
 * count), consumed by VmaxHttpClientController.
 */
package com.dorvero.ng.network

import com.dorvero.ng.enums.VmaxHttpMethod

internal data class VmaxHttpClientModel(
    val endpointUrl: String,
    val requestData: String?,
    val httpMethod: VmaxHttpMethod,
    val timeout: Long = 10,
    val requestHeaders: Map<String, String>? = null,
    val retryCount: Int = 0
)
