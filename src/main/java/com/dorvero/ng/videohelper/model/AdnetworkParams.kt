/*
 * Holds one ad network's parameters; Gson fills clickUrl from the JSON key "click-url", and it may
 * be null.
 */
package com.dorvero.ng.videohelper.model

import com.google.gson.annotations.SerializedName

data class AdnetworkParams(
    val ad_tag_url: String,
    val adunitid: String,
    val campaignid: String,
    @SerializedName("click-url")
    val clickUrl: List<String>?
)
