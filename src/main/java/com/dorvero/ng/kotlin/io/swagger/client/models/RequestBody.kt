/*
 * Holds one request as an array of impressions plus optional app, site, device, user and source
 * data and a required ext. Equality, hashing and printing are overridden because the data-class
 * versions treat the array by reference, so any new field must be added to all three.
 */
package com.dorvero.ng.kotlin.io.swagger.client.models

/**
 *
 *
 * @param imp
 * @param app
 * @param site
 * @param device
 * @param user
 * @param source
 * @param ext
 */



data class RequestBody (

    val imp: Array<RequestImpMeta>,

    val app: RequestAppMeta? = null,

    val site: RequestSiteMeta? = null,

    val device: RequestDeviceMeta? = null,

    val user: RequestUserMeta? = null,

    val source: RequestSourceMeta? = null,

    val ext: RequestExtMeta

) {

    /**
     * Impressions match by element contents and order; every other field uses its own equals.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is RequestBody) return false
        return imp.contentEquals(other.imp) && app == other.app && site == other.site &&
            device == other.device && user == other.user && source == other.source && ext == other.ext
    }

    /**
     * Hashes the same fields with multiplier 31 and counts a null field as 0, so equal bodies hash
     * equally.
     */
    override fun hashCode(): Int {
        var result = imp.contentHashCode()
        result = 31 * result + (app?.hashCode() ?: 0)
        result = 31 * result + (site?.hashCode() ?: 0)
        result = 31 * result + (device?.hashCode() ?: 0)
        result = 31 * result + (user?.hashCode() ?: 0)
        result = 31 * result + (source?.hashCode() ?: 0)
        result = 31 * result + ext.hashCode()
        return result
    }

    /**
     * contentToString prints the impression elements rather than the array's identity.
     */
    override fun toString(): String =
        "RequestBody(imp=${imp.contentToString()}, app=$app, site=$site, device=$device, user=$user, source=$source, ext=$ext)"
}
