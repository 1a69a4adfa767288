package com.dorvero.ng.request.vmaxRequestBuilder

import com.dorvero.ng.utilities.VmaxLogger

open class VmaxRequestAttributeBuilder {
    protected var allRequestAttributes: MutableList<VmaxRequestAttribute> =
        ArrayList()

    /**
     * @return true if all mandatory Vmax Request Attributes values were set else false.
     */
    fun areMandatoryVmaxRequestAttributesValuesSet(): Boolean {
        // Stops at the first required attribute without a value, so only that one key is logged.
        for (vmaxRequestAttribute in allRequestAttributes) {
            if (vmaxRequestAttribute.isRequired && vmaxRequestAttribute.value == null) {
                VmaxLogger.showErrorLog(
                    "Value for Key " + vmaxRequestAttribute.key + " is not provided")
                return false
            }
        }
        return true
    }

    /**
     * @param key : name of key.
     * @return : value of attribute set to keyName.
     */
    fun getVmaxRequestAttributeValue(key: String): Any? {
        // The first matching key wins if a key appears twice. Null means either no such key or a
        // key with no value.
        for (attribute in allRequestAttributes) {
            if (attribute.key == key) {
                return attribute.value
            }
        }
        return null
    }

    /**
     * Exposes the backing list itself as read-only, not a copy, so later changes to
     * allRequestAttributes show through.
     */
    val vmaxRequestAttributes: List<VmaxRequestAttribute>
        get() = allRequestAttributes
}
