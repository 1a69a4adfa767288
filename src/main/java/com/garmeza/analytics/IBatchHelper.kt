package com.garmeza.analytics

/**
 * Declares no members, so it puts no requirements on implementers.
 */
interface IBatchHelper {

}
