/*
 * Internal callbacks reporting web view load failure, load completion and interaction.
 */
package com.dorvero.ng.interfaces

internal interface VmaxWebViewListener {
    fun onLoadingFailed(error: String?)
    fun onLoadingFinished()
    fun onInteracted()
}
