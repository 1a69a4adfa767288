/*
 * Callback that a DampeningRequest invokes on the main looper once its halt ends.
 */
package com.dorvero.ng.request.advisor

interface DampeningRequestListener {
    fun attemptAdRequest(dampeningRequest: DampeningRequest)
}
