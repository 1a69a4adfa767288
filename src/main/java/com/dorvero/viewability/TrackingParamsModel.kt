/*
 * Holds one verification vendor's key, parameters and script URL, and any of them may be null.
 */
package com.dorvero.viewability

data class TrackingParamsModel(
        var vendorKey: String? = null,
        var verificationParams: String? = null,
        var javaScripResourceUrl: String? = null)
