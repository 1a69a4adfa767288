/*
 * Callback pair for a video view that is expanding or collapsing.
 */
package com.dorvero.ng.videohelper

interface VideoResizeListener {
    fun expanding()
    fun collapsing()
}
