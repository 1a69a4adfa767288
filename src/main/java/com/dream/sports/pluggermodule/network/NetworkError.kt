/*
 * Error response body, with its nested error read from JSON key "error".
 */
package com.dream.sports.pluggermodule.network

import com.google.gson.annotations.SerializedName

data class NetworkError(
    @SerializedName("error")
    var error: Error? = Error()
)
