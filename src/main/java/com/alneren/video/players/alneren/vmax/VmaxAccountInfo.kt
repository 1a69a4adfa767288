/*
 * Holds the account and app credentials and the layout settings for one VMAX account.
 */
package com.alneren.video.players.alneren.vmax

data class VmaxAccountInfo (
    val accountId: String,
    val appId: String,
    val secretKey: String,
    val keyId: String,
    val customLayoutId: Int,
    val userId: String?
)
