package com.dream.sports.experiment

import com.google.gson.JsonObject
import com.google.gson.annotations.SerializedName

/**
 * The variant the user is in for one experiment, and that variant's variables.
 */
data class ExperimentDetails(
    @SerializedName("variant")
    val variant: String,
    @SerializedName("variables")
    val variables: JsonObject
)

internal class ExperimentsResponse {
    @SerializedName("experiments")
    var experiments: HashMap<String, ExperimentDetails>? = null
}
