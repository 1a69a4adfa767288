package jp.briroria.BrightcovePlayer

/**
 * Both outcomes are ignored, so a failed stop goes unreported.
 */
class StopSessionListener internal constructor() : IVideoSessionListener {
    override fun onError() {}
    override fun onSuccess() {}
}
