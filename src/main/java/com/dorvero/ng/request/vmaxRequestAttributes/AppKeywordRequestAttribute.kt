/*
 * Sets up an optional request attribute under the key "App_kwarray" that holds an array of
 * Strings. Validate accepts any value, including null.
 */
package com.dorvero.ng.request.vmaxRequestAttributes

import com.dorvero.ng.request.vmaxRequestBuilder.VmaxRequestAttribute

class AppKeywordRequestAttribute : VmaxRequestAttribute() {
        init {
                required = false
                key = "App_kwarray"
        }

        /**
         * Two null values match. Otherwise contentEquals compares the arrays element by element,
         * so two separate arrays holding "a", "b" match, while "a", "b" and "b", "a" do not.
         */
        override fun compare(requestAttribute: VmaxRequestAttribute): Boolean {
                if (requestAttribute is AppKeywordRequestAttribute) {
                        if (value == null && requestAttribute.value == null) {
                                return true
                        } else return (requestAttribute.value as Array<String>).contentEquals(value as Array<String>)
                }
                return false
        }

        override fun validate(): Boolean {
                return true
        }

}
