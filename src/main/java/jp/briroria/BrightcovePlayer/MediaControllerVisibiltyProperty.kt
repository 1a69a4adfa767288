/*
 * Hand-built bound mutable property reference to a BrightcovePlayerView's mediaController: get and
 * set cast the stored receiver and access the property, and name, owner and signature describe it
 * to Kotlin reflection.
 */
package jp.briroria.BrightcovePlayer

import com.brightcove.player.mediacontroller.BrightcoveMediaController
import kotlin.jvm.internal.MutablePropertyReference0
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KDeclarationContainer

internal class MediaControllerVisibiltyProperty(view: BrightcovePlayerView) :
    MutablePropertyReference0(view) {
    override fun get(): Any? {
        return (this.receiver as BrightcovePlayerView).mediaController
    }

    /**
     * Fails the cast for null or for any value that is not a BrightcoveMediaController.
     */
    override fun set(value: Any?) {
        (this.receiver as BrightcovePlayerView).mediaController = value as BrightcoveMediaController
    }

    override val name: String
        get() = "mediaController"

    override fun getOwner(): KDeclarationContainer {
        return Reflection.getOrCreateKotlinClass(BrightcovePlayerView::class.java)
    }

    override fun getSignature(): String {
        return "getMediaController()Lcom/brightcove/player/mediacontroller/BrightcoveMediaController;"
    }
}
