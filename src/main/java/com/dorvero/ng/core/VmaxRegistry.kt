/*
 * Maps ad signature strings to ad classes and also hands out layout and viewability objects.
 * Registering a class reads its signature lists by reflection into two companion-level maps, one
 * for exact signatures and one for regex patterns. A newly registered pattern drops any exact
 * signature already stored that it fully matches. Lookup tries the exact map first and only then
 * walks the patterns in insertion order.
 */
package com.dorvero.ng.core

import com.dorvero.ng.enums.VmaxAdLayoutRegistrationType
import com.dorvero.ng.interfaces.viewability.VmaxViewability
import com.dorvero.ng.internal.adLayout.ClassBasedAdLayout
import com.dorvero.ng.internal.adLayout.ExperienceBasedAdLayout
import com.dorvero.ng.internal.adLayout.VmaxAdLayout
import com.dorvero.ng.utilities.VmaxLogger
import java.lang.reflect.Field

class VmaxRegistry private constructor(){

    companion object {
        private var singleton: VmaxRegistry? = null
        private var viewabilityClass: Class<*>? = null
        /**
         * Maps each exact signature to its class, and a later registration of the same signature
         * replaces the earlier class; mutableMapOf keeps keys in registration order.
         */
        private var signatureMap: MutableMap<String, Class<*>> = mutableMapOf()
        private var patternSignatureMap: MutableMap<String, Class<*>> = mutableMapOf()
        @JvmStatic
        @Synchronized
        fun getInstance(): VmaxRegistry? {
            if (singleton == null) {
                singleton = VmaxRegistry()
            }
            return singleton
        }
    }

    /**
     * Both lists come from static no-argument methods invoked with a null receiver. If a method is
     * missing, not static, or not returning a string array, its try block is skipped silently.
     * Exact signatures are added first, so a class's own exact signatures covered by its own
     * pattern are dropped too.
     */
    private fun addVmaxAdToMap(adType: Class<*>) {
        try {
            val getSignatureMethod = adType.getDeclaredMethod("getSignatures")
            val getSignature = getSignatureMethod.invoke(null) as Array<String>
            if (getSignature.isNotEmpty()) {
                getSignature.forEach { s -> signatureMap[s] = adType }
            }
        } catch (e: Exception) {
        }

        try {
            val getSignatureMethod = adType.getDeclaredMethod("getRegexPatternSignatures")
            val getSignature = getSignatureMethod.invoke(null) as Array<String>
            if (getSignature.isNotEmpty()) {
                getSignature.forEach { patternStr -> patternSignatureMap[patternStr] = adType
                    // Exact signatures covered by this pattern are dropped
                    val iterator = signatureMap.keys.toList().iterator()
                    while (iterator.hasNext()){
                        val signatureStr = iterator.next()
                        val pattern = Regex(patternStr)
                        if(pattern.matches(signatureStr)){
                            signatureMap.remove(signatureStr)
                        }
                    }
                }
            }
        } catch (e: Exception) {
        }
    }

    /**
     * Skips reflection and pattern checks, so this entry wins over any pattern in lookup.
     */
    fun addCustomSignatureForVmaxAd(signature: String,vmaxAd: Class<*>) {
        signatureMap[signature] = vmaxAd
    }
    fun addVmaxAd(vmaxAd: Class<*>) {
        addVmaxAdToMap(vmaxAd)
    }

    fun addVmaxAds(vmaxAdList: List<Class<*>>) {
        vmaxAdList.forEach { addVmaxAdToMap(it) }
    }

    fun getAllPatternSignatures(): Array<String> {
        return patternSignatureMap.keys.toTypedArray()
    }

    fun getAllSignatures(): Array<String> {
        return signatureMap.keys.toTypedArray()
    }

    /**
     * Returns null for a null signature or when no map yields a class. An exact hit wins outright;
     * otherwise, with "a.*" registered before "ab.*", "abc" resolves to the class of "a.*".
     */
    fun getClassNameForSignature(signature: String?): Class<*>? {

        if (signature == null) {
            return null
        }

        if(!signatureMap.containsKey(signature)) {
            val patternIterator = patternSignatureMap.keys
            VmaxLogger.showDebugLog("Finding class with pattern :: $signature")
            val iterator = patternIterator.iterator()
            while (iterator.hasNext()) {
                val pattern = iterator.next()
                VmaxLogger.showDebugLog("Checking pattern :: $pattern")
                val patternRegex = Regex(pattern)
                if(patternRegex.matches(signature)) {
                    VmaxLogger.showDebugLog("MATCH FOUND :: ${patternSignatureMap[pattern]}")
                    return patternSignatureMap[pattern]
                }
            }
            return null
        }
        return signatureMap[signature]
    }

    /**
     * Compares by identity with the two enum constants, builds a new layout on each call and
     * returns null for any other value.
     */
    fun getVmaxAdLayout(adLayoutRegistrationType: VmaxAdLayoutRegistrationType): VmaxAdLayout? {
        return if (adLayoutRegistrationType === VmaxAdLayoutRegistrationType.CLASS_BASED) {
            ClassBasedAdLayout(adLayoutRegistrationType)
        } else if (adLayoutRegistrationType === VmaxAdLayoutRegistrationType.EXPERIENCE_BASED) {
            ExperienceBasedAdLayout(adLayoutRegistrationType)
        } else null
    }

    /**
     * Returns null when no class is registered, it does not implement VmaxViewability, INSTANCE is
     * absent or null, or reflection throws; exceptions are logged, not rethrown.
     */
    fun getVmaxViewabilityInstance(): VmaxViewability? {
        try {
            val clazz = viewabilityClass
            if (clazz != null) {
                val instance: VmaxViewability?
                if (VmaxViewability::class.java.isAssignableFrom(clazz)) {
                    // Read with a null receiver, so INSTANCE must be static, as a Kotlin object
                    // declaration provides.
                    val field: Field = clazz.getDeclaredField("INSTANCE")
                    instance = field.get(null) as? VmaxViewability

                    if (instance != null) {
                        VmaxLogger.showDebugLog("Successfully retrieved VmaxViewability instance: $instance")
                    } else {
                        VmaxLogger.showDebugLog("Failed to retrieve VmaxViewability instance: INSTANCE field is null")
                    }
                } else {
                    VmaxLogger.showDebugLog("Class is not assignable from VmaxViewability")
                    instance = null
                }

                if (instance != null) {
                    return instance
                }
            }
            VmaxLogger.showDebugLog("viewabilityClass is null")
        } catch (e: Exception) {
            VmaxLogger.showDebugLog("Exception while retrieving VmaxViewability instance: ${e.message}")
            e.printStackTrace()
        }
        return null
    }



    fun registerViewability(viewabilityCls:Class<*>)  {
        viewabilityClass = viewabilityCls
    }

    /**
     * Removes keys from the class's declared lists without checking which class each key now maps
     * to. Exact signatures its patterns dropped earlier are not restored.
     */
    fun removeVmaxAd(vmaxAd: Class<*>) {
        try {
            val getSignatureMethod = vmaxAd.getDeclaredMethod("getSignatures")
            val getSignature = getSignatureMethod.invoke(null) as Array<String>
            if (getSignature.isNotEmpty()) {
                getSignature.forEach { s -> signatureMap.remove(s) }
            }
        } catch (e: Exception) {
        }

        try {
            val getSignatureMethod = vmaxAd.getDeclaredMethod("getRegexPatternSignatures")
            val getSignature = getSignatureMethod.invoke(null) as Array<String>
            if (getSignature.isNotEmpty()) {
                getSignature.forEach { patternStr -> patternSignatureMap.remove(patternStr)
                }
            }
        } catch (e: Exception) {
        }
    }

}
