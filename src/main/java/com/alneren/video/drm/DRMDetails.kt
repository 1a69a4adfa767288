/*
 * Describes a DRM licence source. equals compares only cacheKey, which is the provider name joined
 * directly to the licence URL with no separator, so headers do not affect equality.
 */
package com.alneren.video.drm

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class DRMDetails(var licenceUrl: String, var headers: Map<String, String>?, var provider: DRMProvider) : Parcelable {

    val cacheKey get() = "${provider.name}$licenceUrl"

    override fun equals(other: Any?): Boolean {
        return other != null && other is DRMDetails && cacheKey.equals(other.cacheKey)
    }

    override fun hashCode(): Int {
        var result = licenceUrl.hashCode()
        result = 31 * result + (headers?.hashCode() ?: 0)
        result = 31 * result + provider.hashCode()
        return result
    }
}
