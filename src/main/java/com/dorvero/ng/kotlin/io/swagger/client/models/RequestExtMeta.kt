package com.dorvero.ng.kotlin.io.swagger.client.models

/**
 *
 *
 * @param api
 * @param dac
 * @param modules
 */



data class RequestExtMeta (

    val api: Array<Int?>? = null,

    val dac: Int? = null,

    val modules: RequestextmetaModules
) {

    // dac is not compared, and a missing api only equals another missing api
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is RequestExtMeta) return false
        return api.contentEquals(other.api) && modules == other.modules
    }

    /**
     * Leaves out dac, as equals does; a null api counts as 0.
     */
    override fun hashCode(): Int = (api?.contentHashCode() ?: 0) * 31 + modules.hashCode()

    /**
     * dac is omitted here too.
     */
    override fun toString(): String = "RequestExtMeta(api=${api?.contentToString()}, modules=$modules)"
}
