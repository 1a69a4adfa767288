/*
 * Holds account, app, key and layout identifiers, with an optional user id.
 */
package com.alneren.video.ads.vmax

data class VmaxAccountInfo(
    val accountId: String,
    val appId: String,
    val secretKey: String,
    val keyId: String,
    val customLayoutId: Int,
    val userId: String? = null
)
