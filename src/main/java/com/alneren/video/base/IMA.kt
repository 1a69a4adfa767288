/*
 * IMA ad settings layered on CSAI, adding an ad tag URL and DAI SDK choice.
 */
package com.alneren.video.base

open class IMA(
    override var enabled: Boolean = false,
    override val provider: String = CSAI.imaProvider,
    private val autoPlay: Boolean = true,
    var adTagUrl: String = "",
    var daiSdkType: DAISDKType = DAISDKType.IMA_DAI_EXTENSION,
) : CSAI(enabled, provider) {
    /**
     * Seeded from autoPlay, so the ad UI defaults to enabled.
     */
    override var adUiEnabled: Boolean = autoPlay
}
