package com.dream.sports.pluggermodule.network

sealed class NetworkState<out T> {
    /** A 2xx answer: its JSON body parsed, or SUCCESS_EMPTY when the body was empty. */
    data class Success<out T>(val data: T) : NetworkState<T>()

    /** A non-2xx answer. */
    data class Error(val code: Int, val message: String) : NetworkState<Nothing>()

    /** No answer: the call itself failed. */
    data class APIException(val exception: Throwable) : NetworkState<Nothing>()
}
