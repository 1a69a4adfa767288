package com.dorvero.ng.videohelper.videoPlayerPlugin

/** The outstream player plugin: the same ExoPlayer plugin as instream, shown in the outstream ad's container. */
class VmaxOutStreamExoVPP : VmaxVPP by VmaxInstreamExoVPP()
