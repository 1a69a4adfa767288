package com.dorvero.vmaxgamvideohelper.model

/** The network markup of a GAM video ad has the same shape as the SDK's external VAST network markup. */
typealias VmaxAdNetwork = com.dorvero.ng.videohelper.model.VmaxAdNetwork
