package com.dorvero.ng.internal

import com.dorvero.ng.core.VmaxRegistry
import com.dorvero.ng.interfaces.VmaxAd

import kotlin.jvm.JvmStatic

internal object VmaxAdFactory {

    @JvmStatic
    fun getVmaxAd(format: String?): VmaxAd? {
        // Any failure, including a null registry or a bad cast, is logged and yields null.
        try {
            val className: Class<*>? =
                VmaxRegistry.getInstance()!!.getClassNameForSignature(format)
            if (className != null) {
                return className.getConstructor().newInstance() as VmaxAd
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }
}
