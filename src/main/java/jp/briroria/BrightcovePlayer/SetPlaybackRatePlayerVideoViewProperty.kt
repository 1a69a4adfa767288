/*
 * Bound mutable property reference to the playerVideoView of a BrightcovePlayerView: get reads it
 * and set writes it through the receiver passed to the constructor, and the owner class, name and
 * JVM getter descriptor let Kotlin reflection treat it as that property.
 */
package jp.briroria.BrightcovePlayer

import com.brightcove.player.view.BrightcoveExoPlayerVideoView
import kotlin.jvm.internal.MutablePropertyReference0
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KDeclarationContainer

internal class SetPlaybackRatePlayerVideoViewProperty(view: BrightcovePlayerView) :
    MutablePropertyReference0(view) {
    public override fun get(): Any? {
        return (this.receiver as BrightcovePlayerView).playerVideoView
    }

    /**
     * Null or a wrongly typed value fails the cast.
     */
    public override fun set(value: Any?) {
        (this.receiver as BrightcovePlayerView).playerVideoView =
            value as BrightcoveExoPlayerVideoView
    }

    override val name: String
        get() = "playerVideoView"

    override fun getOwner(): KDeclarationContainer {
        return Reflection.getOrCreateKotlinClass(BrightcovePlayerView::class.java)
    }

    override fun getSignature(): String {
        return "getPlayerVideoView()Lcom/brightcove/player/view/BrightcoveExoPlayerVideoView;"
    }
}
