package com.dream.sports.pluggermodule.devicemanager

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.ToNumberPolicy

/**
 * A Gson that reads untyped whole numbers as Long and the rest as Double.
 */
fun gsonNumberPolicyBuilder(): Gson =
    GsonBuilder().setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE).create()
