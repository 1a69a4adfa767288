/*
 * Callbacks: the helper reports completion or a VmaxError; the parser delivers the parsed document
 * or a failure message.
 */
package com.dorvero.ng.vasthelper.interfaces

import com.dorvero.ng.error.VmaxError
import com.dorvero.ng.vasthelper.model.VastDocument

interface IVmaxVastHelperListener {
    fun onComplete()
    fun onFailure(error: VmaxError?)
}

interface IVmaxVastParserListener {
    fun onComplete(document: VastDocument?)
    fun onFailure(errorMsg: String?)
}
