/*
 * Both calls post a batch to /process, and the leading slash resolves it against the host root.
 */
package com.garmeza.analytics.network

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.POST

interface IApi {

    @POST("/process")
    fun sendBatch(@Body batch: EventBatch): Call<Void?>

    @POST("/process")
    fun sendInternalBatch(@Body batch: EventBatchInternal): Call<Void?>
}
