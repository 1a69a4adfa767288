/*
 * Gson model whose "data" key fills an optional ConfigData, which stays null when the key is
 * absent.
 */
package com.dream.sports.events

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class ClientConfigResponse {
    @Expose
    @SerializedName("data")
    var configData: ConfigData? = null

}
