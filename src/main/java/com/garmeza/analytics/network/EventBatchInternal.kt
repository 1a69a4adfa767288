/*
 * Same "batch" body, holding a raw JSONArray that Gson writes through JSONArrayAdapter.
 */
package com.garmeza.analytics.network

import com.google.gson.annotations.SerializedName
import org.json.JSONArray

data class EventBatchInternal(@SerializedName("batch") private val events: JSONArray)
