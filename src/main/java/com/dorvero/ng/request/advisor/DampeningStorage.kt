/*
 * Process-wide singleton that maps tag ids to their failed attribute sets, in insertion order.
 * getInstance is synchronized, so concurrent first calls create only one instance.
 */
package com.dorvero.ng.request.advisor

class DampeningStorage {
    var dampeningRequest: MutableMap<String, MutableList<DampeningRequestAttribute>> =
        LinkedHashMap()

    companion object {
        private var singletonInstance: DampeningStorage? = null

        @Synchronized
        @JvmStatic
        fun getInstance(): DampeningStorage? {

            if (singletonInstance == null) {
                singletonInstance = DampeningStorage()
            }

            return singletonInstance
        }
    }
}
