/*
 * Holds one Moshi instance, shared by all callers, that uses Kotlin reflection to build JSON
 * adapters for Kotlin classes.
 */
package com.dorvero.ng.kotlin.io.swagger.client.infrastructure

import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory

object Serializer {
    @JvmStatic
    val moshi: Moshi = Moshi.Builder()
            .add(KotlinJsonAdapterFactory())
            .build()
}
