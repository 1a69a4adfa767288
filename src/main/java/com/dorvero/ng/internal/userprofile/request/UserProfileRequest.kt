/*
 * The request nests identifiers, demographics and a Profile under an account key, and every field
 * is nullable. Geo and Profile reuse the response types, so a received profile fits the request as
 * it is.
 */
package com.dorvero.ng.internal.userprofile.request

import com.dorvero.ng.internal.userprofile.response.Geo
import com.dorvero.ng.internal.userprofile.response.Profile

// The body posted to the user-profile service.

data class Identifiers(val userId: String? = null, val adId: String? = null)

data class Demographics(val gender: String? = null, val age: String? = null, val geo: Geo? = null)

data class UserProfileRequestData(
    val accountKey: String?,
    val identifiers: Identifiers?,
    val demographics: Demographics?,
    val profile: Profile?
)
