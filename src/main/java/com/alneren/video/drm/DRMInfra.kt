/*
 * Pairs a DRM type with a security level. equals and hashCode both use the two fields, so
 * instances compare by content.
 */
package com.alneren.video.drm

class DRMInfra(val drmType: DRMType, val securityLevel: DRMSecurityLevel) {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is DRMInfra) return false
        if (drmType != other.drmType) return false
        return securityLevel == other.securityLevel
    }

    override fun hashCode(): Int {
        var result = drmType.hashCode()
        result = 31 * result + securityLevel.hashCode()
        return result
    }

    override fun toString(): String {
        return "DRMInfra(drmType=$drmType, securityLevel=$securityLevel)"
    }
}
