/*
 * Immutable user profile; only mobile number and email may be null.
 */
package com.alneren.core

data class FCUserInfo(
    val userId: String,
    val name: String,
    val mobileNo: String?,
    val email: String?,
    val profilePic: String
)
