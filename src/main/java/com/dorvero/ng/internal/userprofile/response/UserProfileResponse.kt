package com.dorvero.ng.internal.userprofile.response

// The user-profile service's answer: a profile valid until expiry (epoch ms).

data class Profile(val expiry: Long = 0, val user: User? = null)

data class User(
    val id: String? = null,
    val kwarray: Array<String>? = null,
    val geo: Geo? = null,
    val data: Array<Data>? = null
)

data class Geo(val type: Int? = null, val country: String? = null, val region: String? = null, val city: String? = null, val zip: String? = null)

data class Data(val segment: List<Segment>)

data class Segment(val id: String?, val value: String?)
