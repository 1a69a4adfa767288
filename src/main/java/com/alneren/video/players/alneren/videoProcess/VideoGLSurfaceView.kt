/*
 * A GLSurfaceView that draws video through a VideoRenderer on an OpenGL ES 3 context and redraws
 * only when asked. The renderer supplies the Surface the video is decoded into. Resource
 * recreation is queued onto the GL thread, so it runs with the context current.
 */
package com.alneren.video.players.alneren.videoProcess

import android.content.Context
import android.opengl.GLSurfaceView
import android.util.AttributeSet
import android.view.Surface

class VideoGLSurfaceView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null,
) : GLSurfaceView(context, attrs) {
    private val renderer: VideoRenderer
    private var renderingActive = false
    val videoSurface: Surface
        get() = renderer.createSurface()

    init {
        setEGLContextClientVersion(3)
        // Set up the renderer.
        renderer = VideoRenderer(this)
        setRenderer(renderer)
        renderMode = RENDERMODE_WHEN_DIRTY
        // Asks to keep the EGL context across pause, so GL resources need not be rebuilt on
        // resume.
        preserveEGLContextOnPause = true
    }

    public override fun onPause() {
        super.onPause()
        renderingActive = false
    }

    override fun onResume() {
        super.onResume()
    }

    fun setVideoEnhanceEnable(enable: Boolean) {
        renderer.setEnhancementEnabled(enable)
    }

    fun releaseRendererAsync() {
        queueEvent { renderer.recreateResources() }
    }

    fun getRendererInstance() = renderer

    fun setSurfaceChangeListener(listener: (Surface) -> Unit) =
        renderer.setSurfaceListener(listener)
}
