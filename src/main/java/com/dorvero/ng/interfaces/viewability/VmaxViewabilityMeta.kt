package com.dorvero.ng.interfaces.viewability

/** Marker for the per-format viewability details handed to a VmaxViewability provider. */
interface VmaxViewabilityMeta
