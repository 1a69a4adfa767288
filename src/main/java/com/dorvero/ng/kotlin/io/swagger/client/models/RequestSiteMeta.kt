/*
 * Site metadata for a request: a required id, optional section and page category arrays, and
 * optional page, referrer, search text and extension. The equals, hashCode and toString overrides
 * all treat the arrays by their contents, so the three stay consistent with each other.
 */
package com.dorvero.ng.kotlin.io.swagger.client.models

data class RequestSiteMeta (
    val id : String,
    val sectioncat : Array< String>? = null,
    val pagecat : Array< String>? = null,
    val page : String? = null,
    val ref : String? = null,
    val search : String? = null,
    val ext:RequestSiteExtMeta? = null
){

    // Arrays are compared by content rather than by reference
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is RequestSiteMeta) return false
        // Two null arrays match, but a null array and an empty array do not.
        return id == other.id &&
            sectioncat.contentEquals(other.sectioncat) &&
            pagecat.contentEquals(other.pagecat) &&
            page == other.page &&
            ref == other.ref &&
            search == other.search &&
            ext == other.ext
    }

    override fun hashCode(): Int {
        // Null fields add 0; e.g. with only id "a" set, the result is 97 times 31 to the sixth
        // power, wrapping on Int overflow.
        var result = id.hashCode()
        result = 31 * result + (sectioncat?.contentHashCode() ?: 0)
        result = 31 * result + (pagecat?.contentHashCode() ?: 0)
        result = 31 * result + (page?.hashCode() ?: 0)
        result = 31 * result + (ref?.hashCode() ?: 0)
        result = 31 * result + (search?.hashCode() ?: 0)
        result = 31 * result + (ext?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "RequestSiteMeta(id='$id', sectioncat=${sectioncat?.contentToString()}, pagecat=${pagecat?.contentToString()}, page=$page, ref=$ref, search=$search, ext=$ext)"
    }
}
