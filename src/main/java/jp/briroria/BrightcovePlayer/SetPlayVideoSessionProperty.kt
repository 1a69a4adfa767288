/*
 * Bound mutable property reference to a BrightcovePlayerView's videoSession: get and set cast the
 * stored receiver and access the property, and name, owner and signature identify it to Kotlin
 * reflection.
 */
package jp.briroria.BrightcovePlayer

import kotlin.jvm.internal.MutablePropertyReference0
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KDeclarationContainer

internal class SetPlayVideoSessionProperty(view: BrightcovePlayerView) :
    MutablePropertyReference0(view) {
    public override fun get(): Any? {
        return (this.receiver as BrightcovePlayerView).videoSession
    }

    /**
     * The cast rejects null and anything other than a VideoSession.
     */
    public override fun set(value: Any?) {
        (this.receiver as BrightcovePlayerView).videoSession = value as VideoSession
    }

    override val name: String
        get() = "videoSession"

    override fun getOwner(): KDeclarationContainer {
        return Reflection.getOrCreateKotlinClass(BrightcovePlayerView::class.java)
    }

    override fun getSignature(): String {
        return "getVideoSession()Ljp/briroria/BrightcovePlayer/VideoSession;"
    }
}
