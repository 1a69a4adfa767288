package com.dorvero.ng.internal

/** A named tracking event and its beacon URLs. */
class VmaxEvent(val name: String, val urls: Collection<String>)
