/*
 * Retrofit endpoints whose URL and headers are given per call. A relative URL resolves against the
 * base URL, and non-2xx answers arrive as Response rather than as exceptions.
 */
package com.dream.sports.pluggermodule.network

import okhttp3.ResponseBody
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.HeaderMap
import retrofit2.http.POST
import retrofit2.http.Url

interface IApi {
    @POST
    suspend fun post(@Url url: String, @HeaderMap headers: Map<String, String>, @Body body: Any): Response<ResponseBody>

    @GET
    suspend fun get(@Url url: String, @HeaderMap headers: Map<String, String>): Response<ResponseBody>
}
